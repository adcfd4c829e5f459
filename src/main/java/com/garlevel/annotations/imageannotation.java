/*
 * Saves annotations that a client posts to this servlet, storing them on a document page through
 * DMSCallBroker calls. service turns the request path into a parameter table and hands it to
 * saveAnnotation. saveAnnotation reads the posted annotation text and collects the stamp property
 * blocks. It rebuilds the page's stamp TIFF file from the stored page binary data plus any MASTER
 * stamp images, and rewrites those stamp references as STREAM page numbers. It then sends one
 * AnnotationGroup XML element per group, uploads the combined stamp file and deletes the local
 * copy. Any exception reaches service, which answers with status 500.
 */
package com.garlevel.annotations;

import com.garlevel.DISSecurity.EncodeImage;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class imageannotation extends HttpServlet{
	/**
	 * One logger instance is shared by all requests this servlet handles; it only writes debug
	 * traces of the posted lines and the file names found.
	 */
	Logger viewDocLog = EWLogger.getLogger("viewDocumentLog");
	
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws java.io.IOException, IOException{
		// The parameters arrive in the path, not the query string. For example "/DocId=5&PageNo=1"
		// becomes "DocId=5&PageNo=1" once the leading slash is dropped.
		String strImageData = request.getPathInfo();
		strImageData = strImageData.substring(1);
		Hashtable parameterTable = new Hashtable();
		getHashtable(parameterTable,strImageData,"&");
		try
		{
			// Every failure, including EWException for bad paths or a non-zero broker status, is
			// printed and turned into a 500 error in the two catch blocks below.
			saveAnnotation(request,response,parameterTable);
			parameterTable = null;
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			parameterTable = null;
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			parameterTable = null;
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally
		{
			parameterTable = null;
		}
	}
	/**
	 * Builds and sends the annotation data for one page. The order of stamp blocks in the body
	 * must match the order of StampFileSource entries across the groups, because both are consumed
	 * in step through annoVector.
	 */
	private void saveAnnotation(HttpServletRequest request, HttpServletResponse response,Hashtable parameterTable)throws IOException, EWException, NGIMException, IllegalAccessException{
		File dir = null;
		String strEncoding="";
		// The session bean must already exist; its JTS address and port are used for every broker
		// call below.
		EWSessionBean sessionBean = (EWSessionBean)request.getSession().getAttribute("sessionBean");
		String jtsIpAdd = sessionBean.getJtsIpAddress();
		// The timestamp is taken once, so every group sent in this request carries the same
		// CreationDateTime.
		String harddate=getCurrentDateTime();
		int jtsPort = Integer.parseInt(sessionBean.getJtsPort()); 
		
		strEncoding = (String)parameterTable.get("Encoding");
		

		// The encoding defaults to UTF-8. It controls how the body is read, the response charset,
		// and whether stamp binary data goes through EncodeImage.
		if(strEncoding == null)
			strEncoding = new String("UTF-8");
		
		request.setCharacterEncoding(strEncoding);
		
		response.setContentType("text/html;charset=" + strEncoding);
		
		String docId = (String)parameterTable.get("DocId");
		
		String pageNo = (String)parameterTable.get("PageNo");
		
		String cabinetName = (String)parameterTable.get("CabinetName");
		
		String userDbId = (String)parameterTable.get("UserDbId");
		
		String stampIni = (String)parameterTable.get("stampNewIni");
		
		DMSInputXml ipXml = new DMSInputXml();
		
		String retXml = "";
		DMSXmlResponse xmlResponse = null;
		
		BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding)); 
		
		String dataString = "", strAnnotBuffer = "";
		
		StringBuffer sbData = new StringBuffer();
		
		dataString = in.readLine();
		viewDocLog.debug("dataString131" +dataString);
		Vector annoVector = new Vector();
		Properties annoProp = null;
		boolean createPropFlag = false;
		//Read the data submitted to servlet.
		try
		{
			// A trimmed line that contains "Stamp" but no "=" opens a new Properties block.
			// Following key=value lines that are not group-level keys fill it, until a
			// StampFileSource line closes it and adds it to annoVector. For example "[Stamp1]",
			// "FileName=3", "StampFileSource=MASTER" yields {FileName=3, StampFileSource=MASTER}.
			// Every non-blank line is also kept in sbData, followed by "\n".
			while (dataString != null)
			{
				dataString = dataString.trim();
				if(dataString.length() == 0)
				{

					dataString = in.readLine();
					continue;
				}
				if(dataString.length()>0 && dataString.indexOf("Stamp") != -1 && dataString.indexOf("=") == -1){
					annoProp = new Properties();
					createPropFlag = true;
				}
				if(dataString.length()>0 && createPropFlag && dataString.indexOf("[") == -1 && dataString.indexOf("TotalGroups") == -1 && dataString.indexOf("TotalGroups") == -1 && !dataString.startsWith("Name") && dataString.indexOf("LoginUserRights") == -1 && dataString.indexOf("AnnotationGroupIndex") == -1 && dataString.indexOf("TotalAnnotations") == -1 && dataString.indexOf("NoOfStamp") == -1){
					int equalIndex = dataString.indexOf("=");
					String key = dataString.substring(0,equalIndex);
					String value = dataString.substring(equalIndex+1);
					annoProp.setProperty(key, value);
					if(dataString.startsWith("StampFileSource")){
						if(annoProp != null)
							annoVector.add(annoProp);
						createPropFlag = false;
					}
				}
				sbData.append(dataString + "\n");
				dataString = in.readLine();
				viewDocLog.debug("dataString174" +dataString);
			}//while
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{
				if(in != null)
					in.close();
				in = null;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}//finally
		dataString = null;
		
		strAnnotBuffer = sbData.toString();

		       viewDocLog.debug("strAnnotBuffer" +strAnnotBuffer);

		File docPageStampFile = null;
		
		// For example DocId 12, PageNo 3 and UserDbId 7 give "D12P3DB7.tif".
		String docPageStampFileName = "D" + docId + "P" + pageNo + "DB" + userDbId + ".tif";
		// A ".." in the file name, the cabinet or the image path stops the request before any file
		// is touched.
		if(hasTraversal(docPageStampFileName) || hasTraversal(cabinetName) || hasTraversal((String)parameterTable.get("StampDocImagePath")))
			throw new EWException("Invalid document page parameters");
		
		String docPageStampFilePath = "";
		// The local stamp file is prepared only when the body held stamp blocks; otherwise
		// docPageStampFile stays null and no binary upload happens later.
		if(annoVector.size() > 0)
		{
			if(((String)parameterTable.get("J2EE")).equals("0"))
			{
				docPageStampFilePath = (String)parameterTable.get("StampDocImagePath");
			}
			else
				docPageStampFilePath = (String)parameterTable.get("StampDocImagePath");
			// The cabinet-specific folder under the custom configuration path is tried first. If
			// it is missing, the ini configuration path is used, with the parameter's first
			// character dropped.
			docPageStampFilePath = EWContext.getCustomNgdbConfigurationPath()+ cabinetName + docPageStampFilePath;
			dir = new File(docPageStampFilePath);
			if(!dir.exists()){
				docPageStampFilePath = EWContext.getIniConfigurationPath()+((String)parameterTable.get("StampDocImagePath")).substring(1);
			}
				docPageStampFile = new File(docPageStampFilePath, docPageStampFileName);
			
			//Get stamp data from the Database.
			
			String sStampDataInputXml = ipXml.getGetDocPageBinDataXml(cabinetName, userDbId, pageNo, "0", docId);
		
			// Fetches the page's stored stamp binary data, so new MASTER stamps are appended after
			// the stamps already saved.
			String sStampDataOuputXml = DMSCallBroker.execute(sStampDataInputXml, jtsIpAdd, jtsPort, "UTF-8", 0, true);
			DMSXmlResponse sStampDataXmlResp = new DMSXmlResponse(sStampDataOuputXml);
			if(sStampDataXmlResp.getVal("Status").equals("0"))
			{
				String imageData  = new String(new byte[0], "8859_1");
				String imageDataUTF8  = sStampDataXmlResp.getVal("AnnotationData");	
				// Unless the encoding is 8859_1, the stored data is EncodeImage text and is
				// decoded. The bytes are then mapped one-to-one into a String with ISO-8859-1, so
				// getBytes("8859_1") below returns exactly those bytes.
				if(imageDataUTF8.length() > 0 && !"8859_1".equalsIgnoreCase(strEncoding))
				{
					byte[] bArr = null;
					bArr = EncodeImage.decodeImageData(imageDataUTF8);
					imageData = new String(bArr,"8859_1");
				}
				else
					imageData = imageDataUTF8;
			    // With no stored data, the file is not created here, so the first MASTER stamp
			    // below creates it with a plain copy.
			    if(imageData.length() > 0)
				{
			        docPageStampFile.createNewFile();
			        FileOutputStream fos=new FileOutputStream(docPageStampFile);
			        fos.write(imageData.getBytes("8859_1"));
			        fos.flush();
			        fos.close();
			        fos=null;
				}
			}
			else
				throw new EWException(sStampDataXmlResp.getVal("Error"));
		}
		sbData = null;
		
		// The group count is the text between "TotalGroups=" and the first "[Group". For example
		// "TotalGroups=2\n[Group1]" gives "2\n", which parses to 2.
		String strStringToFind = "TotalGroups=";
		int nPos1 = strAnnotBuffer.indexOf(strStringToFind);
		nPos1 += strStringToFind.length();
		strStringToFind = "[Group";
		int nPos2 = strAnnotBuffer.indexOf(strStringToFind);
		StringBuffer annotGroupList = new StringBuffer();
		int fileNo = 0;
		int allStampCounter = 0;
		String strGrpAnnoBuffer = null;
		if(nPos2 > 0)
		{
			String strNoOfAnnot = strAnnotBuffer.substring(nPos1,nPos2);
			int nNoOfAnnot = 0;
			try
			{
				nNoOfAnnot = Integer.parseInt(strNoOfAnnot.trim());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				// A count that is not a number ends the request as an EWException.
				throw new EWException(e.getMessage());			
			}
			String strAnnotName = "",strAnnotIndex = "";

			// Each pass slices from "[Groupi]" to "[Group(i+1)]" and then cuts strAnnotBuffer down
			// to start at the next group. The last group takes all remaining text.
			for(int i = 1; i <= nNoOfAnnot; i++)
			{
				annotGroupList.append("<AnnotationGroup>");
				strStringToFind = "[Group" + i + "]";
				nPos1 = strAnnotBuffer.indexOf(strStringToFind);
				strStringToFind = "[Group" + (i+1) + "]";
				nPos2 = strAnnotBuffer.indexOf(strStringToFind);
				String strTempAnot = "";
				if(nPos2 > 0)
				{
					strTempAnot = strAnnotBuffer.substring(nPos1,nPos2);
					strAnnotBuffer = strAnnotBuffer.substring(nPos2);
				}
				else
					strTempAnot = strAnnotBuffer;
				
				// The name is the text between "Name=" and "LoginUserRights=", newline included;
				// it is trimmed where it is used.
				strStringToFind = "Name=";
				nPos1 = strTempAnot.indexOf(strStringToFind);
				nPos1+= strStringToFind.length();
				
				nPos2 = strTempAnot.indexOf("LoginUserRights=");
				strAnnotName = strTempAnot.substring(nPos1,nPos2);
					// The group index lies between "AnnotationGroupIndex=" and the
					// "[<name>AnnotationHeader]" marker. Only the text after that marker is stored
					// as the annotation buffer.
					strStringToFind = "AnnotationGroupIndex=";
					nPos1 = strTempAnot.indexOf(strStringToFind);
					nPos1 += strStringToFind.length();
					strStringToFind = "[" + strAnnotName.trim() + "AnnotationHeader]";
					nPos2 = strTempAnot.indexOf(strStringToFind);
					strAnnotIndex = strTempAnot.substring(nPos1,nPos2);
					String accesstype = "I";
			
					// A group with index 0 keeps access type "I"; any other index takes its access
					// type from the server's group properties.
					if(!strAnnotIndex.trim().equals("0")){
						//Call GetAnnotationGRoupProperty
					  	String strXml =ipXml.getGetAnnotationGroupPropertyXml((String)parameterTable.get("CabinetName"), userDbId, null, null, strAnnotIndex.trim());
					  			  	
						retXml = DMSCallBroker.execute(strXml, jtsIpAdd, jtsPort, "UTF-8", 0, true);
						xmlResponse = new DMSXmlResponse(retXml);
						
						accesstype = xmlResponse.getVal("AccessType");
						strGrpAnnoBuffer = xmlResponse.getVal("AnnotationBuffer");
					}
					annotGroupList.append("<AccessType>"+accesstype+"</AccessType>");
				// nPos2 still points at the AnnotationHeader marker found above, so adding its
				// length skips the header line itself.
				nPos2 += strStringToFind.length();
				strTempAnot = strTempAnot.substring(nPos2);
				
				// A buffer with no CRLF anywhere has every LF turned into CRLF by Replace.
				if(strTempAnot.indexOf("\r\n") == -1)
					strTempAnot = Replace(strTempAnot,"\n","\r\n");
				annoProp = null;
				if(annoVector.size() > 0 && strTempAnot.indexOf("StampFileSource") != -1){
					// With split's limit of -1, trailing empty pieces are kept, so the count is
					// exact. For example two occurrences give three pieces, which means two
					// stamps.
					int noOfStampInCurrGroup = strTempAnot.split("StampFileSource", -1).length - 1;
					String strTempAnot1 =  strTempAnot;
					strTempAnot = "";
					for(int j = 0;j < noOfStampInCurrGroup; j++)
					{
						// allStampCounter is not reset per group, so each stamp across all groups
						// takes the next block in annoVector.
						annoProp = (Properties)annoVector.elementAt(allStampCounter);
						allStampCounter++;
						if(!strTempAnot1.trim().equals(""))
						{
							String fileName = null;
							String fileId = annoProp.getProperty("FileName");
							//Modify annoimage
							String readFlag = annoProp.getProperty("StampFileSource");
							// A MASTER stamp's image is found through the stamp ini file and
							// appended to the page file. Its text is then rewritten to point at
							// that page number, with source STREAM.
							if(readFlag.equalsIgnoreCase("MASTER")){
								String prePath = (String)parameterTable.get("StampIniPath");
								if(hasTraversal(prePath) || hasTraversal(stampIni) || hasTraversal((String)parameterTable.get("StampImagePath")))
									throw new EWException("Invalid stamp path");
								prePath =  EWContext.getCustomNgdbConfigurationPath() + cabinetName + prePath;
								dir = new File(prePath);
								if(!dir.exists()){
									prePath = EWContext.getIniConfigurationPath()+((String)parameterTable.get("StampIniPath")).substring(1);
								}
								fileName = getTifFileName(fileId, prePath, stampIni);
								
								if(fileName != null)
								{
									String inputTifFilePath = "";
									inputTifFilePath = (String)parameterTable.get("StampImagePath");
									inputTifFilePath =  EWContext.getCustomNgdbConfigurationPath() + cabinetName + inputTifFilePath;
									dir = new File(inputTifFilePath);
									if(!dir.exists()){
										inputTifFilePath = EWContext.getIniConfigurationPath()+((String)parameterTable.get("StampImagePath")).substring(1);
									}
									try
									{
										File inputTifFile = new File(inputTifFilePath, fileName);
									
										// The first stamp copies the source TIFF whole and becomes
										// page 1. Later stamps are appended, and fileNo becomes
										// the new page count. For example, a 2-page file grows to
										// 3 pages and the stamp gets FileName=3.
										if(!docPageStampFile.exists())
										{
											
											docPageStampFile.createNewFile();
											writeTifDataInNewFile(docPageStampFile, inputTifFile);
											fileNo = 1;
										}
										else
										{
											Tif6.appendTif6IntoTif6(inputTifFile.getPath(), docPageStampFile.getPath());
											fileNo = Tif6.getPageCount(docPageStampFile.getPath());
										}
									}
									catch (Exception e)
									{
									    // On failure the stamp still gets rewritten, using the
									    // fileNo of the previous stamp.
									    e.printStackTrace();
									}
									int indexOfFileName = strTempAnot1.indexOf("FileName=");
									int indexOfStampSource = strTempAnot1.indexOf("StampFileSource=");
									// "StampFileSource=STREAM" has the same length as
									// "StampFileSource=MASTER", so this index lands just after the
									// MASTER value. Everything from "FileName=" through that value
									// is replaced.
									int indexAfterStampSource =  indexOfStampSource + "StampFileSource=STREAM".length();
									String prefix = strTempAnot1.substring(0, indexOfFileName);
									String suffix = strTempAnot1.substring(indexAfterStampSource);
									
									strTempAnot = strTempAnot + prefix + "FileName=" + fileNo + "\r\n" + "StampFileSource=STREAM" + "\n";
									strTempAnot1 = suffix;
								}
							}
							else{
								int indexOfStampSource = strTempAnot1.indexOf("StampFileSource=");
								// Other sources are copied through unchanged. The cut assumes a
								// six-character value after "StampFileSource=", as with STREAM or
								// MASTER.
								int indexAfterStampSource =  indexOfStampSource + "StampFileSource=MASTER".length();
								
								strTempAnot = strTempAnot + strTempAnot1.substring(0, indexAfterStampSource)+"\n";
								String suffix = strTempAnot1.substring(indexAfterStampSource);
								strTempAnot1 = suffix;
							}		
					
						}
					}
					// Any text after the last stamp is appended unchanged.
					strTempAnot = strTempAnot + strTempAnot1;
				}
				
				// Index, name and buffer are escaped, so text such as "a<b" is sent as "a&lt;b"
				// inside the XML.
				annotGroupList.append("<AnnotGroupIndex>" + escapeXml(strAnnotIndex.trim()) + "</AnnotGroupIndex>");
				annotGroupList.append("<AnnotGroupName>" + escapeXml(strAnnotName.trim()) + "</AnnotGroupName>");
				
				
				annotGroupList.append("<AnnotationType>A</AnnotationType>");
				annotGroupList.append("<PageNo>"+pageNo+"</PageNo>");
				annotGroupList.append("<CreationDateTime>"+harddate+"</CreationDateTime>");
				annotGroupList.append("<AnnotationBuffer>" + escapeXml(strTempAnot) + "</AnnotationBuffer>");
		
				
				annotGroupList.append("</AnnotationGroup>");
			}
		}
//No annotation groups: send only the page details
		else
		{
			annotGroupList.append("<PageNo>" + pageNo + "</PageNo>");
			annotGroupList.append("<LimitCount>100</LimitCount>");
			annotGroupList.append("<VersionNo>0.01</VersionNo>");
		}
		annoVector = null;
		// The page is sent with version "0.01" and annotation type "A", whether the group list is
		// full or only holds page details.
		String inputXml = ipXml.getSetAnnotationsXml(cabinetName,userDbId,docId,pageNo,"0.01",annotGroupList.toString().trim(),"","A","","");
		retXml = DMSCallBroker.execute(inputXml, jtsIpAdd, jtsPort, "UTF-8", 0, true);
		annotGroupList = null;
		
		xmlResponse = new DMSXmlResponse(retXml);
		// A non-zero status stops here, before the stamp file is uploaded.
		if(!xmlResponse.getVal("Status").equals("0"))
			throw new EWException(xmlResponse.getVal("Error"));
		if(xmlResponse.getVal("Status").equals("0")){
		    inputXml = ipXml.getGetDocumentPropertyXml((String)parameterTable.get("CabinetName"), userDbId, null, docId, "N", null);
		    
			retXml = DMSCallBroker.execute(inputXml, jtsIpAdd, jtsPort, "UTF-8", 0, true);

			DMSXmlResponse xmlResponse1 = new DMSXmlResponse(retXml);
			xmlResponse1.getVal("DocumentName");
			
			xmlResponse1.getVal("DocumentVersionNo");

			// The combined stamp file is read whole and sent as EncodeImage text, or as raw
			// ISO-8859-1 text when the encoding is 8859_1. The local file is deleted after the
			// call, whatever the call returns.
			if(docPageStampFile != null)
			{
				byte[] stampFileData = getStampData(docPageStampFile);
				if(!"8859_1".equalsIgnoreCase(strEncoding))
				{
					 StringBuffer strStampTemp = new StringBuffer();
					 String stampData1 = "";
				     strStampTemp  =  EncodeImage.encodeImageData(stampFileData);
				     stampData1 = strStampTemp.toString();
				     inputXml = ipXml.getSetDocPageBinDataXml(cabinetName, userDbId, pageNo, docId, "0", stampData1);
		    	}
				else
				{
				    inputXml = ipXml.getSetDocPageBinDataXml(cabinetName, userDbId, pageNo, docId, "0", new String(stampFileData,"8859_1"));
				}
				retXml = DMSCallBroker.execute(inputXml, jtsIpAdd, jtsPort, "UTF-8", 0, true);
				if(docPageStampFile.exists()){
				}
				docPageStampFile.delete();
			}
			xmlResponse1 = null;

			retXml = null;
		}
		xmlResponse = null;
	}
	
	/**
	 * A null string counts as having no traversal, so parameters that are absent pass this check.
	 */
	private boolean hasTraversal(String s)
	{
		return s != null && s.indexOf("..") != -1;
	}
	
	/**
	 * "&" is replaced first, so the "&" inside the entities added next is not escaped a second
	 * time.
	 */
	private String escapeXml(String s)
	{
		return Replace(Replace(Replace(s, "&", "&amp;"), "<", "&lt;"), ">", "&gt;");
	}
	
	/**
	 * Splits the text on strToken, then splits each piece on "=" and stores the first two tokens.
	 * A later duplicate key replaces the earlier one, and empty pieces such as "&&" are skipped. A
	 * piece with no "=" makes the second nextToken throw NoSuchElementException.
	 */
	private void getHashtable(Hashtable parameterTable,String nameValueNToken, String strToken)
	{
		StringTokenizer nameValueTokenFull = new StringTokenizer(nameValueNToken,strToken);
		StringTokenizer nameValueToken = null;
		String nameValuePair = null;
		while(nameValueTokenFull.hasMoreElements()) 
		{ 
			nameValuePair = nameValueTokenFull.nextToken();
			
            nameValueToken = new StringTokenizer(nameValuePair,"=");
            parameterTable.put(nameValueToken.nextToken(), nameValueToken.nextToken());
          
         }//while 
		nameValueTokenFull = null;
		nameValueToken = null;
	}//getHashtable
        /**
         * Scans the stamp ini for a "[BmpStamp…]" section whose id equals fileId. It skips one
         * line and returns the file name cut from the line after it, or null if no section
         * matches.
         */
        private String getTifFileName(String fileId, String iniFilePath, String stampIni) throws IOException{
        	viewDocLog.debug("iniFilePath546" +iniFilePath);
		File iniFile = new File(iniFilePath,stampIni);
		FileReader fr = null;
		BufferedReader br = null;
		String fileName = null;
		try{
			
			fr = new FileReader(iniFile);
			br = new BufferedReader(fr);
			String temp = null;
			while((temp = br.readLine()) != null)
			{
				temp = temp.trim();
				if(!temp.startsWith("[BmpStamp"))
					continue;
				// The id runs from after "Stamp" up to the closing bracket, so "[BmpStamp4]" gives
				// "4".
				String fileIndex = temp.substring(temp.indexOf("Stamp") + 5,temp.length() - 1 );
				if(!fileIndex.equals(fileId))
					continue;
				br.readLine();
				fileName = br.readLine();
				if(fileName != null)
				{
					fileName = fileName.trim();
					// Keeps the text from the last "stm" through ".tif". For example
					// "Path=c:\\img\\stm01.tif" gives "stm01.tif"; a line without "stm" makes
					// substring throw.
					fileName = fileName.substring(fileName.lastIndexOf("stm"),fileName.lastIndexOf(".tif") + 4);
				}
				break;
			}
			viewDocLog.debug("fileName571" +fileName);
			return fileName;
		}
		catch(IOException ioEx){
			ioEx.printStackTrace();
			throw ioEx;
		}
		finally{
			try{
				if(br != null)
					br.close();
				if(fr != null)
					fr.close();	
			}
			catch(IOException ioEx)
			{
				ioEx.printStackTrace();
				throw ioEx;
			}
		}
	}
	
	//Method for writing the data in new file.
	private boolean writeTifDataInNewFile(File docPageTifFile, File srcStampFile) throws IOException
	{
		// Copies the source stamp TIFF into the page file using a buffer sized by available(),
		// replacing any content in the page file.
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try
		{
			fis = new FileInputStream(srcStampFile);
			byte[] bFile = new byte[fis.available()];
			fis.read(bFile);
			fos = new FileOutputStream(docPageTifFile);
			fos.write(bFile);
			fos.flush();
			fos.close();
			fis.close();
	
			return true;
		}
		catch(IOException ioEx){
			ioEx.printStackTrace();
			throw ioEx;
		}
		finally{
			try{
				if(fis != null)
					fis.close();
			}
			catch(IOException ioEx)
			{
				ioEx.printStackTrace();
				throw ioEx;
			}
			try{
				if(fos != null)
					fos.close();
			}
			catch(IOException ioEx)
			{
				ioEx.printStackTrace();
				throw ioEx;
			}
		}
	}

	//method for reading the data of the stamp tif file.
	private byte[] getStampData(File stampTifFile) throws IOException
	{
		// Returns the file's bytes using a buffer sized by available(); this is the data uploaded
		// as page binary data.
		FileInputStream fis = new FileInputStream(stampTifFile);
		byte[] bFile = new byte[fis.available()];
		
		try
		{
			fis.read(bFile);
			viewDocLog.debug("bFile in get StampData662");
			fis.close();
			return bFile;
		}
		catch(IOException ioEx){
			ioEx.printStackTrace();
			throw ioEx;
		}
		finally{
			try{
				if(fis != null)
					fis.close();
			}
			catch(IOException ioEx)
			{
				ioEx.printStackTrace();
				throw ioEx;
			}
		}
	}

	/**
	 * Replaces every occurrence of toFind. Each search resumes after the inserted text, so
	 * Replace("a\nb", "\n", "\r\n") gives "a\r\nb" and never matches the "\n" it just inserted.
	 */
	public String Replace(String src, String toFind, String toReplace)
    {
        int position = 0, i = 0;
        int len = 0;
        String sPreTemp = null, sLastTemp = null;
        do {
            i = src.indexOf(toFind, position);
            sPreTemp = "";
            sLastTemp = "";
            if (i!= -1) {
                sPreTemp = src.substring(0, i);
                sLastTemp = src.substring(i+toFind.length());
                src = sPreTemp;
                src = src + toReplace;
                len = toReplace.length();
                src = src + sLastTemp;
                position = i + len;
            }
        } while (i != -1);
        return src;
    }
	/**
	 * Builds "yyyy-MM-dd HH:mm:ss.SSS" in the default time zone. Calendar months start at 0, so
	 * January becomes "01".
	 */
	String getCurrentDateTime() {
		Calendar cal = new GregorianCalendar();
		StringBuffer longDate = new StringBuffer();   
		int iYear=cal.get(Calendar.YEAR);
		iYear += 0;
		longDate.append(iYear+ "-");
		longDate.append(zeroPadding(String.valueOf((cal.get(Calendar.MONTH) + 1)),2) + "-");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)),2) + " ");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)),2) + ":");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.MINUTE)),2) + ":");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.SECOND)),2) + ".");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.MILLISECOND)),3));
		return longDate.toString();
	}
	/**
	 * Left-pads with zeros up to minCount characters, so ("7", 3) gives "007"; longer text is
	 * returned unchanged.
	 */
	String zeroPadding(String text, int minCount) {
		String newText = new String();
		int count = minCount - text.length();
		for(int i = 0; i < count; i++) {
			newText = newText.concat("0");
		}
		newText = newText.concat(text);
		return newText;
	}
}
