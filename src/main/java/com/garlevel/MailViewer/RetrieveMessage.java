/*
 * Stores, fetches, copies and deletes mail message documents and their attachments on a document
 * server reached through the EWSessionBean, and reads or removes the stored content on an image
 * server through CPISDocumentTxn. Most methods build a request with DMSInputXml, send it with
 * session.execute, parse the reply with DMSXmlResponse and treat a Status of "0" as success.
 * String results use "1" for success and a message or "0" otherwise; int results use -1 for
 * failure. getAttachmentsForDoc builds an "&"-separated list of "#"-separated records, and
 * copyMessage and deleteMessage walk that list. An ISIndex value is split at its first "#" into an
 * image-server document id and a volume id.
 */
package com.garlevel.MailViewer;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBString;

import com.garlevel.MailViewer.util.UtilityFunctions;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.mapdb.EWMapGroup;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.utilbeans.NotifyThumbnail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

/**
 * Has no fields, so each call takes all of its state from the EWSessionBean it is given.
 */
public class RetrieveMessage {

    /**
     * Writes a document's image-server content to the file sDestFile and returns "1", or returns
     * an error text; errors while building the request XML are thrown as EWException instead.
     */
    public static String getMainMessageFile(int iDocId, String sDestFile,String ISIndex, EWSessionBean session) throws Exception{
        String sISIndex=ISIndex;
        // The document properties are fetched only when the caller passes no ISIndex.
        if(ISIndex==null || "".equals(ISIndex)){
            DMSInputXml inputXml = new DMSInputXml();
            String xml="";
            String xmlOut = null;
            try {
                 xml = inputXml.getGetDocumentPropertyXml(session.getCabinetName(), session.getUserDbId(), "", String.valueOf(iDocId), "N", null);
                 xmlOut = null;
              } catch (Exception e) {
                throw new EWException(e.getMessage());
              }
            try
            {
                xmlOut = session.execute(xml);
            }
            catch(EWException ex)
            {
               // A failed request is returned as text rather than thrown, so callers must compare
               // the result with "1".
               return "error executing XML on JTS::" + ex.getMessage();
            }
            catch(IOException ex)
            {
                return "error executing XML on JTS::" + ex.getMessage();
            }

            DMSXmlResponse xmlRes = new DMSXmlResponse(xmlOut);
            sISIndex = xmlRes.getVal("ISIndex");
        }

        // Expects an ISIndex of the form docId#volId plus one trailing character; for "1234#5#"
        // the document id is "1234" and the volume id "5", because the last character is cut off.
        int index = sISIndex.indexOf("#");
        if(index==-1)
            return "Invalid ISIndex ";
        String sISDocId = sISIndex.substring(0,index);
        String sISVolId = sISIndex.substring(index+1,sISIndex.length()-1);
        FileOutputStream outStream = null;
        try{
            // A FileNotFoundException when the file cannot be opened is an IOException and is
            // caught below; a non-numeric id or port raises NumberFormatException, which is thrown
            // out of the method.
            outStream = new FileOutputStream(sDestFile);
            JPDBString siteName = new JPDBString();
            CPISDocumentTxn.GetDocInFile_MT(null,session.getJtsIpAddress(),Short.parseShort(session.getJtsPort()),
            session.getImgSrvrCabName(), (short)1,Short.parseShort(sISVolId),
            Integer.parseInt(sISDocId),null,outStream,siteName);
        }
        catch(JPISException ex){
            try
            {
                // Closing here frees the file handle when the image server reports an error; the
                // error number goes into the returned text.
                if(outStream!=null)
                    outStream.close();
            }
            catch (IOException ex2){}
            return "could not retrieve the document::" + ex.m_nError;
        }
        catch(IOException ex){
            return "could not retrieve the document::" + ex.getMessage();
        }
        try
        {
            outStream.close();
        }
        catch (IOException ex){}
        return "1";
    }
    /**
     * Lists the documents tied to iDocId and appends them to sbAttachList, with existing buffer
     * contents kept in front. Each record reads
     * "DocumentIndex#DocumentName.CreatedByAppName#NoOfPages#ISDocId#ISVolId#PullPrintFlag" and
     * records are joined by "&", e.g. "101#Report.pdf#3#55#2#N&102#Note.nmsg#1#56#2#N". Returns
     * "0" on a non-zero Status or a negative count, and "1" after appending "empty" when no
     * records come back.
     */
    public static String getAttachmentsForDoc(int iDocId, StringBuffer sbAttachList, EWSessionBean session) throws Exception{
        if(session==null){
            return "Not connected with JTS";
        }
        String returnStr = "";
        String strXml="";
        String outXml = null;

        try {
             DMSInputXml inputXml = new DMSInputXml();
             strXml = inputXml.getGetDocumentListExtXml(session.getCabinetName(), session.getUserDbId(), "", "-1", String.valueOf(iDocId), "0", "", "1", "50", "2", "A", "N", "0","",null,null,null,"N","N",null,"N",null,null);
             outXml = null;
            } catch (Exception e) {
            throw new EWException(e.getMessage());
             }
        try
        {
            outXml = session.execute(strXml);
        }
        catch(EWException ex)
        {
            return "error executing XML on JTS::" + ex.getMessage();
        }
        catch(IOException ex)
        {
           return "error executing XML on JTS::" + ex.getMessage();
        }

        
        DMSXmlResponse xmlRes = new DMSXmlResponse(outXml);
        if(!"0".equals(xmlRes.getVal("Status")))
            return "0";
        String sNoOfRec = xmlRes.getVal("NoOfRecordsFetched");
        // A non-numeric count raises NumberFormatException, which leaves the method.
        int iNoOfRec = Integer.parseInt(sNoOfRec);
        if(iNoOfRec<0){
            return "0";
        }
        else if(iNoOfRec==0){
            sbAttachList.append("empty");
            return "1";
        }
        DMSXmlList xmlList = xmlRes.createList("Documents","Document");
        while(xmlList.hasMoreElements()){
            // Only the first record goes in without the leading "&"; the two branches build the
            // same record otherwise.
            if("".equals(returnStr)){
                returnStr = xmlList.getVal("DocumentIndex")+"#"+
                        xmlList.getVal("DocumentName").trim()+"."+
                        xmlList.getVal("CreatedByAppName").trim()+"#"+
                        xmlList.getVal("NoOfPages").trim()+"#";
                        // Only the first two "#" tokens of ISIndex are used. If there are fewer,
                        // both fields are left out and the record becomes "101#Report.pdf#3##N";
                        // StringTokenizer treats "##" as one separator, so readers then see one
                        // field fewer.
                        StringTokenizer st = new StringTokenizer(xmlList.getVal("ISIndex").trim(), "#");
                        if(st.countTokens()>=2){
                            returnStr+=st.nextToken();
                            returnStr+="#"+st.nextToken();
                        }
                        returnStr+="#"+xmlList.getVal("PullPrintFlag");
            }
            else{
                returnStr += "&"+xmlList.getVal("DocumentIndex")+"#"+
                        xmlList.getVal("DocumentName").trim()+"."+
                        xmlList.getVal("CreatedByAppName").trim()+"#"+
                        xmlList.getVal("NoOfPages").trim()+"#";
                        StringTokenizer st = new StringTokenizer(xmlList.getVal("ISIndex").trim(), "#");
                        if(st.countTokens()>=2){
                            returnStr+=st.nextToken();
                            returnStr+="#"+st.nextToken();
                        }
                        returnStr+="#"+xmlList.getVal("PullPrintFlag");
            }
            // Moves the list on to the next Document element; hasMoreElements ends the loop.
            xmlList.skip();
        }
        xmlList = null;
        xmlRes = null;
        sbAttachList.append(returnStr);
        return "1";
    }
    /**
     * Returns the FolderIndex of the folder named sFolderName under parentFolderIndex, or -1 when
     * the request fails or Status is not "0".
     */
    public static int getJTSFolderIdForName(EWSessionBean session, String parentFolderIndex , String sFolderName) throws Exception{
        DMSInputXml inputXml = new DMSInputXml();
        DMSXmlResponse xmlResponse = null;
        String strXml = "";
        String outXml = null;
        try {
            strXml = inputXml.getGetFolderIdForNameXml(session.getCabinetName(), session.getUserDbId(),parentFolderIndex, sFolderName);
            outXml = null;
        } catch (Exception e) {
            throw new EWException(e.getMessage());
           }

        try{
            outXml = (session.execute(strXml));
        }
        catch(EWException e){
            return -1;
        }
        catch(IOException e1){
            return -1;
        }
        xmlResponse = new DMSXmlResponse(outXml);
        if (!"0".equals(xmlResponse.getVal("Status")))
            return -1;
        // A missing or non-numeric FolderIndex raises NumberFormatException.
        return Integer.parseInt(xmlResponse.getVal("FolderIndex"));
    }
    /**
     * Adds the file at sDocFilePath as a new document in the user's inbox or attach folder under a
     * name built from the file, optionally asks a thumbnail server to process it, and returns the
     * new DocumentIndex, or -1 on any failure it handles.
     */
    public static int saveDocInFolder(EWSessionBean session,String sFolderName,String sUserName, String sFolderType, String sDocFilePath , String sPPSrvIp, int iPPPort,String sAuthorAndAttachments, boolean generateThumbnail) throws Exception{
        if(session==null)
            return -1;
        DMSXmlResponse xmlResponse = null;
        String strXml = "";
        String retXml = null;
        String userInboxId = "";
        // "I" picks the logged-in user's inbox folder; any other value, null included, picks the
        // session's attach folder.
        if("I".equals(sFolderType))
            userInboxId = session.getLoggedInUser().getInboxFolderId();
        else
            userInboxId = session.getAttachFolderId()+"";
        String IsvrCabinet = session.getImgSrvrCabName();
        String fileSep = System.getProperty("file.separator");
        // The path needs the platform file separator and the file name needs a dot, or -1 is
        // returned.
        int index = sDocFilePath.lastIndexOf(fileSep);
        if(index==-1) return -1;
        int indexExt = sDocFilePath.substring(index+1).lastIndexOf(".");
        if(indexExt ==-1)
            return -1;
        // For "C:\tmp\12_Invoice.pdf" on Windows the name is "12_Invoice.pdf", indexExt is 10 and
        // docExt is "pdf".
        String docExt = sDocFilePath.substring(index+1).substring(indexExt+1);
        String docNameWithoutExt = "";
        try{
            // An nmsg file is read whole into memory and the text of its subject tag becomes the
            // name, cut to 50 characters; when getTagValue returns one of its marker texts the
            // name becomes "Unknown".
            if("nmsg".equalsIgnoreCase(docExt)){
                RandomAccessFile msgFile = new RandomAccessFile(sDocFilePath, "r");
                long lenFile = msgFile.length();
                // The length is cast to int, so the file must fit in a single array.
                byte data[] = new byte[(int)lenFile];
                msgFile.readFully(data);
                msgFile.close();
                docNameWithoutExt = getTagValue(new String(data),"subject");
                if("no such tag found".equals(docNameWithoutExt) || "corresponding end tag not found".equals(docNameWithoutExt))
                    docNameWithoutExt = "Unknown";
                else
                    docNameWithoutExt = generateMsgFileName(docNameWithoutExt,(short)50);
            }
            else{
                String fName = sDocFilePath.substring(index+1);
                // The name runs from just after the first "_" to the extension, e.g.
                // "12_Invoice.pdf" gives "Invoice"; without "_" it runs from the start. indexExt
                // was taken on this same file name, so the bounds match.
                index = fName.indexOf("_");
                if(index != -1)
                    docNameWithoutExt = fName.substring(index+1,indexExt);
                else
                    docNameWithoutExt = fName.substring(0,indexExt);
            }
        }
        catch(Exception exc){
            // Any failure here, I/O included, turns into -1.
            return -1;
        }
        // Each listed character, and the three-dot sequence taken as a whole, is replaced with
        // "_", e.g. "Re: a/b" becomes "Re_ a_b".
        String toReplace="_";
        docNameWithoutExt=UtilityFunctions.replaceString(docNameWithoutExt,"|",toReplace);
        docNameWithoutExt=UtilityFunctions.replaceString(docNameWithoutExt,"#",toReplace);
        docNameWithoutExt=UtilityFunctions.replaceString(docNameWithoutExt,",",toReplace);
        docNameWithoutExt=UtilityFunctions.replaceString(docNameWithoutExt,":",toReplace);
        docNameWithoutExt=UtilityFunctions.replaceString(docNameWithoutExt,"<",toReplace);
        docNameWithoutExt=UtilityFunctions.replaceString(docNameWithoutExt,">",toReplace);
        docNameWithoutExt=UtilityFunctions.replaceString(docNameWithoutExt,"*",toReplace);
        docNameWithoutExt=UtilityFunctions.replaceString(docNameWithoutExt,"?",toReplace);
        docNameWithoutExt=UtilityFunctions.replaceString(docNameWithoutExt,"\"",toReplace);
        docNameWithoutExt=UtilityFunctions.replaceString(docNameWithoutExt,"/",toReplace);
        docNameWithoutExt=UtilityFunctions.replaceString(docNameWithoutExt,"\\",toReplace);
        docNameWithoutExt=UtilityFunctions.replaceString(docNameWithoutExt,"...",toReplace);
        
        File inputFile = new File(sDocFilePath);

        try {
              // The new document lands in the folder picked above, under the session's image
              // volume id.
              retXml = session.addDocumentToFolder(IsvrCabinet,docNameWithoutExt,"",inputFile,userInboxId,"Y",sUserName,"","1",null,null,sAuthorAndAttachments,session.getImageVolId());
        } catch (EWException e) {
            return -1;
           }
        catch (IOException e1) {
            return -1;
           }
        xmlResponse = new DMSXmlResponse(retXml);
        if (!"0".equals(xmlResponse.getVal("Status")))
            return -1;
        if(generateThumbnail) {
            NotifyThumbnail nt = new NotifyThumbnail();
            nt.notify
            (
            session.getCabinetName(),
            session.getJtsIpAddress(),
            session.getJtsPort(),
            session.getImgSrvrIP(),
            session.getImgSrvrPort() + "",
            xmlResponse.getVal("DocumentIndex"),
            xmlResponse.getVal("ISIndex"),
            xmlResponse.getVal("CreatedByAppName"),
            xmlResponse.getVal("DocumentType"),
            xmlResponse.getVal("DocumentName"),
            xmlResponse.getVal("NoOfPages"),
            EWSessionBean.getIniValue("SuperUserName"),
            EWSessionBean.getIniValue("SuperUserPassword"),
            EWSessionBean.getIniValue(session.getCabinetName(),"ThumbnailServerIp","127.0.0.1"),
            Integer.parseInt(EWSessionBean.getIniValue(session.getCabinetName(),"ThumbnailServerPort","9876"))
            );
        }
        // The new document's index from the reply is the result.
        return Integer.parseInt(xmlResponse.getVal("DocumentIndex"));
    }
    /**
     * Returns the IndexId of the first field in the global index list, or -1 when the request
     * fails, Status is not "0" or no records come back.
     */
    public static int getIndexList(EWSessionBean session) throws Exception{
        if(session==null)
            return -1;

        DMSInputXml inputXml = new DMSInputXml();
        String strXml="";
        String outXml = null;
        try {
            strXml = inputXml.getGetGlobalIndexListXml(session.getCabinetName(), session.getUserDbId(), "G", "X","0","1");
            outXml = null;
           } catch (Exception e) {
            throw new EWException(e.getMessage());
           }
        try
        {
            outXml = session.execute(strXml);
        }
        catch(EWException e){
            return -1;
        }
        catch(IOException e1){
            return -1;
        }
        DMSXmlResponse xmlResponse = new DMSXmlResponse(outXml);
        if (!"0".equals(xmlResponse.getVal("Status")))
            return -1;
        if("0".equals(xmlResponse.getVal("NoOfRecordsFetched")))
            return -1;
        DMSXmlList xmlList = xmlResponse.createList("GlobalIndexes", "Field");
        // Only the first Field element is read.
        return Integer.parseInt(xmlList.getVal("IndexId"));
    }
    /**
     * Adds a global index field holding sAttachDocId to the document sMainDocId and returns the
     * reply's Status as an int, which callers treat as success only when it is 0; -1 means the
     * request could not be sent.
     */
    public static int associateIndexWithDoc(EWSessionBean session, int iIndexId, String sMainDocId, String sAttachDocId)throws Exception{
        if(session==null)
            return -1;
        DMSInputXml inputXml = new DMSInputXml();
        // Built outside the try below, so an error here is thrown as it is rather than wrapped in
        // EWException.
        String fieldXml = inputXml.getChangeDocPropFieldXml(String.valueOf(iIndexId), "X", sAttachDocId);
        inputXml = null;
        inputXml = new DMSInputXml();
        String strXml = "";
        String outXml = null;
        try {
            strXml = inputXml.getAddGlobalIndexToDocumentXml(session.getCabinetName(), session.getUserDbId(),sMainDocId, fieldXml);
            outXml = null;
           } catch (Exception e) {
            throw new EWException(e.getMessage());
           }
        
        try
        {
            outXml = session.execute(strXml);
        }
        catch(EWException e){
            return -1;
        }
        catch(IOException e1){
            return -1;
        }

        DMSXmlResponse xmlResponse = new DMSXmlResponse(outXml);
        return Integer.parseInt(xmlResponse.getVal("Status"));
    }
    /**
     * Deletes a document on the document server and, when its reply gives a usable ISIndex, its
     * image-server content too. Returns "1" on success, "0" on a non-zero Status, or an error
     * text; every exception in the try is turned into a returned text.
     */
    public static String deleteDocument(EWSessionBean session, String docId) throws Exception{
        if(session==null){
            return "Not connected with JTS";
        }
        String outputXml = null;
        String isImgIndex="";
        DMSInputXml inputXml = new DMSInputXml();
        String ipXml="";
           try {
           ipXml =inputXml.getDeleteDocumentXml(session.getCabinetName(), session.getUserDbId(), docId, "Y", null);
           outputXml = session.execute(ipXml);
           DMSXmlResponse xmlResponse = new DMSXmlResponse(outputXml);
           // On success the deleted size, converted by session.getSizeOfDoc, is passed to
           // EWMapGroup.setUsedSpace for the cabinet's main group.
           if(("0").equalsIgnoreCase(xmlResponse.getVal("Status"))){
                   int usedSpace =  Integer.parseInt((session.getSizeOfDoc(xmlResponse.getVal("DocumentSize"))));
                   int val = 1;
                   EWMapGroup.setUsedSpace(session.getCabinetId(),session.getMainGroupId(),usedSpace,val);
           }
           if(!"0".equals(xmlResponse.getVal("Status")))
               return "0";
           isImgIndex = xmlResponse.getVal("ISIndex");
           // Image-server deletion is skipped for an empty ISIndex or "0#0".
           if (isImgIndex!=null && !"".equalsIgnoreCase(isImgIndex)&& !"0#0".equalsIgnoreCase(isImgIndex))
            {
               JPISIsIndex isIndex = new JPISIsIndex();
               StringTokenizer st = new StringTokenizer(isImgIndex,"#");
                          // ISIndex holds the document id first and the volume id second, as in
                          // the other methods.
                          String imgDocId=st.nextToken();
                          String imgVolId=st.nextToken();
                          isIndex.m_sVolumeId = Short.valueOf(imgVolId);
                          isIndex.m_nDocIndex = Integer.valueOf(imgDocId);
                           // The port is parsed as int and narrowed to short.
                           short jtsPortNo = (short)Integer.parseInt(session.getJtsPort());
                          CPISDocumentTxn.DeleteDoc_MT(null, session.getJtsIpAddress(), jtsPortNo, session.getImgSrvrCabName(), isIndex);
            }
        }

        catch (JPISException ex){
                  return "document could not be deleted::"+ EWSessionBean.getMessage(ex.m_nError) ;
                 }
        catch (IOException e){
                  return "document could not be deleted::"+ e.getMessage() ;
                 }
        catch (EWException ex){
                return "document could not be deleted::"+ ex.getMessage();
               }
        catch (Exception ex){
                return "document could not be deleted::"+ ex.getMessage();
               }
        return "1";
    }
    /**
     * Streams an image-server document into outStream and returns "1" or an error text; the stream
     * is not closed here, so the caller owns it.
     */
    public static String getAttachmentFile(EWSessionBean session, String sISDocId, String sISVolId, OutputStream outStream)  {
        if(session==null){
            return "Not connected with JTS";
        }
        try{
            JPDBString siteName = new JPDBString();
            CPISDocumentTxn.GetDocInFile_MT(null,session.getJtsIpAddress(),Short.parseShort(session.getJtsPort()),
            session.getImgSrvrCabName(), (short)1,Short.parseShort(sISVolId), Integer.parseInt(sISDocId),null,outStream,siteName);
        }
        catch(JPISException ex){
            return "could not retrieve the document::" + ex.m_nError;
        }
        return "1";
    }
    /**
     * Copies a message document to destFolderIndex and each of its attachments to
     * sAttachmentFolderId, linking each attachment copy to the new message copy through a global
     * index field. Returns the copy reply XML for the message, and throws on any failure.
     */
    public static String copyMessage(String sMsgDocId, String destFolderIndex, String parentFolderId, String sAttachmentFolderId, EWSessionBean session ) throws Exception{
        String sRetVal = "";
        String xmlResponse = "";
        StringBuffer sbAttachList = new StringBuffer();
        // The attachment list is read before copying, from the source message's id.
        sRetVal = getAttachmentsForDoc(Integer.parseInt(sMsgDocId), sbAttachList, session);
        if(!sRetVal.equals("1"))
            throw new Exception(sRetVal);
        // A one-element array is the out parameter through which copyDocumentToFolder hands back
        // the new document index.
        int[] iNewMsgFileId = new int[1];
        try{
            xmlResponse = copyDocumentToFolder(sMsgDocId,destFolderIndex,parentFolderId,session,iNewMsgFileId);
            DMSXmlResponse xmlRes = new DMSXmlResponse(xmlResponse);
            if(!"0".equals(xmlRes.getVal("Status")))
                throw new Exception("JTS:Error copying document to folder");
        }
        catch(Exception e){
            throw new Exception(e.getMessage());
        }
        StringTokenizer st0 = new StringTokenizer(sbAttachList.toString(),"&");
        int indexId=-1;
        boolean bIndexIdFound = false;
        while(st0.hasMoreTokens()){
            String sRec = st0.nextToken();
            String xmlResp;
            // "empty" is the marker getAttachmentsForDoc writes when there are no attachments.
            if("empty".equals(sRec))
                continue;
            int[] iNewAttachFileId = new int[1];
            StringTokenizer st = new StringTokenizer(sRec,"#");
            // The first field of each record is the attachment's DocumentIndex.
            String sDocId=st.nextToken();
            try{
                xmlResp = copyDocumentToFolder(sDocId,sAttachmentFolderId,null,session,iNewAttachFileId);
                DMSXmlResponse xmlRes = new DMSXmlResponse(xmlResp);
                if(!"0".equals(xmlRes.getVal("Status")))
                    throw new Exception("JTS:Error copying document to folder");
            }
            catch(Exception e){
                // On failure only the new message copy is deleted; attachment copies made in
                // earlier rounds stay in place.
                deleteDocument(session, String.valueOf(iNewMsgFileId[0]));
                throw new Exception(e.getMessage());
            }

            // The global index id is looked up once, on the first attachment, and reused for the
            // rest.
            if(!bIndexIdFound){
                indexId = getIndexList(session);
                if(indexId<0){
                    deleteDocument(session, String.valueOf(iNewMsgFileId[0]));
                    throw new Exception("JTS:Error retrieving index id");
                }
                bIndexIdFound=true;
            }
            // Links the attachment copy, not the original, to the new message copy.
            int status = associateIndexWithDoc(session, indexId, String.valueOf(iNewMsgFileId[0]), String.valueOf(iNewAttachFileId[0]));
            if(status!=0){
                deleteDocument(session, String.valueOf(iNewMsgFileId[0]));
                throw new Exception("JTS:Error linking document.");
            }
        }
        return xmlResponse;
    }
    /**
     * Copies a document into destFolderIndex, stores the new DocumentIndex in iNewDocId[0] and
     * returns the reply XML; throws when the session is null, the request fails or Status is not
     * "0".
     */
    private static String copyDocumentToFolder(String copyDocIndex, String destFolderIndex, String parentFolderId, EWSessionBean session, int[] iNewDocId) throws Exception{
        if(session==null)
            throw new Exception("Not connected with JTS");
        String returnStr="";
        String outXml = null;
        DMSInputXml inputXml = new DMSInputXml();
        String ipXml="";
           try {
               // The session's current date and time goes into the request.
               ipXml =inputXml.getCopyDocumentXml(session.getCabinetName(), session.getUserDbId(), session.getCurrentDateTime(), copyDocIndex, destFolderIndex, parentFolderId, "Y");
               outXml = null;
            } catch (Exception e) {
                throw new EWException(e.getMessage());
               }
            try
            {
                outXml = session.execute(ipXml);
            }
            catch(EWException ex)
            {
                throw new Exception("error executing XML on JTS::" + ex.getMessage());
            }
            catch(IOException ex)
            {
                throw new Exception("error executing XML on JTS::" + ex.getMessage());
            }
         DMSXmlResponse xmlRes = new DMSXmlResponse(outXml);
         if (!("0").equals(xmlRes.getVal("Status")))
            throw new Exception("JTS:Error copying document to folder");
        else {
            iNewDocId[0] = Integer.parseInt(xmlRes.getVal("DocumentIndex"));
        }
        return outXml;
    }
    /**
     * Deletes a message and then each of its attachments; attachments whose name ends in ".nmsg"
     * are deleted through this method again, so their own attachments go too. The list is read
     * before the message is deleted because it is looked up by the message id.
     */
    public static String deleteMessage(String sMsgDocId, EWSessionBean sessionBean) throws Exception{
        if(sessionBean==null){
            return "Not connected with JTS";
        }
        String sRetVal ="";
        StringBuffer sbAttachList = new StringBuffer();
        sRetVal = getAttachmentsForDoc(Integer.parseInt(sMsgDocId), sbAttachList, sessionBean);
        if(!sRetVal.equals("1"))
            return sRetVal;
        // A failed message deletion stops the method before any attachment is touched.
        sRetVal = deleteDocument(sessionBean,sMsgDocId);
        if(!sRetVal.equals("1"))
            return sRetVal;
        StringTokenizer st0 = new StringTokenizer(sbAttachList.toString(),"&");
        while(st0.hasMoreTokens()){
            String sRec = st0.nextToken();
            if("empty".equals(sRec))
                continue;
            StringTokenizer st = new StringTokenizer(sRec,"#");
            if(st.hasMoreTokens()){
                // The second field is "DocumentName.CreatedByAppName", so the extension tested is
                // the app name, e.g. "102#Note.nmsg#1#56#2#N" leads to a recursive call.
                String sDocId=st.nextToken(), sDocName = st.nextToken();
                int iIndexOfDot =sDocName.lastIndexOf(".");
                if(!(iIndexOfDot==-1) && "nmsg".equals(sDocName.substring(iIndexOfDot+1)))
                    sRetVal = deleteMessage(sDocId, sessionBean);
                else
                    sRetVal = deleteDocument(sessionBean, sDocId);
            }
        }
        // Once the message itself is deleted, "1" is returned whatever the attachment deletions
        // returned.
        return "1";
    }
    /**
     * Returns the text between the first start tag and the first end tag of tagName, matched
     * without regard to case but taken from XMLstr with its case kept, e.g.
     * "<Subject>Hi</Subject>" with "subject" gives "Hi". When a tag is missing it returns the
     * marker text "no such tag found" or "corresponding end tag not found", which callers compare
     * against.
     */
    public static String getTagValue(String XMLstr,String tagName) throws Exception{
        String start_tag="";
        String end_tag="";
        String tag_value="";

        String tempStr=XMLstr.toLowerCase();
        String tag=tagName.toLowerCase();

        start_tag="<"+tag+">";
        end_tag="</"+tag+">";

        int i=tempStr.indexOf(start_tag);

        if(i==-1)
        {
            tag_value = "no such tag found";
        }
        else
        {
            // The end tag is searched from the start of the text, not after the start tag.
            int j=tempStr.indexOf(end_tag) ;
            if(j==-1)
            {
                tag_value = "corresponding end tag not found";
            }
            else {
                i+=start_tag.length();
                tag_value = XMLstr.substring(i,j);
            }
        }
        return tag_value;

    }
    /**
     * Cuts subjectValue to at most requiredLen characters; a 60-character subject with 50 keeps
     * the first 50, and a shorter one is returned unchanged.
     */
    private static String generateMsgFileName(String subjectValue, short requiredLen)
    {
        if(subjectValue.length()<requiredLen)
            return subjectValue;
        else
        {
            return subjectValue.substring(0,requiredLen) ;
           }
    }
    /**
     * Loads a document's image-server content into memory and puts the text of its message and
     * subject tags into the two JPDBString out values. Returns "1", "0" on a non-zero Status or an
     * ISIndex without "#", or an error text.
     */
    public static String parseMainMessageFileAI(int iDocId, JPDBString subject,JPDBString message, EWSessionBean session) throws Exception{
            DMSInputXml inputXml = new DMSInputXml();
            String xml="";
            String xmlOut = null;
                try {
                     xml = inputXml.getGetDocumentPropertyXml(session.getCabinetName(), session.getUserDbId(), "", String.valueOf(iDocId), "N", null);
                     xmlOut = null;
                  } catch (Exception e) {
                    throw new EWException(e.getMessage());
                  }
                try
                    {
                    xmlOut = session.execute(xml);
                  }
                 catch(EWException ex)
                 {
                  return "error executing XML on JTS::" + ex.getMessage();
                  }
                catch(IOException ex)
                    {
                     return "error executing XML on JTS::" + ex.getMessage();
                     }

            DMSXmlResponse xmlRes = new DMSXmlResponse(xmlOut);
            String sStatus = xmlRes.getVal("Status");
            int iStatus = Integer.parseInt(sStatus);
            if (iStatus != 0)
                return "0";

           String ISIndex = xmlRes.getVal("ISIndex");
           int index = ISIndex.indexOf("#");
            if (index==-1)
                return "0" ;
              String sISDocId = ISIndex.substring(0,index);
            // Same ISIndex shape as in getMainMessageFile: "1234#5#" gives volume "5".
            String sISVolId = ISIndex.substring(index+1,ISIndex.length()-1);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            try
                {
                        JPDBString siteName = new JPDBString();
                        CPISDocumentTxn.GetDocInFile_MT(null,session.getJtsIpAddress(),Short.parseShort(session.getJtsPort()),session.getImgSrvrCabName(), (short)1,Short.parseShort(sISVolId),Integer.parseInt(sISDocId),null,outStream,siteName);
                 }

              catch(JPISException ex)
                {
                    try {
                    outStream.close();
                 } catch (IOException ex2){	}
                    return "could not retrieve the document::" + ex.m_nError;
                 }
             try
                {
                     outStream.close();
                 }
             catch (IOException ex)		{	}
           // Bytes are decoded with the platform default charset.
           String docFileString = outStream.toString();
           // Exceptions from tag parsing are ignored; a missing tag leaves the marker text from
           // getTagValue in the out value.
           try
                {
                     message.value=  getTagValue(docFileString,"message");
                     subject.value = getTagValue(docFileString,"subject");
                }
             catch (Exception e){}

            return "1";
        }
    /**
     * Works like getMainMessageFile but writes into the caller's ByteArrayOutputStream, and closes
     * it before returning.
     */
    public static String getMainMessageFile1(int iDocId, ByteArrayOutputStream outStream,String ISIndex, EWSessionBean session) throws Exception{
        String sISIndex=ISIndex;
        if(ISIndex==null || "".equals(ISIndex)){
            DMSInputXml inputXml = new DMSInputXml();
            String xml="";
            String xmlOut = null;
            try {
                 xml = inputXml.getGetDocumentPropertyXml(session.getCabinetName(), session.getUserDbId(), "", String.valueOf(iDocId), "N", null);
                 xmlOut = null;
              } catch (Exception e) {
                throw new EWException(e.getMessage());
              }
            try
            {
                xmlOut = session.execute(xml);
            }
            catch(EWException ex)
            {
               return "error executing XML on JTS::" + ex.getMessage();
            }
            catch(IOException ex)
            {
                return "error executing XML on JTS::" + ex.getMessage();
            }

            DMSXmlResponse xmlRes = new DMSXmlResponse(xmlOut);
           sISIndex = xmlRes.getVal("ISIndex");
        }

        int index = sISIndex.indexOf("#");
        if(index==-1)
            return "Invalid ISIndex";
        String sISDocId = sISIndex.substring(0,index);
        // the volume id may or may not be followed by a trailing '#'
        String tempIndex = sISIndex.substring(index+1);
        // "1234#5#" gives tempIndex "5#" and cuts the last character, while "1234#5" gives
        // tempIndex "5" and keeps the rest; either way the volume id is "5".
        int lastIndex = tempIndex.indexOf("#");
        String sISVolId="";
        if(lastIndex ==-1){
            sISVolId = sISIndex.substring(index+1,sISIndex.length());
        }else{
        sISVolId = sISIndex.substring(index+1,sISIndex.length()-1);
        }

        try {
            JPDBString siteName = new JPDBString();
            CPISDocumentTxn.GetDocInFile_MT(null,session.getJtsIpAddress(),Short.parseShort(session.getJtsPort()),
                    session.getImgSrvrCabName(), (short)1,Short.parseShort(sISVolId),
                    Integer.parseInt(sISDocId),null,outStream,siteName);
        }
        catch(JPISException ex){
            try {
                outStream.close();
            } catch (IOException ex2){}
            return "could not retrieve the document::"+ ex.m_nError;
           }
        catch(Exception ex){
            return "could not retrieve the document::"+ ex.getMessage();
           }
        try {
            outStream.close();
           } catch (IOException ex) {}
        return "1";
    }
}
