// Part of the stand-in for the ISPack image-server client (see CPISDocumentTxn): where the documents are kept, and
// how pages are cut out of one.
// The volumes are folders under the folder the system property ispack.volume.dir names (default: the folder
// ispack-volumes under java.io.tmpdir). Volume n is the folder n in it, and image index i of that volume is the
// file i in that folder, holding the document as it was added. A new document gets the number after the highest
// one in its volume (1 in an empty one).
// Errors (JPISException number and text):
//   -50 "Directory path was not found."  the volume folder does not exist
//   -51 "File was not found."            the image index (or the file to add) does not exist
//   -52 "Page was not found."            the page asked for is not in the document
//   -53 the text of the input/output error met
package ISPack;

import ISPack.ISUtil.JPISException;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

final class ISVolume
{
	static final String DIR_PROPERTY = "ispack.volume.dir";

	static final int DIRECTORY_NOT_FOUND = -50;
	static final int FILE_NOT_FOUND = -51;
	static final int PAGE_NOT_FOUND = -52;
	static final int IO_ERROR = -53;

	static File volume(short volumeId)
	{
		String root = System.getProperty(DIR_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "ispack-volumes").getPath());
		return new File(root, String.valueOf(volumeId));
	}

	static JPISException error(int nError, String text)
	{
		return new JPISException(nError, "Image server error " + nError + ": " + text);
	}

	// the file of an existing document
	static File document(short volumeId, int docIndex) throws JPISException
	{
		File volume = volume(volumeId);
		if (!volume.isDirectory())
			throw error(DIRECTORY_NOT_FOUND, "Directory path was not found. (volume " + volumeId + ")");
		File file = new File(volume, String.valueOf(docIndex));
		if (!file.isFile())
			throw error(FILE_NOT_FOUND, "File was not found. (volume " + volumeId + ", image " + docIndex + ")");
		return file;
	}

	// stores a copy of the file as the next image index of the volume and answers that index
	static synchronized int add(short volumeId, String fileName) throws JPISException
	{
		File source = new File(fileName);
		if (!source.isFile())
			throw error(FILE_NOT_FOUND, "File was not found. (" + source.getName() + ")");
		File volume = volume(volumeId);
		volume.mkdirs();
		int last = 0;
		String[] names = volume.list();
		if (names != null)
		{
			for (String name : names)
			{
				if (name.matches("[0-9]{1,9}"))
					last = Math.max(last, Integer.parseInt(name));
			}
		}
		try
		{
			Files.copy(source.toPath(), new File(volume, String.valueOf(last + 1)).toPath());
		}
		catch (IOException e)
		{
			throw error(IO_ERROR, e.toString());
		}
		return last + 1;
	}

	static byte[] read(File file) throws JPISException
	{
		try
		{
			return Files.readAllBytes(file.toPath());
		}
		catch (IOException e)
		{
			throw error(IO_ERROR, e.toString());
		}
	}

	// writes pages from..to (from 1) of the document: as a TIFF for a TIFF, as a PDF for a PDF; any other document
	// has the one page, itself
	static void writePages(File file, int from, int to, OutputStream out) throws JPISException
	{
		byte[] content = read(file);
		try
		{
			if (content.length > 4 && ((content[0] == 'I' && content[1] == 'I') || (content[0] == 'M' && content[1] == 'M')))
				writeTiffPages(content, from, to, out);
			else if (content.length > 4 && new String(content, 0, 5, "ISO-8859-1").equals("%PDF-"))
				writePdfPages(content, from, to, out);
			else
			{
				checkRange(from, to, 1);
				out.write(content);
			}
		}
		catch (JPISException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw error(IO_ERROR, e.toString());
		}
	}

	private static void checkRange(int from, int to, int count) throws JPISException
	{
		if (from < 1 || to < from || to > count)
			throw error(PAGE_NOT_FOUND, "Page was not found. (pages " + from + " to " + to + " of " + count + ")");
	}

	private static void writeTiffPages(byte[] content, int from, int to, OutputStream out) throws Exception
	{
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(content)))
		{
			reader.setInput(in);
			checkRange(from, to, reader.getNumImages(true));
			try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
			{
				writer.setOutput(ios);
				writer.prepareWriteSequence(null);
				for (int page = from; page <= to; page++)
					writer.writeToSequence(reader.readAll(page - 1, null), null);
				writer.endWriteSequence();
			}
		}
		finally
		{
			reader.dispose();
			writer.dispose();
		}
	}

	private static void writePdfPages(byte[] content, int from, int to, OutputStream out) throws Exception
	{
		PdfReader reader = new PdfReader(content);
		try
		{
			checkRange(from, to, reader.getNumberOfPages());
			Document document = new Document(reader.getPageSizeWithRotation(from));
			PdfCopy copy = new PdfCopy(document, out);
			copy.setCloseStream(false);
			document.open();
			for (int page = from; page <= to; page++)
				copy.addPage(copy.getImportedPage(reader, page));
			document.close();
		}
		finally
		{
			reader.close();
		}
	}
}
