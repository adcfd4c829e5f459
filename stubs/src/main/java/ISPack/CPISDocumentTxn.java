// Stand-in for ISPack.CPISDocumentTxn, the document calls of the image-server client (ISPack). There is no image
// server: the calls work on the volume folders on this machine that ISVolume describes (system property
// ispack.volume.dir, default java.io.tmpdir/ispack-volumes). The connection (first argument), address, port,
// cabinet and site are not used: there is one store.
// A missing volume, image index or page ends the call with a JPISException (numbers and texts in ISVolume).
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBString;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CPISDocumentTxn
{
	// adds a copy of the file as a new document of the volume; isIndex gets its volume and image index. The port is
	// an int here: one caller passes the session bean's image-server port as it is, the others a short.
	public static void AddDocument_MT(Object session, String ipAddress, int port, String cabinetName, short volumeId,
			String fileName, JPDBRecoverDocData recoverDocData, String comment, JPISIsIndex isIndex) throws JPISException
	{
		int docIndex = ISVolume.add(volumeId, fileName);
		isIndex.m_sVolumeId = volumeId;
		isIndex.m_nDocIndex = docIndex;
	}

	public static void DeleteDoc_MT(Object session, String ipAddress, short port, String cabinetName, JPISIsIndex isIndex)
			throws JPISException
	{
		File file = ISVolume.document(isIndex.m_sVolumeId, isIndex.m_nDocIndex);
		if (!file.delete())
			throw ISVolume.error(ISVolume.IO_ERROR, "The document could not be deleted. (volume " + isIndex.m_sVolumeId + ", image " + isIndex.m_nDocIndex + ")");
	}

	// writes the whole document to the stream (left open)
	public static void GetDocInFile_MT(Object session, String ipAddress, short port, String cabinetName, short siteId,
			short volumeId, int docIndex, String userDbId, OutputStream out, JPDBString siteName) throws JPISException
	{
		File file = ISVolume.document(volumeId, docIndex);
		try
		{
			Files.copy(file.toPath(), out);
		}
		catch (IOException e)
		{
			throw ISVolume.error(ISVolume.IO_ERROR, e.toString());
		}
		siteName.value = String.valueOf(siteId);
	}

	// copies the whole document to the file named
	public static void GetDocInFile_MT(Object session, String ipAddress, short port, String cabinetName, short siteId,
			short volumeId, int docIndex, String userDbId, String destFileName, JPDBString siteName) throws JPISException
	{
		File file = ISVolume.document(volumeId, docIndex);
		try
		{
			Files.copy(file.toPath(), new File(destFileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			throw ISVolume.error(ISVolume.IO_ERROR, e.toString());
		}
		siteName.value = String.valueOf(siteId);
	}

	// one page (from 1): a one-page TIFF of a TIFF, a one-page PDF of a PDF, page 1 of anything else is all of it.
	// The extension the caller passes is not needed: the content says what the document is.
	public static void GetPage_MT(Object session, String ipAddress, short port, String cabinetName, short siteId,
			short volumeId, int docIndex, String userDbId, int pageNo, String docExt, OutputStream out) throws JPISException
	{
		ISVolume.writePages(ISVolume.document(volumeId, docIndex), pageNo, pageNo, out);
	}

	public static void GetPage_MT(Object session, String ipAddress, short port, String cabinetName, short siteId,
			short volumeId, int docIndex, String userDbId, int pageNo, OutputStream out) throws JPISException
	{
		ISVolume.writePages(ISVolume.document(volumeId, docIndex), pageNo, pageNo, out);
	}

	// pages fromPage to toPage, in the form of the document (TIFF or PDF)
	public static void GetPage_MT(Object session, String ipAddress, short port, String cabinetName, short siteId,
			short volumeId, int docIndex, String userDbId, int fromPage, int toPage, OutputStream out) throws JPISException
	{
		ISVolume.writePages(ISVolume.document(volumeId, docIndex), fromPage, toPage, out);
	}

	// one page of a PDF document, as a one-page PDF
	public static void GetPdfPage_MT(Object session, String ipAddress, short port, String cabinetName, short siteId,
			short volumeId, int docIndex, String userDbId, int pageNo, OutputStream out) throws JPISException
	{
		ISVolume.writePages(ISVolume.document(volumeId, docIndex), pageNo, pageNo, out);
	}
}
