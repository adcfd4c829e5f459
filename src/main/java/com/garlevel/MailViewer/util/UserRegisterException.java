package com.garlevel.MailViewer.util;

/**
 * Exception whose message may carry an error number after "ERROR:".
 */
public class UserRegisterException extends Exception
{
	String errorMsg=null;
	
	public UserRegisterException(String message)
	{
		super(message);
		errorMsg=message;
	}
	
	/**
	 * parses the error number that follows "ERROR:" in the message
	 * 
	 * @return : int, 0 if no number can be found
	 */
	public int getErrorNumber()
	{
		String tmp="";
		try
		{
			int index=errorMsg.indexOf("ERROR:");
			if(index==-1) return 0;
			int index1=errorMsg.indexOf(":",index+7);
			if(index1==-1 &&index+6<errorMsg.length())
				tmp=errorMsg.substring(index+6);
			else
				tmp=errorMsg.substring(index+6,index1);
			int errValue=Integer.parseInt(tmp);
			return errValue;	
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
		catch(StringIndexOutOfBoundsException ex)
		{
			return 0;		
		}
	}	
}
