package com.garlevel.MailViewer.checkmessages;

import com.garlevel.MailViewer.util.MessageHeaders;
import com.garlevel.MailViewer.util.UtilityFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

import netscape.messaging.mime.MIMEBasicPart;
import netscape.messaging.mime.MIMEException;
import netscape.messaging.mime.MIMEMessage;
import netscape.messaging.mime.MIMEMessagePart;
import netscape.messaging.mime.MIMEMultiPart;
import netscape.messaging.mime.MIMEParser;

public class NewMessageParserRecurs {
	/**
	 * Full path of the message file to parse; handlePartialSubType also reads it directly.
	 */
	private String sMsgFile;

	/**
	 * Output directory; the constructor makes sure it ends with the platform file separator, so
	 * file names are simply appended to it.
	 */
	private String sOutDir;

	/**
	 * True once a main .nmsg file has been written for the current message; the next leaf part
	 * after that is treated as alternative HTML or as an attachment.
	 */
	private boolean msgHeaderRead = false;

	/**
	 * Set after the first message's headers are read, so nested rfc822 messages never overwrite
	 * the values already stored in msgHdrs.
	 */
	private boolean topHeadersRead = false;

	/**
	 * Header tags of the most recently read message; written as the prefix of the main .nmsg file.
	 */
	private String sXMLHeaders = "";

	private static final int sBuffSize = 10240;

	private int messageCount = 1;

	/**
	 * Shared copy buffer of sBuffSize bytes, used by every body-copy loop in showObject.
	 */
	private byte[] bytData;

	/**
	 * Holds the parser message when fetching a multipart body part fails.
	 */
	private String errStatus = "";

	private String mainFile = "";

	private MessageHeaders msgHdrs = null;

	/**
	 * True while the second or later part of a multipart/alternative is handled; tells the leaf
	 * branch to append the part to the main file as Htmlcontent and is then reset.
	 */
	private boolean boolAltenative = false;

	private String fileSep= System.getProperty("file.separator");

	public NewMessageParserRecurs(String msgFileToParse, String outDir) {
		sMsgFile = msgFileToParse;
		sOutDir = outDir;
		if (!sOutDir.endsWith(fileSep)) {
			sOutDir += fileSep;
		}
		// The file name is the text after the last separator, so "in/msg1" gives "msg1"; with no
		// separator, lastIndexOf returns -1 and the whole path is kept.
		int index = sMsgFile.lastIndexOf(fileSep);
		mainFile = sMsgFile.substring(index + 1);
		bytData = new byte[sBuffSize];
	}

	/**
	 * Returns the showObject result: "1" on success, "0" or "0::<reason>" on failure, or "FAILURE"
	 * when a multipart part cannot be fetched. msgHdr may be null, in which case no header values
	 * are stored.
	 */
	public String parseEntireMessageFile(MessageHeaders msgHdr) {
		MIMEParser parser = new MIMEParser();
		msgHdrs = msgHdr;
		MIMEMessage msg = null; 
		FileInputStream input = null;
		try {
			input = new FileInputStream(sMsgFile);
			try {
				msg = parser.parseEntireMessage(input);
			} catch (MIMEException mimeEx) {
				mimeEx.printStackTrace();
				String errMsg = mimeEx.getMessage();
				// The parser reports an unsupported message/partial only through this exact
				// message text, so the match has to be exact for the manual fallback to run.
				if (errMsg.equals("Error: Unsupported Partial SubType")) {
					errMsg = handlePartialSubType();
					return errMsg;
				}
				return mimeEx.getMessage();
			}
			// The top message is numbered "1"; each nested level appends ".<index>" to this
			// number.
			String sRetVal = showObject(msg, "1");
			input.close();
			return sRetVal;
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return "Parser:file not found::" + ex.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			return "0::" + e.getMessage();
		}
		finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dispatches on the part type: a message collects headers and recurses into its body, a basic
	 * part writes bytes, a multipart recurses into each child, and a message/rfc822 part recurses
	 * into the embedded message. multiPartNo becomes the file name prefix. Returns "0" for a null
	 * object or a null body stream.
	 */
	private String showObject(Object obj, String multiPartNo) {
		InputStream bodyData = null;
		if (obj == null) {
			return "0";
		} else if (obj instanceof MIMEMessage) { 
			MIMEMessage mimeMsg = (MIMEMessage) obj;
			try {
				// Every missing header is written as "Not Specified" in the XML, except Cc, which
				// gets a single space.
				String sHeader = mimeMsg.getHeader("From");
				if (sHeader == null) { 
					sXMLHeaders = "<From>" + "Not Specified" + "</From>";
					sHeader = "Not Specified";
				} else {
					sXMLHeaders = "<From>" + sHeader + "</From>";
				}
				if (msgHdrs != null && !topHeadersRead) {
					msgHdrs.setFromFieldValue(sHeader);
				}
				sHeader = mimeMsg.getHeader("To");
				if (sHeader == null) {
					sXMLHeaders += "<To>" + "Not Specified" + "</To>";
					sHeader = "Not Specified";
				} else {
					sXMLHeaders += "<To>" + sHeader + "</To>";
				}
				if (msgHdrs != null && !topHeadersRead) {
					msgHdrs.setToFieldValue(sHeader);
				}
				sHeader = mimeMsg.getHeader("Subject");
				// Only Subject is trimmed, so a subject made only of spaces also counts as not
				// specified.
				if (sHeader == null || "".equals(sHeader)) {
					sXMLHeaders += "<Subject>" + "Not Specified" + "</Subject>";
					sHeader = "Not Specified";
				} else {
					sHeader = sHeader.trim();
					if ("".equals(sHeader)) {
						sXMLHeaders += "<Subject>" + "Not Specified" + "</Subject>";
						sHeader = "Not Specified";
					} else {
						sXMLHeaders += "<Subject>" + sHeader + "</Subject>";
					}
				}
				if (msgHdrs != null && !topHeadersRead) {
					msgHdrs.setSubjectFieldValue(sHeader);
				}
				sHeader = mimeMsg.getHeader("Date");
				if (sHeader == null) {
					sXMLHeaders += "<Date>" + "Not Specified" + "</Date>";
					sHeader = "Not Specified";
				} else {
					sXMLHeaders += "<Date>" + sHeader + "</Date>";
				}
				if (msgHdrs != null && !topHeadersRead) {
					// The stored date comes from the Received header, not Date: it is the
					// timestamp after the last semicolon. Without a Received header, or without a
					// semicolon, the current local time is used in d/M/yyyy H:m:s form with no
					// zero padding.
					sHeader = mimeMsg.getHeader("Received");
					String dateString = "";
					if (sHeader == null) {
						Calendar rightNow = Calendar.getInstance();
						dateString = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(rightNow.get(Calendar.MONTH) + 1) + "/"
								+ Integer.toString(rightNow.get(Calendar.YEAR)) + " " + Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY)) + ":"
								+ Integer.toString(rightNow.get(Calendar.MINUTE)) + ":" + Integer.toString(rightNow.get(Calendar.SECOND));
					} else {
						int iIndex = sHeader.lastIndexOf(";");
						if (iIndex == -1) {
							Calendar rightNow = Calendar.getInstance();
							dateString = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(rightNow.get(Calendar.MONTH) + 1) + "/"
									+ Integer.toString(rightNow.get(Calendar.YEAR)) + " " + Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY)) + ":"
									+ Integer.toString(rightNow.get(Calendar.MINUTE)) + ":" + Integer.toString(rightNow.get(Calendar.SECOND));
						} else {
							String rfc822Date = sHeader.substring(iIndex + 1).trim();
							dateString = getConvertedDate(rfc822Date);
						}
					}
					msgHdrs.setDateFieldValue(dateString);
				}
				sHeader = mimeMsg.getHeader("Cc");
				if (sHeader == null) {
					sXMLHeaders = sXMLHeaders + "<Cc>" + " " + "</Cc>";
					sHeader = "";
				} else {
					sXMLHeaders = sXMLHeaders + "<Cc>" + sHeader + "</Cc>";
				}
				if (msgHdrs != null && !topHeadersRead) {
					msgHdrs.setCcFieldValue(sHeader);
				}
				// Set only after all five values are stored, so every later message in the tree
				// skips the msgHdrs updates.
				topHeadersRead = true;
				Object body = mimeMsg.getBody(false);
				String retVal = "";
				if (body instanceof MIMEBasicPart) {
					retVal = showObject(body, multiPartNo + ".0");
				} else {
				    retVal = showObject(body, multiPartNo);
				}
				return retVal;
 			} catch (MIMEException e) {
				e.printStackTrace();
				return "0::" + e.getMessage();
			}
		} else if (obj instanceof MIMEBasicPart) {
			try {
				MIMEBasicPart basicPart = (MIMEBasicPart) obj;
				bodyData = basicPart.getBodyData(); 
				if (bodyData == null) {
					return "0";
				}
				// dataLen limits how many bytes are copied, even if the stream holds more.
				int dataLen = basicPart.getMessageDataLen();
				// The first leaf part with data becomes the message text: the headers, then the
				// body inside Message tags.
				if (!msgHeaderRead) {
					try {
						msgHeaderRead = true;
						RandomAccessFile XMLfile = new RandomAccessFile((sOutDir + multiPartNo + "_" + "Main_" + mainFile + ".nmsg"), "rw");
						XMLfile.writeBytes(sXMLHeaders);
						XMLfile.writeBytes("<Message>");
						int bytesRead = 0;
						int bytesWritten = 0;
						// Copies in chunks of at most 10240 bytes and stops at dataLen or at end
						// of stream; for example, dataLen 25000 reads 10240, 10240 and then 4520
						// bytes.
						while (bytesWritten < dataLen) {
							bytesRead = bodyData.read(bytData, 0, Math.min(bytData.length, dataLen - bytesWritten));
							if (bytesRead == -1) {
								break;
							}
							XMLfile.write(bytData, 0, bytesRead);
							bytesWritten += bytesRead;
						}
						XMLfile.writeBytes("</Message>");
						XMLfile.close();
					} catch (IllegalArgumentException ex) {
						ex.printStackTrace();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} else if (boolAltenative) {
					// The file name uses the same multiPartNo as the first alternative part,
					// because the alternative loop passes "<n>.0" to every child, so this opens
					// the main file written just before.
					RandomAccessFile XMLfile = new RandomAccessFile((sOutDir + multiPartNo + "_" + "Main_" + mainFile + ".nmsg"), "rw");
					// The pointer is 0 just after opening, so this seeks to the end, and the HTML
					// is appended after the closing Message tag.
					XMLfile.seek(XMLfile.getFilePointer() + XMLfile.length());
					XMLfile.writeBytes("<Htmlcontent>");
					int bytesRead = 0;
					int bytesWritten = 0;
					while (bytesWritten < dataLen) {
						bytesRead = bodyData.read(bytData, 0, Math.min(bytData.length, dataLen - bytesWritten));
						if (bytesRead == -1) {
							break;
						}
						XMLfile.write(bytData, 0, bytesRead);
						bytesWritten += bytesRead;
					}
					XMLfile.writeBytes("</Htmlcontent>");
					XMLfile.close();
					boolAltenative = false;
				} else {
					boolean nameFound = false;
					String attachFileName = "";
					String contentTypeParam = basicPart.getContentTypeParams();
					if (contentTypeParam == null) {
						contentTypeParam = basicPart.getContentDispParams();
						if (contentTypeParam != null) {
							int index = contentTypeParam.indexOf("filename");
							if (index != -1) {
								// The offset 9 skips "filename=". A value that starts with a quote
								// loses its first and last characters.
								attachFileName = contentTypeParam.substring(index + 9, contentTypeParam.length());
								if (attachFileName.startsWith("\"")) {
									attachFileName = attachFileName.substring(1, attachFileName.length() - 1);
								}
								nameFound = true;
							}
						}
					} else {
						int index = contentTypeParam.indexOf("name");
						if (index == -1) {
							contentTypeParam = basicPart.getContentDispParams();
							if (contentTypeParam != null) {
								int index1 = contentTypeParam.indexOf("filename");
								if (index1 != -1) {
									attachFileName = contentTypeParam.substring(index1 + 9, contentTypeParam.length());
									if (attachFileName.startsWith("\"")) {
										attachFileName = attachFileName.substring(1, attachFileName.length() - 1);
									}
									nameFound = true;
								}
							}
						} else {
							// The offset 5 skips "name=" after the first "name" found in the
							// parameter string.
							attachFileName = contentTypeParam.substring(contentTypeParam.indexOf("name") + 5, contentTypeParam.length());
							if (attachFileName.startsWith("\"")) {
								attachFileName = attachFileName.substring(1, attachFileName.length() - 1);
							}
							nameFound = true;
						}
					}
					if (!nameFound) {
						// With no name, takes the first "UntitledN" (N counting from 1) that does
						// not exist in the output directory, then adds an extension looked up from
						// the type/subtype, when the lookup gives one.
						int fileNum = 1;
						while (true) {
							attachFileName = "Untitled" + fileNum;
							File checkFile = new File(sOutDir + attachFileName);
							if (!checkFile.exists()) {
								break;
							}
							++fileNum;
						}
						String cntType = basicPart.getContentType();
						String cntSubType = basicPart.getContentSubType();
						String docExt = UtilityFunctions.getDocExtForContentType(cntType + "/" + cntSubType);
						if (docExt != null) { 
							attachFileName = attachFileName + "." + docExt;
						}
					}
					try {  
						// Keeps only the last path component, so the name from the message cannot
						// point outside sOutDir.
						attachFileName = new File(attachFileName).getName();
						// Attachments are prefixed with their part number, for example
						// "1.1_report.pdf", so parts with the same name do not clash.
						RandomAccessFile attachFile = new RandomAccessFile(sOutDir + multiPartNo + "_" + attachFileName, "rw");
						int bytesRead = 0;
						int bytesWritten = 0;
						while (bytesWritten < dataLen) {
							bytesRead = bodyData.read(bytData, 0, Math.min(bytData.length, dataLen - bytesWritten));
							if (bytesRead == -1) {
								break;
							}
							attachFile.write(bytData, 0, bytesRead);
							bytesWritten += bytesRead;
						}
						attachFile.close();
					} catch (IllegalArgumentException ex) {
						ex.printStackTrace();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				bodyData.close();
				return "1";
			} catch (MIMEException e) {
				e.printStackTrace();
				// If reading the body failed before any main file was written, a main file with
				// the headers and an empty Message element is still written.
				if (!msgHeaderRead) {
					try {
						msgHeaderRead = true;
						RandomAccessFile XMLfile = new RandomAccessFile((sOutDir + multiPartNo + "_" + "Main_" + mainFile + ".nmsg"), "rw");
						XMLfile.writeBytes(sXMLHeaders);
						XMLfile.writeBytes("<Message>");
						XMLfile.writeBytes("</Message>");
						XMLfile.close();
					} catch (IllegalArgumentException ex) {
				 		ex.printStackTrace();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				return "0::" + e.getMessage();
			} catch (IOException ex) {
				ex.printStackTrace();
				return "0::" + ex.getMessage();
			}
		} else if (obj instanceof MIMEMultiPart) {
			MIMEMultiPart multiPart = (MIMEMultiPart) obj;
			int count = multiPart.getBodyPartCount();
			if (count > 0) {
				// Every alternative child gets the same number "<n>.0", so the first child writes
				// the main file and the later ones append to it as Htmlcontent.
				if ("alternative".equals(multiPart.getContentSubType())) {
					boolAltenative = false;
					// boolAltenative is false for the first child and true for each later one; the
					// leaf branch clears it after appending.
					for (int i = 0; i < count; i++) {
						if (i > 0) {
							boolAltenative = true;
						}
						try {
							Object part = multiPart.getBodyPart(i, false);
							showObject(part, multiPartNo + ".0");
						} catch (MIMEException ex) {
							ex.printStackTrace();
							errStatus = ex.getMessage();
							return "FAILURE";
						}
					}
				} else {
					boolAltenative = false;
					for (int i = 0; i < count; i++) {
						try {
							Object part = multiPart.getBodyPart(i, false);
							// The return values of the child calls are ignored; only a failure to
							// fetch a part stops the loop, with "FAILURE".
							showObject(part, multiPartNo + "." + i);
						} catch (MIMEException e) {
							e.printStackTrace();
							errStatus = e.getMessage();
							return "FAILURE";
						}
					}
				}
			} else { 
				// A multipart with no parts still gets a main file: the headers followed by an
				// empty Message element.
				RandomAccessFile XMLfile = null;
				sXMLHeaders += "<Message> </Message>";
				msgHeaderRead = true;
				try {
					XMLfile = new RandomAccessFile((sOutDir + multiPartNo + "_" + "Main_" + mainFile + ".nmsg"), "rw");
					XMLfile.writeBytes(sXMLHeaders);
					XMLfile.close();
				} catch (IOException ex) {
					ex.printStackTrace();
					return "0::" + ex.getMessage();
				}
			}
			return "1";
		} else if (obj instanceof MIMEMessagePart) {
			MIMEMessagePart msgPart = null; 
			msgPart = (MIMEMessagePart) obj;
			try {
				String contType = msgPart.getContentType();
				String contSubType = msgPart.getContentSubType();
				String contentType = contType + "/" + contSubType;
				// Only message/rfc822 is followed; any other message subtype falls through and
				// returns "1" without writing anything.
				if ("message/rfc822".equalsIgnoreCase(contentType)) {
					MIMEMessage part = msgPart.getMessage(false);
					// Clearing the flag lets the embedded message write its own main file under
					// the current part number, with its own header tags.
					msgHeaderRead = false;
					String temp_var = showObject(part, multiPartNo);
					return temp_var;
				}
			} catch (MIMEException e) {
				e.printStackTrace();
				return "0::" + e.getMessage();
			}
		}
		return "1";
	}

	private String handlePartialSubType() {
		Hashtable htHeaders = new Hashtable();
		try {
			RandomAccessFile raf = new RandomAccessFile(sMsgFile, "r");
			long fileLen = raf.length();
			if (fileLen == 0L) { 
				raf.close();
				return "0::Empty File";
			}
			long dataRead = 0L;
			String lineData = raf.readLine();
			dataRead = raf.getFilePointer();
			// Reaching end of file while still in the headers means no blank line ended them, so
			// the file is reported as corrupt.
			while (!"".equals(lineData) && dataRead <= fileLen) {
				if (dataRead == fileLen) {
					raf.close();
					return "0::corruptMessageFile";
				}
				storeHeader(lineData, htHeaders);
				lineData = raf.readLine();
				dataRead = raf.getFilePointer();
			}
			if (dataRead == fileLen) {
				raf.close();
				return "0::Mising Message body";
			}
			RandomAccessFile attachFile = new RandomAccessFile(sOutDir + "1.1_Message-Partial.dat", "rw");
			long dataRemaining = fileLen - dataRead;
			// Copies the body in blocks of 32368 bytes, with a smaller last block; 70000 remaining
			// bytes are copied as 32368, 32368 and 5264.
			while (dataRemaining != 0L) {
				if (dataRemaining < 32368L) {
					byte[] dataBuff = new byte[(int) dataRemaining];
					raf.readFully(dataBuff);
					attachFile.write(dataBuff);
					dataRemaining = 0L;
				} else {
					byte[] dataBuff = new byte[32368];
					raf.readFully(dataBuff);
					attachFile.write(dataBuff);
					dataRemaining -= (long) 32368;
				}
			}
			raf.close();
			attachFile.close();
			lineData = saveMainMessageFile(htHeaders);
			return lineData;
		} catch (IOException ex) {
			ex.printStackTrace();
			return "0::" + ex.getMessage();
		}
	}

	/**
	 * Stores one header line under its lower-cased, trimmed name, with the value kept as it
	 * follows the colon, leading space included. A later header with the same name replaces the
	 * earlier one. Returns -1 for a line without a colon and 0 once the header is stored.
	 */
	private int storeHeader(String lineData, Hashtable htHeaders) {
		int indexOfColon =  0;
		indexOfColon = lineData.indexOf(":");
		if (indexOfColon == -1) {
			return -1;
		}
		String headerName = lineData.substring(0, indexOfColon).toLowerCase().trim();
		String headerValue = lineData.substring(indexOfColon + 1);
		try {
			htHeaders.put(headerName, headerValue);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			return -2;
		}
		return 0;
	}

	/**
	 * Builds the same header tags as showObject from the hand-parsed table, fills msgHdrs, and
	 * writes the main file with an empty Message element, since the body went to the .dat file.
	 * Returns "0::Empty Headers" when no header line was stored.
	 */
	private String saveMainMessageFile(Hashtable htHeaders) {
		if (htHeaders.isEmpty()) {
			return "0::Empty Headers";
		}
		String sXMLHeaders = "";
		String sHeader = "";
		if (htHeaders.containsKey("from")) {
			sHeader = (String) htHeaders.get("from");
			sXMLHeaders = sXMLHeaders + "<From>" + sHeader + "</From>";
			if (msgHdrs != null) {
				msgHdrs.setFromFieldValue(sHeader);
			}
		} else {
			sXMLHeaders = sXMLHeaders + "<From>" + "Not Specified" + "</From>";
			if (msgHdrs != null) {
				msgHdrs.setFromFieldValue("Not Specified");
			}
		}
		if (htHeaders.containsKey("to")) {
			sHeader = (String) htHeaders.get("to");
			sXMLHeaders = sXMLHeaders + "<To>" + sHeader + "</To>";
			if (msgHdrs != null) {
				msgHdrs.setToFieldValue(sHeader);
			}
		} else {
			sXMLHeaders = sXMLHeaders + "<To>" + "Not Specified" + "</To>";
			if (msgHdrs != null) {
				msgHdrs.setToFieldValue("Not Specified");
			}
		}
		if (htHeaders.containsKey("subject")) {
			sHeader = (String) htHeaders.get("subject");
			sXMLHeaders = sXMLHeaders + "<Subject>" + sHeader + "</Subject>";
			if (msgHdrs != null) {
				msgHdrs.setSubjectFieldValue(sHeader);
			}
		} else {
			sXMLHeaders = sXMLHeaders + "<Subject>" + "Not Specified" + "</Subject>";
			if (msgHdrs != null) {
				msgHdrs.setSubjectFieldValue("Not Specified");
			}
		}
		// As in showObject, the XML gets the Date header, but msgHdrs gets the time from the
		// Received header, or the current time without one.
		if (htHeaders.containsKey("date")) {
			sHeader = (String) htHeaders.get("date");
			sXMLHeaders = sXMLHeaders + "<Date>" + sHeader + "</Date>";
			if (msgHdrs != null) {
				sHeader = (String) htHeaders.get("received");
				String dateString = "";
				if (sHeader == null) {
					Calendar rightNow = Calendar.getInstance();
					dateString = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(rightNow.get(Calendar.MONTH) + 1) + "/"
							+ Integer.toString(rightNow.get(Calendar.YEAR)) + " " + Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY)) + ":"
							+ Integer.toString(rightNow.get(Calendar.MINUTE)) + ":" + Integer.toString(rightNow.get(Calendar.SECOND));
				} else {
					int iIndex = sHeader.lastIndexOf(";");
					if (iIndex == -1) {
						Calendar rightNow = Calendar.getInstance();
						dateString = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(rightNow.get(Calendar.MONTH) + 1) + "/"
								+ Integer.toString(rightNow.get(Calendar.YEAR)) + " " + Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY)) + ":"
								+ Integer.toString(rightNow.get(Calendar.MINUTE)) + ":" + Integer.toString(rightNow.get(Calendar.SECOND));
					} else {
						String rfc822Date = sHeader.substring(iIndex + 1).trim();
						dateString = getConvertedDate(rfc822Date);
					}
				}
				msgHdrs.setDateFieldValue(dateString);
			}
		} else {
			sXMLHeaders = sXMLHeaders + "<Date>" + "Not Specified" + "</Date>";
			if (msgHdrs != null) {
				sHeader = (String) htHeaders.get("received");
				String dateString = "";
				if (sHeader == null) {
					Calendar rightNow = Calendar.getInstance();
					dateString = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(rightNow.get(Calendar.MONTH) + 1) + "/"
							+ Integer.toString(rightNow.get(Calendar.YEAR)) + " " + Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY)) + ":"
							+ Integer.toString(rightNow.get(Calendar.MINUTE)) + ":" + Integer.toString(rightNow.get(Calendar.SECOND));
				} else {
					int iIndex = sHeader.lastIndexOf(";");
					if (iIndex == -1) {
						Calendar rightNow = Calendar.getInstance();
						dateString = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(rightNow.get(Calendar.MONTH) + 1) + "/"
								+ Integer.toString(rightNow.get(Calendar.YEAR)) + " " + Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY)) + ":"
								+ Integer.toString(rightNow.get(Calendar.MINUTE)) + ":" + Integer.toString(rightNow.get(Calendar.SECOND));
					} else {
						String rfc822Date = sHeader.substring(iIndex + 1).trim();
						dateString = getConvertedDate(rfc822Date);
					}
				}
				msgHdrs.setDateFieldValue(dateString);
			}
		}
		if (htHeaders.containsKey("cc")) {
			sHeader = (String) htHeaders.get("cc");
			sXMLHeaders = sXMLHeaders + "<Cc>" + sHeader + "</Cc>"; 
			if (msgHdrs != null) {
				msgHdrs.setCcFieldValue(sHeader);
			}
		} else {
			sXMLHeaders = sXMLHeaders + "<Cc> </Cc>";
			if (msgHdrs != null) {
				msgHdrs.setCcFieldValue("");
			}
		}
		sXMLHeaders = sXMLHeaders + "<Message> </Message>";
		try {
			// The number is fixed at "1.0", matching the name showObject gives a single-part top
			// message.
			RandomAccessFile XMLfile = new RandomAccessFile((sOutDir + "1.0_" + "Main_" + mainFile + ".nmsg"), "rw");
			XMLfile.writeBytes(sXMLHeaders);
			XMLfile.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			return "0::" + ex.getMessage();
		}
		return "1";
	}

	/**
	 * Turns an RFC 822 style date into d/M/yyyy H:m:s. The text before the first comma, the
	 * weekday, is dropped. The rest must have at least four space-separated tokens: day, month
	 * name, year and time. An empty or too-short value, or a value that does not parse as a
	 * number, gives the current local time.
	 */
	private String getConvertedDate(String rfc822Date) {
		if (rfc822Date == null || "".equals(rfc822Date)) { 
			Calendar rightNow = Calendar.getInstance();
			return Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(rightNow.get(Calendar.MONTH) + 1) + "/"
					+ Integer.toString(rightNow.get(Calendar.YEAR)) + " " + Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY)) + ":"
					+ Integer.toString(rightNow.get(Calendar.MINUTE)) + ":" + Integer.toString(rightNow.get(Calendar.SECOND));
		} else {
			String sDateWOday = "";
			int dayIndex = rfc822Date.indexOf(",");
			if (dayIndex != -1) {
				sDateWOday = rfc822Date.substring(dayIndex + 1).trim();
			} else {
				sDateWOday = rfc822Date;
			}
			if ("".equals(sDateWOday)) {
				Calendar rightNow = Calendar.getInstance();
				return Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(rightNow.get(Calendar.MONTH) + 1) + "/"
						+ Integer.toString(rightNow.get(Calendar.YEAR)) + " " + Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY)) + ":"
						+ Integer.toString(rightNow.get(Calendar.MINUTE)) + ":" + Integer.toString(rightNow.get(Calendar.SECOND));
			} else { 
				StringTokenizer dateTokens = new StringTokenizer(sDateWOday, " ");
				int noOfTokens = dateTokens.countTokens();
				if (noOfTokens < 4) {
					Calendar rightNow = Calendar.getInstance();
					return Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(rightNow.get(Calendar.MONTH) + 1) + "/"
							+ Integer.toString(rightNow.get(Calendar.YEAR)) + " " + Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY)) + ":"
							+ Integer.toString(rightNow.get(Calendar.MINUTE)) + ":" + Integer.toString(rightNow.get(Calendar.SECOND));
				} else {
					try {
					int iDate = Integer.parseInt(dateTokens.nextToken());
					int iMonth = getIntMonth(dateTokens.nextToken());
					int iYear = Integer.parseInt(dateTokens.nextToken());
					int iHour = 0;
					int iMinute = 0;
					int iSecond = 0;
					// Splits the time on colons and fills hour, minute and second in that order;
					// missing fields stay 0, so "10:15" means 10:15:00.
					StringTokenizer timeTokens = new StringTokenizer(dateTokens.nextToken(), ":");
					int timePart = 0;
					while (timeTokens.hasMoreTokens()) {
						if (timePart == 0) {
							iHour = Integer.parseInt(timeTokens.nextToken());
							++timePart;
						} else if (timePart == 1) {
							iMinute = Integer.parseInt(timeTokens.nextToken());
							++timePart;
						} else if (timePart == 2) {
							iSecond = Integer.parseInt(timeTokens.nextToken());
							++timePart;
						}
					}
					// iMonth is already zero-based from getIntMonth, as GregorianCalendar expects;
					// the calendar also carries any field overflow into the next unit.
					GregorianCalendar gc = new GregorianCalendar(iYear, iMonth, iDate, iHour, iMinute, iSecond); 
					// With a fifth zone token, the time is moved to GMT and then 19800 seconds are
					// added; for example, 10:15:00 -0500 becomes 15:15:00 GMT and then 20:45:00.
					// Without a zone token, the time is returned unchanged.
					if (noOfTokens > 4) {
						String sZone = dateTokens.nextToken();
						int iSec = getTimeInSeconds(sZone);
						if (iSec != 0) {
							gc.add(Calendar.SECOND, iSec);
						}
						// shift from GMT to +05:30
						gc.add(Calendar.SECOND, 19800); 
						return Integer.toString(gc.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(gc.get(Calendar.MONTH) + 1) + "/"
								+ Integer.toString(gc.get(Calendar.YEAR)) + " " + Integer.toString(gc.get(Calendar.HOUR_OF_DAY)) + ":"
								+ Integer.toString(gc.get(Calendar.MINUTE)) + ":" + Integer.toString(gc.get(Calendar.SECOND));
					} else {
						return Integer.toString(gc.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(gc.get(Calendar.MONTH) + 1) + "/"
								+ Integer.toString(gc.get(Calendar.YEAR)) + " " + Integer.toString(gc.get(Calendar.HOUR_OF_DAY)) + ":"
								+ Integer.toString(gc.get(Calendar.MINUTE)) + ":" + Integer.toString(gc.get(Calendar.SECOND));
					}
					} catch (NumberFormatException ex) {
						// A call with null takes the first branch and returns the current local
						// time.
						return getConvertedDate(null);
					}
				}
			}
		}
	}

	/**
	 * Returns the seconds to add to convert a local time to GMT, so the sign is the opposite of
	 * the zone's. For example, "-0500" gives 18000 and "+0530" gives -19800. Numeric zones must be
	 * a sign followed by two hour digits and then minutes; named zones are converted through
	 * getTimeZoneOffset first.
	 */
	private int getTimeInSeconds(String sZone) {
		int iHour = 0;
		int iMinute = 0;
		if (sZone.startsWith("+") || sZone.startsWith("-")) {
			iHour = Integer.parseInt(sZone.substring(1, 3));
			iHour = iHour * 60 * 60;
			iMinute = Integer.parseInt(sZone.substring(3));
			iMinute = iMinute * 60;
			if (sZone.startsWith("+")) { 
				return -(iHour + iMinute);
			} else {
				return iHour + iMinute;
			}
		} else {
			String sTimeOffset = getTimeZoneOffset(sZone);
			// GMT, UT and any name not in the table give no shift.
			if (sTimeOffset == null) { 
				return 0;
			} else {
				return getTimeInSeconds(sTimeOffset);
			}
		}
	}

	/**
	 * Maps a few North American zone names to numeric offsets in the "+/-hhmm" form that
	 * getTimeInSeconds parses; it returns null both for GMT/UT and for names it does not know.
	 */
	private String getTimeZoneOffset(String sZone) {
		if ("GMT".equals(sZone) || "UT".equals(sZone)) { 
			return null;
		} else if ("EDT".equals(sZone)) {
			return "-0400";
		} else if ("EST".equals(sZone) || "CDT".equals(sZone)) {
			return "-0500";
		} else if ("CST".equals(sZone) || "MDT".equals(sZone)) {
			return "-0600";
		} else if ("MST".equals(sZone) || "PDT".equals(sZone)) {
			return "-0700";
		} else if ("PST".equals(sZone)) {
			return "-0800";
		} else {
			return null;
		}
	}

	/**
	 * Matches three-letter month names without regard to case and returns Calendar's zero-based
	 * month; an unknown name gives 0, the value for January.
	 */
	private int getIntMonth(String sMonth) {
		sMonth = sMonth.toLowerCase();
		if ("jan".equals(sMonth)) {
			return 0;
		} else if ("feb".equals(sMonth)) {
			return 1;
		} else if ("mar".equals(sMonth)) {
			return 2;
		} else if ("apr".equals(sMonth)) {
			return 3;
		} else if ("may".equals(sMonth)) {
			return 4;
		} else if ("jun".equals(sMonth)) {
			return 5;
		} else if ("jul".equals(sMonth)) {
			return 6;
		} else if ("aug".equals(sMonth)) {
			return 7;
		} else if ("sep".equals(sMonth)) {
			return 8;
		} else if ("oct".equals(sMonth)) {
			return 9;
		} else if ("nov".equals(sMonth)) {
			return 10;
		} else if ("dec".equals(sMonth)) {
			return 11;
		}
		return 0;
	}
}
