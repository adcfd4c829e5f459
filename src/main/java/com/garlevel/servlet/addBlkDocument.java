/*
 * Accepts a multipart file upload, saves it in a per-request temporary directory and adds it to a
 * document store in two steps. addBulkDocument first reads the form fields and looks up the
 * cabinet's server host and port in properties that loadIni fills during init. It then stores the
 * file with CPISDocumentTxn.AddDocument_MT and sends an XML bulk-upload request through the
 * broker, passing the document index and volume that the first call wrote into isIdx. Each reply,
 * including every error, is an XML fragment or an HTML page, chosen by the inputype parameter.
 * After a successful upload, two audit trail requests follow, and a failure in the first is only
 * logged.
 */
package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBInteger;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.oreilly.servlet.MultipartRequest;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet that uploads a single document into a folder path and reports the
 * result as XML or HTML.
 */
public class addBlkDocument extends HttpServlet implements Servlet {
	static final long serialVersionUID = 1L;

	/**
	 * Filled once by loadIni; keys shaped like "<cabinet>$JTS..." map to "host$port" values that
	 * setJtsIpPort splits.
	 */
	Properties props = new Properties();
	/**
	 * Reset to empty for each request and set by setJtsIpPort; if no key matches they stay empty
	 * and Short.parseShort at the store call throws, which the generic catch there reports.
	 */
	String jtsIpAddress = "";
	String jtsPort = "";
	/**
	 * Overwritten by every request; init and the FileSizeMB lookup read it before any request has
	 * set it for the current upload.
	 */
	String cabinetName = "";
	String userDbId = "";
	DMSCallBroker broker = new DMSCallBroker();

	/**
	 * Set once in init and passed to every broker.execute call.
	 */
	boolean isJ2ee = false;

	/**
	 * exLog receives caught exceptions at debug level; webxmlLog receives each request XML
	 * followed by its response XML.
	 */
	Logger exLog = EWLogger.getLogger("exceptionlog");
	Logger webxmlLog = EWLogger.getLogger("webxmllog");

	/**
	 * GET and POST share one handler, so both must carry a multipart body.
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		addBulkDocument(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		addBulkDocument(request, response);
	}

	/**
	 * Synchronized because the handler writes the instance fields cabinetName, userDbId,
	 * jtsIpAddress and jtsPort, which setJtsIpPort and the later calls read back; concurrent
	 * requests would otherwise mix cabinets.
	 */
	protected synchronized void addBulkDocument(HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		// True only for "xml" in any letter case; this single flag picks the XML or the HTML form
		// for every reply below.
		boolean inputype = false;
		if (request.getParameter("inputype") != null) {
			inputype = "xml".equalsIgnoreCase(request.getParameter("inputype")) ? true
					: false;
		}

		request.setCharacterEncoding("UTF-8");
		if (inputype) {
			response.setContentType("text/xml;charset=UTF-8");
		} else {
			response.setContentType("text/html;charset=UTF-8");
		}

		ServletOutputStream OStream = response.getOutputStream();
		String emptyString = "";
		MultipartRequest multi = null;

		// Uploads go under OD_tmp in the process working directory.
		String tmpPath = System.getProperty("user.dir");
		tmpPath += File.separator + "OD_tmp";

		File directory = new File(tmpPath);
		// An existing directory counts as success; mkdirs returning false ends the request with an
		// error.
		boolean success = directory.exists() ? true : directory.mkdirs();
		String outXML = null;
		// In XML mode every exit appends a Status, an optional Error and the closing tag to this
		// prefix; in HTML mode it stays null and is not read.
		if (inputype) {
			outXML = "<?xml version=\"1.0\"?><AddBlkDocument_Output><Option>AddBlkDocument</Option>";
		}

		if (!success) {
			if (inputype) {
				outXML += "<Status>-1</Status><Error>Unable to create temp directory "
						+ tmpPath + "</Error></AddBlkDocument_Output>";
				OStream.println(outXML);
			} else {
				OStream.println(EWSessionBean
						.getErrorPage("Unable to create temp directory "
								+ tmpPath));
			}
			return;
		}

		// Each request gets its own subdirectory named by the current millisecond count, so
		// MultipartRequest writes the upload apart from the shared root.
		tmpPath += File.separator + System.currentTimeMillis();
		directory = new ExtFile(tmpPath);
		success = directory.exists() ? true : directory.mkdirs();

		if (!success) {
			if (inputype) {
				outXML += "<Status>-1</Status><Error>Unable to create temp directory "
						+ tmpPath + "</Error></AddBlkDocument_Output>";
				OStream.println(outXML);
			} else {
				OStream.println(EWSessionBean
						.getErrorPage("Unable to create temp directory "
								+ tmpPath));
			}
			return;
		}

		// Megabytes from the ini, default 10; with 10 the byte limit passed to MultipartRequest is
		// 10 * 1024 * 1024 = 10485760.
		int iFileSizeMB = Integer.parseInt(EWSessionBean.getIniValue(
				cabinetName, "FileSizeMB", "10"));
		String fileExtension = "";
		String referer = "";

		try {
			// Kept for the HTML success page, which sends the browser back to this address.
			referer = request.getHeader("Referer");
			multi = new MultipartRequest(request, tmpPath, iFileSizeMB * 1024
					* 1024, "UTF-8");
			// CabinetName can only be read after the body is parsed, so it is set here rather than
			// earlier.
			cabinetName = multi.getParameter("CabinetName");
		} catch (Exception excp) {

			// The failure kind is told apart only by the exception message text; each branch
			// writes its reply, closes the stream and removes the per-request directory.
			String excMessage = excp.getMessage();
			if (excMessage.indexOf("(Filename too long)") > -1) {
				if (inputype) {
					outXML += "<Status>-1</Status><Error>File name too long</Error></AddBlkDocument_Output>";
					OStream.println(outXML);
				} else {
					OStream
							.println(EWSessionBean
									.getErrorPage("File name too long "));
				}
				OStream.close();
				exLog.debug("", excp);
				directory.delete();
				return;
			}

			// Matches the wording of the size-limit exception, and the reply repeats the
			// configured megabyte limit.
			if (excMessage.indexOf("exceeds limit of") > -1) {
				if (inputype) {
					outXML += "<Status>-1</Status><Error>The file exceeds the maximum size of "
							+ EWSessionBean.getIniValue(cabinetName,
									"FileSizeMB", "10")
							+ " MB</Error></AddBlkDocument_Output>";
					OStream.println(outXML);
				} else {
					OStream
							.println(EWSessionBean
									.getErrorPage("The file exceeds the maximum size of "
											+ EWSessionBean.getIniValue(
													cabinetName, "FileSizeMB",
													"10") + " MB"));
				}
				OStream.close();
				exLog.debug("", excp);
				directory.delete();
				return;
			}

			// Any other failure passes its message straight into the reply.
			if (inputype) {
				outXML += "<Status>-1</Status><Error>"
						+ excp.getMessage()
						+ "</Error></AddBlkDocument_Output>";
				OStream.println(outXML);
			} else {
				OStream.println(EWSessionBean.getErrorPage(excp.getMessage()));
			}
			OStream.close();
			exLog.debug("", excp);
			directory.delete();
			return;
		}

		// A comma-separated list; an absent field becomes empty so the tokenizing below is
		// skipped.
		String Keywords = multi.getParameter("Keywords");
		if (Keywords == null) {
			Keywords = "";
		}

		String VolumeIndex = multi.getParameter("VolumeIndex");
		String folderName = multi.getParameter("FolderName");
		if (folderName == null) {
			folderName = "";
		}

		String rootFolderPath = multi.getParameter("RootFolderPath");
		String DocName = multi.getParameter("DocumentName");

		String duplicatedoc = multi.getParameter("DuplicateDoc");

		String documentDataDefList = multi.getParameter("DocumentDataDefList");
		String folderDataDefList = multi.getParameter("FolderDataDefList");
		jtsIpAddress = "";
		jtsPort = "";
		userDbId = multi.getParameter("UserDBId");

		if (documentDataDefList == null) {
			documentDataDefList = "";
		}

		if (folderDataDefList == null) {
			folderDataDefList = "";
		}

		// VolumeIndex and RootFolderPath must be non-empty, while CabinetName and UserDBId only
		// need to be present, so an empty cabinet name passes this check.
		if ((VolumeIndex == null) || ("".equals(VolumeIndex))
				|| (rootFolderPath == null) || ("".equals(rootFolderPath))
				|| (cabinetName == null) || (userDbId == null)) {
			if (inputype) {
				outXML += "<Status>-1</Status><Error>Invalid Input Parameters</Error></AddBlkDocument_Output>";
				OStream.println(outXML);
			} else {
				OStream.println(EWSessionBean
						.getErrorPage("Invalid Input Parameters"));
			}
			OStream.close();
			directory.delete();
			return;
		}

		String volumeId = "";
		String lastModified = "";
		// Must run after cabinetName is read from this request, because the lookup matches on it.
		setJtsIpPort();

		// the last uploaded file part wins
		String strFilename = "";
		Enumeration<?> files = multi.getFileNames();
		while (files.hasMoreElements()) {
			strFilename = (String) files.nextElement();
		}

		File file = null;
		try {
			// MultipartRequest gives null when the named part carried no file, which the next
			// check reports as not found.
			file = multi.getFile(strFilename);
		} catch (Exception e) {
			if (inputype) {
				outXML += "<Status>-1</Status><Error>" + e.getMessage()
						+ "</Error></AddBlkDocument_Output>";
				OStream.println(outXML);
			} else {
				OStream.println(EWSessionBean.getErrorPage(e.getMessage()));
			}
			OStream.close();
			exLog.debug("", e);
			directory.delete();
			return;
		}

		long flen = 0;

		if (file == null) {
			if (inputype) {
				outXML += "<Status>-1</Status><Error>file Not Found</Error></AddBlkDocument_Output>";
				OStream.println(outXML);
			} else {
				OStream.println(EWSessionBean.getErrorPage("file Not Found"));
			}
			OStream.close();
			directory.delete();
			return;
		}

		// An empty upload is deleted before replying, so nothing stays in the temp directory.
		if (file.length() <= 0) {
			file.delete();
			if (inputype) {
				outXML += "<Status>-1</Status><Error>A 0KB file cannot be uploade</Error></AddBlkDocument_Output>";
				OStream.println(outXML);
			} else {
				OStream.println(EWSessionBean
						.getErrorPage("A 0KB file cannot be uploaded"));
			}
			OStream.close();
			directory.delete();
			return;
		}

		String convertTiff = "0";
		convertTiff = (convertTiff == null)
				|| ("".equalsIgnoreCase(convertTiff.trim()))
				|| "null".equalsIgnoreCase(convertTiff.trim()) ? "1"
				: convertTiff;

		try {
			String filePath = file.getAbsolutePath();
			fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
			if (("gif".equalsIgnoreCase(fileExtension)
					|| "dcx".equalsIgnoreCase(fileExtension)
					|| "pcx".equalsIgnoreCase(fileExtension) || "bmp"
					.equalsIgnoreCase(fileExtension))
					&& "1".equalsIgnoreCase(convertTiff)) {

				Image image = null;
				RandomInputStreamSource iss = null;

				DecodeParam param = new DecodeParam(1, 128);
				iss = new RandomInputStreamSource(filePath);
				image = NIPLJ.decodeToImage(iss, param);
				Tif6EncodeParam encoptions = new Tif6EncodeParam();
				encoptions.setCompression(5);
				encoptions.setWritingFormat(true);
				File fImage = File.createTempFile("od_", "_web.tif");
				NIPLJ.encodeFromImage(image, fImage.getAbsolutePath(),
						encoptions);

				Canvas canvas = new Canvas();
				MediaTracker tracker = new MediaTracker(canvas);
				tracker.addImage(image, 1);
				tracker.waitForID(1);
				if (iss != null) {
					RandomInputStream riis = iss.getStream();
					riis.close();
				}

				file.delete();
				directory.delete();
				file = fImage;
			}

		} catch (Exception k) {
			if (inputype) {
				outXML += "<Status>-1</Status><Error>" + k.getMessage()
						+ "</Error></AddBlkDocument_Output>";
				OStream.println(outXML);
			} else {
				OStream.println(EWSessionBean.getErrorPage(k.getMessage()));
			}
			OStream.close();
			exLog.debug("", k);
			directory.delete();
			return;
		}

		// AddDocument_MT fills m_nDocIndex and m_sVolumeId here, and those values are later sent
		// in the bulk-upload XML.
		JPISIsIndex isIdx = new JPISIsIndex();

		String strFTPFolder = "";
		char cDocType = 'N';
		int nRC = 0;

		// For example, "scan.tif" gives extension "tif" and, if DocumentName is blank, the name
		// "scan"; "README" with no dot keeps the default "tif" extension and the full name.
		String strFileName = file.getName();
		int nPos = strFileName.lastIndexOf(".");
		String strExtn = "tif";
		// VolumeIndex becomes the volume number and must parse as a short, both for the recovery
		// data and for the store call.
		strFTPFolder = VolumeIndex;

		if (nPos == -1) {
			if ((DocName == null) || ("".equals(DocName))) {
				DocName = strFileName;
			}

		} else {
			strExtn = strFileName.substring(nPos + 1);
			if ((DocName == null) || ("".equals(DocName)))
				DocName = strFileName.substring(0, nPos);
		}

		// Names longer than 255 characters are cut to their first 255.
		if (DocName.length() > 255) {
			DocName = DocName.substring(0, 255);
		}
		int pagecount = 1;
		int ok = 1;

		// From here on strFileName holds the full path, which the page counter, the text
		// compressor and the store call all expect.
		strFileName = file.getAbsolutePath();

		// The extensions tif, tiff, bmp, jpeg and jpg mark an image ('I'); every other extension
		// is 'N'.
		if (("tif".equalsIgnoreCase(strExtn))
				|| ("tiff".equalsIgnoreCase(strExtn))
				|| ("bmp".equalsIgnoreCase(strExtn))
				|| ("jpeg".equalsIgnoreCase(strExtn))
				|| ("jpg".equalsIgnoreCase(strExtn)))
			cDocType = 'I';
		else {
			cDocType = 'N';
		}
		// The size is taken before the optional text compression, so the reported DocumentSize is
		// the uploaded size.
		flen = file.length();

		// Only TIFF files are counted page by page; a read failure gives 0 pages, and other types
		// keep 1.
		if ((flen > 0)
				&& (("tif".equalsIgnoreCase(strExtn)) || ("tiff"
						.equalsIgnoreCase(strExtn)))) {
			try {
				pagecount = Tif6.getPageCount(strFileName);
			} catch (Exception e) {
				e.printStackTrace();
				pagecount = 0;
				exLog.debug("", e);
			}
		}

		// The recovery record carries the type, the size cast to int and the volume number.
		JPDBRecoverDocData recoverDoc = new JPDBRecoverDocData();
		recoverDoc = fillRecoverDocData(recoverDoc, DocName, cDocType,
				(int) flen, volumeId, lastModified, Short
						.parseShort(strFTPFolder));

		Vector<JPDBInteger> vPageIdx = new Vector();
		JPDBInteger pageIdx = new JPDBInteger();

		if (flen == 0) {
			ok = 0;
		}

		// With CompressTextFile set to TRUE, a .txt upload is compressed into a temp file, and
		// that file replaces the upload only when compressFile reports success.
		if (("TRUE".equalsIgnoreCase(EWSessionBean.getIniValue(cabinetName,
				"CompressTextFile", "False")))
				&& ("txt".equalsIgnoreCase(strExtn))) {
			File fImage = File.createTempFile("od_", "_web.txt");
			if (EWUtility.compressFile(strFileName, fImage.getAbsolutePath())) {
				file.delete();
				directory.delete();
				file = fImage;
				strFileName = fImage.getAbsolutePath();
			}
		}

		if (ok != 0) {
			try {
				// On either failure kind, the file is deleted and the message is returned; the
				// bulk-upload step runs only after this store succeeds.
				CPISDocumentTxn.AddDocument_MT(null, jtsIpAddress, Short
						.parseShort(jtsPort), cabinetName, Short
						.parseShort(strFTPFolder), strFileName, recoverDoc, "",
						isIdx);
			} catch (JPISException ex) {
				file.delete();
				if (inputype) {
					outXML += "<Status>-1</Status><Error>" + ex.getMessage()
							+ "</Error></AddBlkDocument_Output>";
					OStream.println(outXML);
				} else {
					OStream.println(EWSessionBean.getErrorPage(ex.getMessage()));
				}
				OStream.close();
				exLog.debug("", ex);
				directory.delete();
				return;
			} catch (Exception ex) {
				file.delete();
				ex.printStackTrace();
				if (inputype) {
					outXML += "<Status>-1</Status><Error>" + ex.getMessage()
							+ "</Error></AddBlkDocument_Output>";
					OStream.println(outXML);
				} else {
					OStream.println(EWSessionBean.getErrorPage(ex.getMessage()));
				}
				OStream.close();
				exLog.debug("", ex);
				directory.delete();
				return;
			}
		}
		String strDocSize = String.valueOf(flen);
		String keywordOption = "";
		// For example, "a,b" builds "<Keyword>a</Keyword><Keyword>b</Keyword>"; the tokenizer
		// skips empty tokens, so "a,,b" gives the same result.
		if (!"".equals(Keywords)) {
			StringBuffer sb = new StringBuffer();
			StringTokenizer keywordtoken = new StringTokenizer(Keywords, ",");
			String tempDocKeyword = "";

			while (keywordtoken.hasMoreTokens()) {
				sb.append("<Keyword>");
				tempDocKeyword = keywordtoken.nextToken();
				sb.append(tempDocKeyword);
				sb.append("</Keyword>");
			}
			keywordOption += sb.toString();
		}

		DMSInputXml inputXml = new DMSInputXml();
		String xml_Inputxml = "";
		String out_xml = "";
		DMSXmlResponse xmlResponse = null;
		try {
			// Without DuplicateDoc, the overload that has no duplicate argument is used; otherwise
			// the field's value is passed through as given.
			if (duplicatedoc == null) {
				xml_Inputxml = inputXml
						.getBulkUploadXml(cabinetName, userDbId, folderName,
								rootFolderPath, DocName, String
										.valueOf(isIdx.m_nDocIndex), String
										.valueOf(isIdx.m_sVolumeId), "",
								fileExtension, strDocSize, pagecount + "", "Y",
								cDocType + "", documentDataDefList,
								folderDataDefList);
			} else {
				xml_Inputxml = inputXml.getBulkUploadXml(cabinetName, userDbId,
						folderName, rootFolderPath, DocName, String
								.valueOf(isIdx.m_nDocIndex), String
								.valueOf(isIdx.m_sVolumeId), "", fileExtension,
						strDocSize, pagecount + "", "Y", cDocType + "",
						documentDataDefList, folderDataDefList, duplicatedoc);
			}

			// Here the port is parsed as an int, while the store call above parsed it as a short.
			out_xml = broker.execute(xml_Inputxml, jtsIpAddress, Integer
					.parseInt(jtsPort), "UTF-8", 0, isJ2ee);
			webxmlLog.debug(xml_Inputxml);
			webxmlLog.debug(out_xml);
			// The response is read by key: Status, Error and DocumentIndex.
			xmlResponse = new DMSXmlResponse(out_xml);
		} catch (Exception e) {
			if (inputype) {
				outXML += "<Status>-1</Status><Error>" + e.getMessage()
						+ "</Error></AddBlkDocument_Output>";
				OStream.println(outXML);
			} else {
				OStream.println(EWSessionBean.getErrorPage(e.getMessage()));
			}
			OStream.close();
			exLog.debug("", e);
			if (file.exists())
				file.delete();
			directory.delete();
			return;
		}

		// The upload and its directory are removed whatever status came back.
		if (file.exists())
			file.delete();
		directory.delete();

		// Only the status "0" counts as success; any other value replies with the server's Error
		// text.
		String status = xmlResponse.getVal("Status");
		if (!"0".equalsIgnoreCase(status)) {
			if (inputype) {
				outXML += "<Status>-1</Status><Error>"
						+ xmlResponse.getVal("Error")
						+ "</Error></AddBlkDocument_Output>";
				OStream.println(outXML);
			} else {
				OStream.println(EWSessionBean.getErrorPage(xmlResponse
						.getVal("Error")));
			}
			OStream.close();
			return;
		}

		if (!"0".equalsIgnoreCase(status)) {
			return;
		}

		try {
			// First audit entry (code 203), keyed by the new DocumentIndex; a failure is logged
			// and the flow continues.
			xml_Inputxml = inputXml.getGenerateAuditTrailXml(cabinetName,
					userDbId, "203",
					"F", "", "F", xmlResponse.getVal("DocumentIndex"), "D",
					DocName);
			out_xml = broker.execute(xml_Inputxml, jtsIpAddress, Integer
					.parseInt(jtsPort), "UTF-8", 0, isJ2ee);
			webxmlLog.debug(xml_Inputxml);
			webxmlLog.debug(out_xml);
		} catch (Exception e) {
			exLog.debug("", e);
		}

		if (directory.exists()) {
			directory.delete();
		}

		try {

			// Second audit entry (code 321), with the document index in the other argument
			// position; the success reply is written only if this call does not throw.
			xml_Inputxml = inputXml.getGenerateAuditTrailXml(cabinetName,
					userDbId, "321",
					"D", xmlResponse.getVal("DocumentIndex"), "D", "", "F",
					DocName);
			out_xml = broker.execute(xml_Inputxml, jtsIpAddress, Integer
					.parseInt(jtsPort), "UTF-8", 0, isJ2ee);
			webxmlLog.debug(xml_Inputxml);
			webxmlLog.debug(out_xml);

			// The referer goes inside a single-quoted script string within a double-quoted
			// attribute, so it is escaped for both contexts.
			String responseHtml = "<html><body onload=\"alert('Document Uploaded Successfully.'); window.location='"
					+ escapeForScript(referer) + "';" + "\"></body></html>";

			if (inputype) {
				// The XML success reply repeats the server status, the new DocumentIndex and the
				// size measured before any compression.
				outXML += "<Status>"
						+ xmlResponse.getVal("Status")
						+ "</Status><DocumentIndex>"
						+ xmlResponse.getVal("DocumentIndex")
						+ "</DocumentIndex><DocumentSize>" + strDocSize
						+ "</DocumentSize></AddBlkDocument_Output>";
				OStream.println(outXML);
			} else {
				OStream.println(responseHtml);
			}
			OStream.close();
		} catch (Exception e) {
			exLog.debug("", e);
			return;
		}

	}

	/**
	 * Escapes a value for a single-quoted script string inside a
	 * double-quoted HTML attribute.
	 */
	private static String escapeForScript(String value) {
		// Backslashes are escaped first so that the ones added for quotes are not doubled; for
		// example, a'b&c becomes a\'b&amp;c, and a null value becomes the text "null".
		return String.valueOf(value).replace("\\", "\\\\")
				.replace("'", "\\'").replace("&", "&amp;")
				.replace("\"", "&quot;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	private String getSizeInKB(String size) {
		String strSize = size;
		long lSize = Long.valueOf(strSize).longValue();
		if (lSize == 0L)
			strSize = "0KB";
		else {
			long nSize = lSize / 1024L;
			long nRem = lSize % 1024L;
			if (nRem > 0L)
				nSize += 1L;
			strSize = String.valueOf(nSize) + " KB";
		}
		return strSize;
	}

	/**
	 * Sets only the type, the size and the volume number, and returns the same object it was
	 * given.
	 */
	public JPDBRecoverDocData fillRecoverDocData(
			JPDBRecoverDocData recoverDocData, String strFileName,
			char cDocType, int nDocSize, String volumeId, String lastModified,
			short nFtpFolder) {
		recoverDocData.m_cDocumentType = cDocType;
		recoverDocData.m_nDocumentSize = nDocSize;
		recoverDocData.m_sVolumeId = nFtpFolder;
		return recoverDocData;
	}

	/**
	 * Reads ini/odcablist.ini under the web application root, adding "/" when the root path lacks
	 * a trailing separator; a missing file is only logged, which leaves props empty, and then no
	 * cabinet finds a server.
	 */
	public void loadIni() {
		File file = null;
		FileInputStream inputStream = null;
		String path = getServletContext().getRealPath("/");
		String realPath = "";
		if (path.endsWith("/") || path.endsWith("\\"))
			realPath = path;
		else
			realPath = path + "/";
		file = new File(realPath + "ini" + File.separator + "odcablist.ini");
		try {
			if ((file.isFile()) && (file.exists())) {
				inputStream = new FileInputStream(file);
				props.load(inputStream);
				inputStream.close();
			} else {
				throw new Exception("odcablist.ini file not present.");
			}
		}

		catch (Exception e) {
			exLog.debug("", e);
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				exLog.debug("", e);
			}
		}
	}

	/**
	 * loadIni runs first so that props is ready for requests; the J2EE flag is read with the
	 * cabinet name as it stands at init, and any value other than "0" turns it on.
	 */
	public void init() throws ServletException {
		loadIni();

		EWContext.setContextPath(getServletContext().getRealPath("/"));

		isJ2ee = !("0".equals(EWSessionBean.getIniValue(cabinetName, "J2EE",
				"0"))) ? true : false;

	}

	/**
	 * For example, key "Sales$JTS" matches cabinet "Sales", and value "jtshost$3333" sets host
	 * "jtshost" and port "3333"; if several keys match, the last one enumerated wins, and a value
	 * without "$" makes the second nextToken throw.
	 */
	public void setJtsIpPort() {
		Enumeration enum1 = props.propertyNames();
		while (enum1.hasMoreElements()) {
			String key = (String) enum1.nextElement();
			if ((key != null) && (key.indexOf("$JTS") != -1)
					&& (cabinetName.equals(key.substring(0, key
							.indexOf("$JTS"))))) {
				String value = props.getProperty(key);
				StringTokenizer tokens = new StringTokenizer(value, "$");
				jtsIpAddress = tokens.nextToken();
				jtsPort = tokens.nextToken();
			}

		}
	}
}
