/*
 * Part of the stand-in for the DMS server (JTS): answers each call (the <Option> of an input XML) from what the
 * Cabinet holds, and changes the cabinet for the calls that add, change, move, lock or delete something.
 * The answer is <Option_Output><Option>..</Option><Status>0</Status>...</Option_Output>, or a non-zero Status
 * with an <Error> text when the call cannot be done.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.srvr.Cabinet.ActionItem;
import com.garlevel.omni.jts.srvr.Cabinet.Annotation;
import com.garlevel.omni.jts.srvr.Cabinet.AuditEntry;
import com.garlevel.omni.jts.srvr.Cabinet.DataDef;
import com.garlevel.omni.jts.srvr.Cabinet.Document;
import com.garlevel.omni.jts.srvr.Cabinet.FieldDef;
import com.garlevel.omni.jts.srvr.Cabinet.Folder;
import com.garlevel.omni.jts.srvr.Cabinet.Group;
import com.garlevel.omni.jts.srvr.Cabinet.Item;
import com.garlevel.omni.jts.srvr.Cabinet.PickValue;
import com.garlevel.omni.jts.srvr.Cabinet.Reminder;
import com.garlevel.omni.jts.srvr.Cabinet.Table;
import com.garlevel.omni.jts.srvr.Cabinet.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class JTSCalls
{
	static final int NO_SESSION = -50146;
	static final int NO_FOLDER = -50017;
	static final int NO_RIGHTS = -50018;
	static final int NO_DOCUMENT = -50019;
	static final int NO_DATADEF = -50028;
	static final int NO_OBJECT = -50030;
	static final int BAD_LOGIN = -50040;
	static final int LOCKED = -50043;
	static final int DUPLICATE = -50124;
	static final int BAD_INPUT = -50001;
	static final int NOT_SUPPORTED = -50999;

	static final String ALL_RIGHTS = "1111111111";

	/** A call that cannot be done: its Status and Error. */
	static class Fail extends RuntimeException
	{
		final int code;

		Fail(int code, String message)
		{
			super(message);
			this.code = code;
		}
	}

	/** The output XML being written. */
	static class Out
	{
		final StringBuilder b = new StringBuilder();

		Out t(String tag, Object value)
		{
			b.append('<').append(tag).append('>').append(value == null ? "" : value).append("</").append(tag).append('>');
			return this;
		}

		Out open(String tag)
		{
			b.append('<').append(tag).append('>');
			return this;
		}

		Out close(String tag)
		{
			b.append("</").append(tag).append('>');
			return this;
		}
	}

	private final Cabinet c;
	private final Map<String, Map<Integer, String>> acl = new HashMap<String, Map<Integer, String>>();

	JTSCalls(Cabinet cabinet)
	{
		c = cabinet;
	}

	String execute(String xml)
	{
		XmlNode doc = XmlNode.parse(xml == null ? "" : xml);
		XmlNode in = doc.children.isEmpty() ? doc : doc.children.get(0);
		String option = in.val("Option").trim();
		if (option.length() == 0 && in.name.toLowerCase().endsWith("_input"))
			option = in.name.substring(0, in.name.length() - 6);
		Out o = new Out();
		try
		{
			call(option, in, o);
			return "<?xml version=\"1.0\"?><" + option + "_Output><Option>" + option + "</Option><Status>0</Status>" + o.b + "</" + option + "_Output>";
		}
		catch (Fail f)
		{
			return error(option, f.code, f.getMessage());
		}
		catch (RuntimeException e)
		{
			return error(option, BAD_INPUT, "Invalid input: " + e);
		}
	}

	private static String error(String option, int code, String message)
	{
		return "<?xml version=\"1.0\"?><" + option + "_Output><Option>" + option + "</Option><Status>" + code + "</Status><Error>" + message
				+ "</Error></" + option + "_Output>";
	}

	private void call(String option, XmlNode in, Out o)
	{
		String op = option.toUpperCase();
		if (op.startsWith("NGO"))
			op = op.substring(3);
		if (op.equals("CONNECTCABINET"))
		{
			connectCabinet(in, o);
			return;
		}
		User u = session(in);
		if (op.equals("DISCONNECTCABINET"))
			disconnectCabinet(in, o);
		else if (op.equals("GETIDFROMNAME"))
			getIdFromName(in, o, u);
		else if (op.equals("GETFOLDERIDFORNAME"))
			getFolderIdForName(in, o);
		else if (op.equals("GETDATADEFIDFORNAME"))
			getDataDefIdForName(in, o);
		else if (op.equals("GETFOLDERPROPERTY"))
			getFolderProperty(in, o, u);
		else if (op.equals("GETFOLDERLISTEXT") || op.equals("GETFOLDERLIST") || op.equals("FOLDERLIST"))
			getFolderList(in, o, u);
		else if (op.equals("ADDFOLDER"))
			addFolder(in, o, u);
		else if (op.equals("CHANGEFOLDERPROPERTY"))
			changeFolderProperty(in, o, u);
		else if (op.equals("MOVEFOLDER"))
			moveFolder(in, o, u);
		else if (op.equals("DELETEFOLDER"))
			deleteFolder(in, o, u);
		else if (op.equals("GETANCESTORLIST"))
			getAncestorList(in, o, u);
		else if (op.equals("SEARCHFOLDER"))
			searchFolder(in, o, u);
		else if (op.equals("GETDOCUMENTLISTEXT") || op.equals("GETDOCUMENTLIST"))
			getDocumentList(in, o, u);
		else if (op.equals("GETDOCUMENTPROPERTY"))
			getDocumentProperty(in, o, u);
		else if (op.equals("CHANGEDOCUMENTPROPERTY"))
			changeDocumentProperty(in, o, u);
		else if (op.equals("ADDDOCUMENT"))
			addDocument(in, o, u);
		else if (op.equals("MOVEDOCUMENTEXT") || op.equals("MOVEDOCUMENT"))
			moveDocuments(in, o, u);
		else if (op.equals("COPYDOCUMENT") || op.equals("COPYDOCUMENTEXT"))
			copyDocument(in, o, u);
		else if (op.equals("DELETEDOCUMENT") || op.equals("DELETEDOCUMENTEXT"))
			deleteDocuments(in, o, u);
		else if (op.equals("SEARCHDOCUMENTEXT") || op.equals("SEARCHDOCUMENT"))
			searchDocument(in, o, u);
		else if (op.equals("GETDATADEFLISTEXT") || op.equals("GETDATADEFLIST"))
			getDataDefList(in, o);
		else if (op.equals("GETDATADEFPROPERTY"))
			getDataDefProperty(in, o);
		else if (op.equals("ADDDATADEFINITION"))
			addDataDefinition(in, o, u);
		else if (op.equals("CHANGEDATADEFINITION"))
			changeDataDefinition(in, o);
		else if (op.equals("DELETEDATADEFINITION"))
			deleteDataDefinition(in, o);
		else if (op.equals("GETGLOBALINDEXLIST"))
			getGlobalIndexList(in, o);
		else
			throw new Fail(NOT_SUPPORTED, "The call " + option + " is not supported by the JTS stand-in");
	}

	// ------------------------------------------------------------------ sessions and users

	private void connectCabinet(XmlNode in, Out o)
	{
		String cabinet = in.val("CabinetName");
		if (cabinet.length() > 0 && !cabinet.equalsIgnoreCase(c.name))
			throw new Fail(BAD_LOGIN, "Cabinet " + cabinet + " does not exist");
		User u = c.userByName(in.val("UserName"));
		if (u == null || !u.password.equals(in.val("UserPassword", "Password")))
			throw new Fail(BAD_LOGIN, "Invalid user name or password");
		String id = String.valueOf(c.nextSession++) + (System.nanoTime() % 100000);
		c.sessions.put(id, u.index);
		o.t("UserDBId", id).t("CabinetName", c.name).t("CabinetID", "1").t("LoginUserIndex", u.index).t("LoginUserName", u.name);
		o.t("UserIndex", u.index).t("UserName", u.name).t("PersonalName", u.personalName).t("FamilyName", u.familyName);
		o.t("EmailId", u.email).t("Privileges", u.admin ? "1111111111111111" : "0000000000000000").t("IsAdmin", u.admin ? "Y" : "N");
		o.t("MainGroupId", u.mainGroup).t("GroupIndex", u.mainGroup).t("StartFolderID", "0").t("ImageVolumeIndex", c.volume);
		o.t("InboxFolderIndex", u.inboxFolder).t("TrashFolderIndex", u.trashFolder);
		o.open("Folders");
		if (u.inboxFolder != 0)
			o.open("Folder").t("FolderType", "I").t("FolderIndex", u.inboxFolder).t("ImageVolumeIndex", c.folders.get(u.inboxFolder).volume).close("Folder");
		if (u.trashFolder != 0)
			o.open("Folder").t("FolderType", "T").t("FolderIndex", u.trashFolder).t("ImageVolumeIndex", c.folders.get(u.trashFolder).volume).close("Folder");
		o.close("Folders");
	}

	private User session(XmlNode in)
	{
		Integer index = c.sessions.get(in.val("UserDBId").trim());
		if (index == null || !c.users.containsKey(index))
			throw new Fail(NO_SESSION, "Invalid session: the user is not connected to the cabinet");
		return c.users.get(index);
	}

	private void disconnectCabinet(XmlNode in, Out o)
	{
		c.sessions.remove(in.val("UserDBId").trim());
	}

	// ------------------------------------------------------------------ helpers

	static int num(String s, int dflt)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (RuntimeException e)
		{
			return dflt;
		}
	}

	Folder folder(String index)
	{
		Folder f = c.folders.get(num(index, -1));
		if (f == null)
			throw new Fail(NO_FOLDER, "Folder does not exist");
		return f;
	}

	Document document(String index)
	{
		Document d = c.documents.get(num(index, -1));
		if (d == null)
			throw new Fail(NO_DOCUMENT, "Document does not exist");
		return d;
	}

	DataDef dataDef(String index)
	{
		DataDef d = c.dataDefs.get(num(index, -1));
		if (d == null)
			throw new Fail(NO_DATADEF, "Data definition does not exist");
		return d;
	}

	String userName(int index)
	{
		User u = c.users.get(index);
		return u == null ? "" : u.name;
	}

	User userOf(String nameOrIndex)
	{
		User u = c.userByName(nameOrIndex.trim());
		if (u == null)
			u = c.users.get(num(nameOrIndex, -1));
		return u;
	}

	String rights(Item it, String type, User u)
	{
		Map<Integer, String> r = acl.get(type + it.index);
		if (r != null && r.containsKey(u.index) && !u.admin && it.owner != u.index)
			return r.get(u.index);
		return ALL_RIGHTS;
	}

	void checkRights(Item it, String type, User u, int position)
	{
		String r = rights(it, type, u);
		if (r.length() > position && r.charAt(position) != '1')
			throw new Fail(NO_RIGHTS, "Insufficient rights");
	}

	String lockName(Item it)
	{
		return it.lockedBy == 0 ? "" : userName(it.lockedBy);
	}

	void checkLock(Item it, User u)
	{
		if (it.lockedBy != 0 && it.lockedBy != u.index)
			throw new Fail(LOCKED, "The object is locked by " + userName(it.lockedBy));
	}

	String path(Folder f)
	{
		StringBuilder p = new StringBuilder();
		for (Folder x = f; x != null; x = x.parent >= 0 ? c.folders.get(x.parent) : null)
			p.insert(0, "\\" + x.name);
		return p.length() > 0 ? p.substring(1) : "";
	}

	boolean under(Folder f, int ancestor)
	{
		for (Folder x = f; x != null; x = x.parent >= 0 ? c.folders.get(x.parent) : null)
			if (x.index == ancestor)
				return true;
		return false;
	}

	boolean inTrash(Item it)
	{
		if (c.trashFolder == 0)
			return false;
		Folder p = it instanceof Folder ? (Folder) it : c.folders.get(it.parent);
		return p != null && under(p, c.trashFolder);
	}

	List<Folder> children(int parent)
	{
		List<Folder> list = new ArrayList<Folder>();
		for (Folder f : c.folders.values())
			if (f.parent == parent && f.index != parent)
				list.add(f);
		return list;
	}

	List<Document> documentsIn(int folder)
	{
		List<Document> list = new ArrayList<Document>();
		for (Document d : c.documents.values())
			if (d.parent == folder)
				list.add(d);
		return list;
	}

	void touch(Item it)
	{
		it.revised = Cabinet.now();
		it.accessed = it.revised;
	}

	// ------------------------------------------------------------------ fields and values

	/** A date value in the yyyy-MM-dd form (time kept), when it reads as a date. */
	static String normalizeDate(String v)
	{
		String s = v.trim();
		java.util.regex.Matcher m = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})(.*)$").matcher(s);
		if (m.matches())
			return m.group(1) + "-" + pad(m.group(2)) + "-" + pad(m.group(3)) + m.group(4);
		m = Pattern.compile("^(\\d{1,2})/(\\d{1,2})/(\\d{4})(.*)$").matcher(s);
		if (m.matches())
			return m.group(3) + "-" + pad(m.group(2)) + "-" + pad(m.group(1)) + m.group(4);
		return s;
	}

	static String pad(String s)
	{
		return s.length() == 1 ? "0" + s : s;
	}

	String fieldValue(FieldDef f, String v)
	{
		if (v == null)
			return "";
		return "D".equalsIgnoreCase(f.type) ? normalizeDate(v) : v;
	}

	void fieldXml(Out o, FieldDef f, String value, boolean withValue)
	{
		o.open("Field").t("IndexId", f.id).t("IndexName", f.name).t("IndexType", f.type).t("IndexLength", f.length);
		if (withValue)
			o.t("IndexValue", value == null ? "" : value);
		o.t("IndexAttribute", f.attribute).t("IndexFlag", f.flag).t("UsefulInfoFlag", f.usefulInfo).t("Pickable", f.pickable);
		o.t("RightsCheckFlag", f.rightsCheck).t("ValueExist", hasValues(f) ? "Y" : "N").t("FieldOrder", f.order);
		o.close("Field");
	}

	boolean hasValues(FieldDef f)
	{
		for (Folder x : c.folders.values())
			if (x.values.containsKey(f.id))
				return true;
		for (Document x : c.documents.values())
			if (x.values.containsKey(f.id) || x.globals.containsKey(f.id))
				return true;
		return false;
	}

	void dataDefXml(Out o, Item it)
	{
		DataDef dd = c.dataDefs.get(it.dataDef);
		o.open("DataDefinition");
		if (dd != null)
		{
			o.t("DataDefIndex", dd.index).t("DataDefName", dd.name).open("Fields");
			for (FieldDef f : dd.fields)
				fieldXml(o, f, it.values.get(f.id), true);
			o.close("Fields");
		}
		o.close("DataDefinition");
	}

	/**
	 * Applies a data-class part of an input XML to a folder or document: <DataDefinition> (or the call itself)
	 * holding DataDefIndex or DataDefName and Fields/Field (IndexId or IndexName, IndexValue). DataDefIndex 0 or an
	 * empty DataDefName removes the data class.
	 */
	void applyDataDef(XmlNode in, Item it)
	{
		XmlNode region = in.find("DataDefinition");
		if (region == null)
			region = in;
		String index = region.val("DataDefIndex");
		String name = region.val("DataDefName");
		if (index.length() == 0 && name.length() == 0)
			return;
		DataDef dd = index.length() > 0 ? c.dataDefs.get(num(index, -1)) : c.dataDefByName(name);
		if (dd == null && num(index, -1) == 0 && name.length() == 0)
		{
			it.dataDef = 0;
			it.values.clear();
			return;
		}
		if (dd == null)
			throw new Fail(NO_DATADEF, "Data definition does not exist");
		if (it.dataDef != dd.index)
			it.values.clear();
		it.dataDef = dd.index;
		XmlNode fields = region.find("Fields");
		for (XmlNode f : (fields != null ? fields : region).findAll("Field"))
		{
			FieldDef def = f.val("IndexId").length() > 0 ? dd.field(num(f.val("IndexId"), -1)) : dd.field(f.val("IndexName"));
			if (def == null)
				def = dd.field(f.val("IndexName"));
			if (def == null)
				throw new Fail(NO_OBJECT, "Field " + f.val("IndexId", "IndexName") + " is not a field of " + dd.name);
			XmlNode v = f.child("IndexValue");
			if (v == null)
				v = f.find("IndexValue");
			it.values.put(def.id, fieldValue(def, v == null ? "" : v.text()));
		}
	}

	// ------------------------------------------------------------------ sorting and batches

	Comparable<?> key(Item it, String orderBy)
	{
		int k = num(orderBy, 1);
		switch (k)
		{
			case 2:
				return it.name.toLowerCase();
			case 3:
				return userName(it.owner).toLowerCase();
			case 4:
				return it.created;
			case 5:
				return it.revised;
			case 6:
				return it.accessed;
			case 7:
				return it instanceof Document ? Long.valueOf(((Document) it).size) : Long.valueOf(0);
			case 8:
				return it instanceof Document ? ((Document) it).docType : "";
			default:
				return Long.valueOf(it.index);
		}
	}

	<T extends Item> void sort(List<T> list, final String orderBy, String sortOrder)
	{
		final boolean desc = sortOrder != null && sortOrder.trim().toUpperCase().startsWith("D");
		Collections.sort(list, new Comparator<T>()
		{
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(T a, T b)
			{
				int r = ((Comparable) key(a, orderBy)).compareTo(key(b, orderBy));
				if (r == 0)
					r = Integer.compare(a.index, b.index);
				return desc ? -r : r;
			}
		});
	}

	/** The batch after the item PreviousIndex (all from the start when it is 0 or unknown). */
	<T extends Item> List<T> batchAfter(List<T> sorted, String previousIndex, int count)
	{
		int from = 0;
		int prev = num(previousIndex, 0);
		if (prev != 0)
			for (int i = 0; i < sorted.size(); i++)
				if (sorted.get(i).index == prev)
					from = i + 1;
		int to = count > 0 ? Math.min(sorted.size(), from + count) : sorted.size();
		return new ArrayList<T>(sorted.subList(Math.min(from, to), to));
	}

	/** The batch from the 1-based position StartFrom. */
	<T> List<T> batchFrom(List<T> sorted, String startFrom, int count)
	{
		int from = Math.max(0, num(startFrom, 1) - 1);
		from = Math.min(from, sorted.size());
		int to = count > 0 ? Math.min(sorted.size(), from + count) : sorted.size();
		return new ArrayList<T>(sorted.subList(from, to));
	}

	// ------------------------------------------------------------------ look-ups by name

	private void getIdFromName(XmlNode in, Out o, User u)
	{
		String type = in.val("ObjectType").trim().toUpperCase();
		String name = in.val("ObjectName", "Name");
		String parent = in.val("ParentFolderIndex", "ParentIndex");
		int index = -1;
		if (type.equals("F"))
		{
			int p = num(parent, 0);
			for (Folder f : c.folders.values())
				if (f.parent == p && f.name.equalsIgnoreCase(name))
					index = f.index;
			if (index == -1)
				throw new Fail(NO_FOLDER, "Folder " + name + " does not exist");
		}
		else if (type.equals("X"))
		{
			DataDef d = c.dataDefByName(name);
			if (d == null)
				throw new Fail(NO_DATADEF, "Data definition " + name + " does not exist");
			index = d.index;
		}
		else if (type.equals("D"))
		{
			for (Document d : c.documents.values())
				if (d.name.equalsIgnoreCase(name) && (parent.length() == 0 || d.parent == num(parent, -1)))
					index = d.index;
			if (index == -1)
				throw new Fail(NO_DOCUMENT, "Document " + name + " does not exist");
		}
		else if (type.equals("U"))
		{
			User x = c.userByName(name);
			if (x == null)
				throw new Fail(NO_OBJECT, "User " + name + " does not exist");
			index = x.index;
		}
		else if (type.equals("G"))
		{
			for (Group g : c.groups.values())
				if (g.name.equalsIgnoreCase(name))
					index = g.index;
			if (index == -1)
				throw new Fail(NO_OBJECT, "Group " + name + " does not exist");
		}
		else if (type.equals("I") || type.equals("GI"))
		{
			FieldDef f = c.globalByName(name);
			if (f == null)
				throw new Fail(NO_OBJECT, "Global index " + name + " does not exist");
			index = f.id;
		}
		else
			throw new Fail(BAD_INPUT, "Unknown object type " + type);
		o.t("ObjectIndex", index).t("ObjectType", type).t("ObjectName", name);
	}

	private void getFolderIdForName(XmlNode in, Out o)
	{
		int p = num(in.val("ParentFolderIndex", "FolderIndex"), 0);
		String name = in.val("FolderName", "Name");
		for (Folder f : c.folders.values())
			if (f.parent == p && f.name.equalsIgnoreCase(name))
			{
				o.t("FolderIndex", f.index).t("ParentFolderIndex", f.parent).t("FolderName", f.name);
				return;
			}
		throw new Fail(NO_FOLDER, "Folder " + name + " does not exist");
	}

	private void getDataDefIdForName(XmlNode in, Out o)
	{
		DataDef d = c.dataDefByName(in.val("DataDefName", "Name"));
		if (d == null)
			throw new Fail(NO_DATADEF, "Data definition " + in.val("DataDefName", "Name") + " does not exist");
		o.t("DataDefIndex", d.index).t("DataDefName", d.name);
	}

	// ------------------------------------------------------------------ folders

	void folderXml(Out o, Folder f, User u)
	{
		DataDef dd = c.dataDefs.get(f.dataDef);
		Folder parent = c.folders.get(f.parent);
		o.t("FolderIndex", f.index).t("FolderName", f.name).t("ParentFolderIndex", f.parent < 0 ? 0 : f.parent);
		o.t("ParentFolderName", parent == null ? "" : parent.name).t("Owner", userName(f.owner)).t("OwnerIndex", f.owner);
		o.t("CreationDateTime", f.created).t("RevisedDateTime", f.revised).t("AccessDateTime", f.accessed);
		o.t("ExpiryDateTime", f.expiry).t("FolderType", f.type).t("AccessType", f.accessType).t("ImageVolumeIndex", f.volume);
		o.t("Comment", f.comment).t("EnableFTSFlag", f.enableFTS).t("VersionFlag", f.versionFlag).t("LoginUserRights", rights(f, "F", u));
		o.t("NoOfSubFolders", children(f.index).size()).t("NoOfDocuments", documentsIn(f.index).size());
		o.t("FolderPath", path(f)).t("FolderLock", f.lockedBy != 0 ? "Y" : "N").t("LockByUser", lockName(f));
		o.t("ISSecureFlag", "N").t("ObjectType", "F").t("Location", f.location).t("HotFolderIndex", f.hotFolder);
		o.t("DataDefIndex", dd == null ? 0 : dd.index).t("DataDefName", dd == null ? "" : dd.name);
		dataDefXml(o, f);
	}

	private void getFolderProperty(XmlNode in, Out o, User u)
	{
		Folder f = folder(in.val("FolderIndex"));
		checkRights(f, "F", u, 0);
		f.accessed = Cabinet.now();
		o.open("Folder");
		folderXml(o, f, u);
		o.close("Folder");
	}

	private void getFolderList(XmlNode in, Out o, User u)
	{
		Folder parent = folder(in.val("ParentFolderIndex", "FolderIndex"));
		List<Folder> all = children(parent.index);
		String type = in.val("FolderType").trim();
		if (type.length() == 1 && !type.equalsIgnoreCase("B"))
			for (Iterator<Folder> it = all.iterator(); it.hasNext();)
			{
				String t = it.next().type;
				if (!(t.equalsIgnoreCase(type) || (type.equalsIgnoreCase("G") && !t.equals("T") && !t.equals("I")) || type.equalsIgnoreCase("W")))
					it.remove();
			}
		String orderBy = in.val("OrderBy");
		sort(all, orderBy.length() == 0 ? "2" : orderBy, in.val("SortOrder"));
		List<Folder> page = batchAfter(all, in.val("PreviousIndex", "PreviousFolderIndex"), num(in.val("NoOfRecordsToFetch"), 0));
		o.t("TotalNoOfRecords", all.size()).t("NoOfRecordsFetched", page.size()).open("Folders");
		for (Folder f : page)
		{
			o.open("Folder");
			folderXml(o, f, u);
			o.close("Folder");
		}
		o.close("Folders");
	}

	private void checkName(int parent, String name, int except)
	{
		if (name.trim().length() == 0)
			throw new Fail(BAD_INPUT, "The folder name is empty");
		for (Folder f : c.folders.values())
			if (f.parent == parent && f.index != except && f.name.equalsIgnoreCase(name))
				throw new Fail(DUPLICATE, "A folder named " + name + " already exists in this folder");
	}

	private void addFolder(XmlNode in, Out o, User u)
	{
		XmlNode src = in.child("Folder") != null ? in.child("Folder") : in;
		Folder parent = folder(src.val("ParentFolderIndex"));
		checkRights(parent, "F", u, 1);
		String name = src.val("FolderName");
		checkName(parent.index, name, -1);
		Folder f = new Folder();
		f.index = c.nextFolder++;
		f.parent = parent.index;
		f.name = name;
		User owner = userOf(src.val("OwnerIndex", "Owner"));
		f.owner = owner != null ? owner.index : u.index;
		f.created = Cabinet.now();
		f.revised = f.created;
		f.accessed = f.created;
		f.comment = src.val("Comment");
		String type = src.val("FolderType");
		f.type = type.length() == 1 && !"W".equalsIgnoreCase(type) ? type.toUpperCase() : "G";
		String access = src.val("AccessType");
		f.accessType = access.length() > 0 ? access : "I";
		String volume = src.val("ImageVolumeIndex");
		f.volume = volume.length() > 0 ? volume : parent.volume;
		f.enableFTS = src.val("EnableFTS", "EnableFTSFlag").length() > 0 ? src.val("EnableFTS", "EnableFTSFlag") : "N";
		f.location = src.val("Location");
		applyDataDef(src, f);
		c.folders.put(f.index, f);
		touch(parent);
		o.open("Folder");
		folderXml(o, f, u);
		o.close("Folder");
	}

	private void changeFolderProperty(XmlNode in, Out o, User u)
	{
		XmlNode src = in.child("Folder") != null ? in.child("Folder") : in;
		Folder f = folder(src.val("FolderIndex"));
		checkRights(f, "F", u, 2);
		checkLock(f, u);
		String name = src.val("FolderName");
		if (name.length() > 0 && !name.equals(f.name))
		{
			checkName(f.parent, name, f.index);
			f.name = name;
		}
		if (src.has("Comment"))
			f.comment = src.val("Comment");
		User owner = userOf(src.val("OwnerIndex", "Owner"));
		if (owner != null)
			f.owner = owner.index;
		if (src.val("AccessType").length() > 0)
			f.accessType = src.val("AccessType");
		if (src.val("EnableFTS", "EnableFTSFlag").length() > 0)
			f.enableFTS = src.val("EnableFTS", "EnableFTSFlag");
		if (src.val("ImageVolumeIndex").length() > 0)
			f.volume = src.val("ImageVolumeIndex");
		applyDataDef(src, f);
		touch(f);
		o.open("Folder");
		folderXml(o, f, u);
		o.close("Folder");
	}

	private void moveFolder(XmlNode in, Out o, User u)
	{
		Folder f = folder(in.val("FolderIndex", "SourceFolderIndex"));
		Folder to = folder(in.val("DestFolderIndex", "DestinationFolderIndex", "TargetFolderIndex"));
		checkRights(f, "F", u, 3);
		checkLock(f, u);
		if (f.parent < 0 || under(to, f.index))
			throw new Fail(BAD_INPUT, "A folder cannot be moved into itself");
		checkName(to.index, f.name, f.index);
		if (inTrash(to) && !inTrash(f))
			f.deletedFrom = f.parent;
		f.parent = to.index;
		touch(f);
		touch(to);
		o.open("Folder");
		folderXml(o, f, u);
		o.close("Folder");
	}

	private void deleteFolder(XmlNode in, Out o, User u)
	{
		Folder f = folder(in.val("FolderIndex"));
		if (f.parent < 0)
			throw new Fail(BAD_INPUT, "The root folder cannot be deleted");
		checkRights(f, "F", u, 3);
		checkLock(f, u);
		int parent = f.parent;
		List<Integer> gone = new ArrayList<Integer>();
		for (Folder x : c.folders.values())
			if (under(x, f.index))
				gone.add(x.index);
		for (Iterator<Document> it = c.documents.values().iterator(); it.hasNext();)
			if (gone.contains(it.next().parent))
				it.remove();
		for (Integer i : gone)
			c.folders.remove(i);
		touch(c.folders.get(parent));
		o.t("FolderIndex", f.index).t("ParentFolderIndex", parent).t("FolderName", f.name);
	}

	private void getAncestorList(XmlNode in, Out o, User u)
	{
		Folder f = folder(in.val("FolderIndex"));
		List<Folder> chain = new ArrayList<Folder>();
		for (Folder x = f; x != null; x = x.parent >= 0 ? c.folders.get(x.parent) : null)
			chain.add(x);
		o.t("NoOfRecordsFetched", chain.size()).open("Folders");
		for (Folder x : chain)
			o.open("Folder").t("FolderIndex", x.index).t("ParentFolderIndex", x.parent < 0 ? 0 : x.parent).t("FolderName", x.name)
					.t("FolderType", x.type).t("ImageVolumeIndex", x.volume).t("HotFolderIndex", x.hotFolder).close("Folder");
		o.close("Folders");
		o.t("HotFolderIndex", f.hotFolder);
	}

	// ------------------------------------------------------------------ criteria shared by the searches

	/** The folders to search in: the LookInFolder elements, each holding a folder index (as text or FolderIndex children). */
	List<Integer> lookIn(XmlNode in)
	{
		List<Integer> list = new ArrayList<Integer>();
		for (XmlNode look : in.findAll("LookInFolder"))
		{
			List<XmlNode> idx = look.findAll("FolderIndex");
			if (idx.isEmpty())
			{
				for (String s : look.text().split("[,#]"))
					if (s.trim().length() > 0)
						list.add(num(s, 0));
			}
			for (XmlNode x : idx)
				list.add(num(x.text(), 0));
		}
		if (list.isEmpty())
			list.add(0);
		return list;
	}

	boolean inScope(Item it, List<Integer> lookIn, boolean sub)
	{
		Folder container = it instanceof Folder ? c.folders.get(it.parent) : c.folders.get(it.parent);
		if (container == null)
			return false;
		for (Integer l : lookIn)
			if (sub ? under(container, l) : container.index == l)
				return true;
		return false;
	}

	static boolean like(String value, String pattern)
	{
		if (pattern == null || pattern.length() == 0)
			return true;
		StringBuilder re = new StringBuilder();
		for (char ch : pattern.toCharArray())
		{
			if (ch == '*' || ch == '%')
				re.append(".*");
			else if (ch == '?')
				re.append('.');
			else
				re.append(Pattern.quote(String.valueOf(ch)));
		}
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value == null ? "" : value.trim()).matches();
	}

	/** Compares a stored value with a criterion value, by the field type. */
	static boolean test(String type, String stored, String operator, String value)
	{
		String op = operator == null ? "=" : operator.trim().toUpperCase();
		String v = value == null ? "" : value.trim();
		String s = stored == null ? "" : stored.trim();
		if (op.equals("NOTNULL") || op.equals("IS NOT NULL"))
			return s.length() > 0;
		if (op.equals("ISNULL") || op.equals("IS NULL") || op.equals("NULL"))
			return s.length() == 0;
		if (op.equals("LIKE") || ((op.equals("=") || op.equals("<>") || op.equals("!=")) && (v.indexOf('*') >= 0 || v.indexOf('%') >= 0)))
			return like(s, v) != (op.equals("<>") || op.equals("!="));
		if (op.equals("BETWEEN") && v.indexOf(',') > 0)
			return test(type, s, ">=", v.substring(0, v.indexOf(','))) && test(type, s, "<=", v.substring(v.indexOf(',') + 1));
		int cmp;
		String t = type == null ? "S" : type.toUpperCase();
		if (t.equals("I") || t.equals("L") || t.equals("F"))
		{
			try
			{
				cmp = Double.compare(Double.parseDouble(s), Double.parseDouble(v));
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		else if (t.equals("D"))
		{
			String a = normalizeDate(s);
			String b = normalizeDate(v);
			if (b.length() == 10 && a.length() > 10)
				a = a.substring(0, 10);
			cmp = a.compareTo(b);
		}
		else
			cmp = s.compareToIgnoreCase(v);
		if (op.equals("=") || op.equals("=="))
			return cmp == 0;
		if (op.equals("<>") || op.equals("!="))
			return cmp != 0;
		if (op.equals("<"))
			return cmp < 0;
		if (op.equals(">"))
			return cmp > 0;
		if (op.equals("<="))
			return cmp <= 0;
		if (op.equals(">="))
			return cmp >= 0;
		return cmp == 0;
	}

	/** Data-class criteria: DataDefCriterion/DataDefCriteria (DataDefIndex, IndexId, Operator, IndexValue, JoinCondition). */
	boolean matchDataDef(XmlNode in, Item it)
	{
		XmlNode criterion = in.find("DataDefCriterion");
		List<XmlNode> criteria = criterion != null ? criterion.findAll("DataDefCriteria") : in.findAll("DataDefCriteria");
		List<Integer> classes = new ArrayList<Integer>();
		if (criterion != null && criterion.child("DataDefIndex") != null && num(criterion.child("DataDefIndex").text(), 0) != 0)
			classes.add(num(criterion.child("DataDefIndex").text(), 0));
		XmlNode defs = in.find("DataDefinitions");
		if (defs != null)
			for (XmlNode d : defs.findAll("DataDefIndex"))
				if (num(d.text(), 0) != 0)
					classes.add(num(d.text(), 0));
		for (XmlNode cr : criteria)
			if (num(cr.val("DataDefIndex"), 0) != 0 && !classes.contains(num(cr.val("DataDefIndex"), 0)))
				classes.add(num(cr.val("DataDefIndex"), 0));
		if (!classes.isEmpty() && !classes.contains(it.dataDef))
			return false;
		Boolean result = null;
		String join = "AND";
		for (XmlNode cr : criteria)
		{
			boolean r;
			DataDef dd = c.dataDefs.get(num(cr.val("DataDefIndex"), it.dataDef));
			FieldDef f = dd == null ? null : dd.field(num(cr.val("IndexId"), -1));
			if (f == null && dd != null)
				f = dd.field(cr.val("IndexName"));
			if (f == null || dd.index != it.dataDef)
				r = false;
			else
				r = test(f.type, it.values.get(f.id), cr.val("Operator"), cr.val("IndexValue", "Value"));
			result = result == null ? r : join.equalsIgnoreCase("OR") ? result || r : result && r;
			String j = cr.val("JoinCondition");
			join = j.trim().length() > 0 ? j.trim() : "AND";
		}
		return result == null || result;
	}

	/** Global-index criteria on a document: GlobalIndexCriterion/GlobalIndexCriteria (IndexId, Operator, IndexValue, JoinCondition). */
	boolean matchGlobal(XmlNode in, Document d)
	{
		List<XmlNode> criteria = in.findAll("GlobalIndexCriteria");
		Boolean result = null;
		String join = "AND";
		for (XmlNode cr : criteria)
		{
			FieldDef f = c.globalIndexes.get(num(cr.val("IndexId"), -1));
			boolean r = f != null && test(f.type, d.globals.get(f.id), cr.val("Operator"), cr.val("IndexValue", "Value"));
			result = result == null ? r : join.equalsIgnoreCase("OR") ? result || r : result && r;
			String j = cr.val("JoinCondition");
			join = j.trim().length() > 0 ? j.trim() : "AND";
		}
		return result == null || result;
	}

	/**
	 * The date criteria: CreationDateRange, AccessDateRange, RevisedDateRange, ExpiryDateRange, each
	 * "BETWEEN,from,to", ">=,date", "<=,date" (or "from,to").
	 */
	boolean matchDates(XmlNode in, Item it)
	{
		return matchDate(in, "CreationDateRange", it.created) && matchDate(in, "AccessDateRange", it.accessed)
				&& matchDate(in, "RevisedDateRange", it.revised) && matchDate(in, "ExpiryDateRange", it.expiry);
	}

	boolean matchDate(XmlNode in, String tag, String stored)
	{
		XmlNode n = in.find(tag);
		if (n == null || n.text().trim().length() == 0)
			return true;
		String[] p = n.text().trim().split(",");
		String op = p[0].trim().toUpperCase();
		String s = normalizeDate(stored);
		if (op.equals("BETWEEN"))
			return (p.length < 2 || s.compareTo(normalizeDate(p[1])) >= 0) && (p.length < 3 || s.compareTo(normalizeDate(p[2])) <= 0);
		if (op.equals(">=") || op.equals("<=") || op.equals(">") || op.equals("<") || op.equals("="))
			return p.length < 2 || test("S", s, op, normalizeDate(p[1]));
		return s.compareTo(normalizeDate(p[0])) >= 0 && (p.length < 2 || s.compareTo(normalizeDate(p[1])) <= 0);
	}

	// ------------------------------------------------------------------ folder search

	private void searchFolder(XmlNode in, Out o, User u)
	{
		List<Integer> look = lookIn(in);
		boolean sub = !"N".equalsIgnoreCase(in.val("IncludeSubFolder").trim());
		boolean trash = "Y".equalsIgnoreCase(in.val("IncludeTrashFlag").trim());
		String name = in.val("Name", "FolderName");
		String owner = in.val("Owner");
		String type = in.val("FolderType").trim();
		List<Folder> all = new ArrayList<Folder>();
		for (Folder f : c.folders.values())
		{
			if (f.parent < 0 || !inScope(f, look, sub))
				continue;
			if (!trash && inTrash(f))
				continue;
			if (type.length() == 1 && type.equalsIgnoreCase("G") && (f.type.equals("T") || f.type.equals("I")))
				continue;
			if (!like(f.name, name) || (owner.length() > 0 && !like(userName(f.owner), owner)))
				continue;
			if (!matchDates(in, f))
				continue;
			if (!matchDataDef(in, f))
				continue;
			all.add(f);
		}
		sort(all, in.val("OrderBy").length() == 0 ? "2" : in.val("OrderBy"), in.val("SortOrder"));
		List<Folder> page = batchFrom(all, in.val("StartFrom", "StartPos"), num(in.val("NoOfRecordsToFetch"), 0));
		o.t("TotalNoOfRecords", all.size()).t("NoOfRecordsFetched", page.size()).open("Folders");
		for (Folder f : page)
		{
			o.open("Folder");
			folderXml(o, f, u);
			o.close("Folder");
		}
		o.close("Folders");
	}

	// ------------------------------------------------------------------ documents

	void documentXml(Out o, Document d, User u, boolean full)
	{
		DataDef dd = c.dataDefs.get(d.dataDef);
		Folder parent = c.folders.get(d.parent);
		boolean annotated = false;
		for (Annotation a : c.annotations.values())
			if (a.document == d.index)
				annotated = true;
		o.t("DocumentIndex", d.index).t("DocumentName", d.name).t("ParentFolderIndex", d.parent);
		o.t("ParentFolderName", parent == null ? "" : parent.name).t("Owner", userName(d.owner)).t("OwnerIndex", d.owner);
		o.t("CreationDateTime", d.created).t("RevisedDateTime", d.revised).t("AccessDateTime", d.accessed);
		o.t("ExpiryDateTime", d.expiry).t("DocumentType", d.docType).t("CreatedByAppName", d.appName).t("NoOfPages", d.pages);
		o.t("DocumentSize", d.size).t("ISIndex", d.isIndex).t("FileIndex", d.fileIndex).t("DocumentVersionNo", d.version);
		o.t("VersionFlag", "N").t("Comment", d.comment).t("Author", d.author).t("AccessType", d.accessType);
		o.t("LoginUserRights", rights(d, "D", u)).t("CheckoutStatus", d.checkoutStatus).t("CheckoutBy", d.checkoutBy == 0 ? "" : userName(d.checkoutBy));
		o.t("LockByUser", lockName(d)).t("DocumentLock", d.lockedBy != 0 ? "Y" : "N");
		o.t("AnnotationFlag", annotated ? "Y" : "N").t("LinkDocFlag", "N").t("DocOrderNo", d.orderNo).t("UsefulInfoFlag", "N");
		o.t("UsefulInfo", d.usefulInfo).t("ReferenceFlag", "N").t("ISSecureFlag", d.secure).t("RecordFlag", "N").t("RecordStatus", "");
		o.t("PullPrintFlag", "N").t("CodecValue", "").t("Location", d.location).t("Keywords", d.keywords);
		o.t("DataDefIndex", dd == null ? 0 : dd.index).t("DataDefName", dd == null ? "" : dd.name);
		if (!full)
			return;
		dataDefXml(o, d);
		o.open("GlobalIndexes").open("Fields");
		for (Map.Entry<Integer, String> e : d.globals.entrySet())
		{
			FieldDef f = c.globalIndexes.get(e.getKey());
			if (f != null)
				fieldXml(o, f, e.getValue(), true);
		}
		o.close("Fields").close("GlobalIndexes");
		o.open("MediaMetaData").open("Fields");
		for (Map.Entry<String, String> e : d.mediaMetadata.entrySet())
			o.open("Field").t("Name", e.getKey()).t("DisplayName", e.getKey()).t("DataType", "S").t("Value", e.getValue()).close("Field");
		o.close("Fields").close("MediaMetaData");
	}

	private void getDocumentList(XmlNode in, Out o, User u)
	{
		Folder f = folder(in.val("FolderIndex", "ParentFolderIndex"));
		List<Document> all = new ArrayList<Document>();
		if ("Y".equalsIgnoreCase(in.val("RecursiveFlag").trim()))
		{
			for (Document d : c.documents.values())
				if (c.folders.containsKey(d.parent) && under(c.folders.get(d.parent), f.index))
					all.add(d);
		}
		else
			all = documentsIn(f.index);
		if ("Y".equalsIgnoreCase(in.val("DocCountOnly").trim()))
		{
			o.t("NoOfDocuments", all.size()).t("TotalNoOfRecords", all.size());
			return;
		}
		String orderBy = in.val("OrderBy");
		sort(all, orderBy.length() == 0 ? "5" : orderBy, in.val("SortOrder"));
		List<Document> page = batchAfter(all, in.val("PreviousIndex", "PreviousDocumentIndex"), num(in.val("NoOfRecordsToFetch"), 0));
		boolean data = !"N".equalsIgnoreCase(in.val("DataAlsoFlag").trim());
		o.t("TotalNoOfRecords", all.size()).t("NoOfRecordsFetched", page.size()).t("NoOfDocuments", all.size());
		o.t("NoOfReferenceFetched", 0).t("TotalNoOfReference", 0).open("FolderReferences").close("FolderReferences");
		o.open("Documents");
		for (Document d : page)
		{
			o.open("Document");
			documentXml(o, d, u, data);
			o.close("Document");
		}
		o.close("Documents");
	}

	private void getDocumentProperty(XmlNode in, Out o, User u)
	{
		Document d = document(in.val("DocumentIndex", "DocIndex"));
		checkRights(d, "D", u, 0);
		d.accessed = Cabinet.now();
		o.open("Document");
		documentXml(o, d, u, true);
		o.close("Document");
	}

	private void changeDocumentProperty(XmlNode in, Out o, User u)
	{
		XmlNode src = in.child("Document") != null ? in.child("Document") : in;
		Document d = document(src.val("DocumentIndex"));
		checkRights(d, "D", u, 2);
		checkLock(d, u);
		if (src.val("DocumentName").length() > 0)
			d.name = src.val("DocumentName");
		User owner = userOf(src.val("OwnerIndex", "Owner"));
		if (owner != null)
			d.owner = owner.index;
		if (src.has("Comment"))
			d.comment = src.val("Comment");
		if (src.val("NoOfPages").length() > 0)
			d.pages = num(src.val("NoOfPages"), d.pages);
		if (src.val("DocumentSize").length() > 0)
			d.size = num(src.val("DocumentSize"), (int) d.size);
		if (src.val("ISIndex").length() > 0)
			d.isIndex = src.val("ISIndex");
		if (src.val("FileIndex").length() > 0)
			d.fileIndex = src.val("FileIndex");
		if (src.val("DocumentType").length() > 0)
			d.docType = src.val("DocumentType");
		if (src.val("CreatedByAppName", "CreatedByApplication").length() > 0)
			d.appName = src.val("CreatedByAppName", "CreatedByApplication");
		if (src.val("AccessType").length() > 0)
			d.accessType = src.val("AccessType");
		if (src.val("ExpiryDateTime").length() > 0)
			d.expiry = src.val("ExpiryDateTime");
		XmlNode keywords = src.find("Keywords");
		if (keywords != null)
		{
			List<XmlNode> list = keywords.findAll("Keyword");
			if (list.isEmpty())
				d.keywords = keywords.text();
			else
			{
				StringBuilder k = new StringBuilder();
				for (XmlNode x : list)
					k.append(k.length() > 0 ? "," : "").append(x.val("Name").length() > 0 ? x.val("Name") : x.text());
				d.keywords = k.toString();
			}
		}
		applyDataDef(src, d);
		touch(d);
		o.open("Document");
		documentXml(o, d, u, false);
		o.close("Document");
	}

	Document newDocument(XmlNode src, Folder parent, User u)
	{
		Document d = new Document();
		d.index = c.nextDocument++;
		d.parent = parent.index;
		d.name = src.val("DocumentName", "Name");
		if (d.name.trim().length() == 0)
			throw new Fail(BAD_INPUT, "The document name is empty");
		User owner = userOf(src.val("OwnerIndex", "Owner"));
		d.owner = owner != null ? owner.index : u.index;
		d.created = Cabinet.now();
		d.revised = d.created;
		d.accessed = d.created;
		d.docType = src.val("DocumentType").length() > 0 ? src.val("DocumentType") : "N";
		d.appName = src.val("CreatedByAppName", "CreatedByApplication", "Ext");
		d.pages = num(src.val("NoOfPages"), 1);
		d.size = num(src.val("DocumentSize"), 0);
		String isIndex = src.val("ISIndex");
		if (isIndex.length() == 0)
			isIndex = (c.nextImage++) + "#" + (src.val("VolumeIndex", "ImageVolumeIndex").length() > 0 ? src.val("VolumeIndex", "ImageVolumeIndex") : parent.volume) + "#";
		d.isIndex = isIndex;
		d.comment = src.val("Comment");
		d.keywords = src.val("Keywords");
		d.author = src.val("Author");
		d.orderNo = d.index;
		applyDataDef(src, d);
		c.documents.put(d.index, d);
		touch(parent);
		return d;
	}

	private void addDocument(XmlNode in, Out o, User u)
	{
		XmlNode src = in.child("Document") != null ? in.child("Document") : in;
		Folder parent = folder(src.val("ParentFolderIndex", "FolderIndex"));
		checkRights(parent, "F", u, 1);
		Document d = newDocument(src, parent, u);
		o.open("Document");
		documentXml(o, d, u, false);
		o.close("Document");
	}

	/** The documents a call names: Document elements with DocumentIndex, or DocumentIndex elements. */
	List<Document> namedDocuments(XmlNode in)
	{
		List<Document> list = new ArrayList<Document>();
		List<XmlNode> idx = in.findAll("DocumentIndex");
		for (XmlNode x : idx)
			list.add(document(x.text()));
		return list;
	}

	private void moveDocuments(XmlNode in, Out o, User u)
	{
		Folder to = folder(in.val("DestFolderIndex", "DestinationFolderIndex", "TargetFolderIndex", "FolderIndex"));
		checkRights(to, "F", u, 1);
		List<Document> docs = namedDocuments(in);
		if (docs.isEmpty())
			throw new Fail(BAD_INPUT, "No document to move");
		o.open("Documents");
		for (Document d : docs)
		{
			checkLock(d, u);
			if (inTrash(to) && !inTrash(d))
				d.deletedFrom = d.parent;
			touch(c.folders.get(d.parent));
			d.parent = to.index;
			touch(d);
			o.open("Document").t("DocumentIndex", d.index).t("ParentFolderIndex", d.parent).t("DocumentName", d.name).close("Document");
		}
		o.close("Documents");
		touch(to);
	}

	private void copyDocument(XmlNode in, Out o, User u)
	{
		Folder to = folder(in.val("DestFolderIndex", "DestinationFolderIndex", "TargetFolderIndex", "FolderIndex"));
		checkRights(to, "F", u, 1);
		List<Document> docs = namedDocuments(in);
		if (docs.isEmpty())
			throw new Fail(BAD_INPUT, "No document to copy");
		Document copy = null;
		o.open("Documents");
		for (Document d : docs)
		{
			copy = new Document();
			copy.index = c.nextDocument++;
			copy.parent = to.index;
			copy.name = d.name;
			copy.owner = u.index;
			copy.created = Cabinet.now();
			copy.revised = copy.created;
			copy.accessed = copy.created;
			copy.docType = d.docType;
			copy.appName = d.appName;
			copy.pages = d.pages;
			copy.size = d.size;
			copy.isIndex = d.isIndex;
			copy.comment = d.comment;
			copy.keywords = d.keywords;
			copy.author = d.author;
			copy.dataDef = d.dataDef;
			copy.values.putAll(d.values);
			copy.globals.putAll(d.globals);
			copy.mediaMetadata.putAll(d.mediaMetadata);
			copy.orderNo = copy.index;
			c.documents.put(copy.index, copy);
			o.open("Document").t("DocumentIndex", copy.index).t("ParentFolderIndex", to.index).t("DocumentName", copy.name).t("ISIndex", copy.isIndex).close("Document");
		}
		o.close("Documents");
		o.t("DocumentIndex", copy.index);
		touch(to);
	}

	private void deleteDocuments(XmlNode in, Out o, User u)
	{
		List<Document> docs = namedDocuments(in);
		if (docs.isEmpty())
			throw new Fail(BAD_INPUT, "No document to delete");
		long size = 0;
		o.open("Documents");
		for (Document d : docs)
		{
			checkRights(d, "D", u, 3);
			checkLock(d, u);
		}
		for (Document d : docs)
		{
			size += d.size;
			c.documents.remove(d.index);
			for (Iterator<Annotation> it = c.annotations.values().iterator(); it.hasNext();)
				if (it.next().document == d.index)
					it.remove();
			touch(c.folders.get(d.parent));
			o.open("Document").t("DocumentIndex", d.index).t("ParentFolderIndex", d.parent).t("ISIndex", d.isIndex).t("DocumentSize", d.size).close("Document");
		}
		o.close("Documents");
		o.t("DocumentSize", size).t("ISIndex", docs.get(0).isIndex);
	}

	// ------------------------------------------------------------------ document search

	private void searchDocument(XmlNode in, Out o, User u)
	{
		List<Integer> look = lookIn(in);
		boolean sub = !"N".equalsIgnoreCase(in.val("IncludeSubFolder").trim());
		String name = in.val("Name", "DocumentName");
		String owner = in.val("Owner");
		String keywords = in.val("Keywords");
		String fts = in.val("FullTextSearch", "FTSString", "SearchText");
		String size = in.val("DocumentSize", "Size");
		String docType = in.val("DocumentType", "Type");
		boolean trash = "Y".equalsIgnoreCase(in.val("IncludeTrashFlag").trim());
		List<Document> all = new ArrayList<Document>();
		for (Document d : c.documents.values())
		{
			if (!inScope(d, look, sub) || (!trash && inTrash(d)))
				continue;
			if (!like(d.name, name) || (owner.length() > 0 && !like(userName(d.owner), owner)))
				continue;
			if (docType.trim().length() == 1 && !docType.trim().equalsIgnoreCase(d.docType))
				continue;
			if (size.trim().length() > 0 && !matchSize(size, d.size))
				continue;
			if (keywords.trim().length() > 0 && !matchKeywords(in, d))
				continue;
			if (fts.trim().length() > 0 && !like(d.name + " " + d.comment + " " + d.keywords, "*" + fts.trim() + "*"))
				continue;
			if (!matchDates(in, d))
				continue;
			if (!matchDataDef(in, d) || !matchGlobal(in, d))
				continue;
			all.add(d);
		}
		String orderBy = in.val("OrderBy");
		sort(all, orderBy.length() == 0 ? "5" : orderBy, in.val("SortOrder"));
		List<Document> page = batchFrom(all, in.val("StartFrom", "StartPos"), num(in.val("NoOfRecordsToFetch"), 0));
		o.t("TotalNoOfRecords", all.size()).t("NoOfRecordsFetched", page.size()).t("NoOfReferenceFetched", 0).t("TotalNoOfReference", 0);
		o.open("SearchResults");
		for (Document d : page)
		{
			o.open("SearchResult").open("Document");
			documentXml(o, d, u, true);
			o.close("Document");
			o.t("OrderBy", key(d, orderBy)).t("Rank", 0).t("TextValue", "");
			o.close("SearchResult");
		}
		o.close("SearchResults");
	}

	boolean matchSize(String criterion, long size)
	{
		String s = criterion.trim();
		String op = "=";
		for (String p : new String[] { "<=", ">=", "<>", "<", ">", "=" })
			if (s.startsWith(p))
			{
				op = p;
				s = s.substring(p.length());
				break;
			}
		s = s.replace("#", "").trim();
		return s.length() == 0 || test("L", String.valueOf(size / 1024), op, s);
	}

	boolean matchKeywords(XmlNode in, Document d)
	{
		XmlNode k = in.find("Keywords");
		List<String> wanted = new ArrayList<String>();
		List<XmlNode> list = k.findAll("Keyword");
		if (list.isEmpty())
			for (String s : k.text().split(","))
				wanted.add(s.trim());
		for (XmlNode x : list)
			wanted.add(x.val("Name").length() > 0 ? x.val("Name").trim() : x.text().trim());
		for (String w : wanted)
			for (String have : d.keywords.split(","))
				if (w.length() > 0 && like(have.trim(), w))
					return true;
		return false;
	}

	// ------------------------------------------------------------------ data classes and global indexes

	void dataDefSummary(Out o, DataDef d)
	{
		o.t("DataDefIndex", d.index).t("DataDefName", d.name).t("Comment", d.comment).t("Type", d.type).t("DataDefType", d.type);
		o.t("EnableLogFlag", d.enableLog).t("GroupId", d.groupId).t("ACLMoreFlag", "N").t("Extras", d.extras);
	}

	private void getDataDefList(XmlNode in, Out o)
	{
		List<DataDef> all = new ArrayList<DataDef>(c.dataDefs.values());
		final boolean byName = !"1".equals(in.val("OrderBy").trim());
		final boolean desc = in.val("SortOrder").trim().toUpperCase().startsWith("D");
		Collections.sort(all, new Comparator<DataDef>()
		{
			public int compare(DataDef a, DataDef b)
			{
				int r = byName ? a.name.compareToIgnoreCase(b.name) : 0;
				if (r == 0)
					r = Integer.compare(a.index, b.index);
				return desc ? -r : r;
			}
		});
		int from = 0;
		int prev = num(in.val("PreviousIndex"), 0);
		if (prev != 0)
			for (int i = 0; i < all.size(); i++)
				if (all.get(i).index == prev)
					from = i + 1;
		int count = num(in.val("NoOfRecordsToFetch"), 0);
		List<DataDef> page = all.subList(Math.min(from, all.size()), count > 0 ? Math.min(all.size(), from + count) : all.size());
		o.t("TotalNoOfRecords", all.size()).t("NoOfRecordsFetched", page.size()).open("DataDefinitions");
		for (DataDef d : page)
		{
			o.open("DataDefinition");
			dataDefSummary(o, d);
			o.close("DataDefinition");
		}
		o.close("DataDefinitions");
	}

	private void getDataDefProperty(XmlNode in, Out o)
	{
		DataDef d = dataDef(in.val("DataDefIndex"));
		o.open("DataDefinition");
		dataDefSummary(o, d);
		o.open("Fields");
		for (FieldDef f : d.fields)
			fieldXml(o, f, null, false);
		o.close("Fields").close("DataDefinition");
	}

	/** The fields of a data-class definition input: Fields/Field with IndexId, IndexName, IndexType, IndexLength, ... */
	List<FieldDef> readFieldDefs(XmlNode region, DataDef old)
	{
		List<FieldDef> list = new ArrayList<FieldDef>();
		XmlNode fields = region.find("Fields");
		for (XmlNode x : (fields != null ? fields : region).findAll("Field"))
		{
			int id = num(x.val("IndexId"), 0);
			FieldDef f = old == null || id == 0 ? null : old.field(id);
			if (f == null)
			{
				f = new FieldDef();
				f.id = c.nextFieldId++;
			}
			f.name = x.val("IndexName").length() > 0 ? x.val("IndexName") : f.name;
			if (f.name == null || f.name.trim().length() == 0)
				throw new Fail(BAD_INPUT, "A field has no name");
			if (x.val("IndexType").length() > 0)
				f.type = x.val("IndexType");
			if (x.val("IndexLength").length() > 0)
				f.length = x.val("IndexLength");
			if (x.val("IndexAttribute").length() > 0)
				f.attribute = x.val("IndexAttribute");
			if (x.val("UsefulInfoFlag", "UsefulInfo").length() > 0)
				f.usefulInfo = x.val("UsefulInfoFlag", "UsefulInfo");
			if (x.val("Pickable").length() > 0)
				f.pickable = x.val("Pickable");
			if (x.val("RightsCheckFlag", "CheckFlag").length() > 0)
				f.rightsCheck = x.val("RightsCheckFlag", "CheckFlag");
			f.flag = "D";
			f.order = list.size() + 1;
			for (FieldDef g : list)
				if (g.name.equalsIgnoreCase(f.name))
					throw new Fail(DUPLICATE, "The field " + f.name + " is given twice");
			list.add(f);
		}
		return list;
	}

	private void addDataDefinition(XmlNode in, Out o, User u)
	{
		XmlNode region = in.find("DataDefinition") != null ? in.find("DataDefinition") : in;
		String name = region.val("DataDefName");
		if (name.trim().length() == 0)
			throw new Fail(BAD_INPUT, "The data definition name is empty");
		if (c.dataDefByName(name) != null)
			throw new Fail(DUPLICATE, "A data definition named " + name + " already exists");
		DataDef d = new DataDef();
		d.index = c.nextDataDef++;
		d.name = name;
		d.comment = region.val("Comment");
		d.type = region.val("Type", "DataDefType").length() > 0 ? region.val("Type", "DataDefType") : "G";
		d.enableLog = region.val("EnableLogFlag").length() > 0 ? region.val("EnableLogFlag") : "N";
		d.groupId = region.val("GroupId").length() > 0 ? region.val("GroupId") : "0";
		d.extras = region.val("Extras");
		d.created = Cabinet.now();
		d.fields = readFieldDefs(region, null);
		c.dataDefs.put(d.index, d);
		dataDefSummary(o, d);
	}

	private void changeDataDefinition(XmlNode in, Out o)
	{
		XmlNode region = in.find("DataDefinition") != null ? in.find("DataDefinition") : in;
		DataDef d = dataDef(region.val("DataDefIndex"));
		String name = region.val("DataDefName");
		if (name.length() > 0 && !name.equalsIgnoreCase(d.name))
		{
			if (c.dataDefByName(name) != null)
				throw new Fail(DUPLICATE, "A data definition named " + name + " already exists");
			d.name = name;
		}
		if (region.has("Comment"))
			d.comment = region.val("Comment");
		if (region.val("Extras").length() > 0)
			d.extras = region.val("Extras");
		if (region.val("Type", "DataDefType").length() > 0)
			d.type = region.val("Type", "DataDefType");
		if (region.find("Field") != null)
		{
			List<FieldDef> fields = readFieldDefs(region, d);
			List<Integer> kept = new ArrayList<Integer>();
			for (FieldDef f : fields)
				kept.add(f.id);
			for (Item it : items())
				if (it.dataDef == d.index)
					it.values.keySet().retainAll(kept);
			d.fields = fields;
		}
		dataDefSummary(o, d);
	}

	List<Item> items()
	{
		List<Item> list = new ArrayList<Item>(c.folders.values());
		list.addAll(c.documents.values());
		return list;
	}

	private void deleteDataDefinition(XmlNode in, Out o)
	{
		DataDef d = dataDef(in.val("DataDefIndex"));
		for (Item it : items())
			if (it.dataDef == d.index)
			{
				if ("0".equals(in.val("DeleteFlag", "ForceFlag").trim()))
					throw new Fail(BAD_INPUT, "The data definition is in use");
				it.dataDef = 0;
				it.values.clear();
			}
		for (FieldDef f : d.fields)
			c.pickLists.remove(f.id);
		c.dataDefs.remove(d.index);
		o.t("DataDefIndex", d.index).t("DataDefName", d.name);
	}

	private void getGlobalIndexList(XmlNode in, Out o)
	{
		List<FieldDef> all = new ArrayList<FieldDef>(c.globalIndexes.values());
		int from = 0;
		int prev = num(in.val("PreviousIndex"), 0);
		if (prev != 0)
			for (int i = 0; i < all.size(); i++)
				if (all.get(i).id == prev)
					from = i + 1;
		int count = num(in.val("NoOfRecordsToFetch"), 0);
		List<FieldDef> page = all.subList(Math.min(from, all.size()), count > 0 ? Math.min(all.size(), from + count) : all.size());
		o.t("TotalNoOfRecords", all.size()).t("NoOfRecordsFetched", page.size()).open("GlobalIndexes");
		for (FieldDef f : page)
			fieldXml(o, f, null, false);
		o.close("GlobalIndexes");
	}
}
