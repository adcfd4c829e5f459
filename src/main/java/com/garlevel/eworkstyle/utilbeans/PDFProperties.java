/*
 * Reports the page count and an image-PDF flag for one file path through PdfUtils. The image check
 * runs only if the cabinet's "CheckPDF" ini value, read once in the constructor, enables it, and
 * only if callers have not marked the file password-protected; set that mark before calling
 * getPDFType.
 */
package com.garlevel.eworkstyle.utilbeans;

import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.niplj.codec.jbig2.PdfUtils;

/**
 * PDFProperties returns the number of pages and the type (image PDF or not)
 * of the PDF at the given file path.
 */

public class PDFProperties {
    private boolean isPDFCheckEnabled ;
	
    public PDFProperties(String filepath,String cabinetName) {
    	this.filePath = filepath;
    	// Only a case-insensitive "True" enables the check; a missing key falls back to "False".
    	if("True".equalsIgnoreCase(EWSuperSessionBean.getIniValue(cabinetName, "CheckPDF", "False"))){
    		isPDFCheckEnabled = true;
    	}
        this.filePath = filepath;
    }

    PdfUtils pdfUtils = new PdfUtils();

    private boolean passProtectedStatus = false;
    private String filePath = null;

    public int getPageCount() {
        int nNoOfPages = 0;
        
        try {
            // Any failure, such as an unreadable file, is caught, so callers get 0 pages.
            nNoOfPages =PdfUtils.GetPageCountPDF(filePath, 0);           
            
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
        return nNoOfPages;
    }

    public char getPDFType() {
    	char chrDocumentType = 'N';//no
        
    	// Yields 'I' only when the file is unprotected, the check is enabled and PdfUtils reports
    	// an image PDF; every other path, including an exception, stays 'N'.
    	if(!isPassProtectedStatus() ){
	    	if(isPDFCheckEnabled){
		        try {
		            boolean pdfTypeStatus = pdfUtils.IsPDF_ImagePDF(filePath, 0);
		            if (pdfTypeStatus)
		                chrDocumentType = 'I'; //image
		            else
		                chrDocumentType = 'N';//no
		        } catch (Exception ex) {
		            ex.getMessage();
		        }
	    	    }
    	}
        return chrDocumentType;
    }

	public boolean isPassProtectedStatus() {
		return passProtectedStatus;
	}

	public void setPassProtectedStatus(boolean passProtectedStatus) {
		this.passProtectedStatus = passProtectedStatus;
	}
}
