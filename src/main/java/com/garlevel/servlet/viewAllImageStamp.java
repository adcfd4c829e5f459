/*
 * Builds one multi-page TIFF from the stamp images listed in a stamp INI file and streams it back
 * to the client. Request parameters arrive in the path info as name=value pairs joined by '&'. The
 * J2EE flag decides whether each configured path is used as given or prefixed with the context
 * path. Every [BmpStamp section contributes one image, which is copied into a uniquely named
 * temporary TIFF the first time and appended after that. The combined file is sent in the response
 * and deleted afterwards, and every path is checked to lie under the context path before it is
 * read.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class viewAllImageStamp extends HttpServlet {

	Logger viewDocLog = EWLogger.getLogger("viewDocumentLog");

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String strImageData = request.getPathInfo();
		// Path info starts with '/', so the leading character is dropped before the pairs are
		// split.
		strImageData = strImageData.substring(1);
		Hashtable parameterTable = new Hashtable();
		this.getHashtable(parameterTable, strImageData, "&");
		try {
			// Exceptions from the stamp assembly are only printed here, so nothing further is
			// written to the client.
			printAnnotation(request, response, parameterTable);
			parameterTable = null;
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			parameterTable = null;
		}

		catch (Exception e) {
			e.printStackTrace();
			parameterTable = null;
		} finally {
			parameterTable = null;
		}
	}

	private void printAnnotation(HttpServletRequest request,
			HttpServletResponse response, Hashtable parameterTable)
			throws IOException, EWException, NGIMException,
			IllegalAccessException {
		String strEncoding = "";
		strEncoding = (String) parameterTable.get("Encoding");
		if (strEncoding == null)
			strEncoding = "UTF-8";
		request.setCharacterEncoding(strEncoding);
		response.setContentType("text/html;charset=" + strEncoding);

		String docId = (String) parameterTable.get("DocId");
		String pageNo = (String) parameterTable.get("PageNo");
		String userDbId = (String) parameterTable.get("UserDbId");
		String stampIni = (String) parameterTable.get("stampNewIni");

		File docPageStampFile = null;
		// A name such as D12P3DB7T45N<nanotime>.tif, where the thread id and nanosecond clock keep
		// concurrent requests for the same page from sharing a temporary file.
		String docPageStampFileName = "D" + docId + "P" + pageNo + "DB"
				+ userDbId + "T" + Thread.currentThread().getId() + "N"
				+ System.nanoTime() + ".tif";
		String docPageStampFilePath = "";

		File docPageStampFileFinal = null;

		String fileName = null;
		String iniFilePath = null;

		if (((String) parameterTable.get("J2EE")).equals("0"))
			iniFilePath = (String) parameterTable.get("StampIniPath");
		else
			iniFilePath = EWContext.getContextPath()
					+ (String) parameterTable.get("StampIniPath");

		docPageStampFile = new File(docPageStampFilePath, docPageStampFileName);
		File iniFile = new File(iniFilePath, new File(stampIni).getName());
		FileReader fr = null;
		BufferedReader br = null;

		if (((String) parameterTable.get("J2EE")).equals("0"))
			docPageStampFilePath = (String) parameterTable
					.get("StampDocImagePath");
		else
			docPageStampFilePath = EWContext.getContextPath()
					+ (String) parameterTable.get("StampDocImagePath");

		docPageStampFile = new File(docPageStampFilePath, docPageStampFileName);
		// Both the INI file and the output file must resolve under the context path before
		// anything is opened or created.
		if (!inWebRoot(iniFile) || !inWebRoot(docPageStampFile))
			throw new EWException("Invalid stamp path");
		try {
			fr = new FileReader(iniFile);
			br = new BufferedReader(fr);
			String temp = null;
			while ((temp = br.readLine()) != null) {
				temp = temp.trim();

				// A section header such as [BmpStamp2] marks one stamp entry; the line after it is
				// skipped and the next one is taken as the image name.
				if (temp.startsWith("[BmpStamp")) {
					// stamp index from the section header; the value is not used
					temp.substring(temp.indexOf("Stamp") + 5, temp.length() - 1);
					br.readLine();

					fileName = br.readLine();
					if (fileName != null) {
						fileName = fileName.trim();
						// Only the text after the last '/' is kept, so "images/stamp1.tif" becomes
						// "stamp1.tif" and is then looked up in the StampImagePath directory.
						fileName = fileName.substring(fileName
								.lastIndexOf("/") + 1);
					}
					// Every section passes the same output file, so the images pile up into one
					// TIFF in the order they appear in the INI file.
					docPageStampFileFinal = createMultiPageTiff(parameterTable,
							docPageStampFile, fileName);
				}
			}
			// Sends the file holding every stamp found, after the whole INI file has been read.
			writeMultiPageTiff(docPageStampFileFinal, request, response);
			viewDocLog.debug("fileName571" + fileName);
		} catch (IOException ioEx) {
			throw ioEx;
		} finally {
			try {
				// Deleting in finally removes the temporary TIFF whether or not the write
				// succeeded.
				if (docPageStampFileFinal != null
						&& docPageStampFileFinal.exists()) {
					docPageStampFileFinal.delete();
				}
				if (br != null) {
					br.close();
				}
				if (fr != null) {
					fr.close();
				}

			} catch (IOException ioEx) {
				ioEx.printStackTrace();
			}
		}
	}

	/**
	 * Resolves the stamp image under StampImagePath and adds it to the output TIFF. If the output
	 * file does not exist yet, it is created and the image bytes are copied in as they are.
	 * Otherwise the image is appended as further pages. I/O and append failures are printed rather
	 * than thrown, so only a path outside the context path raises an exception. The same File
	 * object is returned.
	 */
	public File createMultiPageTiff(Hashtable parameterTable,
			File docPageStampFile, String fileName) throws EWException {
		String inputTifFilePath = "";
		if (((String) parameterTable.get("J2EE")).equals("0"))
			inputTifFilePath = (String) parameterTable.get("StampImagePath");
		else
			inputTifFilePath = EWContext.getContextPath()
					+ (String) parameterTable.get("StampImagePath");
		File inputTifFile = new File(inputTifFilePath, fileName);
		if (!inWebRoot(inputTifFile))
			throw new EWException("Invalid stamp path");
		if (!docPageStampFile.exists()) {
			try {
				docPageStampFile.createNewFile();
				writeTifDataInNewFile(docPageStampFile, inputTifFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				Tif6.appendTif6IntoTif6(inputTifFile.getPath(),
						docPageStampFile.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Tif6.getPageCount(docPageStampFile.getPath());
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		return docPageStampFile;
	}

	public boolean writeMultiPageTiff(File docPageStampFileFinal,
			HttpServletRequest request, HttpServletResponse response) {
		FileInputStream fis = null;
		ServletOutputStream oStream = null;
		try {
			fis = new FileInputStream(docPageStampFileFinal);
			// The buffer is sized from available() and filled by a single read call.
			byte[] bFile = new byte[fis.available()];
			fis.read(bFile);
			oStream = response.getOutputStream();
			oStream.write(bFile, 0, bFile.length);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (oStream != null)
					oStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Returns true even when an IOException was caught and printed.
		return true;
	}

	// the stamp files are kept inside the web application's root
	private boolean inWebRoot(File file) {
		// Normalizing removes ".." segments first, so a path such as <context>/stamps/../../x
		// resolves outside the context path and fails the prefix test.
		return file.toPath().toAbsolutePath().normalize().startsWith(
				new File(EWContext.getContextPath()).toPath().toAbsolutePath().normalize());
	}

	/**
	 * Splits on strToken, then splits each piece on '='. For "DocId=12&PageNo=3" this puts
	 * DocId→12 and PageNo→3. A piece with no value after '=' (for example "a=") has no second
	 * token, and nextToken throws NoSuchElementException. A repeated name keeps its last value.
	 */
	private void getHashtable(Hashtable parameterTable,
			String nameValueNToken, String strToken) {
		StringTokenizer nameValueTokenFull = new StringTokenizer(
				nameValueNToken, strToken);
		StringTokenizer nameValueToken = null;
		String nameValuePair = null;
		while (nameValueTokenFull.hasMoreElements()) {
			nameValuePair = nameValueTokenFull.nextToken();
			nameValueToken = new StringTokenizer(nameValuePair, "=");
			parameterTable.put(nameValueToken.nextToken(), nameValueToken
					.nextToken());
		}
		nameValueTokenFull = null;
		nameValueToken = null;
	}

	private boolean writeTifDataInNewFile(File docPageTifFile,
			File srcStampFile) throws IOException {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcStampFile);
			// Copies the source image byte for byte into the new file, so the first stamp keeps
			// its original TIFF layout.
			byte[] bFile = new byte[fis.available()];
			fis.read(bFile);

			fos = new FileOutputStream(docPageTifFile);
			fos.write(bFile);
			fos.flush();
			fos.close();
			fis.close();
		} catch (IOException ioEx) {
			// Close failures in the finally block are rethrown too, so the caller sees any I/O
			// error from the copy.
			throw ioEx;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException ioEx1) {
				throw ioEx1;
			}
			try {
				if (fis != null)
					fis.close();
			} catch (IOException ioEx1) {
				throw ioEx1;
			}
		}
		return true;
	}

	/**
	 * Formats the current local time as yyyy-MM-dd HH:mm:ss.SSS. One is added to the month because
	 * Calendar months count from zero, so January gives "01".
	 */
	String getCurrentDateTime() {
		java.util.Calendar cal = new java.util.GregorianCalendar();
		StringBuffer longDate = new StringBuffer();
		int iYear = cal.get(Calendar.YEAR);
		iYear += 0;
		longDate.append(iYear + "-");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.MONTH) + 1),
				2)
				+ "-");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.DATE)), 2)
				+ " ");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)),
				2)
				+ ":");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.MINUTE)), 2)
				+ ":");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.SECOND)), 2)
				+ ".");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.MILLISECOND)),
				3));
		return longDate.toString();
	}

	/**
	 * Left-pads with '0' up to minCount characters: ("5", 2) gives "05". When text is already that
	 * long or longer, count is zero or negative, the loop does not run, and ("123", 2) stays
	 * "123".
	 */
	String zeroPadding(String text, int minCount) {
		String newText = new String();
		int count = minCount - text.length();
		for (int i = 0; i < count; i++) {
			newText = newText.concat("0");
		}
		newText = newText.concat(text);
		return newText;
	}
}
