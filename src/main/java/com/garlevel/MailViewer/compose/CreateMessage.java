package com.garlevel.MailViewer.compose;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import netscape.messaging.mime.MIMEBasicPart;
import netscape.messaging.mime.MIMEException;
import netscape.messaging.mime.MIMEHelper;
import netscape.messaging.mime.MIMEMessage;
import netscape.messaging.mime.MIMEMultiPart;
import netscape.messaging.mime.fileMIMEType;

public class CreateMessage
{
    private String outDir;
    private String outFile;

    public CreateMessage(String mesg_dir,String fileName)
    {

    	outDir=mesg_dir;
    	String fileSeparator=System.getProperty("file.separator");
    	// Appending the platform separator lets outDir+outFile form a path, so "/tmp/mail" with
    	// "a.eml" becomes "/tmp/mail/a.eml" on Unix.
    	if(!outDir.endsWith(fileSeparator)) outDir += fileSeparator;
    	outFile=fileName;
    }
    	
    public MIMEBasicPart createTextPart(String inText)
    {
        try
        {
        	// Create a basic body part to hold the text.
        	MIMEBasicPart objMIMEBasicPart = new MIMEBasicPart(0);
        	objMIMEBasicPart.setContentSubType("plain");
        	objMIMEBasicPart.setContentTypeParams("charset=us-ascii");
        	objMIMEBasicPart.setBodyData(inText);
        	return objMIMEBasicPart;

       }
       catch (Exception e)
       {
           // Any failure yields null instead of an exception, and callers skip null parts.
           return null;
       }
    }
    	
    public MIMEBasicPart createFilePart(String filename, int encoding)
    {
    
        try
        {
    		   // Get MIME type information.
    		   fileMIMEType objFileMIMEType = MIMEHelper.getFileMIMEType(filename);
    		   
    		   // A file whose MIME type cannot be found yields null, and that attachment is
    		   // skipped.
    		   if(objFileMIMEType == null)
    		   {
    		       return null;
    		   }
    	
    		   MIMEBasicPart objMIMEBasicPart = new MIMEBasicPart(objFileMIMEType.content_type);
    		   objMIMEBasicPart.setContentSubType(objFileMIMEType.content_subtype);
    			StringBuilder objStringBuilder = new StringBuilder();
   				// Builds a parameter such as name="report.pdf" from the file's short name.
   				objStringBuilder.append("name=");	   				
   				objStringBuilder.append("\"");	   				
   				objStringBuilder.append(objFileMIMEType.file_shortname);	   				
   				objStringBuilder.append("\"");	   				
   				objMIMEBasicPart.setContentTypeParams(objStringBuilder.toString());
    								   				
    		   // An encoding of -1 means use the default encoding for the file type.
    		   if(encoding == -1)
    		   {
    		   	objMIMEBasicPart.setContentEncoding(objFileMIMEType.mime_encoding);
    		   }
    		   else
    		   {
    		   	objMIMEBasicPart.setContentEncoding(encoding);

    		   }
    		       	
    		   objMIMEBasicPart.setContentDescription(objFileMIMEType.file_shortname);
    			objStringBuilder = new StringBuilder();
   				// Builds the matching disposition parameter, for example filename="report.pdf".
   				objStringBuilder.append("filename=");	   				
   				objStringBuilder.append("\"");	   				
   				objStringBuilder.append(objFileMIMEType.file_shortname);	   				
   				objStringBuilder.append("\"");	   				
   				objMIMEBasicPart.setContentDispParams(objStringBuilder.toString());
    		   // Load the file data into the part.
    		   FileInputStream objFileInputStream = new FileInputStream(filename);
    		   objMIMEBasicPart.setBodyData(objFileInputStream);
    		   objFileInputStream.close();
    		   return  objMIMEBasicPart;
         }
        catch(Exception e)
        {
            return null;
        }
   }
    
    /**
     * Returns "1" on success, or a string starting "error creating MIME message:" on any failure,
     * so callers must compare against "1".
     */
    public   String createMIMEMsgFile(String sFrom,String sTo,String sCc,String sBcc,String sSubject,String sMessage,String[] attachments)
    {
    	MIMEMessage mmsg=null;
       FileOutputStream fos;
       // Fixed at -1, so every attachment uses the default encoding of its file type.
       int encoding=-1;
       
    	try   
    	{

      
		// Create a MIME multi-part object this will hold the text and files.
       	MIMEMultiPart mmp = new MIMEMultiPart();

       	// Set the sub type to mixed.
       	mmp.setContentSubType("mixed");
    		

       	// Create and add the text portion as the first part.
       	MIMEBasicPart bpText = createTextPart(sMessage);
       	// If the text part could not be built it is left out, and the message then holds only the
       	// attachments.
       	if(bpText != null)
       	{
       	    mmp.addBodyPart(bpText, false);
       	}
       // Add the attachments.

       	if (attachments!=null)
       	{
       		addBodyPartFromAttachments(attachments, mmp,encoding);
       	}

     
       	mmsg = new MIMEMessage();
       	mmsg.setBody(mmp, false);


    		// Set the 'From' header.
      	mmsg.setHeader("From",sFrom);
      	      	
    		// Set the 'To' header.
      	if (sTo!=null) 	mmsg.setHeader("To",sTo);
    		// Set the 'CC' header.

      	if (sCc!=null)	mmsg.setHeader("CC",sCc);
    			
    		// Set a subject line for the message.
    		mmsg.setHeader("Subject",sSubject);
    		

    		// Write the MIME message to the output file.
    		
      	fos = new FileOutputStream(outDir+outFile);
    		// The output stream truncates an existing file, so each call replaces the previous
    		// message at the same path.
    		mmsg.putByteStream(fos);
      	fos.close();
    		    
        	
       }
        catch (Exception e)
        {
              return "error creating MIME message:"+e.getMessage();
        }
        // Reached only when every step above succeeded.
        return "1";

    }
    
 
    //
    // Adds a body part for each attached file that could be read.
    //
    
    private void  addBodyPartFromAttachments(String[] attachments, MIMEMultiPart mmp,int enc) throws MIMEException
    {
   	 
   // Loop through the file list.
   	for (int i=0; i<attachments.length; i++)
      {
     // Create a part for the file.
         MIMEBasicPart bpFile = createFilePart(attachments[i], enc);    		
         // Add it to the body of the message we're building.
         if(bpFile != null)
    		{
            mmp.addBodyPart(bpFile, true);
   		
    		}
      }
		
   }
   
      

	

}
