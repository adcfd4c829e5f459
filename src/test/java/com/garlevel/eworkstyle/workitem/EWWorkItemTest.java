package com.garlevel.eworkstyle.workitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.BeforeClass;
import org.junit.Test;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

/** EWWorkItem's jobs against the DMS stand-in, from session beans logged in as the web API's login does it. */
public class EWWorkItemTest {
	/**
	 * A single request builder is shared by the static helpers and all tests.
	 */
	private static final DMSInputXml IN = new DMSInputXml();
	/**
	 * The nanosecond clock is taken modulo 1,000,000,000, which leaves at most nine digits. For
	 * example, 12345678901234 gives 678901234.
	 */
	private static final String KEY = Long.toString(System.nanoTime() % 1000000000L);
	/**
	 * The fields from here to file are set once in setUp and read by every test. Because of this,
	 * tests must not replace them.
	 */
	private static EWSessionBean bean;
	private static EWWorkItem work;
	private static ResourceBundle rsb;
	private static String folder;
	private static File file;

	/**
	 * Connects straight through DMSCallBroker, takes UserDBId from the answer and initializes a
	 * new bean with it. Each call therefore gives an independent session, which the local-route
	 * test uses to log in as user1.
	 */
	static EWSessionBean login(String user, String password) throws Exception {
		String out = DMSCallBroker.execute(IN.getConnectCabinetXml("docscab", user, password, "", "N", "0", "U", "en-US"), "127.0.0.1", 3333, "UTF-8", 0, true);
		EWSessionBean b = new EWSessionBean();
		b.initializeSessionBean_Ex("docscab", new DMSXmlResponse(out).getVal("UserDBId"), "127.0.0.1", "3333", "mssql", "UTF-8", "en-us");
		return b;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// The path is set only when empty, so a path already set earlier in the same JVM is kept.
		// notifyMail's test relies on it ending with a slash.
		if ("".equals(EWContext.getContextPath()))
			EWContext.setContextPath("src/main/webapp/");
		bean = login("supervisor", "supervisor351");
		work = new EWWorkItem(bean);
		rsb = ResourceBundle.getBundle("odwebgen", Locale.US);
		// The FolderIndex from the answer becomes the parent of every item document and attachment
		// the tests add.
		folder = new DMSXmlResponse(bean.execute(IN.getAddFolderXml("docscab", bean.getUserDbId(), "0", "Action items " + KEY, null, null, null, null, null,
			null, null, null, null, null, null, null, null, null, null, null, null, null))).getVal("FolderIndex");
		// Every item document and attachment gets this file's content. The file is removed when
		// the JVM exits.
		file = File.createTempFile("offer", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "Offer of the supplier".getBytes("UTF-8"));
	}

	/**
	 * Flag, id and length are fixed here, and only name, type and value vary between callers.
	 */
	static EWActionItemField field(String name, String type, String value) {
		EWActionItemField f = new EWActionItemField();
		f.sFieldFlag = "S";
		f.sFieldId = "0";
		f.sFieldLength = "10";
		f.sFieldName = name;
		f.sFieldType = type;
		f.sFieldValue = value;
		return f;
	}

	static EWStage stage(String name, String current) {
		EWStage s = new EWStage();
		s.sStageName = name;
		s.sCurrent = current;
		return s;
	}

	static EWForwardingNote note(String user, String message) {
		EWForwardingNote n = new EWForwardingNote();
		n.sDate = "02/05/2024";
		n.sTime = "10:00:00";
		n.sUserName = user;
		n.sMessage = message;
		return n;
	}

	static EWTrackEntry entry(String code, String user) {
		// The resource bundle supplies the entry's message text. For example, code 1 reads back
		// with the message "Initiated by " in the first test.
		EWTrackEntry t = new EWTrackEntry(bean.getYearInc(), rsb);
		t.sTrackCode = code;
		t.sUserName = user;
		return t;
	}

	static EWRoute route(String name, EWRouteStep step) {
		EWRoute r = new EWRoute();
		r.sRouteName = name;
		r.vRouteStep.add(step);
		return r;
	}

	/** Data class System_Action_<name> with an added field Amount, the item's document, the item initiated to user1 on the Approval route. */
	static EWActionItem initiate(String name) throws Exception {
		// Amount is put under key 1, and the tests read it back with hAddedFields.get(1).
		Hashtable<Integer, EWActionItemField> added = new Hashtable<Integer, EWActionItemField>();
		added.put(1, field("Amount", "I", ""));
		// addDataDef answers with a DataDefIndex. The stored definition is then fetched and
		// parsed, so the item starts from the class's fields as the DMS keeps them.
		String dataDef = new DMSXmlResponse(work.addDataDef(name, "Action item " + name, "", added)).getVal("DataDefIndex");
		EWActionItem ai = work.parseDataDef(bean.execute(IN.getGetDataDefPropertyXml("docscab", bean.getUserDbId(), dataDef)));
		// The DocumentIndex of this document identifies the item for every later
		// getActionItemProperty call.
		ai.sDocIndex = new DMSXmlResponse(bean.addDocumentToFolder("docscab", name, "", file, folder, "N", "", null, "1", "", "NN", "", bean.getImageVolId()))
			.getVal("DocumentIndex");
		ai.sSubject = "Review " + name;
		ai.sFromUser = ai.sInitiatedBy = "supervisor";
		ai.sToUser = ai.sCurrentlyHeldWith = "user1";
		ai.sInitiatedOn = "2024-05-02 10:00:00.000";
		ai.sSentOn = "2024-05-02";
		ai.sCurrentRouteSeq = "Approval";
		ai.sCurrentStage = "Review";
		ai.sTrackNumber = KEY;
		((EWActionItemField) ai.hAddedFields.values().iterator().next()).sFieldValue = "250";
		// The route comes from supervisor's local route Approval, whose steps the first test
		// expects to be user1 and then supervisor.
		ai.sSystemActionRouteInfo = EWRoute.toString(work.getLocalRouteInfo("Approval"));
		// Review is marked current with Y, and Approve is marked N.
		ai.sSystemActionStageInfo = EWStage.toString(new Vector<EWStage>(Arrays.asList(stage("Review", "Y"), stage("Approve", "N"))));
		ai.sSystemActionForwardingNote = note("supervisor", "Please check the offer").toString();
		ai.sSystemActionTrackInfo = entry("1", "supervisor").toString();
		// The item index is null because the item does not exist yet. The returned string becomes
		// the whole attachment data, unlike the later test that attaches to an existing item.
		ai.sSystemActionAttachmentData = work.addAttachment("Offer " + name, "offer", file, folder, null, rsb);
		// The answer is not checked, so a failed Initiate shows up only in the reads that follow.
		bean.execute(work.operateActionItemXml("Initiate", folder, "2", "Y", "", ai, "N", "", null, "0", "0"));
		return ai;
	}

	@Test
	public void initiatedItemComesBackWithItsParts() throws Exception {
		EWActionItem read = work.getActionItemProperty(initiate("Purchase" + KEY).sDocIndex);
		assertEquals("Purchase" + KEY + "/Review Purchase" + KEY + "/user1", read.sAIName + "/" + read.sSubject + "/" + read.sToUser);
		assertEquals("250", ((EWActionItemField) read.hAddedFields.get(1)).sFieldValue);
		// getRouteInfo is given the current route name, and the route it returns is expected to be
		// marked Y.
		EWRoute route = (EWRoute) work.getRouteInfo(read.sSystemActionRouteInfo, read.sCurrentRouteSeq).get(0);
		assertEquals("Y", route.sCurrent);
		assertEquals("user1 supervisor", ((EWRouteStep) route.vRouteStep.get(0)).sName + " " + ((EWRouteStep) route.vRouteStep.get(1)).sName);
		Vector<?> stages = work.getStageInfo(read.sSystemActionStageInfo, null);
		assertEquals("Review Y Approve N", ((EWStage) stages.get(0)).sStageName + " " + ((EWStage) stages.get(0)).sCurrent + " "
			+ ((EWStage) stages.get(1)).sStageName + " " + ((EWStage) stages.get(1)).sCurrent);
		// The attachment name is "Offer " plus the item name, and the extension comes from the
		// .txt temp file.
		EWAttachment offer = (EWAttachment) EWAttachment.parseAttachment(read.sSystemActionAttachmentData).get(0);
		assertEquals("Offer Purchase" + KEY + ".txt", offer.sDocName + "." + offer.sDocExtension);
		assertEquals("Please check the offer", ((EWForwardingNote) EWForwardingNote.parseForwardingNote(read.sSystemActionForwardingNote).get(0)).sMessage);
		EWTrackEntry entry = (EWTrackEntry) EWTrackEntry.parseTrackEntry(read.sSystemActionTrackInfo).get(0);
		assertEquals("supervisor: Initiated by ", entry.sUserName + ": " + entry.sMessage);
	}

	@Test
	public void changeIsSeenByNextRead() throws Exception {
		EWActionItem read = work.getActionItemProperty(initiate("Change" + KEY).sDocIndex);
		read.sSubject = "Approve Change" + KEY;
		read.sCurrentStage = "Approve";
		// The stage string marks the current stage with (*) after its name. All marks are removed
		// and one is put after Approve, which moves the current stage.
		read.sSystemActionStageInfo = read.sSystemActionStageInfo.replace("(*)", "").replace("Approve</", "Approve(*)</");
		((EWActionItemField) read.hAddedFields.get(1)).sFieldValue = "300";
		work.changeActionItemProperty(read, null, null);
		EWActionItem again = work.getActionItemProperty(read.sDocIndex);
		assertEquals("Approve Change" + KEY, again.sSubject);
		assertEquals("300", ((EWActionItemField) again.hAddedFields.get(1)).sFieldValue);
		// Stage index 1 is Approve and must now be the current stage.
		assertEquals("Y", ((EWStage) work.getStageInfo(again.sSystemActionStageInfo, again.sCurrentStage).get(1)).sCurrent);
	}

	@Test
	public void dataClassChangeAddsAField() throws Exception {
		EWActionItem read = work.getActionItemProperty(initiate("Field" + KEY).sDocIndex);
		// Priority is added under key 2. modifyDataDef must change the class definition itself,
		// and the existing item must then show both fields.
		read.hAddedFields.put(2, field("Priority", "S", ""));
		work.modifyDataDef(read, "Action item with a priority");
		EWActionItem def = work.parseDataDef(bean.execute(IN.getGetDataDefPropertyXml("docscab", bean.getUserDbId(), read.sDataDefIndex)));
		assertEquals(2, def.hAddedFields.size());
		assertEquals(read.sSubjectID, def.sSubjectID);
		assertEquals(2, work.getActionItemProperty(read.sDocIndex).hAddedFields.size());
	}

	@Test
	public void attachmentAddedToItemIsLogged() throws Exception {
		EWActionItem ai = initiate("Attach" + KEY);
		// Passing the item's DocIndex attaches to the existing item. The returned string is
		// appended to the attachment data, the count goes from 1 to 2, and a track entry with code
		// C is added.
		String added = work.addAttachment("Quote" + KEY, "", file, folder, ai.sDocIndex, rsb);
		EWActionItem read = work.getActionItemProperty(ai.sDocIndex);
		assertTrue(read.sSystemActionAttachmentData.endsWith(added));
		assertEquals(2, EWAttachment.parseAttachment(read.sSystemActionAttachmentData).size());
		EWTrackEntry last = (EWTrackEntry) EWTrackEntry.parseTrackEntry(read.sSystemActionTrackInfo).lastElement();
		assertEquals("C Attachment added by ", last.sTrackCode + " " + last.sMessage);
	}

	@Test
	public void noteIsAddedReadAndLogged() throws Exception {
		String doc = initiate("Note" + KEY).sDocIndex;
		EWAnnotation added = work.addAnnotation(doc, "supervisor", "Approved as offered", "S", "user1", "2", "1", "", "", "", "", "", "", rsb);
		// A one-element array serves as an out-parameter that viewAnnotation fills with the note
		// count, which is 1 after one note.
		String[] count = new String[1];
		EWAnnotation last = work.viewAnnotation(doc, "L", count);
		assertEquals("1 " + added.sAnnotGroupIndex + " Approved as offered", count[0] + " " + last.sAnnotGroupIndex + " " + last.sMessage);
		assertEquals("Approved as offered", ((EWAnnotation) work.getNotesheet(doc, "supervisor", "0", null).get(0)).sMessage);
		EWTrackEntry entry = (EWTrackEntry) EWTrackEntry.parseTrackEntry(work.getActionItemProperty(doc).sSystemActionTrackInfo).lastElement();
		// Adding a note also appends a track entry to the item.
		assertEquals("Note added by ", entry.sMessage);
	}

	@Test
	public void localRoutesOfTheUserOrNoneWhenHeHasNone() throws Exception {
		EWRoute approval = (EWRoute) work.getLocalRouteInfo("Approval").get(0);
		assertEquals("Approval Y 2", approval.sRouteName + " " + approval.sCurrent + " " + approval.vRouteStep.size());
		// user1 has no local routes, and the answer is an empty list rather than null.
		assertEquals(0, new EWWorkItem(login("user1", "user123")).getLocalRouteList().size());
	}

	@Test
	public void divertChainIsFollowed() throws Exception {
		Vector<String> to = new Vector<String>();
		// Starting from user 2, the vector collects the users the divert chain leads to. With N
		// the result is [1, 4]; with Y it holds only 2 itself.
		work.getDivertedUserIndex("2", "2", to, "N");
		assertEquals("[1, 4]", to.toString());
		Vector<String> confidential = new Vector<String>();
		work.getDivertedUserIndex("2", "2", confidential, "Y");
		assertEquals("[2]", confidential.toString());
	}

	@Test
	public void unknownSenderAndReminderUserAreLookedUp() throws Exception {
		EWActionItem ai = work.getActionItemProperty(initiate("Former" + KEY).sDocIndex);
		// A sender name unknown to the DMS must end up in the built XML as FromUserIndex -1.
		ai.sFromUser = "former" + KEY;
		String xml = work.operateActionItemXml("Forward", folder, "2", "Y", "4", ai, "N", "UNTOUCHED(@$2?D?user2?)", null, "0", "0");
		assertTrue(xml, xml.contains("<FromUserIndex>-1</FromUserIndex>"));
		String out = bean.execute(xml);
		// The reminder argument is resolved to user index 4, both in the reminder list and next to
		// ParentFolderIndex in the answer.
		assertEquals("4", new DMSXmlResponse(out).createList("Reminders", "Reminder").getVal("UserIndex"));
		assertTrue(out, out.contains("<ParentFolderIndex>8</ParentFolderIndex><UserIndex>4</UserIndex>"));
	}

	@Test
	public void ruleRoutesLargeAmountsAndSetsTheOthers() throws Exception {
		// This builds the tree step RL, then rule, subrule, condition and subcondition: Amount
		// greater than 1000 routes to Escalation, and the otherwise branch sets Level to Standard.
		EWSubExpression large = new EWSubExpression();
		large.sParameter = "Amount";
		large.sOperator = ">";
		large.sValue = "1000";
		EWSubAction routeTo = new EWSubAction();
		routeTo.sOperationType = "RouteTo";
		routeTo.sValue = "Escalation";
		EWSubAction set = new EWSubAction();
		set.sOperationType = "Set";
		set.sParameter = "Level";
		set.sValue = "Standard";
		EWSubCondition when = new EWSubCondition();
		when.vExp.add(new EWExpression());
		((EWExpression) when.vExp.get(0)).vSubExp.add(large);
		when.vAct.add(new EWAction());
		((EWAction) when.vAct.get(0)).vSubAct.add(routeTo);
		EWSubRule byAmount = new EWSubRule();
		byAmount.vCon.add(new EWCondition());
		((EWCondition) byAmount.vCon.get(0)).vSubCon.add(when);
		((EWCondition) byAmount.vCon.get(0)).ewSubConOtherwise.vAct.add(new EWAction());
		((EWAction) ((EWCondition) byAmount.vCon.get(0)).ewSubConOtherwise.vAct.get(0)).vSubAct.add(set);
		EWRouteStep rule = new EWRouteStep();
		rule.sType = "RL";
		rule.vRule.add(new EWRule());
		((EWRule) rule.vRule.get(0)).vSubRule.add(byAmount);
		EWRouteStep user2 = new EWRouteStep();
		user2.sName = "user2";
		// Intake holds the rule step and Escalation holds a single user2 step.
		String routes = EWRoute.toString(new Vector<EWRoute>(Arrays.asList(route("Intake", rule), route("Escalation", user2))));
		// With 5000, 5000 > 1000, so the route becomes Escalation and Level stays empty, giving
		// "Escalation ". With 200, the otherwise branch runs, the route stays Intake and Level
		// becomes Standard.
		for (String amount : new String[] { "5000", "200" }) {
			EWActionItem ai = new EWActionItem();
			ai.sSystemActionRouteInfo = routes;
			ai.sCurrentRouteSeq = "Intake";
			EWActionItemField level = field("Level", "S", "");
			ai.hAddedFields.put(1, field("Amount", "I", amount));
			ai.hAddedFields.put(2, level);
			// The rule is read from the parsed route string, so the test also checks that the tree
			// survives toString and getRouteInfo.
			EWRouteStep step = (EWRouteStep) ((EWRoute) work.getRouteInfo(routes, "Intake").get(0)).vRouteStep.get(0);
			work.implementRule(ai, step.vRule, new Vector<String>());
			// level is the same object put under key 2, so the assertion sees what implementRule
			// wrote into the item.
			assertEquals(amount, "5000".equals(amount) ? "Escalation " : "Intake Standard", ai.sCurrentRouteSeq + " " + level.sFieldValue);
		}
	}

	@Test
	public void routeDatesAreMadeAbsolute() throws Exception {
		EWRouteStep step = new EWRouteStep();
		step.sName = "user1";
		// The deadline is a number of hours, as the test's own calculation adds 48 hours to the
		// current time.
		step.sDeadline = "48";
		String xml = work.correctRouteXml(EWRoute.toString(new Vector<EWRoute>(Arrays.asList(route("Fast", step)))), "Fast");
		EWRoute back = (EWRoute) work.getRouteInfo(xml, "Fast").get(0);
		GregorianCalendar due = new GregorianCalendar();
		due.add(Calendar.HOUR_OF_DAY, 48);
		// Only the first ten characters are compared, in MM/dd/yyyy form, because the clock moves
		// between the call and this check.
		assertEquals(String.format("%02d/%02d/%d", due.get(Calendar.MONTH) + 1, due.get(Calendar.DATE), due.get(Calendar.YEAR)), back.sEndDate.substring(0, 10));
		// The route's end date must equal its one step's deadline after correction.
		assertEquals(back.sEndDate, ((EWRouteStep) back.vRouteStep.get(0)).sDeadline);
		// The expected form is two-digit month and day, a four-digit year, hh:mm and AM or PM.
		assertTrue(back.sStartDate, back.sStartDate.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));
	}

	@Test
	public void codecsReadBackWhatTheyWrite() throws Exception {
		// Entries start with ? and their parts are separated by *. The test expects the second and
		// third entries to read back as types R and F, and the third as folder index 1.
		String attachments = "?docscab*Offer*5*pdf?docscab*Contract*3*doc#R?docscab*Invoices*1*#F";
		Vector<?> back = EWAttachment.parseAttachment(attachments);
		assertEquals(attachments, EWAttachment.toString(back));
		assertEquals("R F 1", ((EWAttachment) back.get(1)).sAttachmentType + " " + ((EWAttachment) back.get(2)).sAttachmentType + " "
			+ ((EWAttachment) back.get(2)).sFolderIndex);
		Vector<EWForwardingNote> notes = new Vector<EWForwardingNote>(Arrays.asList(note("user1", "Sent back"), note("supervisor", "New quote")));
		assertEquals(EWForwardingNote.toString(notes), EWForwardingNote.toString(EWForwardingNote.parseForwardingNote(EWForwardingNote.toString(notes))));
		// A message containing ? must come back whole through toString and parseForwardingNote.
		assertEquals("Is the price final? Yes", ((EWForwardingNote) EWForwardingNote.parseForwardingNote(note("user1", "Is the price final? Yes")
			.toString()).get(0)).sMessage);
		EWForwardingNote response = new EWForwardingNote();
		// parseResponse reads a single note from its toString form with every ? removed.
		response.parseResponse(notes.get(1).toString().replace("?", ""));
		assertEquals("supervisor: New quote", response.sUserName + ": " + response.sMessage);
		EWTrackEntry viewed = entry("9", "user1");
		EWTrackEntry read = (EWTrackEntry) EWTrackEntry.parseTrackEntry(EWTrackEntry.toString(new Vector<EWTrackEntry>(Arrays.asList(viewed)))).get(0);
		// Code 9 reads back as operation View with the message "Viewed by ", and date and time are
		// unchanged.
		assertEquals(viewed.sDate + viewed.sTime + "user1 View: Viewed by ", read.sDate + read.sTime + read.sUserName + " " + read.sOperation + ": " + read.sMessage);
		String stages = EWStage.toString(new Vector<EWStage>(Arrays.asList(stage("Draft", "N"), stage("Sign", "Y"))));
		assertEquals(stages, EWStage.toString(work.getStageInfo(stages, null)));
		String text = "Total: 50 EUR (net) for 3/4 of the order; ok?";
		// encodeText and decodeText must be inverses on text containing a colon, parentheses, a
		// slash, a semicolon and a question mark.
		assertEquals(text, EWWorkItem.decodeText(EWWorkItem.encodeText(text)));
	}

	@Test
	public void trackLogIsWrittenBackAsItWasRead() throws Exception {
		String log = EWTrackEntry.toString(new Vector<EWTrackEntry>(Arrays.asList(entry("1", "supervisor"), entry("9", "user1"))));
		assertEquals(log, EWTrackEntry.toString(EWTrackEntry.parseTrackEntry(log)));
	}

	@Test
	public void noticeIsMailedWithTheFilledTemplates() throws Exception {
		EWActionItem ai = work.getActionItemProperty(initiate("Notice" + KEY).sDocIndex);
		// Port 0 takes any free port, which is then written into the settings file below.
		final ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		File root = Files.createTempDirectory("webroot").toFile();
		new File(root, "ini").mkdir();
		Files.write(new File(root, "ini/eworkstyle.ini").toPath(), ("[General]\nContextName=omnidocs\nWebServer=docs.example\nSMTPServer=127.0.0.1\nSMTPPort="
			+ smtp.getLocalPort() + "\n").getBytes("UTF-8"));
		// receive runs on another thread because notifyMail blocks while it talks to this socket.
		FutureTask<String> peer = new FutureTask<String>(() -> receive(smtp));
		new Thread(peer).start();
		String saved = EWContext.getContextPath();
		// Swapping the context path makes notifyMail read the temporary settings. The template
		// folder is still built from the saved path, so the templates come from the real webroot.
		EWContext.setContextPath(root.getPath());
		try {
			work.notifyMail(ai, "user1", "2", "user1@localhost", saved + "ini/mail/", "en-us");
		} finally {
			EWContext.setContextPath(saved);
			smtp.close();
		}
		// Waits at most ten seconds for the mail and parses it as MIME. Part 0 is the plain text
		// and part 1 is the HTML.
		MimeMessage mail = new MimeMessage(null, new ByteArrayInputStream(peer.get(10, TimeUnit.SECONDS).getBytes("UTF-8")));
		assertEquals("Review Notice" + KEY, mail.getSubject());
		MimeMultipart parts = (MimeMultipart) mail.getContent();
		assertTrue(((String) parts.getBodyPart(0).getContent()).contains("Initiated by supervisor on 2024-05-02 10:00:00.000"));
		String html = (String) parts.getBodyPart(1).getContent();
		// The image link is built from the WebServer and ContextName values in the settings file.
		assertTrue(html, html.contains("http://docs.example/omnidocs/estyle/images/workitem/paperclip.gif"));
		assertTrue(html, html.contains("Please check the offer"));
	}

	/** Plays the SMTP server: answers each command and gives back the mail's data. */
	static String receive(ServerSocket server) throws Exception {
		// Only one connection is accepted, and it is closed on return.
		try (Socket s = server.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			StringBuilder data = new StringBuilder();
			out.write("220 localhost\r\n");
			out.flush();
			// Every command is answered with 250 until QUIT or the end of the stream.
			for (String line; (line = in.readLine()) != null && !line.toUpperCase().startsWith("QUIT");) {
				if (line.toUpperCase().startsWith("DATA")) {
					out.write("354 go on\r\n");
					out.flush();
					// Lines are read until a lone dot. A leading doubled dot loses one dot, so the
					// mail comes back as sent, with CRLF line ends.
					while (!(line = in.readLine()).equals("."))
						data.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
				}
				// After DATA, this 250 also acknowledges the whole message.
				out.write("250 ok\r\n");
				out.flush();
			}
			out.write("221 bye\r\n");
			out.flush();
			return data.toString();
		}
	}
}
