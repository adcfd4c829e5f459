/*
 * Part of the stand-in for the DMS server (JTS): the one in-memory cabinet that both the in-process path
 * (NGOEjbApi) and the socket listener (JTSSocketServer) answer from.
 * It holds users, groups, sessions, folders, documents, data classes and their fields, global indexes, pick
 * lists, locks, annotations, reminders, audit-trail entries, action items and user tables. Its starting content
 * is read from a data file: the file named by the system property "jts.cabinet.data", else the classpath
 * resource /jts-cabinet.xml. The calls themselves are answered by JTSCalls.
 */
package com.garlevel.omni.jts.srvr;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Cabinet
{
	public static final String DATA_PROPERTY = "jts.cabinet.data";
	public static final String DATA_RESOURCE = "/jts-cabinet.xml";

	private static Cabinet instance;

	public static class User
	{
		int index;
		String name;
		String password;
		String personalName = "";
		String familyName = "";
		String email = "";
		String comment = "";
		boolean admin;
		int mainGroup;
		int inboxFolder;
		int trashFolder;
	}

	public static class Group
	{
		int index;
		String name;
		List<Integer> members = new ArrayList<Integer>();
	}

	public static class FieldDef
	{
		int id;
		String name;
		String type = "S";
		String length = "255";
		String attribute = "0";
		String usefulInfo = "N";
		String flag = "D";
		String pickable = "N";
		String rightsCheck = "N";
		String valueExist = "N";
		int order;
	}

	public static class DataDef
	{
		int index;
		String name;
		String comment = "";
		String type = "G";
		String enableLog = "N";
		String groupId = "0";
		String extras = "";
		String created;
		List<FieldDef> fields = new ArrayList<FieldDef>();

		FieldDef field(int id)
		{
			for (FieldDef f : fields)
				if (f.id == id)
					return f;
			return null;
		}

		FieldDef field(String name)
		{
			for (FieldDef f : fields)
				if (f.name.equalsIgnoreCase(name))
					return f;
			return null;
		}
	}

	public static class PickValue
	{
		int index;
		String value;
	}

	/** What folders and documents share: name, owner, dates, data class values, lock. */
	public static class Item
	{
		int index;
		String name;
		int parent;
		int owner;
		String created;
		String revised;
		String accessed;
		String expiry = "2099-12-12 00:00:00.000";
		String comment = "";
		String accessType = "I";
		int dataDef;
		Map<Integer, String> values = new LinkedHashMap<Integer, String>();
		int lockedBy;
		String location = "";
	}

	public static class Folder extends Item
	{
		String type = "G";
		String volume = "1";
		String enableFTS = "N";
		String versionFlag = "N";
		String hotFolder = "";
		String enableSecure = "N";
	}

	public static class Document extends Item
	{
		String docType = "N";
		String appName = "";
		int pages = 1;
		long size;
		String isIndex = "";
		String version = "1.0";
		String keywords = "";
		String checkoutStatus = "N";
		int checkoutBy;
		String fileIndex = "";
		String author = "";
		String secure = "N";
		int orderNo;
		String usefulInfo = "";
		Map<Integer, String> globals = new LinkedHashMap<Integer, String>();
		// documents attached to this one through a global index of type X (a document index as its value)
		List<Integer> attached = new ArrayList<Integer>();
		Map<String, String> mediaMetadata = new LinkedHashMap<String, String>();
		Map<String, String> pageData = new TreeMap<String, String>();
	}

	public static class Annotation
	{
		int index;
		int document;
		String page = "1";
		String version = "0";
		String name = "";
		String type = "A";
		int owner;
		String accessType = "I";
		String buffer = "";
		String comment = "";
		String created;
	}

	public static class Reminder
	{
		int index;
		int document;
		int forUser;
		int setBy;
		String dateTime;
		String comment = "";
		String flag = "B";
		String status = "E";
		int actionItem;
		String created;
	}

	public static class AuditEntry
	{
		String actionId;
		String category;
		String activeId;
		String activeType;
		String subsidiaryId;
		String subsidiaryType;
		String comment;
		int user;
		String dateTime;
	}

	public static class ActionItem
	{
		int index;
		int document;
		int folder;
		String subject = "";
		String actionType = "";
		int fromUser;
		int toUser;
		String rights = "";
		String trackNumber = "";
		String coordinator = "";
		List<Integer> copyTo = new ArrayList<Integer>();
		List<String> attachments = new ArrayList<String>();
		String created;
	}

	public static class Table
	{
		String name;
		List<String> columns = new ArrayList<String>();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	}

	String name = "docscab";
	String volume = "1";
	final Map<Integer, User> users = new TreeMap<Integer, User>();
	final Map<Integer, Group> groups = new TreeMap<Integer, Group>();
	final Map<String, Integer> sessions = new LinkedHashMap<String, Integer>();
	final Map<Integer, Folder> folders = new TreeMap<Integer, Folder>();
	final Map<Integer, Document> documents = new TreeMap<Integer, Document>();
	final Map<Integer, DataDef> dataDefs = new TreeMap<Integer, DataDef>();
	final Map<Integer, FieldDef> globalIndexes = new TreeMap<Integer, FieldDef>();
	final Map<Integer, List<PickValue>> pickLists = new TreeMap<Integer, List<PickValue>>();
	final Map<Integer, Annotation> annotations = new TreeMap<Integer, Annotation>();
	final Map<Integer, Reminder> reminders = new TreeMap<Integer, Reminder>();
	final List<AuditEntry> audit = new ArrayList<AuditEntry>();
	final Map<Integer, ActionItem> actionItems = new TreeMap<Integer, ActionItem>();
	final Map<String, Table> tables = new TreeMap<String, Table>(String.CASE_INSENSITIVE_ORDER);
	final List<Map<String, String>> services = new ArrayList<Map<String, String>>();
	final Map<String, String> routes = new LinkedHashMap<String, String>();
	final Map<String, String> routeOwners = new LinkedHashMap<String, String>();
	final Map<String, Map<String, String>> acl = new LinkedHashMap<String, Map<String, String>>();
	final List<Map<String, String>> diverts = new ArrayList<Map<String, String>>();
	int trashFolder;
	int nextFieldId = 1;
	int nextDataDef = 1;
	int nextFolder = 1;
	int nextDocument = 1;
	int nextPick = 1;
	int nextAnnotation = 1;
	int nextReminder = 1;
	int nextActionItem = 1;
	int nextImage = -1;	// image index of a document added without one: negative, an index the image server never hands out
	long nextSession = 1000;
	final JTSCalls calls = new JTSCalls(this);

	/** The cabinet the stand-in serves, loaded from the data file on first use. */
	public static synchronized Cabinet getInstance()
	{
		if (instance == null)
			instance = load();
		return instance;
	}

	/** Starts again from the data file (tests that want a fresh cabinet). */
	public static synchronized Cabinet reload()
	{
		// Every change made since the last load is dropped. The new cabinet comes from the data
		// file alone, so sessions, locks, added objects and the next-index counters all start
		// over.
		instance = load();
		return instance;
	}

	/** Answers one input XML with its output XML. */
	public String execute(String inputXml)
	{
		// The in-process client and the socket listener share this one cabinet. This lock makes
		// their calls run one at a time, so no call ever sees another one half done.
		synchronized (this)
		{
			return calls.execute(inputXml);
		}
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	private static Cabinet load()
	{
		String file = System.getProperty(DATA_PROPERTY);
		InputStream in = null;
		try
		{
			if (file != null && file.length() > 0)
				in = new FileInputStream(file);
			else
				in = Cabinet.class.getResourceAsStream(DATA_RESOURCE);
			if (in == null)
				throw new IllegalStateException("JTS stand-in: no cabinet data (" + DATA_RESOURCE + " not on the classpath)");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			Cabinet cabinet = new Cabinet();
			cabinet.read(root);
			return cabinet;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IllegalStateException("JTS stand-in: cannot read the cabinet data " + (file != null ? file : DATA_RESOURCE), e);
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	private static String attr(Element e, String name, String dflt)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : dflt;
	}

	private static int intAttr(Element e, String name, int dflt)
	{
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name).trim()) : dflt;
	}

	private static List<Element> kids(Element e, String name)
	{
		List<Element> list = new ArrayList<Element>();
		if (e == null)
			return list;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name)))
				list.add((Element) n);
		return list;
	}

	private static Element kid(Element e, String name)
	{
		List<Element> list = kids(e, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private void read(Element root)
	{
		name = attr(root, "name", name);
		volume = attr(root, "imageVolumeIndex", volume);
		String stamp = now();
		for (Element e : kids(kid(root, "Users"), "User"))
		{
			User u = new User();
			u.index = intAttr(e, "index", users.size() + 1);
			u.name = attr(e, "name", "");
			u.password = attr(e, "password", "");
			u.personalName = attr(e, "personalName", u.name);
			u.familyName = attr(e, "familyName", "");
			u.email = attr(e, "email", "");
			u.comment = attr(e, "comment", "");
			u.admin = "Y".equalsIgnoreCase(attr(e, "admin", "N"));
			users.put(u.index, u);
		}
		for (Element e : kids(kid(root, "Groups"), "Group"))
		{
			Group g = new Group();
			g.index = intAttr(e, "index", groups.size() + 1);
			g.name = attr(e, "name", "");
			for (String m : attr(e, "members", "").split(","))
			{
				User u = userByName(m.trim());
				if (u != null)
				{
					g.members.add(u.index);
					if (u.mainGroup == 0)
						u.mainGroup = g.index;
				}
			}
			groups.put(g.index, g);
		}
		for (Element e : kids(kid(root, "GlobalIndexes"), "Field"))
		{
			FieldDef f = readField(e);
			f.flag = "G";
			globalIndexes.put(f.id, f);
		}
		for (Element e : kids(kid(root, "DataClasses"), "DataClass"))
		{
			DataDef d = new DataDef();
			d.index = intAttr(e, "index", nextDataDef);
			d.name = attr(e, "name", "");
			d.comment = attr(e, "comment", "");
			d.type = attr(e, "type", "G");
			d.enableLog = attr(e, "enableLog", "N");
			d.created = stamp;
			for (Element fe : kids(e, "Field"))
			{
				FieldDef f = readField(fe);
				f.order = d.fields.size() + 1;
				d.fields.add(f);
			}
			dataDefs.put(d.index, d);
			nextDataDef = Math.max(nextDataDef, d.index + 1);
		}
		Element rootFolder = kid(root, "Folder");
		if (rootFolder == null)
			throw new IllegalStateException("JTS stand-in: the cabinet data has no root <Folder>");
		readFolder(rootFolder, -1, stamp);
		for (Element e : kids(kid(root, "Services"), "Service"))
		{
			Map<String, String> s = new LinkedHashMap<String, String>();
			org.w3c.dom.NamedNodeMap attrs = e.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
				s.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			services.add(s);
		}
		for (Element e : kids(kid(root, "Routes"), "Route"))
		{
			StringBuilder def = new StringBuilder();
			for (Element c : kids(e, null))
				write(c, def);
			Element n = kid(e, "RouteName");
			routes.put(n != null ? n.getTextContent() : attr(e, "name", ""), def.toString());
			routeOwners.put(n != null ? n.getTextContent() : attr(e, "name", ""), attr(e, "owner", ""));
		}
		for (Element e : kids(kid(root, "Diverts"), "Divert"))
		{
			Map<String, String> d = new LinkedHashMap<String, String>();
			org.w3c.dom.NamedNodeMap attrs = e.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
				d.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			diverts.add(d);
		}
		for (Element e : kids(kid(root, "UserTables"), "Table"))
		{
			Table t = new Table();
			t.name = attr(e, "name", "");
			for (String c : attr(e, "columns", "").split(","))
				if (c.trim().length() > 0)
					t.columns.add(c.trim());
			for (Element r : kids(e, "Row"))
			{
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (String c : t.columns)
					row.put(c, attr(r, c, ""));
				t.rows.add(row);
			}
			tables.put(t.name, t);
		}
		for (User u : users.values())
		{
			if (u.mainGroup == 0 && !groups.isEmpty())
				u.mainGroup = groups.keySet().iterator().next();
			if (u.trashFolder == 0)
				u.trashFolder = trashFolder;
		}
	}

	/** Writes an element of the data file back as XML text (a route's definition is kept that way). */
	private static void write(Element e, StringBuilder b)
	{
		b.append('<').append(e.getTagName());
		org.w3c.dom.NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			b.append(' ').append(attrs.item(i).getNodeName()).append("=\"").append(escape(attrs.item(i).getNodeValue())).append('"');
		b.append('>');
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
				write((Element) n, b);
			else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				b.append(escape(n.getNodeValue()));
		}
		b.append("</").append(e.getTagName()).append('>');
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private FieldDef readField(Element e)
	{
		FieldDef f = new FieldDef();
		f.id = intAttr(e, "id", nextFieldId);
		nextFieldId = Math.max(nextFieldId, f.id + 1);
		f.name = attr(e, "name", "");
		f.type = attr(e, "type", "S");
		f.length = attr(e, "length", "D".equals(f.type) || "I".equals(f.type) ? "4" : "F".equals(f.type) || "L".equals(f.type) ? "8" : "255");
		f.attribute = attr(e, "attribute", "0");
		f.usefulInfo = attr(e, "usefulInfo", "N");
		f.pickable = attr(e, "pickable", "N");
		f.rightsCheck = attr(e, "rightsCheck", "N");
		List<PickValue> picks = new ArrayList<PickValue>();
		for (Element p : kids(e, "PickValue"))
		{
			PickValue v = new PickValue();
			v.index = nextPick++;
			v.value = p.getTextContent();
			picks.add(v);
		}
		if (!picks.isEmpty())
		{
			pickLists.put(f.id, picks);
			f.pickable = "Y";
		}
		return f;
	}

	private void readItem(Element e, Item it, String stamp)
	{
		User owner = userByName(attr(e, "owner", ""));
		it.owner = owner != null ? owner.index : users.isEmpty() ? 0 : users.keySet().iterator().next();
		it.created = attr(e, "created", stamp);
		it.revised = attr(e, "revised", it.created);
		it.accessed = attr(e, "accessed", it.revised);
		it.comment = attr(e, "comment", "");
		it.accessType = attr(e, "accessType", "I");
		String dc = attr(e, "dataClass", "");
		DataDef dd = dc.length() > 0 ? dataDefByName(dc) : null;
		if (dc.length() > 0 && dd == null)
			throw new IllegalStateException("JTS stand-in: unknown data class " + dc + " on " + it.name);
		it.dataDef = dd == null ? 0 : dd.index;
		for (Element v : kids(e, "Value"))
		{
			FieldDef f = dd == null ? null : dd.field(attr(v, "field", ""));
			if (f == null)
				throw new IllegalStateException("JTS stand-in: unknown field " + attr(v, "field", "") + " on " + it.name);
			it.values.put(f.id, v.getTextContent());
		}
	}

	private void readFolder(Element e, int parent, String stamp)
	{
		Folder f = new Folder();
		f.index = intAttr(e, "index", parent == -1 ? 0 : nextFolder);
		nextFolder = Math.max(nextFolder, f.index + 1);
		f.parent = parent;
		f.name = attr(e, "name", parent == -1 ? name : "");
		f.type = attr(e, "type", "G");
		f.volume = attr(e, "imageVolumeIndex", volume);
		f.enableFTS = attr(e, "enableFTS", "N");
		f.hotFolder = attr(e, "hotFolderIndex", "");
		f.enableSecure = attr(e, "enableSecure", "N");
		readItem(e, f, stamp);
		folders.put(f.index, f);
		if ("T".equals(f.type) && trashFolder == 0)
			trashFolder = f.index;
		String forUser = attr(e, "inboxOf", "");
		if (userByName(forUser) != null)
			userByName(forUser).inboxFolder = f.index;
		for (Element c : kids(e, null))
		{
			if (c.getTagName().equals("Folder"))
				readFolder(c, f.index, stamp);
			else if (c.getTagName().equals("Document"))
				readDocument(c, f.index, stamp);
		}
	}

	private void readDocument(Element e, int parent, String stamp)
	{
		Document d = new Document();
		d.index = intAttr(e, "index", nextDocument);
		nextDocument = Math.max(nextDocument, d.index + 1);
		d.parent = parent;
		d.name = attr(e, "name", "");
		d.docType = attr(e, "type", "N");
		d.appName = attr(e, "ext", "");
		d.pages = intAttr(e, "pages", 1);
		d.size = Long.parseLong(attr(e, "size", "0"));
		d.isIndex = attr(e, "isIndex", nextImage + "#" + volume + "#");
		d.keywords = attr(e, "keywords", "");
		d.author = attr(e, "author", "");
		d.orderNo = d.index;
		readItem(e, d, stamp);
		for (Element g : kids(e, "GlobalValue"))
		{
			FieldDef f = globalByName(attr(g, "field", ""));
			if (f == null)
				throw new IllegalStateException("JTS stand-in: unknown global index " + attr(g, "field", "") + " on " + d.name);
			d.globals.put(f.id, g.getTextContent());
		}
		try
		{
			nextImage = Math.min(nextImage, Integer.parseInt(d.isIndex.substring(0, d.isIndex.indexOf('#'))) - 1);
		}
		catch (RuntimeException ex)
		{
		}
		documents.put(d.index, d);
	}

	User userByName(String name)
	{
		for (User u : users.values())
			if (u.name.equalsIgnoreCase(name))
				return u;
		return null;
	}

	DataDef dataDefByName(String name)
	{
		for (DataDef d : dataDefs.values())
			if (d.name.equalsIgnoreCase(name))
				return d;
		return null;
	}

	FieldDef globalByName(String name)
	{
		for (FieldDef f : globalIndexes.values())
			if (f.name.equalsIgnoreCase(name))
				return f;
		return null;
	}
}
