/*
 * Looks up one key in an INI-style file. It reads lines until one, once trimmed, equals the
 * section header exactly, then scans that section's key=value lines for a case-insensitive key
 * match and appends the trimmed value to the caller's buffer.
 */
package com.garlevel.MailViewer.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ReadCfgFile
{
	/**
	 * Returns the buffer's whole length after the append, so callers pass an empty buffer, and
	 * returns -1 when there is no such section or key or an IOException occurs, such as a missing
	 * file. For example, "url = abc" with key "Url" appends "abc" and returns 3.
	 */
	public static int readCfgEntry(String section_name, String key_name, 
								   StringBuffer dest_buffer, String filename)
	{   
		int index=0;
		long fileLength = 0,currFilePtr = 0;
		RandomAccessFile fp = null;
		boolean flag = false, foundSec_Name = false;
		try
		{ 
			fp = new RandomAccessFile(filename,"r");
			fileLength = fp.length();

			currFilePtr = fp.getFilePointer();

			while(currFilePtr!=fileLength)
			{
				String strRead = fp.readLine();
				
				if(strRead != null)
					strRead  = strRead.trim();
				if(section_name.equals(strRead)== true) 
				{
					while(true)
					{
						strRead = fp.readLine();
						if(strRead == null) // reached end of file
							break;
						strRead = strRead.trim();

						// The next section header ends the search, so keys in later sections never
						// match.
						if(strRead.startsWith("[",0))
							break;
							
						if(currFilePtr!=fileLength)
						{
							index = strRead.indexOf("=",0);
							if(index != -1)
							{
								String keyName = strRead.substring(0,index);
								if(keyName.trim().equalsIgnoreCase(key_name))
								{
									index++;
									dest_buffer = dest_buffer.append(strRead.substring(index).trim());
									fp.close();
									flag = true;
									return flag == false?-1:dest_buffer.length();
								}
							}
							currFilePtr=fp.getFilePointer();
						}
						else // reached end of file
							break;
					}// end of inner while
					fp.close();
					return -1;
				}

				currFilePtr=fp.getFilePointer();
			}// end of outer while
			fp.close();
		}
		catch(IOException ioe)
		{   
			return -1;
		}
		return -1;
	}
}
