/*
 * Accepts an uploaded logo image and copies it over a fixed set of logo files inside the web
 * application. GET and POST are handled the same way. The request is parsed as multipart into the
 * JVM working directory, and the last file field is read into memory, after which the temporary
 * file is deleted. The image type is detected from the file's content. Only GIF or JPEG content is
 * written to each logo path. Every reply is a script block that alerts and/or redirects to
 * displayconfiguration.jsp, with request values passed through escapeForScript before being placed
 * in the script.
 */
package Component.webaccess;

import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.multipart.DefaultFileRenamePolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jmimemagic.Magic;
import net.sf.jmimemagic.MagicMatch;

public class UploadLogo extends HttpServlet implements Servlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse GResp)
			throws ServletException, IOException {

		// Both verbs share this path, so a GET that is not multipart reaches the same parser as a
		// POST.
		UploadLogo(req, GResp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse GResp)
			throws ServletException, IOException {

		UploadLogo(req, GResp);
	}

	public void UploadLogo(HttpServletRequest req, HttpServletResponse GResp)
			throws IOException {
		// Uploads land in the process working directory, not the web application's directory;
		// DefaultFileRenamePolicy adds a number to the name instead of overwriting an existing
		// file of the same name.
		String curdir = System.getProperty("user.dir");
		MultipartRequest multReq = null;
		try {
			// The limit is 10 * 1024 * 1024 = 10,485,760 bytes; a larger request makes the
			// constructor throw, and only the message is kept in the new IOException.
			multReq = new MultipartRequest(req, curdir, 10 * 1024 * 1024,
					"UTF-8", new DefaultFileRenamePolicy());
		} catch (IOException ex) {
			throw new IOException(ex.getMessage());
		}
		String paramName = "";
		String name = "";
		String lastLoginTime, lastLoginFailureTime, failureAttemptCount, personalName, locale;
		// These values are never used here except to be echoed back in the redirect query strings.
		lastLoginTime = multReq.getParameter("lastLoginTime");
		lastLoginFailureTime = multReq.getParameter("lastLoginFailureTime");
		failureAttemptCount = multReq.getParameter("failureAttemptCount");
		personalName = multReq.getParameter("PersonalName");
		locale = multReq.getParameter("Locale");
		// Defaulting to "" keeps the redirect from carrying the text "null" when OD_UID is absent.
		String UID = (multReq.getParameter("OD_UID") != null) ? multReq.getParameter("OD_UID") : "";
		ServletOutputStream out = GResp.getOutputStream();
		Enumeration paramEnum = multReq.getFileNames();
		// Only the last name the enumeration returns is kept, so with several file fields one file
		// is processed; with none, paramName stays "".
		while (paramEnum.hasMoreElements()) {
			paramName = (String) paramEnum.nextElement();

		}
		File file = null;
		// Any exception here leaves file null, which is reported as FILE NOT FOUND below.
		try {
			file = multReq.getFile(paramName);
			name = multReq.getOriginalFileName(paramName);
		} catch (Exception e) {
		}
		if (file == null) {
			out.print("<script>alert('FILE NOT FOUND');window.location='../../webaccess/configurations/displayconfiguration.jsp?OD_UID="+escapeForScript(UID)+"';</script>");
			out.close();
			return;
		} else {
			if (file.length() <= 0) {
				// The empty upload is removed from the working directory before replying, since
				// nothing else deletes it on this path.
				file.delete();
				out.print("<script>alert('File " + escapeForScript(name)
						+ " FILE NOT FOUND');window.location='../../webaccess/configurations/displayconfiguration.jsp?OD_UID="+escapeForScript(UID)+"';</script>");
				out.close();
				return;
			}
		}
		FileInputStream inFile = new FileInputStream(file);
		// For a FileInputStream over a local file, available() gives the bytes remaining, so the
		// array is sized to the whole upload before one read.
		byte[] imagebytes = new byte[inFile.available()];
		try {
			inFile.read(imagebytes);
		} catch (Exception ex) {
			throw new IOException("ERROR UNABLE TO REPLACE LOGO");
		} finally {
			// The upload is deleted whether or not the read succeeded, so from here on imagebytes
			// is the only copy.
			try {
				file.delete();
				if (inFile != null) {
					inFile.close();
				}
			} catch (IOException ex) {
				throw new IOException(ex.getMessage());
			}
		}

		MagicMatch match = null;
		String mimetype = "";
		try {
			// The type comes from the bytes themselves, not the client's file name or content
			// type; any failure, including no match, leaves mimetype as "", which then fails the
			// type check.
			match = Magic.getMagicMatch(imagebytes);
			mimetype = match.getMimeType();
			mimetype = mimetype.toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
			mimetype = "";
		}
		if (mimetype != null) {
			// PNG or any other type is rejected; unlike the earlier error replies, this redirect
			// carries all the login parameters as well as OD_UID.
			if (!mimetype.contains("image/gif") && !mimetype.contains("image/jpeg") && !mimetype.contains("image/pjpeg")) {
				out.print("<script>alert('Invalid file type');window.location='../../webaccess/configurations/displayconfiguration.jsp?lastLoginTime=" 
								+ escapeForScript(lastLoginTime)+ "&lastLoginFailureTime=" + escapeForScript(lastLoginFailureTime)+ "&failureAttemptCount=" 
								+ escapeForScript(failureAttemptCount)+ "&PersonalName=" + escapeForScript(personalName)+ "&Locale=" 
								+ escapeForScript(locale)+ "&OD_UID="+ escapeForScript(UID)+ "';</script>");
				out.close();
				return;
			}
		}
		// The same bytes go to all eleven paths, including the .jpg one; each write has its own
		// try, so a FileNotFoundException skips just that path, while any other IOException
		// propagates and stops the remaining writes.
		try {// 1
			String path = req.getSession().getServletContext()
					.getRealPath("/admin/images/logo_small.gif");
			replaceLogo(imagebytes, path);
		} catch (FileNotFoundException ef) {
		}
		try {// 2
			String path = req.getSession().getServletContext()
					.getRealPath("/admin/help/logo1.gif");
			replaceLogo(imagebytes, path);
		} catch (FileNotFoundException ef) {
		}
		try {// 3
			String path = req.getSession().getServletContext()
					.getRealPath("/admin/images/logo.gif");
			replaceLogo(imagebytes, path);
		} catch (FileNotFoundException ef) {
		}
		try {// 4
			String path = req.getSession().getServletContext()
					.getRealPath("/admin/site/home_imgs/logo1.gif");
			replaceLogo(imagebytes, path);
		} catch (FileNotFoundException ef) {
		}
		try {// 5
			String path = req.getSession().getServletContext()
					.getRealPath("/estyle/images/doccab/logo.gif");
			replaceLogo(imagebytes, path);
		} catch (FileNotFoundException ef) {
		}
		try {// 6
			String path = req.getSession().getServletContext()
					.getRealPath("/estyle/images/doccab/logo_new.gif");
			replaceLogo(imagebytes, path);
		} catch (FileNotFoundException ef) {
		}
		try {// 7
			String path = req.getSession().getServletContext()
					.getRealPath("/estyle/help/Logo1.gif");
			replaceLogo(imagebytes, path);
		} catch (FileNotFoundException ef) {
		}
		try {// 8
			String path = req.getSession().getServletContext()
					.getRealPath("/estyle/images/doccab/logo_new2.gif");
			replaceLogo(imagebytes, path);
		} catch (FileNotFoundException ef) {
		}
		try {// 9
			String path = req.getSession().getServletContext()
					.getRealPath("/estyle/site/home_imgs/logo1.gif");
			replaceLogo(imagebytes, path);
		} catch (FileNotFoundException ef) {
		}
		try {// 10
			String path = req.getSession().getServletContext()
					.getRealPath("/monitoring/images/logo.jpg");
			replaceLogo(imagebytes, path);
		} catch (FileNotFoundException ef) {
		}
		try {// 11
			String path = req.getSession().getServletContext()
					.getRealPath("/webaccess/images/logo.gif");
			replaceLogo(imagebytes, path);
		} catch (FileNotFoundException ef) {
		}

		// The success redirect uses the same escaped query values as the invalid-type redirect.
		String newUrl = "?lastLoginTime=" +escapeForScript(lastLoginTime)+
    	"&lastLoginFailureTime="  +escapeForScript(lastLoginFailureTime)+
    	"&failureAttemptCount=" +escapeForScript(failureAttemptCount)+ 
    	"&PersonalName="  +escapeForScript(personalName)+
    	"&Locale="  +escapeForScript(locale) +
    	"&OD_UID="+escapeForScript(UID);
		out.print("<script>window.location='../../webaccess/configurations/displayconfiguration.jsp"+ newUrl+ "';</script>");
		out.close();
		return;
	}

	/**
	 * Opening the stream truncates an existing file or creates a new one. Its
	 * FileNotFoundException is thrown before the try, so callers can skip that path. A write
	 * failure becomes a generic IOException, and errors while closing are ignored.
	 */
	public void replaceLogo(byte[] imgbytes, String filepath)
			throws FileNotFoundException, IOException {
		File file = new File(filepath);
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		try {
			fileOutputStream.write(imgbytes);
			fileOutputStream.flush();
		} catch (IOException ex) {
			throw new IOException("Error Changing Logo");
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException ex) {
			}
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string within a script block
	private static String escapeForScript(String value) {
		// A missing parameter therefore appears as the literal text null in the redirect URL.
		if (value == null) {
			return "null";
		}
		// Backslashes are doubled first so the backslashes added by later replacements are not
		// doubled again; for example O'Neil becomes O\'Neil, and < and > become \x3c and \x3e so a
		// value cannot close the script element.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r").replace("<", "\\x3c").replace(">", "\\x3e");
	}
}
