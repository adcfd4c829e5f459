/*
 * Carries the header data of one stored mail message. The full constructor sets everything except
 * the To value, which only its setter fills; status, document id and read flag have no setters, so
 * they are fixed once built.
 */
package com.garlevel.MailViewer.util;

public class MessageHeaders
{
	private String sStatus, sFrom=null, sSubject=null, sTo=null, sCc=null;
	private long   lDocId, lSize;
	private String sDate=null;
	private boolean bRead, bAttachments=false;

	/**
	 * Leaves the strings null, the id and size 0 and both flags false; status, id and read flag
	 * then keep those values.
	 */
	public MessageHeaders() { }
	/**
	 * The sSender argument is stored as the From value.
	 */
	public MessageHeaders(	String sStatus, long lDocId, String sSender,
							String sSubject, String sDate, long lSize, 
							boolean bRead, boolean bAttachments, String sCc)
	{
		this.sStatus		= sStatus;
		this.lDocId			= lDocId;
		this.sFrom			= sSender;
		this.sSubject		= sSubject;
		this.sDate			= sDate;
		this.lSize			= lSize;
		this.bRead			= bRead;
		this.bAttachments	= bAttachments;
		this.sCc 			= sCc;
	}

	public void setAttachmentFieldValue(boolean bAttachments)
	{
		this.bAttachments = bAttachments;
	}
	public void setToFieldValue(String sTo)
	{
		this.sTo = sTo;
	}
	public void setSizeFieldValue(long lSize)
	{
		this.lSize=lSize;
	}
	public void setSubjectFieldValue(String sSubject)
	{
		this.sSubject=sSubject;
	}
	public void setFromFieldValue(String sFrom)
	{
		this.sFrom=sFrom;
	}
	public void setDateFieldValue(String sDate)
	{
		this.sDate=sDate;
	}
	public void setCcFieldValue(String sCc)
	{
		this.sCc = sCc;
	}
	public String getStatus() { return sStatus; }
	public long getDocId(){ return lDocId; }
	public boolean getAttachmentFieldValue()
	{
		return bAttachments;
	}
	public long getSizeFieldValue()
	{
		return lSize;
	}
	public String getSubjectFieldValue()
	{
		return sSubject;
	}
	public String getFromFieldValue()
	{
		return sFrom;
	}
	public String getDateFieldValue()
	{
		return sDate;
	}
	public String getCcFieldValue()
	{
		return sCc;
	}
	public boolean isRead()
	{
		return bRead;
	}
}
