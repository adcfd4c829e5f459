/*
 * Servlet that takes a multipart upload and adds the uploaded file as a document to a folder
 * through the session bean. As parts are read, form fields collect into a hashtable and the file
 * part is saved under a fresh temporary directory for the user. Images in gif, dcx, pcx or bmp can
 * first be turned into TIFF. After the document is added, a thumbnail service is told about it,
 * and users listed in the form may be sent a notice that includes the folder path. doPost writes
 * whatever status string importDoc returns, and importDoc's finally block removes the temporary
 * file and directory.
 */
package Component.omniProcess;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.NotifyThumbnail;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@SuppressWarnings({"serial","unchecked","deprecation", "static-access"})
public class ImportDocument extends HttpServlet implements Servlet {

	static final long serialVersionUID = 1L;

	// Any exception escaping importDoc becomes "Message:" plus its text. getWriter returns the
	// same writer importDoc may already have used for the HTML alert, so the status is printed
	// after that markup.
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String returnMesg = "";
		try {
			// Calling importDoc() function of this servlet
			returnMesg = importDoc(request, response);
		} catch (Exception e) {
			
			returnMesg = "Message:" + e.getMessage();
		}
		PrintWriter printWriter = response.getWriter(); // write back to the response
		printWriter.print(returnMesg);
		printWriter.close(); // need to close the stream
	}

	// Needs an existing session holding the "sessionBean" and "genRSB" attributes, because
	// getSession(false) creates none. Every outcome, failures included, comes back as a status
	// string rather than an exception wherever it is caught here.
	public String importDoc(HttpServletRequest request,
			HttpServletResponse response) throws Exception, IOException {
		String documentIndex = "";
		HttpSession session = request.getSession(false);
		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		String userDbId = sessionBean.getUserDbId();
		MultipartParser multiReq = null;
		File fileDir = null;
		// The INI value is in megabytes, default 10, and is turned into bytes below: 10 gives
		// 10*1024*1024 = 10485760.
		int fileSizeMB = Integer.parseInt(EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"FileSizeMB","10"));
		try {
			multiReq = new MultipartParser(request, fileSizeMB*1024*1024, true,
					true);
		} catch (Exception e) {
			String exceptionMessage = e.getMessage();
			// Parser failures are mapped to messages by matching substrings of the exception text.
			if (exceptionMessage.indexOf("(Filename too long)") > -1) {
				return "Error:File name too long";
			} else if(exceptionMessage.indexOf("exceeds limit of") > -1) {
				return "The file exceeds the maximum size of "+EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"FileSizeMB","10") + " MB";
			}
			else {
				return "Message:" + e.getMessage();
			}
		}
		String strEncoding = "";
		// The encoding named by the "Encoding" key of the genRSB bundle is used to decode each
		// form field value.
		strEncoding = ((ResourceBundle) session.getAttribute("genRSB")).getString("Encoding");
		request.setCharacterEncoding(strEncoding);
		File f = null;
		File reqDir = null;
		Part part = null;
		FilePart fp = null;
		Hashtable ht = new Hashtable();
		String docExt = "";
		// Parts arrive in stream order, so the file part sees only fields sent before it. If
		// DocExt comes after the file, docExt is still null and String.valueOf makes the saved
		// name "abc.null".
		while ((part = multiReq.readNextPart()) != null) {
			if (part.isParam()) {
				String str = part.getName();
				ParamPart pPart = (ParamPart) part;
				ht.put(str, pPart.getStringValue(strEncoding));
			}
			docExt = (String) ht.get("DocExt");
			if (part.isFile()) {
				boolean dirFlag = false;

				// The user directory sits under the INI configuration path and is named by
				// userDbId. If it cannot be found or created, the file is not written, f stays
				// null and the "File Not Found" reply follows.
				fileDir = new File(EWContext.getIniConfigurationPath() + File.separator + userDbId);
				fileDir.deleteOnExit();
				try {
					if (fileDir.exists() && fileDir.isDirectory()) {
						dirFlag = true;
					} else {
						dirFlag = fileDir.mkdir();
					}
				} catch (SecurityException Se) {
					System.err.println("Error while creating directory in Java:" + Se);
				}
				if (dirFlag) {
					// Each file part gets its own "imp" temp directory, so uploads by the same
					// user keep apart. getName keeps only the last path segment of DocExt, so
					// "pdf" gives abc.pdf and "x/pdf" also gives abc.pdf. With several file parts,
					// f and reqDir hold the last one.
					reqDir = Files.createTempDirectory(fileDir.toPath(), "imp").toFile();
					f = new File(reqDir, "abc." + new File(String.valueOf(docExt)).getName());
					FilePart filepart = (FilePart) part;
					filepart.writeTo(f);
				} else {
					System.err.println("Directory was not created successfully");
				}
			}
		}
		String folderIndex = (String) ht.get("destFolderIndex");
		String docName = (String) ht.get("documentName");
		DMSInputXml dmsInputxml = new DMSInputXml();
		try {
			// The folder properties supply ImageVolumeIndex, which is passed when the document is
			// added.
			String inputXml = dmsInputxml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), folderIndex,"Y");
			String outputxml = "";
			try {
				outputxml = sessionBean.execute(inputXml);
			} catch (Exception e) {
				return "Message:" + e.getMessage();
			}
			DMSXmlResponse xmlResponse = new DMSXmlResponse(outputxml);
			String VolumeIndex = xmlResponse.getVal("ImageVolumeIndex");
			String origDocName = "";
			int cl = 50; //Max length of a folder name in the notification folder path
			if (f == null)
				return "\"Message\":\"File Not Found\"";
			origDocName = f.getName();
			// Drops the last extension: for a DocExt without dots this leaves "abc", which becomes
			// the fallback document name.
			origDocName = origDocName.substring(0, origDocName.lastIndexOf("."));
			long len = 0;
			// A zero-length upload is removed and rejected before any server call.
			if (f.length() <= 0 ){
				f.delete();
				return "\"Message\":\"CANNOT UPLOAD 0KB FILE\"";
			}
			String strConvertToTif = sessionBean.getConvertToTif();
			// A blank, null or literal "null" setting counts as "1", so conversion is on unless
			// configured otherwise.
			strConvertToTif = (strConvertToTif != null && !"".equalsIgnoreCase(strConvertToTif.trim()) && !"null".equalsIgnoreCase(strConvertToTif.trim())) ? strConvertToTif : "1";
			
			try {
				String path = f.getAbsolutePath();
				// The extension is read from the saved path, which means it is the DocExt value.
				String strDocExt = path.substring(path.lastIndexOf(".") + 1);
				if ((strDocExt.equalsIgnoreCase("gif")
						|| strDocExt.equalsIgnoreCase("dcx")
						|| strDocExt.equalsIgnoreCase("pcx") || strDocExt
						.equalsIgnoreCase("bmp"))
						&& strConvertToTif.equalsIgnoreCase("1")) {

					Image img = null;
					RandomInputStreamSource rs = null;
					// Decodes the source into an AWT Image, writes it as TIFF to a system temp
					// file and waits on a MediaTracker until loading ends. Then it closes the
					// source stream.
					DecodeParam decodeParameter = new DecodeParam(1, 128);

					rs = new RandomInputStreamSource(path);
					img = NIPLJ.decodeToImage(rs, decodeParameter);
					Tif6EncodeParam tif6EncodeParam = new Tif6EncodeParam();

					tif6EncodeParam.setCompression(5);

					tif6EncodeParam.setWritingFormat(true);

					File fImage = File.createTempFile("od_", "_web.tif");

					NIPLJ.encodeFromImage(img, fImage.getAbsolutePath(),tif6EncodeParam);

					Canvas c = new Canvas();
					MediaTracker mt = new MediaTracker(c);
					mt.addImage(img, 1);
					mt.waitForID(1);

					if (rs != null) {
						RandomInputStream rIptStrm = rs.getStream();
						rIptStrm.close();
					}
					
					// The original is deleted and f now points at the TIFF, so the finally block
					// removes the TIFF. docExt keeps the original extension for the media check
					// below.
					f.delete();
					f = fImage;
				}
			} catch (Exception e) {
				return "\"Message\":\"Exception while Adding Document\"";
			}

			if (docName == null || docName.equalsIgnoreCase(""))
			{
				docName = origDocName;
			}
			String dataClassName = (String) ht.get("dataClassName");
			String dataClassIndex = (String) ht.get("dataClassIndex");
			String strBlank = "UTF-8";
			StringTokenizer strToken = null, strOuterToken = null;
			String strFieldList = "", strFieldXml = "", strDataDefXml = "";
			StringBuffer buf = new StringBuffer(); 
			if (dataClassName != null && !(dataClassName.equalsIgnoreCase(""))
					&& !dataClassName.equalsIgnoreCase("null")) {
				String dfList = (String) ht.get("dfList");
				if (!(dfList.trim().equals(""))) {
					strToken = new StringTokenizer(dfList, "\u0015");
					while (strToken.hasMoreElements()) {
						String indexId = strToken.nextToken().trim();
						String indexType = strToken.nextToken().trim();
						String indexValue = "";
						try {
							indexValue = strToken.nextToken().trim();

							if ("".equals(indexValue)) {
								indexValue = "\u0016";
							}
						} catch (NoSuchElementException nsee) {
							indexValue = "\u0016";
						}
						buf.append(dmsInputxml.getChangeDocPropFieldXml(indexId,indexType, indexValue));
					}
					strFieldXml = strFieldXml + buf.toString();
					strDataDefXml = "<DataDefIndex>" + dataClassIndex
							+ "</DataDefIndex>" + strFieldXml;

				} else {
					strFieldList = null;
				}
			}
			String retXml = "";
			String docType = "N";
			HashMap<String, String> metaDataList = null;
			try {
				// The matching is by substring, and audio is checked first: DocExt "mp" matches a
				// list "MP3,MP4". Audio (U) and video (V) files also get media metadata passed to
				// the add call.
				String audioExtensions = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "audio", "N");
				String videoExtensions = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "video", "N");
				if (audioExtensions.toUpperCase().contains(docExt.toUpperCase())) {
					docType = "U";
				} else if (videoExtensions.toUpperCase().contains(docExt.toUpperCase())) {
					docType = "V";
				}
				if(docType.equals("U") || docType.equals("V")) {
					metaDataList = EWUtility.fetchMediaMetaData(f.getAbsolutePath(),docType);
					retXml = sessionBean.addDocumentToFolder(														
							sessionBean.getCabinetName(), docName, "", f,
							folderIndex, "N", "", strDataDefXml, "1", null, null, null, VolumeIndex,metaDataList);
				} else {
					retXml = sessionBean.addDocumentToFolder(														
							sessionBean.getCabinetName(), docName, "", f,
							folderIndex, "N", "", strDataDefXml, "1", null, null, null, VolumeIndex);
				}
			} catch (Exception e) {
				return "\"Message\":\"Exception while Adding Document\"";
			}

			// The add response wraps a Document element, which is parsed again to read the new
			// document's properties.
			DMSXmlResponse docXmlResponse = new DMSXmlResponse(retXml);

			String document = docXmlResponse.getVal("Document");

			DMSXmlResponse docResponse = new DMSXmlResponse(document);

			try {
				// The document already exists by this point, so a failure here reports an
				// exception while the document stays in the folder.
				NotifyThumbnail notifyThumb = new NotifyThumbnail();
				notifyThumb.notify(sessionBean.getCabinetName(),
						sessionBean.getJtsIpAddress(), sessionBean.getJtsPort(),
						sessionBean.getImgSrvrIP(),
						sessionBean.getImgSrvrPort() + "",
						docResponse.getVal("DocumentIndex"),
						docResponse.getVal("ISIndex"),
						docResponse.getVal("CreatedByAppName"),
						docResponse.getVal("DocumentType"),
						docResponse.getVal("DocumentName"),
						docResponse.getVal("NoOfPages"),
						sessionBean.getLoggedInUser().getUserName(),
						sessionBean.getCurrUserPass(),
						EWSessionBean.getIniValue(
								sessionBean.getCabinetName(),
								"ThumbnailServerIp", "l"),
						Integer.parseInt(EWSessionBean.getIniValue(
								sessionBean.getCabinetName(),
								"ThumbnailServerPort", "9876")));
			} catch (Exception e) {
				return "\"Message\":\"Exception while Adding Document\"";
			}
			String docindex = docResponse.getVal("DocumentIndex");
			documentIndex = docindex;
			String docName1 = docResponse.getVal("DocumentName");
			String docowner = docResponse.getVal("Owner");
			String revisedDateTime = docResponse.getVal("RevisedDateTime");
			// Keeps 19 characters. Characters 0-9 are reformatted by dateFormat and characters
			// 11-18 (the time) are appended after a space.
			revisedDateTime = revisedDateTime.substring(0, 19);
			String date2 = revisedDateTime.substring(11, 19);
			String date1 = sessionBean.dateFormat(revisedDateTime.substring(0,10));
			revisedDateTime = date1 + " " + date2;
			String docsize = docResponse.getVal("DocumentSize");
			String createdByAppName = docResponse.getVal("CreatedByAppName");
			// Writes the success alert now, and doPost later appends the returned status to the
			// same output.
			PrintWriter out = response.getWriter();
			out.print("<html><body><script>alert('Document imported successfully');</script></body></html>");

			String comments = (String) (ht.get("Comments"));

			String fullFolderName = (String) (ht.get("FullFolderName"));
			if (comments == null)
				comments = "";

			/** Send Notification if selected while adding the document */
			String userName = "";
			String firstName = "";
			String lastName = "";
			String userIndex = "";
			String userEmail = "";
			String temp = "";
			String folderPath = "";
			StringBuffer bufFolderPath = new StringBuffer();
			// UserList is comma-separated, and each entry is name#index#email#firstName with an
			// optional #lastName.
			String userList = (String) (ht.get("UserList"));
			if (userList != null && !userList.equals("")) {
				DMSInputXml anscestorInputXml = new DMSInputXml();
				// Builds a " / "-joined path from the ancestor list in the order returned. It
				// skips the root (index 0) and its direct children (parent 0), puts no separator
				// before the start folder, and cuts names longer than 50 characters to 50 plus
				// "... ".
				inputXml = anscestorInputXml.getGetAncestorListXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),folderIndex,"N");
				String retAncestorListXml = sessionBean.execute(inputXml);
				DMSXmlResponse xmlAncestorResponse = new DMSXmlResponse(retAncestorListXml);
				DMSXmlList ancestorfolderList = xmlAncestorResponse.createList("Folders", "Folder");
				while (ancestorfolderList.hasMoreElements()) {
					String tempFolderIndex = ancestorfolderList.getVal("FolderIndex");
					String tempParentFolderIndex = ancestorfolderList.getVal("ParentFolderIndex");
					if (!tempFolderIndex.equals("0")&& !tempParentFolderIndex.equals("0")) {
						if(!ancestorfolderList.getVal("FolderIndex").equals(Integer.toString(sessionBean.getStartFolderId()))) {
							bufFolderPath.append(" / ");
						}
						String fn = ancestorfolderList.getVal("FolderName");
						if (fn.length() > cl) {
							bufFolderPath.append(fn.substring(0, cl));
							bufFolderPath.append("... ");
						} else
							bufFolderPath.append(fn);
					}
					ancestorfolderList.skip();
				}
				folderPath += bufFolderPath.toString();				
				StringTokenizer subSt = null;
				if (!(userList.equals(""))) {
					StringTokenizer st = new StringTokenizer(userList, ",");
					// A non-numeric document index throws here and ends in the generic failure
					// reply. i.toString turns "007" into "7".
					Integer i = Integer.valueOf(docindex);
					while (st.hasMoreTokens()) {
						temp = st.nextToken();
						subSt = new StringTokenizer(temp, "#");
						userName = subSt.nextToken();
						userIndex = subSt.nextToken();
						userEmail = subSt.nextToken();
						firstName = subSt.nextToken();
						lastName = "";
						if (subSt.hasMoreTokens()) {
							lastName = subSt.nextToken();
						}
						// No notice is sent when the destination is the logged-in user's inbox
						// folder.
						if(!folderIndex.equals(sessionBean.getLoggedInUser().getInboxFolderId())) {
							if(docName==null)
								docName = docName1;
							int toolbarOptions = 13099007;												
							String cabname = sessionBean.getGroupName();										
							sessionBean.addDocNotification(userName, userIndex,userEmail, i.toString(), docName, comments,folderIndex, fullFolderName, docowner,createdByAppName, getSizeInKB(docsize), revisedDateTime,cabname, "", "", folderPath,firstName, lastName,toolbarOptions);
						}
					}
					return "Message:Success";
				}
			}
		} catch (Exception e) {
			return "\"Message\":\"Exception while Adding Document\"";
		} finally {
			if (f != null)
				f.delete();
			if (reqDir != null)
				reqDir.delete();
		}
		return "Message:Success";
	}

	// Rounds up to whole kilobytes: 1024 gives "1 KB", 1025 gives 1 plus remainder 1, so "2 KB",
	// and 0 gives "0KB" with no space. A non-numeric size throws NumberFormatException.
	public String getSizeInKB(String docSize) {
		String strDocSize = docSize;
		long lSize = Long.valueOf(strDocSize);
		if (lSize == 0)
			strDocSize = "0KB";
		else {
			long lTempSize = lSize / 1024;
			long lRemSize = lSize % 1024;
			if (lRemSize > 0)
				lTempSize++;
			strDocSize = String.valueOf(lTempSize) + " " + "KB";
		}
		return strDocSize;
	}

}
