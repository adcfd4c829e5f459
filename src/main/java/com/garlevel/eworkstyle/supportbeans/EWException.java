package com.garlevel.eworkstyle.supportbeans;

/**
 * Exception of the eWorkStyle beans: a message with the error code of the DMS or of the operation.
 */
public class EWException extends Exception
{
	static final long serialVersionUID = 1L;
	private int errorCode = -1;

	public EWException(String message)
	{
		super(message);
	}

	public EWException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public EWException(String message, int errorCode, Throwable cause)
	{
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
