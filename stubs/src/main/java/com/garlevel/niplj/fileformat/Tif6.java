// Stand-in for com.garlevel.niplj.fileformat.Tif6 of the NIPLJ image library: the pages of (multi-page) TIFF images,
// through the javax.imageio TIFF reader and writer. Pages are numbered from 1; a page keeps its compression when it
// is copied (the writer takes it from the page's metadata).
// - getPageCount: the number of pages. getCompressionType: the TIFF compression number of a page.
// - isTifJpegCompressed: the page as a JPEG image when the page is JPEG-compressed (TIFF compression 6 or 7), else
//   null (also for an image that is not a TIFF).
// - retrieveTif6Page: the page as a one-page TIFF, written to the stream.
// - appendTif6IntoTif6: the pages of one TIFF file added at the end of another.
// - insertTif6IntoTif6: the pages of one TIFF file put into another after the page given (0: before the first).
// - deletePageTif6: one page taken out of a TIFF file.
// A page the image does not have gives NGIMException -6009.
package com.garlevel.niplj.fileformat;

import com.garlevel.niplj.codec.jpeg.JpegEncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageOutputStream;

public class Tif6
{
	public static int getPageCount(RandomInputStream in) throws IOException
	{
		ImageReader reader = reader(in.getByteSource());
		try
		{
			return reader.getNumImages(true);
		}
		finally
		{
			reader.dispose();
		}
	}

	public static int getPageCount(String path) throws IOException
	{
		return getPageCount(new RandomInputStream(Files.readAllBytes(Paths.get(path))));
	}

	public static int getCompressionType(RandomInputStream in, int pageNo) throws IOException, NGIMException
	{
		ImageReader reader = reader(in.getByteSource());
		try
		{
			checkPage(reader, pageNo);
			TIFFField field = TIFFDirectory.createFromMetadata(reader.getImageMetadata(pageNo - 1)).getTIFFField(BaselineTIFFTagSet.TAG_COMPRESSION);
			return field == null ? BaselineTIFFTagSet.COMPRESSION_NONE : field.getAsInt(0);
		}
		finally
		{
			reader.dispose();
		}
	}

	public static byte[] isTifJpegCompressed(RandomInputStream in, int pageNo) throws IOException, NGIMException
	{
		byte[] b = in.getByteSource();
		if (b.length < 4 || !((b[0] == 'I' && b[1] == 'I') || (b[0] == 'M' && b[1] == 'M')))
			return null;
		int compression = getCompressionType(in, pageNo);
		if (compression != BaselineTIFFTagSet.COMPRESSION_OLD_JPEG && compression != BaselineTIFFTagSet.COMPRESSION_JPEG)
			return null;
		ImageReader reader = reader(b);
		try
		{
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			new JpegEncodeParam().write(reader.read(pageNo - 1), jpeg);
			return jpeg.toByteArray();
		}
		finally
		{
			reader.dispose();
		}
	}

	public static void retrieveTif6Page(RandomInputStream in, int pageNo, RandomOutputStream out) throws IOException, NGIMException
	{
		List<IIOImage> pages = pages(in.getByteSource());
		if (pageNo < 1 || pageNo > pages.size())
			throw new NGIMException(-6009);
		write(pages.subList(pageNo - 1, pageNo), out);
	}

	public static void appendTif6IntoTif6(String sourcePath, String targetPath) throws IOException
	{
		List<IIOImage> pages = pages(Files.readAllBytes(Paths.get(targetPath)));
		pages.addAll(pages(Files.readAllBytes(Paths.get(sourcePath))));
		writeFile(pages, targetPath);
	}

	public static void insertTif6IntoTif6(String sourcePath, String targetPath, int afterPage) throws IOException, NGIMException
	{
		List<IIOImage> pages = pages(Files.readAllBytes(Paths.get(targetPath)));
		if (afterPage < 0 || afterPage > pages.size())
			throw new NGIMException(-6009);
		pages.addAll(afterPage, pages(Files.readAllBytes(Paths.get(sourcePath))));
		writeFile(pages, targetPath);
	}

	public static void deletePageTif6(String path, int pageNo) throws IOException, NGIMException
	{
		List<IIOImage> pages = pages(Files.readAllBytes(Paths.get(path)));
		if (pageNo < 1 || pageNo > pages.size())
			throw new NGIMException(-6009);
		pages.remove(pageNo - 1);
		writeFile(pages, path);
	}

	private static ImageReader reader(byte[] bytes) throws IOException
	{
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)));
		return reader;
	}

	private static void checkPage(ImageReader reader, int pageNo) throws IOException, NGIMException
	{
		if (pageNo < 1 || pageNo > reader.getNumImages(true))
			throw new NGIMException(-6009);
	}

	// all the pages of a TIFF with their metadata
	private static List<IIOImage> pages(byte[] bytes) throws IOException
	{
		ImageReader reader = reader(bytes);
		try
		{
			List<IIOImage> pages = new ArrayList<IIOImage>();
			int count = reader.getNumImages(true);
			for (int i = 0; i < count; i++)
				pages.add(reader.readAll(i, null));
			return pages;
		}
		finally
		{
			reader.dispose();
		}
	}

	private static void write(List<IIOImage> pages, OutputStream out) throws IOException
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
		{
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			for (IIOImage page : pages)
				writer.writeToSequence(page, null);
			writer.endWriteSequence();
		}
		finally
		{
			writer.dispose();
		}
	}

	private static void writeFile(List<IIOImage> pages, String path) throws IOException
	{
		try (OutputStream out = new FileOutputStream(path))
		{
			write(pages, out);
		}
	}
}
