package Component.DataClass;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The upload step of the data-class import: takes the data-class XML file of a multipart request and keeps it in
 * the session as "DataClassXmlFile" (a DMSXmlResponse), with "isXmlDataLoaded"="Y", for FetchDataClassList
 * (FromFile=Y), FetchDataFieldsFromXML and AddDataClassFromXml.
 * The file: DataDefinitions/DataDefinition (DataDefIndex, DataDefName, Comment, EnableLogFlag, Type, GroupId,
 * Fields/Field (IndexId, IndexName, IndexType, IndexLength, IndexAttribute, IndexFlag, UsefulInfoFlag, Pickable)),
 * with TotalNoOfRecords.
 */
public class UploadDataClassXml extends HttpServlet
{
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// Each request gets a temporary directory of its own, so files of concurrent uploads can't
		// collide.
		File dir = Files.createTempDirectory("dataclassxml").toFile();
		// A request over 10 MB (10 * 1024 * 1024 = 10485760 bytes) makes MultipartRequest throw
		// before the session is touched.
		MultipartRequest multReq = new MultipartRequest(req, dir.getPath(), 10 * 1024 * 1024, "UTF-8");
		Enumeration fileNames = multReq.getFileNames();
		// Only the first file part is used; a request without a file part answers "File not
		// found".
		File file = fileNames.hasMoreElements() ? multReq.getFile((String) fileNames.nextElement()) : null;
		JSONObject answer = new JSONObject();
		if (file == null)
		{
			answer.put("Status", "File not found");
		}
		else
		{
			HttpSession session = req.getSession();
			// The file's text, read as UTF-8, replaces any data-class file loaded earlier in this
			// session.
			session.setAttribute("DataClassXmlFile", new DMSXmlResponse(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
			session.setAttribute("isXmlDataLoaded", "Y");
			answer.put("Status", "Success");
			file.delete();
		}
		// A directory is deleted only when it is empty, so this comes after the file's own delete.
		dir.delete();
		resp.setContentType("text/html;charset=UTF-8");
		resp.getWriter().print(answer.toString());
	}
}
