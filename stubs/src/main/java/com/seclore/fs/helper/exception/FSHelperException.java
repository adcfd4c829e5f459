// Stand-in for com.seclore.fs.helper.exception.FSHelperException of the Seclore FileSecure helper library.
package com.seclore.fs.helper.exception;

public class FSHelperException extends Exception
{
	public FSHelperException(String message)
	{
		super(message);
	}

	public FSHelperException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
