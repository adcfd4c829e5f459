// Stand-in for com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation of the NIPLJ image library: convertImageToPDF
// makes a PDF of an image, one PDF page per image page, each the size of its page at the image's resolution (72
// dpi when the image gives none). A JPEG goes in as it is; other images (TIFF, GIF, BMP, PNG) are read by
// javax.imageio. The PDF is made by OpenPDF.
package com.garlevel.niplj.codec.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NGIP_PDFImplementation
{
	public ByteArrayOutputStream convertImageToPDF(ByteArrayOutputStream imageStream) throws IOException
	{
		byte[] bytes = imageStream.toByteArray();
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Document document = new Document();
		try
		{
			PdfWriter.getInstance(document, pdf);
			if (bytes.length > 1 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8)
			{
				Image page = Image.getInstance(bytes);
				int dpi = page.getDpiX();
				addPage(document, page, dpi > 0 ? dpi : 72);
			}
			else
			{
				try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)))
				{
					Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
					if (!readers.hasNext())
						throw new IOException("not an image");
					ImageReader reader = readers.next();
					reader.setInput(in);
					int count = reader.getNumImages(true);
					for (int i = 0; i < count; i++)
						addPage(document, Image.getInstance(reader.read(i), null), dpi(reader.getImageMetadata(i)));
					reader.dispose();
				}
			}
		}
		catch (DocumentException e)
		{
			throw new IOException(e);
		}
		document.close();
		return pdf;
	}

	private static void addPage(Document document, Image page, float dpi) throws DocumentException
	{
		page.scalePercent(7200f / dpi);
		page.setAbsolutePosition(0, 0);
		document.setPageSize(new Rectangle(page.getScaledWidth(), page.getScaledHeight()));
		document.setMargins(0, 0, 0, 0);
		if (document.isOpen())
			document.newPage();
		else
			document.open();
		document.add(page);
	}

	// the horizontal resolution of an image page in dots per inch, from its standard metadata (72 when not given)
	private static float dpi(IIOMetadata metadata)
	{
		if (metadata != null && metadata.isStandardMetadataFormatSupported())
		{
			Element root = (Element) metadata.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
			NodeList sizes = root.getElementsByTagName("HorizontalPixelSize");
			if (sizes.getLength() > 0)
			{
				float millimetres = Float.parseFloat(((Element) sizes.item(0)).getAttribute("value"));
				if (millimetres > 0)
					return 25.4f / millimetres;
			}
		}
		return 72;
	}
}
