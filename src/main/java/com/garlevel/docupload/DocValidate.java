package com.garlevel.docupload;

import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;

import eu.medsea.mimeutil.MimeUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class DocValidate {

	private HashMap uploadMimeMap = new HashMap(); // map varaible to store
													// Mime Types from
													// configuration xml
													// uploadconf.xml
	private HashMap fileTypeMap = new HashMap(); // map varaible to store file
													// extension from
													// configuration xml
													// uploadconf.xml
	private File file = null;

	public DocValidate(File file) {

		try {

			// fetching file and loading configration xml

			loadUploadConf();

			this.file = file;
		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
	}

	/**
	 * Checks the file's Mime type and extension against those configured in
	 * uploadconf.xml and, for rtf, xls, doc, ini, log, csv, txt and html files, scans the
	 * content for script markers.
	 *
	 * @return false if the file is not allowed to be uploaded, true otherwise.
	 */
	public boolean getStatus() {

		// Variable declared
		String strMimeType = "";

		FileInputStream in = null;

		try

		{
			MimeUtil2 mimeUtil = new MimeUtil2();
			mimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.MagicMimeMimeDetector");

			strMimeType = mimeUtil.getMimeTypes(file) + "";
			strMimeType = strMimeType.toUpperCase();
			mimeUtil.unregisterMimeDetector("eu.medsea.mimeutil.detector.MagicMimeMimeDetector");

			if (strMimeType.length() > 0) {
				HashMap mapMimeType = this.getUploadMimeTypeMap();

				if ((mapMimeType != null && !mapMimeType.isEmpty() && !mapMimeType.containsKey(strMimeType)))
					return false;

				// spliting FileName and fetching extension of file
				int ipos = file.getName().lastIndexOf(File.separator);
				if (ipos == -1) {
					if (File.separator.equals("/"))
						ipos = file.getName().lastIndexOf("\\");
					else if (File.separator.equals("\\"))
						ipos = file.getName().lastIndexOf("/");
				}
				String fileNAme = file.getName().substring(ipos + 1);
				String fileExt = "";

				fileExt = fileNAme.substring(fileNAme.lastIndexOf(".") + 1);
				if (!fileTypeMap.isEmpty() && !fileTypeMap.containsKey(fileExt.toUpperCase()))
					return false;

				int chunkSize = 2048;
				// reading file

				in = new FileInputStream(file);
				byte[] b = new byte[chunkSize];
				int readSize = 0;
				String strCarry = "";
				while ((readSize = in.read(b)) != -1) {
					String strContent = "";
					try {
						strContent = strCarry + new String(b, 0, readSize, "UTF-8").toLowerCase();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					if ("rtf".equalsIgnoreCase(fileExt) || "xls".equalsIgnoreCase(fileExt)
							|| "doc".equalsIgnoreCase(fileExt) || "ini".equalsIgnoreCase(fileExt)
							|| "log".equalsIgnoreCase(fileExt) || "csv".equalsIgnoreCase(fileExt)
							|| "txt".equalsIgnoreCase(fileExt) || "html".equalsIgnoreCase(fileExt)) {

						if (strContent.contains("<script") || strContent.contains("</script")
								|| strContent.contains("javascript:") || strContent.contains("alert(")
								|| strContent.contains("eval("))
							return false;
					}
					strCarry = strContent.length() > 16 ? strContent.substring(strContent.length() - 16) : strContent;
				}// end of while readSize

			}// end of if strMimeType

		}// end of try

		catch (Exception e) {

			e.printStackTrace();
			return false;

		}// end of catch

		finally {

			try {

				if (in != null) {
					in.close();
				}

			} catch (IOException e) {

				e.printStackTrace();
			}// end of catch

		}
		return true;
	}

	private HashMap getUploadMimeTypeMap() {

		return uploadMimeMap;
	}

	// method for loading configuration xml

	private void loadUploadConf() throws FileNotFoundException, IOException {

		File confFile = new File(EWContext.getContextPath() + "ini" + File.separator + "uploadconf.xml");
		if (confFile.isFile() == false || confFile.exists() == false)
			return;

		FileInputStream fis = null;
		String strUploadConfXml = "";
		byte buffer[] = new byte[1024];
		fis = new FileInputStream(confFile);
		StringBuffer buf = new StringBuffer();

		for (String strTemp; fis.read(buffer) != -1; buffer = new byte[1024]) {
			strTemp = new String(buffer, "UTF-8");
			buf.append(strTemp);

		}

		strUploadConfXml += buf.toString();

		DMSXmlResponse xmlResponse = new DMSXmlResponse();

		xmlResponse.setXmlString(strUploadConfXml);

		String strExt = "";

		DMSXmlList xmlList = xmlResponse.createList("AllowedExtensions",
				"Ext");

		if (xmlList.hasMoreElements())
			fileTypeMap = new HashMap();

		xmlList.reInitialize(true);
		while (xmlList.hasMoreElements(true)) {
			strExt = xmlList.getVal("Ext");
			fileTypeMap.put(strExt.toUpperCase(), strExt.toUpperCase());
			xmlList.skip(true);
		}

		String strMimeType = "";
		xmlList = xmlResponse.createList("AllowedMimeTypes", "MimeType");
		if (xmlList.hasMoreElements())
			uploadMimeMap = new HashMap();

		xmlList.reInitialize(true);
		while (xmlList.hasMoreElements(true)) {
			strMimeType = xmlList.getVal("MimeType");
			uploadMimeMap.put(strMimeType.toUpperCase(),
					strMimeType.toUpperCase());
			xmlList.skip(true);
		}

		fis.close();

	}

}
