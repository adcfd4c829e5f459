/*
 * Drives the data-class jobs of ControllerServlet over HTTP as a logged-in client and checks the
 * JSON each one answers. Before each test, login gives a fresh client a session, and call sends a
 * job with its name/value parameters. addDataClass creates a class under a name from uniqueName,
 * so no test sees another's classes, while fieldIds and listedIndex read back what the server
 * stored. The file tests first post a data-class XML through upload, then list, read or import its
 * classes by the index the file gives.
 */
package Component.DataClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.omni.jts.client.NGOEjbApi;

import webtest.WebAppServer;

/** The Component.DataClass jobs through HTTP, each on a data class of its own, and the upload of a data-class XML. */
public class DataClassTest {

	/**
	 * Shared by all tests in the run, so two names made in the same nanosecond still differ by
	 * their counter.
	 */
	private static final AtomicInteger COUNT = new AtomicInteger();
	private WebAppServer.Client client;
	private String userDbId;

	/**
	 * Runs before each test, so every test has its own client and session and none depends on
	 * another's state.
	 */
	@Before
	public void login() throws Exception {
		client = WebAppServer.client();
		// The userDbId of this login is kept so that a test can end the same session from outside
		// the servlet.
		userDbId = new JSONObject(client.post("/WebApiControllerServlet", "requestCall", "cyneRel.Folder.WebApiApplicationInfo",
			"applicationName", "WebAccess", "userName", "supervisor", "userPassword", "supervisor351")).getString("userDbId");
	}

	/**
	 * Builds the alternating name/value array that client.post takes: requestCall first, then the
	 * job under Component.DataClass, then the caller's pairs as given. For call("DataClassList")
	 * the array is just those two entries.
	 */
	private String call(String job, String... params) throws Exception {
		String[] all = new String[params.length + 2];
		all[0] = "requestCall";
		all[1] = "Component.DataClass." + job;
		System.arraycopy(params, 0, all, 2, params.length);
		return client.post("/ControllerServlet", all);
	}

	/**
	 * Bounds the time part to eight digits and adds the counter, giving names such as
	 * DC12345678x3.
	 */
	private static String uniqueName() {
		return "DC" + System.nanoTime() % 100000000 + "x" + COUNT.incrementAndGet();
	}

	/** Adds a data class with the fields No (text) and Day (date); answers its index. */
	private String addDataClass(String name) throws Exception {
		// FieldValue holds one record per field, split by '@' and with its parts split by '$';
		// here they are a text field No of length 20 and a date field Day of length 8.
		String status = new JSONObject(call("AddDataClass", "DataDefName", name, "Comment", "made by a test",
			"FieldValue", "0$0$No$Text$20$D$N@1$0$Day$Date$8$D$N")).getString("Status");
		// The status message is passed to assertTrue so that a failed add shows the server's own
		// text.
		assertTrue(status, status.startsWith("Success,Index="));
		// Removes the fixed prefix and keeps only the index, e.g. "Success,Index=17" gives "17".
		return status.substring("Success,Index=".length());
	}

	/** The field ids of a data class, in their order, as DataClassFieldList answers them. */
	private String fieldIds(String index) throws Exception {
		// Joins the FieldIndex values in the order the job lists them, e.g. "5,6", which tests
		// split to get one field or compare a new order.
		JSONArray fields = new JSONArray(call("DataClassFieldList", "dataClassId", index));
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < fields.length(); i++)
			ids.append(i == 0 ? "" : ",").append(fields.getJSONObject(i).getString("FieldIndex"));
		return ids.toString();
	}

	/** The index DataClassList answers for a data class name; null when it is not listed. */
	private String listedIndex(String name) throws Exception {
		// Compares names exactly, so a listed class whose name merely starts with the asked one is
		// not matched.
		JSONArray classes = new JSONArray(call("DataClassList"));
		for (int i = 0; i < classes.length(); i++)
			if (name.equals(classes.getJSONObject(i).getString("DataDefName")))
				return classes.getJSONObject(i).getString("DataDefIndex");
		return null;
	}

	@Test
	public void addedDataClassIsInDataClassList() throws Exception {
		String name = uniqueName();
		// The index that the add answered has to be the one DataClassList gives for that name.
		assertEquals(addDataClass(name), listedIndex(name));
	}

	@Test
	public void addingAnExistingNameAnswersTheServerError() throws Exception {
		// Depends on the test data already holding a data class named Invoice; the server's
		// refusal comes back as the Status text, not as an error code.
		JSONObject answer = new JSONObject(call("AddDataClass", "DataDefName", "Invoice", "Comment", "",
			"FieldValue", "0$0$No$Text$20$D$N"));
		assertEquals("A data definition named Invoice already exists", answer.getString("Status"));
	}

	@Test
	public void dataClassPropertyAnswersFieldsNameAndComment() throws Exception {
		String name = uniqueName();
		// The answer has one object per field, here two, then one for the class name and one for
		// the comment, which is why it has four entries.
		JSONArray answer = new JSONArray(call("DataClassProperty", "DataClassIndex", addDataClass(name)));
		assertEquals(4, answer.length());
		assertEquals("No", answer.getJSONObject(0).getString("IndexName"));
		// The field added with type Text is answered with IndexType S, and the Date field with D.
		assertEquals("S", answer.getJSONObject(0).getString("IndexType"));
		assertEquals("D", answer.getJSONObject(1).getString("IndexType"));
		assertEquals("Y", answer.getJSONObject(1).getString("UsefulInfoFlag"));
		assertEquals(name, answer.getJSONObject(2).getString("DataClassName"));
		assertEquals("made by a test", answer.getJSONObject(3).getString("Comment"));
	}

	@Test
	public void dataClassFieldListAnswersTheFields() throws Exception {
		// Field objects come in the order they were added, so Day is the second.
		JSONArray fields = new JSONArray(call("DataClassFieldList", "dataClassId", addDataClass(uniqueName())));
		assertEquals(2, fields.length());
		assertEquals("Day", fields.getJSONObject(1).getString("FieldName"));
		assertEquals("8", fields.getJSONObject(1).getString("FieldLength"));
	}

	@Test
	public void changeDataClassPropertyRenamesAndAddsAField() throws Exception {
		String index = addDataClass(uniqueName());
		// The first id is the No field, which the change keeps by naming its id in the second part
		// of its record.
		String no = fieldIds(index).split(",")[0];
		String name = uniqueName();
		// A record whose second part is 0 adds a new field, here Area; the record carrying No's id
		// changes its length from 20 to 30.
		JSONObject answer = new JSONObject(call("ChangeDataClassProperty", "DataDefIndex", index, "DataDefName", name,
			"Comment", "changed", "FieldValue", "0$" + no + "$No$Text$30$D$N@0$0$Area$Text$10$D$N"));
		assertEquals("Data class modified successfully", answer.getString("Status"));
		JSONArray property = new JSONArray(call("DataClassProperty", "DataClassIndex", index));
		assertEquals("30", property.getJSONObject(0).getString("IndexLength"));
		assertEquals("Area", property.getJSONObject(1).getString("IndexName"));
		// The rename shows in DataClassProperty under the same index, so a change keeps the
		// class's index.
		assertEquals(name, property.getJSONObject(2).getString("DataClassName"));
	}

	@Test
	public void deleteDataClassTakesItOutOfTheList() throws Exception {
		String name = uniqueName();
		String index = addDataClass(name);
		// The delete takes both the index and the name of the class.
		assertEquals("Success,Data class deleted successfully",
			new JSONObject(call("DeleteDataClass", "DataClassIndex", index, "DataClassName", name)).getString("Status"));
		assertNull(listedIndex(name));
	}

	@Test
	public void fetchDataClassListAnswersTheBatchAfterPrevIndex() throws Exception {
		String base = uniqueName();
		String first = addDataClass(base + "A");
		String name = base + "B";
		String second = addDataClass(name);
		// With PrevIndex set to the first class and BatchSize 1, Next answers the single class
		// after it; this holds because the second class was added later than the first.
		JSONArray batch = new JSONArray(call("FetchDataClassList", "PrevIndex", first, "BatchSize", "1", "BatchOption", "Next"));
		// One class object plus a trailing object carrying the fetched count gives two entries.
		assertEquals(2, batch.length());
		assertEquals(second, batch.getJSONObject(0).getString("DataDefIndex"));
		assertEquals(name, batch.getJSONObject(0).getString("DataDefName"));
		assertEquals("1", batch.getJSONObject(1).getString("noOfRecordsFetched"));
	}

	@Test
	public void fetchDataClassListAnswersTheServerErrorAsJson() throws Exception {
		// Ends this test's own cabinet session directly through NGOEjbApi, so the next servlet
		// call runs on a session the server no longer accepts.
		new NGOEjbApi().ngoExecuteCall(new DMSInputXml().getDisconnectCabinetXml("docscab", userDbId));
		// The server's session error comes back as the Status text of a JSON object, not as a
		// thrown error.
		assertTrue(new JSONObject(call("FetchDataClassList")).getString("Status").startsWith("Invalid session"));
	}

	@Test
	public void setPickListValuesComeBackFromFetchPickList() throws Exception {
		String index = addDataClass(uniqueName());
		String no = fieldIds(index).split(",")[0];
		// actionType A adds one value to the pick list of field No; each add is answered with the
		// same fixed JSON text.
		for (String value : new String[] { "N-1", "N-2" })
			assertEquals("{\"Status\":\"Success\",\"Status1\":\"Pick list set successfully\"}", call("SetPickList",
				"DataClassIndex", index, "dataFieldIndex", no, "fieldValue", value, "actionType", "A"));
		// actionType D removes N-1, so only N-2 should remain.
		assertEquals("{\"Status\":\"Success\",\"Status1\":\"Pick list set successfully\"}", call("SetPickList",
			"DataClassIndex", index, "dataFieldIndex", no, "fieldValue", "N-1", "actionType", "D"));
		// objectType D asks for the pick lists of the data class, one object per field.
		JSONArray fields = new JSONArray(call("FetchPickList", "DataClassIndex", index, "objectType", "D"));
		assertEquals("No", fields.getJSONObject(0).getString("DataFieldName"));
		assertEquals("N-2", fields.getJSONObject(0).getString("DataFieldValueList"));
		// Day has no pick list values, so its list is an empty string, not a missing key.
		assertEquals("", fields.getJSONObject(1).getString("DataFieldValueList"));
	}

	@Test
	public void fetchDataFieldsPickListAnswersTheValues() throws Exception {
		String index = addDataClass(uniqueName());
		String no = fieldIds(index).split(",")[0];
		// A value holding a newline adds two values, V-1 and V-2.
		call("SetPickList", "DataClassIndex", index, "dataFieldIndex", no, "fieldValue", "V-1\nV-2", "actionType", "A");
		JSONObject field = new JSONArray(call("FetchDataFieldsPickList", "DataClassIndex", index, "dataFieldId", no)).getJSONObject(0);
		// FetchDataFieldsPickList answers the field's values joined by commas.
		assertEquals("V-1,V-2", field.getString("DataFieldValueList"));
		assertEquals("No", field.getString("DataFieldName"));
	}

	@Test
	public void fetchPicklistValueIndexAnswersIndexAndValue() throws Exception {
		String index = addDataClass(uniqueName());
		String no = fieldIds(index).split(",")[0];
		call("SetPickList", "DataClassIndex", index, "dataFieldIndex", no, "fieldValue", "W-1", "actionType", "A");
		String list = new JSONArray(call("FetchPicklistValueIndex", "DataClassIndex", index, "dataFieldId", no))
			.getJSONObject(0).getString("DataFieldValueList");
		// Each value is answered as its numeric index, '#', then the value, e.g. "12#W-1"; the
		// index is not fixed, so only its form is checked.
		assertTrue(list, list.matches("\\d+#W-1"));
	}

	@Test
	public void setDataclassFieldOrderChangesTheOrder() throws Exception {
		String index = addDataClass(uniqueName());
		String[] ids = fieldIds(index).split(",");
		assertEquals("{\"Status\":\"Field order changed successfully\"}",
			call("SetDataclassFieldOrder", "DataclassIndex", index, "DataFieldOrder", ids[1] + "," + ids[0]));
		// Reading the ids back through DataClassFieldList shows that the new order was stored.
		assertEquals(ids[1] + "," + ids[0], fieldIds(index));
	}

	@Test
	public void modifyGlobalIndexChangesADataClassField() throws Exception {
		String index = addDataClass(uniqueName());
		String no = fieldIds(index).split(",")[0];
		// ModifyGlobalIndex changes the field with id FieldIndex, here renaming No and setting its
		// length to 40; the server answers with this fixed status text.
		assertEquals("{\"Status\":\"Data class field added successfully\"}", call("ModifyGlobalIndex", "FieldIndex", no,
			"FieldName", "Number", "FieldLength", "40", "FieldType", "S", "Pickable", "N", "CheckFlag", "N", "FieldFlag", "D"));
		JSONObject field = new JSONArray(call("DataClassFieldList", "dataClassId", index)).getJSONObject(0);
		assertEquals("Number", field.getString("FieldName"));
		assertEquals("40", field.getString("FieldLength"));
	}

	/** Uploads a data-class XML holding one data class (file index 501) with the fields Code and Since. */
	private void upload(String name) throws Exception {
		// The file's DataDefIndex 501 and field ids 7 and 8 belong to the file only; the server
		// gives an imported class its own index.
		String xml = "<?xml version=\"1.0\"?><DataClasses><TotalNoOfRecords>1</TotalNoOfRecords><DataDefinitions><DataDefinition>"
			+ "<DataDefIndex>501</DataDefIndex><DataDefName>" + name + "</DataDefName><Comment>from a file</Comment>"
			+ "<EnableLogFlag>N</EnableLogFlag><Type>G</Type><GroupId>0</GroupId><Fields>"
			+ "<Field><IndexId>7</IndexId><IndexName>Code</IndexName><IndexType>S</IndexType><IndexLength>12</IndexLength>"
			+ "<IndexAttribute>1</IndexAttribute><IndexFlag>D</IndexFlag><UsefulInfoFlag>N</UsefulInfoFlag><Pickable>N</Pickable></Field>"
			+ "<Field><IndexId>8</IndexId><IndexName>Since</IndexName><IndexType>D</IndexType><IndexLength>8</IndexLength>"
			+ "<IndexAttribute>0</IndexAttribute><IndexFlag>D</IndexFlag><UsefulInfoFlag>Y</UsefulInfoFlag><Pickable>N</Pickable></Field>"
			+ "</Fields></DataDefinition></DataDefinitions></DataClasses>";
		// A multipart body built by hand: each part starts with "--" and the boundary, lines end
		// with CRLF, a blank line divides headers from content, and the last boundary ends with
		// "--". The boundary XyZ must match the one in the Content-Type below.
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"DataClassFile\"; filename=\"dataclasses.xml\"\r\n"
			+ "Content-Type: text/xml\r\n\r\n" + xml + "\r\n--XyZ--\r\n";
		// send posts raw bytes, so the body is encoded as UTF-8 and the answer decoded the same
		// way.
		assertEquals("{\"Status\":\"Success\"}", new String(client.send("POST", "/servlet/UploadDataClassXml",
			"multipart/form-data; boundary=XyZ", body.getBytes("UTF-8")), "UTF-8"));
	}

	@Test
	public void uploadedClassesAreListedFromFile() throws Exception {
		// The client is new from login, so no file has been uploaded for it and FromFile answers
		// Not Ready.
		assertEquals("{\"Message\":\"Not Ready\"}", call("FetchDataClassList", "FromFile", "Y"));
		String name = uniqueName();
		upload(name);
		JSONArray list = new JSONArray(call("FetchDataClassList", "FromFile", "Y"));
		assertEquals(name, list.getJSONObject(0).getString("DataDefName"));
		// Classes read from the file keep the file's index, 501, not one of the server's.
		assertEquals("501", list.getJSONObject(0).getString("DataDefIndex"));
		// The object after the classes carries the file's TotalNoOfRecords.
		assertEquals("1", list.getJSONObject(1).getString("TotalNoOfRecords"));
	}

	@Test
	public void fetchDataFieldsFromXmlAnswersTheFileFields() throws Exception {
		String name = uniqueName();
		upload(name);
		// DataClassIndex names the class by its file index, so the fields are read from the
		// uploaded XML.
		JSONArray fields = new JSONArray(call("FetchDataFieldsFromXML", "DataClassIndex", "501"));
		assertEquals("Code", fields.getJSONObject(0).getString("IndexName"));
		assertEquals("Y", fields.getJSONObject(1).getString("UsefulInfoFlag"));
		assertEquals(name, fields.getJSONObject(2).getString("DataClassName"));
	}

	@Test
	public void addDataClassFromXmlImportsTheChosenClass() throws Exception {
		String name = uniqueName();
		upload(name);
		// ImportIds picks classes by their file index; each gets one result object, and Status 0
		// marks a successful import.
		JSONObject result = new JSONArray(call("AddDataClassFromXml", "ImportIds", "501")).getJSONObject(0);
		assertEquals(name, result.getString("DataDefName"));
		assertEquals("0", result.getString("Status"));
		// The imported class's server index is found by name, because it differs from the file's
		// 501.
		JSONArray property = new JSONArray(call("DataClassProperty", "DataClassIndex", listedIndex(name)));
		assertEquals("Since", property.getJSONObject(1).getString("IndexName"));
		assertEquals("from a file", property.getJSONObject(3).getString("Comment"));
	}
}
