// Stand-in for com.garlevel.niplj.codec.jbig2.PdfUtils of the NIPLJ image library, handing the work on to OpenPDF:
// GetPageCountPDF gives the number of pages of a PDF file; IsPDF_ImagePDF says whether it is an image PDF (a scan):
// every page shows an image and has no font. The number both take (callers pass 0) is not needed.
package com.garlevel.niplj.codec.jbig2;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStream;

import java.io.IOException;

public class PdfUtils
{
	public static int GetPageCountPDF(String path, int option) throws IOException
	{
		PdfReader reader = new PdfReader(path);
		try
		{
			return reader.getNumberOfPages();
		}
		finally
		{
			reader.close();
		}
	}

	public boolean IsPDF_ImagePDF(String path, int option) throws IOException
	{
		PdfReader reader = new PdfReader(path);
		try
		{
			for (int page = 1; page <= reader.getNumberOfPages(); page++)
			{
				PdfDictionary resources = reader.getPageN(page).getAsDict(PdfName.RESOURCES);
				if (resources == null)
					return false;
				PdfDictionary fonts = resources.getAsDict(PdfName.FONT);
				if (fonts != null && fonts.size() > 0)
					return false;
				PdfDictionary objects = resources.getAsDict(PdfName.XOBJECT);
				boolean image = false;
				if (objects != null)
				{
					for (PdfName name : objects.getKeys())
					{
						PdfStream object = objects.getAsStream(name);
						if (object != null && PdfName.IMAGE.equals(object.getAsName(PdfName.SUBTYPE)))
							image = true;
					}
				}
				if (!image)
					return false;
			}
			return reader.getNumberOfPages() > 0;
		}
		finally
		{
			reader.close();
		}
	}
}
