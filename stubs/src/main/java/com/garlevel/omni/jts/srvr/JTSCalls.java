/*
 * Part of the stand-in for the DMS server (JTS): answers each call (the <Option> of an input XML, with the tags
 * com.garlevel.dmsapi.DMSInputXml writes) from what the Cabinet holds, and changes the cabinet for the calls that
 * add, change, move, lock or delete something. The answer is
 * <Option_Output><Option>..</Option><Status>0</Status>...</Option_Output>, or a non-zero Status with an <Error>
 * text when the call cannot be done.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class JTSCalls
{
	static final int BAD_INPUT = -50001;
	static final int NO_FOLDER = -50017;
	static final int NO_DOCUMENT = -50019;
	static final int NO_DATADEF = -50028;
	static final int NO_OBJECT = -50030;
	static final int BAD_LOGIN = -50040;
	static final int LOCKED = -50043;
	static final int DUPLICATE = -50124;
	static final int NO_SESSION = -50146;
	static final int NOT_SUPPORTED = -50999;

	static final String ALL_RIGHTS = "1111111111";

	/** A call that cannot be done: its Status and Error. */
	static class Fail extends RuntimeException
	{
		static final long serialVersionUID = 1L;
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
	private User user;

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
		User u = user = session(in);
		switch (op)
		{
			// A session lasts until this call or a reload of the cabinet; nothing here times it
			// out.
			case "DISCONNECTCABINET": c.sessions.remove(in.val("UserDBId").trim()); break;
			case "GETUSERPROPERTY": o.t("CabinetName", c.name).t("CabinetIndex", "1"); userXml(o, u); break;
			case "GETIDFROMNAME": getIdFromName(in, o); break;
			case "GETFOLDERIDFORNAME": getFolderIdForName(in, o); break;
			case "GETDATADEFIDFORNAME": getDataDefIdForName(in, o); break;
			case "GETFOLDERPROPERTY": getFolderProperty(in, o); break;
			case "GETFOLDERLISTEXT": case "GETFOLDERLIST": getFolderList(in, o); break;
			case "ADDFOLDER": addFolder(in, o, u); break;
			case "CHANGEFOLDERPROPERTY": changeFolderProperty(in, o, u); break;
			case "MOVEFOLDER": moveFolder(in, o, u); break;
			case "DELETEFOLDER": deleteFolder(in, o, u); break;
			case "GETANCESTORLIST": getAncestorList(in, o); break;
			case "SEARCHFOLDER": searchFolder(in, o); break;
			case "PROCESSLOCKS": processLocks(in, o, u); break;
			case "GETDOCUMENTLISTEXT": case "GETDOCUMENTLIST": getDocumentList(in, o); break;
			case "GETDOCUMENTPROPERTY": getDocumentProperty(in, o); break;
			case "CHANGEDOCUMENTPROPERTY": changeDocumentProperty(in, o, u); break;
			case "ADDDOCUMENT": addDocument(in, o, u); break;
			case "BULKUPLOAD": bulkUpload(in, o, u); break;
			case "MOVEDOCUMENTEXT": moveDocuments(in, o, u); break;
			case "COPYDOCUMENTEXT": copyDocument(in, o, u); break;
			case "DELETEDOCUMENT": case "DELETEDOCUMENTEXT": deleteDocuments(in, o, u); break;
			case "SEARCHDOCUMENTEXT": searchDocument(in, o); break;
			case "GETDOCPAGEBINDATA": getDocPageBinData(in, o); break;
			case "SETDOCPAGEBINDATA": setDocPageBinData(in, o, u); break;
			case "GETDATADEFLISTEXT": getDataDefList(in, o); break;
			case "GETDATADEFPROPERTY": getDataDefProperty(in, o); break;
			case "ADDDATADEFINITION": addDataDefinition(in, o); break;
			case "CHANGEDATADEFINITION": changeDataDefinition(in, o); break;
			case "DELETEDATADEFINITION": deleteDataDefinition(in, o); break;
			case "SETDATADEFFIELDORDER": setFieldOrder(in, o); break;
			case "GETPICKLIST": getPickList(in, o); break;
			case "SETPICKLIST": setPickList(in, o); break;
			case "GETGLOBALINDEXLIST": getGlobalIndexList(in, o); break;
			case "CHANGEGLOBALINDEX": changeGlobalIndex(in, o); break;
			case "ADDGLOBALINDEXTODOCUMENT": case "CHANGEGLOBALINDEXOFDOCUMENT": setGlobalIndexes(in, o, u); break;
			case "DELETEGLOBALINDEXFROMDOCUMENT": deleteGlobalIndex(in, o, u); break;
			case "GETANNOTATIONGROUPLIST": getAnnotationList(in, o); break;
			case "GETANNOTATIONGROUPPROPERTY": getAnnotationProperty(in, o); break;
			case "ADDANNOTATION": addAnnotation(in, o, u); break;
			case "MODIFYANNOTATION": modifyAnnotation(in, o, u); break;
			case "SETANNOTATIONS": setAnnotations(in, o, u); break;
			case "SETACL": setAcl(in, o); break;
			case "SETRIGHTS": setRights(in, o); break;
			case "SETREMINDER": setReminder(in, o, u); break;
			case "GETPENDINGREMINDERS": getPendingReminders(in, o, u); break;
			case "DELETEREMINDER": deleteReminder(in, o); break;
			case "OPERATEACTIONITEMEXT": operateActionItem(in, o, u); break;
			case "GETDIVERT": getDivert(in, o); break;
			case "GETROUTESLIST": getRoutesList(o, u); break;
			case "GETROUTESINFO": getRoutesInfo(in, o); break;
			case "GENERATEAUDITTRAIL": generateAuditTrail(in, o, u); break;
			case "GENERATESUMMARYREPORT": summaryReport(in, o); break;
			case "GETSERVICELIST": getServiceList(in, o); break;
			case "USERSQL": userSql(in, o); break;
			case "PURGEANDCOMPACT": purgeAndCompact(in, o); break;
			default:
				// Any option not named in this switch gets Status -50999 and no result; only the
				// calls listed above are answered.
				throw new Fail(NOT_SUPPORTED, "The call " + option + " is not supported by the JTS stand-in");
		}
	}

	// ------------------------------------------------------------------ sessions and users

	private void connectCabinet(XmlNode in, Out o)
	{
		String cabinet = in.val("CabinetName");
		if (cabinet.length() > 0 && !cabinet.equalsIgnoreCase(c.name))
			throw new Fail(BAD_LOGIN, "Cabinet " + cabinet + " does not exist");
		User u = c.userByName(in.val("UserName"));
		if (u == null || !u.password.equals(in.val("UserPassword")))
			throw new Fail(BAD_LOGIN, "Invalid user name or password");
		String id;
		do
			id = String.valueOf(c.nextSession++) + (int) (Math.random() * 9000 + 1000);
		while (c.sessions.containsKey(id));
		c.sessions.put(id, u.index);
		// CabinetID and CabinetIndex are always 1 here, whatever the cabinet is named. The session
		// id is the next counter value followed by four random digits, e.g. 1000 and 4821 give
		// 10004821.
		o.t("UserDBId", id).t("CabinetName", c.name).t("CabinetID", "1").t("CabinetIndex", "1");
		userXml(o, u);
		o.open("Folders");
		if (u.inboxFolder != 0 && c.folders.containsKey(u.inboxFolder))
			o.open("Folder").t("FolderType", "I").t("FolderIndex", u.inboxFolder).t("ImageVolumeIndex", c.folders.get(u.inboxFolder).volume).close("Folder");
		if (u.trashFolder != 0 && c.folders.containsKey(u.trashFolder))
			o.open("Folder").t("FolderType", "T").t("FolderIndex", u.trashFolder).t("ImageVolumeIndex", c.folders.get(u.trashFolder).volume).close("Folder");
		o.close("Folders");
	}

	private void userXml(Out o, User u)
	{
		Group g = c.groups.get(u.mainGroup);
		o.t("LoginUserIndex", u.index).t("LoginUserName", u.name).t("UserIndex", u.index).t("UserName", u.name);
		o.t("PersonalName", u.personalName).t("FamilyName", u.familyName).t("EmailId", u.email).t("Comment", u.comment);
		// Privileges come only from the admin flag: sixteen 1s or sixteen 0s, never a mix.
		o.t("Privileges", u.admin ? "1111111111111111" : "0000000000000000").t("IsAdmin", u.admin ? "Y" : "N");
		o.t("MainGroupId", u.mainGroup).t("MainGroupIndex", u.mainGroup).t("GroupIndex", u.mainGroup).t("GroupName", g == null ? "" : g.name);
		// StartFolderID is always 0 here, whatever the user.
		o.t("StartFolderID", "0").t("ImageVolumeIndex", c.volume).t("InboxFolderIndex", u.inboxFolder).t("TrashFolderIndex", u.trashFolder);
	}

	private User session(XmlNode in)
	{
		Integer index = c.sessions.get(in.val("UserDBId").trim());
		if (index == null || !c.users.containsKey(index))
			throw new Fail(NO_SESSION, "Invalid session: the user is not connected to the cabinet");
		return c.users.get(index);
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

	static String or(String value, String dflt)
	{
		return value == null || value.trim().length() == 0 ? dflt : value;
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

	/** A user given by name or by index; null when there is none. */
	User userOf(String nameOrIndex)
	{
		User u = c.userByName(nameOrIndex.trim());
		return u != null ? u : c.users.get(num(nameOrIndex, -1));
	}

	void checkLock(Item it, User u)
	{
		if (it.lockedBy != 0 && it.lockedBy != u.index)
			throw new Fail(LOCKED, "The object is locked by " + userName(it.lockedBy));
	}

	Folder parentOf(Folder f)
	{
		return f.parent >= 0 && f.parent != f.index ? c.folders.get(f.parent) : null;
	}

	String path(Folder f)
	{
		StringBuilder p = new StringBuilder();
		for (Folder x = f; x != null; x = parentOf(x))
			p.insert(0, "\\" + x.name);
		return p.length() > 0 ? p.substring(1) : "";
	}

	boolean under(Folder f, int ancestor)
	{
		for (Folder x = f; x != null; x = parentOf(x))
			if (x.index == ancestor)
				return true;
		return false;
	}

	/** The hot folder (Seclore policy) of a folder or its nearest ancestor: its hotFolderIndex, else its securefolder row, as the server's hook finds it. */
	String hotFolder(Folder f)
	{
		Table secure = c.tables.get("securefolder");
		for (Folder x = f; x != null; x = parentOf(x))
		{
			if (x.hotFolder.length() > 0)
				return x.hotFolder;
			for (Map<String, String> row : secure == null ? new ArrayList<Map<String, String>>() : secure.rows)
				if (String.valueOf(x.index).equals(row.get("folderId")))
					return row.get("hotFolderId");
		}
		return "";
	}

	boolean inTrash(Item it)
	{
		Folder p = it instanceof Folder ? (Folder) it : c.folders.get(it.parent);
		return c.trashFolder != 0 && p != null && under(p, c.trashFolder);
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

	List<Item> items()
	{
		List<Item> list = new ArrayList<Item>(c.folders.values());
		list.addAll(c.documents.values());
		return list;
	}

	void touch(Item it)
	{
		if (it == null)
			return;
		it.revised = Cabinet.now();
		it.accessed = it.revised;
	}

	// ------------------------------------------------------------------ fields and values

	/** A date in the yyyy-MM-dd form (time kept, its hours, minutes and seconds in two digits), when it reads as y-m-d, y/m/d or d/m/y. */
	static String normalizeDate(String v)
	{
		String s = v == null ? "" : v.trim();
		Matcher m = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})(.*)$").matcher(s);
		if (m.matches())
			return m.group(1) + "-" + pad(m.group(2)) + "-" + pad(m.group(3)) + padTime(m.group(4));
		m = Pattern.compile("^(\\d{4})/(\\d{1,2})/(\\d{1,2})(.*)$").matcher(s);
		if (m.matches())
			return m.group(1) + "-" + pad(m.group(2)) + "-" + pad(m.group(3)) + padTime(m.group(4));
		m = Pattern.compile("^(\\d{1,2})/(\\d{1,2})/(\\d{4})(.*)$").matcher(s);
		if (m.matches())
			return m.group(3) + "-" + pad(m.group(2)) + "-" + pad(m.group(1)) + padTime(m.group(4));
		return s;
	}

	/** The time after a date (" H:m:s"), each part in two digits. */
	static String padTime(String t)
	{
		return t.replaceAll("(?<=[ :])(\\d)(?!\\d)", "0$1");
	}

	static String pad(String s)
	{
		return s.length() == 1 ? "0" + s : s;
	}

	static String fieldValue(FieldDef f, String v)
	{
		return "D".equalsIgnoreCase(f.type) ? normalizeDate(v) : v == null ? "" : v;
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

	/** The Field items of a fields part: a Fields child holding them, or the Field children themselves. */
	static List<XmlNode> fieldItems(XmlNode region)
	{
		XmlNode fields = region.child("Fields");
		return fields != null ? fields.findAll("Field") : region.all("Field");
	}

	/**
	 * Applies the data-class part of a call to a folder or document: a <DataDefinition> child (or the call itself)
	 * holding DataDefIndex or DataDefName and Fields/Field (IndexId or IndexName, IndexValue). DataDefIndex 0 takes
	 * the data class away.
	 */
	void applyDataDef(XmlNode in, Item it)
	{
		XmlNode region = in.child("DataDefinition") != null ? in.child("DataDefinition") : in;
		String index = region.val("DataDefIndex");
		String name = region.val("DataDefName", "dataDefName");
		if (index.length() == 0 && name.length() == 0)
			return;
		DataDef dd = index.length() > 0 ? c.dataDefs.get(num(index, -1)) : c.dataDefByName(name);
		if (dd == null && name.length() > 0)
			dd = c.dataDefByName(name);
		if (dd == null && num(index, -1) == 0)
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
		for (XmlNode f : fieldItems(region))
		{
			FieldDef def = dd.field(num(f.val("IndexId"), -1));
			if (def == null)
				def = dd.field(f.val("IndexName"));
			if (def == null)
				throw new Fail(NO_OBJECT, "Field " + or(f.val("IndexId"), f.val("IndexName")) + " is not a field of " + dd.name);
			it.values.put(def.id, fieldValue(def, f.val("IndexValue")));
		}
	}

	// ------------------------------------------------------------------ sorting and batches

	/** The sort key of OrderBy: 1 index, 2 name, 3 owner, 4 created, 5 revised, 6 accessed, 7 size, 8 type. */
	Comparable<?> key(Item it, String orderBy, int sortField)
	{
		if (sortField > 0)
			return it.values.containsKey(sortField) ? it.values.get(sortField).toLowerCase() : "";
		switch (num(orderBy, 1))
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
				return Long.valueOf(it instanceof Document ? ((Document) it).size : 0);
			case 8:
				return it instanceof Document ? ((Document) it).docType : "";
			default:
				return Long.valueOf(it.index);
		}
	}

	<T extends Item> void sort(List<T> list, final String orderBy, String sortOrder, final int sortField)
	{
		final boolean desc = sortOrder != null && sortOrder.trim().toUpperCase().startsWith("D");
		Collections.sort(list, new Comparator<T>()
		{
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(T a, T b)
			{
				int r = ((Comparable) key(a, orderBy, sortField)).compareTo(key(b, orderBy, sortField));
				if (r == 0)
					r = Integer.compare(a.index, b.index);
				return desc ? -r : r;
			}
		});
	}

	/** The batch after the item PreviousIndex (from the start when it is 0 or not in the list). */
	static <T extends Item> List<T> batchAfter(List<T> sorted, String previousIndex, int count)
	{
		int from = 0;
		int prev = num(previousIndex, 0);
		for (int i = 0; prev != 0 && i < sorted.size(); i++)
			if (sorted.get(i).index == prev)
				from = i + 1;
		return slice(sorted, from, count);
	}

	/** The batch from the 1-based position StartFrom (0 or empty: the first). */
	static <T> List<T> batchFrom(List<T> sorted, String startFrom, int count)
	{
		return slice(sorted, Math.max(0, num(startFrom, 1) - 1), count);
	}

	static <T> List<T> slice(List<T> list, int from, int count)
	{
		from = Math.min(from, list.size());
		int to = count > 0 ? Math.min(list.size(), from + count) : list.size();
		return new ArrayList<T>(list.subList(from, to));
	}

	// ------------------------------------------------------------------ look-ups by name

	private void getIdFromName(XmlNode in, Out o)
	{
		String type = in.val("ObjectType").trim().toUpperCase();
		String name = in.val("ObjectName");
		String parent = in.val("ParentFolderIndex");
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
				throw new Fail(NO_OBJECT, "User does not exist");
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
		else if (type.equals("I"))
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
		int p = num(in.val("ParentFolderIndex"), 0);
		String name = in.val("FolderName");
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
		DataDef d = c.dataDefByName(in.val("DataDefName"));
		if (d == null)
			throw new Fail(NO_DATADEF, "Data definition " + in.val("DataDefName") + " does not exist");
		o.t("DataDefIndex", d.index).t("DataDefName", d.name);
	}

	// ------------------------------------------------------------------ folders

	void folderXml(Out o, Folder f)
	{
		DataDef dd = c.dataDefs.get(f.dataDef);
		Folder parent = parentOf(f);
		o.t("FolderIndex", f.index).t("FolderName", f.name).t("ParentFolderIndex", Math.max(f.parent, 0));
		o.t("ParentFolderName", parent == null ? "" : parent.name).t("Owner", userName(f.owner)).t("OwnerIndex", f.owner);
		o.t("CreationDateTime", f.created).t("RevisedDateTime", f.revised).t("AccessDateTime", f.accessed);
		o.t("ExpiryDateTime", f.expiry).t("FolderType", f.type).t("AccessType", f.accessType).t("ImageVolumeIndex", f.volume);
		o.t("Comment", f.comment).t("EnableFTSFlag", f.enableFTS).t("VersionFlag", f.versionFlag).t("LoginUserRights", rights(f));
		o.t("NoOfSubFolders", children(f.index).size()).t("NoOfDocuments", documentsIn(f.index).size());
		o.t("FolderPath", path(f)).t("FolderLock", f.lockedBy != 0 ? "Y" : "N").t("LockByUser", f.lockedBy == 0 ? "" : userName(f.lockedBy));
		o.t("ISSecureFlag", f.enableSecure).t("ObjectType", "F").t("Location", f.location).t("HotFolderIndex", hotFolder(f));
		o.t("DataDefIndex", dd == null ? 0 : dd.index).t("DataDefName", dd == null ? "" : dd.name);
		dataDefXml(o, f);
	}

	void folderList(Out o, List<Folder> all, List<Folder> page)
	{
		o.t("TotalNoOfRecords", all.size()).t("NoOfRecordsFetched", page.size()).open("Folders");
		for (Folder f : page)
		{
			o.open("Folder");
			folderXml(o, f);
			o.close("Folder");
		}
		o.close("Folders");
	}

	private void getFolderProperty(XmlNode in, Out o)
	{
		Folder f = folder(in.val("FolderIndex"));
		f.accessed = Cabinet.now();
		o.open("Folder");
		folderXml(o, f);
		o.close("Folder");
	}

	/** FolderType G: general folders (not trash or inbox); W, B or empty: all; another letter: that type. */
	static boolean ofType(Folder f, String type)
	{
		String t = type.trim().toUpperCase();
		if (t.length() != 1 || t.equals("W") || t.equals("B"))
			return true;
		if (t.equals("G"))
			return !f.type.equals("T") && !f.type.equals("I");
		return f.type.equalsIgnoreCase(t);
	}

	private void getFolderList(XmlNode in, Out o)
	{
		Folder parent = folder(in.val("FolderIndex", "ParentFolderIndex"));
		boolean recursive = "Y".equalsIgnoreCase(in.val("RecursiveFlag").trim());
		int dataDef = num(in.val("DataDefIndex"), 0);
		List<Folder> all = new ArrayList<Folder>();
		for (Folder f : c.folders.values())
			if (f.index != parent.index && (recursive ? under(f, parent.index) : f.parent == parent.index) && ofType(f, in.val("FolderType"))
					&& (dataDef == 0 || f.dataDef == dataDef))
				all.add(f);
		sort(all, or(in.val("OrderBy"), "2"), in.val("SortOrder"), 0);
		folderList(o, all, batchAfter(all, in.val("PreviousFolderIndex"), num(in.val("NoOfRecordsToFetch"), 0)));
	}

	private void checkName(int parent, String name, int except)
	{
		if (name.trim().length() == 0)
			throw new Fail(BAD_INPUT, "The folder name is empty");
		for (Folder f : c.folders.values())
			if (f.parent == parent && f.index != except && f.name.equalsIgnoreCase(name))
				throw new Fail(DUPLICATE, "A folder named " + name + " already exists in this folder");
	}

	/** Adds a folder; the name may repeat in its parent only when allowed (DuplicateName Y). */
	Folder newFolder(Folder parent, String name, User owner, boolean duplicateAllowed)
	{
		if (!duplicateAllowed)
			checkName(parent.index, name, -1);
		else if (name.trim().length() == 0)
			throw new Fail(BAD_INPUT, "The folder name is empty");
		Folder f = new Folder();
		f.index = c.nextFolder++;
		f.parent = parent.index;
		f.name = name;
		f.owner = owner.index;
		f.created = Cabinet.now();
		f.revised = f.created;
		f.accessed = f.created;
		f.volume = parent.volume;
		c.folders.put(f.index, f);
		touch(parent);
		return f;
	}

	private void addFolder(XmlNode in, Out o, User u)
	{
		Folder parent = folder(in.val("ParentFolderIndex"));
		User owner = userOf(in.val("OwnerIndex"));
		DataDef check = null;
		XmlNode dd = in.child("DataDefinition");
		if (dd != null && or(dd.val("DataDefName"), dd.val("DataDefIndex")).length() > 0)
		{
			check = dd.val("DataDefIndex").length() > 0 ? c.dataDefs.get(num(dd.val("DataDefIndex"), -1)) : c.dataDefByName(dd.val("DataDefName"));
			if (check == null && num(dd.val("DataDefIndex"), -1) != 0)
				throw new Fail(NO_DATADEF, "Data definition does not exist");
		}
		int nameLength = num(in.val("NameLength"), 0);
		if (nameLength > 0 && in.val("FolderName").length() > nameLength)
			throw new Fail(BAD_INPUT, "The folder name is longer than " + nameLength + " characters");
		Folder f = newFolder(parent, in.val("FolderName"), owner != null ? owner : u, "Y".equalsIgnoreCase(in.val("DuplicateName").trim()));
		String type = in.val("FolderType").trim().toUpperCase();
		f.type = type.equals("T") || type.equals("I") ? type : "G";
		f.accessType = or(in.val("AccessType"), "I");
		f.volume = or(in.val("ImageVolumeIndex"), parent.volume);
		f.comment = in.val("Comment");
		f.location = in.val("Location");
		f.enableFTS = or(in.val("EnableFTS"), "N");
		f.enableSecure = or(in.val("EnableSecure"), "N");
		f.versionFlag = or(in.val("VersionFlag"), "N");
		f.expiry = or(in.val("ExpiryDateTime"), f.expiry);
		try
		{
			if (dd != null)
				applyDataDef(in, f);
		}
		catch (Fail e)
		{
			c.folders.remove(f.index);
			throw e;
		}
		o.open("Folder");
		folderXml(o, f);
		o.close("Folder");
	}

	private void changeFolderProperty(XmlNode in, Out o, User u)
	{
		Folder f = folder(in.val("FolderIndex"));
		checkLock(f, u);
		String name = in.val("FolderName");
		if (name.length() > 0 && !name.equals(f.name))
			checkName(f.parent, name, f.index);
		User owner = userOf(in.val("Owner"));
		if (in.val("Owner").length() > 0 && owner == null)
			throw new Fail(NO_OBJECT, "User " + in.val("Owner") + " does not exist");
		applyDataDef(in, f);
		if (name.length() > 0)
			f.name = name;
		if (owner != null)
			f.owner = owner.index;
		f.comment = or(in.val("Comment"), f.comment);
		f.accessType = or(in.val("AccessType"), f.accessType);
		f.enableFTS = or(in.val("EnableFTS"), f.enableFTS);
		f.enableSecure = or(in.val("EnableSecure"), f.enableSecure);
		f.volume = or(in.val("ImageVolumeIndex"), f.volume);
		f.versionFlag = or(in.val("VersionFlag"), f.versionFlag);
		f.expiry = or(in.val("ExpiryDateTime"), f.expiry);
		touch(f);
		o.open("Folder");
		folderXml(o, f);
		o.close("Folder");
	}

	private void moveFolder(XmlNode in, Out o, User u)
	{
		Folder f = folder(in.val("FolderIndex"));
		Folder to = folder(in.val("DestFolderIndex"));
		checkLock(f, u);
		if (f.parent < 0 || under(to, f.index))
			throw new Fail(BAD_INPUT, "A folder cannot be moved into itself or under its own subfolders");
		checkName(to.index, f.name, f.index);
		touch(parentOf(f));
		f.parent = to.index;
		touch(f);
		touch(to);
		o.open("Folder");
		folderXml(o, f);
		o.close("Folder");
	}

	/** Deletes a folder: into the trash folder when PurgeFlag is N and there is one, else for good with all it holds. */
	private void deleteFolder(XmlNode in, Out o, User u)
	{
		Folder f = folder(in.val("FolderIndex"));
		if (f.parent < 0 || f.index == c.trashFolder)
			throw new Fail(BAD_INPUT, "The folder " + f.name + " cannot be deleted");
		checkLock(f, u);
		int parent = f.parent;
		if ("N".equalsIgnoreCase(in.val("PurgeFlag").trim()) && c.trashFolder != 0 && !inTrash(f))
		{
			f.parent = c.trashFolder;
			touch(f);
		}
		else
		{
			List<Integer> gone = new ArrayList<Integer>();
			for (Folder x : c.folders.values())
				if (under(x, f.index))
					gone.add(x.index);
			for (Iterator<Document> it = c.documents.values().iterator(); it.hasNext();)
			{
				Document d = it.next();
				if (gone.contains(d.parent))
				{
					removeDocumentData(d);
					it.remove();
				}
			}
			c.folders.keySet().removeAll(gone);
		}
		touch(c.folders.get(parent));
		o.t("FolderIndex", f.index).t("ParentFolderIndex", parent).t("FolderName", f.name);
	}

	private void getAncestorList(XmlNode in, Out o)
	{
		Folder f = folder(in.val("FolderIndex"));
		List<Folder> chain = new ArrayList<Folder>();
		for (Folder x = f; x != null; x = parentOf(x))
			chain.add(x);
		o.t("HotFolderIndex", hotFolder(f)).t("NoOfRecordsFetched", chain.size()).open("Folders");
		for (Folder x : chain)
			o.open("Folder").t("FolderIndex", x.index).t("ParentFolderIndex", Math.max(x.parent, 0)).t("FolderName", x.name)
					.t("FolderType", x.type).t("ImageVolumeIndex", x.volume).close("Folder");
		o.close("Folders");
	}

	private void processLocks(XmlNode in, Out o, User u)
	{
		String type = in.val("ObjectType").trim().toUpperCase();
		Item it = type.equals("F") ? folder(in.val("ObjectIndex")) : document(in.val("ObjectIndex"));
		if ("Y".equalsIgnoreCase(in.val("LockFlag").trim()))
		{
			checkLock(it, u);
			it.lockedBy = u.index;
		}
		else
		{
			if (it.lockedBy != 0 && it.lockedBy != u.index && !u.admin)
				throw new Fail(LOCKED, "The object is locked by " + userName(it.lockedBy));
			it.lockedBy = 0;
		}
		o.t("ObjectType", type).t("ObjectIndex", it.index).t("LockFlag", it.lockedBy != 0 ? "Y" : "N").t("LockByUser", userName(it.lockedBy));
	}

	// ------------------------------------------------------------------ criteria shared by the searches

	/** The folders to search in: the LookInFolder elements, each holding a folder index. */
	static List<Integer> lookIn(XmlNode in)
	{
		List<Integer> list = new ArrayList<Integer>();
		for (XmlNode look : in.all("LookInFolder"))
		{
			List<XmlNode> idx = look.findAll("FolderIndex");
			for (XmlNode x : idx)
				list.add(num(x.text(), 0));
			if (idx.isEmpty())
				for (String s : look.text().split("[,#]"))
					if (s.trim().length() > 0)
						list.add(num(s, 0));
		}
		if (list.isEmpty())
			list.add(0);
		return list;
	}

	boolean inScope(Item it, List<Integer> look, boolean sub)
	{
		Folder container = c.folders.get(it.parent);
		if (container == null || (it instanceof Folder && it.parent < 0))
			return false;
		for (Integer l : look)
			if (sub ? under(container, l) : container.index == l)
				return true;
		return false;
	}

	static boolean like(String value, String pattern)
	{
		if (pattern == null || pattern.trim().length() == 0)
			return true;
		StringBuilder re = new StringBuilder();
		for (char ch : pattern.trim().toCharArray())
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

	/** Compares a stored value with a criterion value by the field type: =, <>, <, >, <=, >=, LIKE, NotNull, IsNull. */
	static boolean test(String type, String stored, String operator, String value)
	{
		String op = operator == null ? "=" : operator.trim().toUpperCase();
		String v = value == null ? "" : value.trim();
		String s = stored == null ? "" : stored.trim();
		if (op.equals("NOTNULL") || op.equals("IS NOT NULL"))
			return s.length() > 0;
		if (op.equals("ISNULL") || op.equals("IS NULL") || op.equals("NULL"))
			return s.length() == 0;
		boolean not = op.equals("<>") || op.equals("!=") || op.equals("NOT LIKE");
		if (op.equals("LIKE") || op.equals("NOT LIKE") || ((op.equals("=") || not) && (v.indexOf('*') >= 0 || v.indexOf('%') >= 0)))
			return like(s, v) != not;
		int cmp;
		String t = type == null ? "S" : type.trim().toUpperCase();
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

	/**
	 * The data-class criteria: DataDefinitions/DataDefIndex (the item must be of one of them) and
	 * DataDefCriterion [DataDefIndex] DataDefCriteria (DataDefIndex, IndexId, Operator, IndexValue, JoinCondition),
	 * joined left to right.
	 */
	boolean matchDataDef(XmlNode in, Item it)
	{
		List<Integer> classes = new ArrayList<Integer>();
		XmlNode defs = in.child("DataDefinitions");
		if (defs != null)
			for (XmlNode d : defs.findAll("DataDefIndex"))
				if (num(d.text(), 0) != 0)
					classes.add(num(d.text(), 0));
		for (XmlNode criterion : in.findAll("DataDefCriterion"))
			if (num(criterion.val("DataDefIndex"), 0) != 0)
				classes.add(num(criterion.val("DataDefIndex"), 0));
		List<XmlNode> criteria = in.findAll("DataDefCriteria");
		for (XmlNode cr : criteria)
			if (num(cr.val("DataDefIndex"), 0) != 0)
				classes.add(num(cr.val("DataDefIndex"), 0));
		if (!classes.isEmpty() && !classes.contains(it.dataDef))
			return false;
		Boolean result = null;
		String join = "AND";
		for (XmlNode cr : criteria)
		{
			DataDef dd = c.dataDefs.get(num(cr.val("DataDefIndex"), it.dataDef));
			FieldDef f = dd == null ? null : dd.field(num(cr.val("IndexId"), -1));
			boolean r = f != null && dd.index == it.dataDef && test(f.type, it.values.get(f.id), cr.val("Operator"), cr.val("IndexValue"));
			result = result == null ? r : join.equalsIgnoreCase("OR") ? result || r : result && r;
			join = or(cr.val("JoinCondition"), "AND").trim();
		}
		return result == null || result;
	}

	/** The global-index criteria: GlobalIndexCriterion/GlobalIndexCriteria (IndexId, Operator, IndexValue, JoinCondition). */
	boolean matchGlobal(XmlNode in, Document d)
	{
		XmlNode criterion = in.child("GlobalIndexCriterion");
		if (criterion == null)
			return true;
		Boolean result = null;
		String join = "AND";
		for (XmlNode cr : criterion.findAll("GlobalIndexCriteria"))
		{
			FieldDef f = c.globalIndexes.get(num(cr.val("IndexId"), -1));
			boolean r = f != null && test(f.type, d.globals.get(f.id), cr.val("Operator"), cr.val("IndexValue"));
			result = result == null ? r : join.equalsIgnoreCase("OR") ? result || r : result && r;
			join = or(cr.val("JoinCondition"), "AND").trim();
		}
		return result == null || result;
	}

	/** The media-metadata criteria: MetaDataDefCriterion/MetaDataDefCriteria (MetaDataName, Operator, MetaDataValue, JoinCondition). */
	boolean matchMetaData(XmlNode in, Document d)
	{
		XmlNode criterion = in.child("MetaDataDefCriterion");
		if (criterion == null)
			return true;
		Boolean result = null;
		String join = "AND";
		for (XmlNode cr : criterion.findAll("MetaDataDefCriteria"))
		{
			String stored = null;
			for (Map.Entry<String, String> e : d.mediaMetadata.entrySet())
				if (e.getKey().equalsIgnoreCase(cr.val("MetaDataName").trim()))
					stored = e.getValue();
			boolean r = test("S", stored, cr.val("Operator"), cr.val("MetaDataValue"));
			result = result == null ? r : join.equalsIgnoreCase("OR") ? result || r : result && r;
			join = or(cr.val("JoinCondition"), "AND").trim();
		}
		return result == null || result;
	}

	/** The date criteria: CreationDateRange, AccessDateRange, RevisedDateRange, ExpiryDateRange. */
	boolean matchDates(XmlNode in, Item it)
	{
		return matchRange(in.val("CreationDateRange"), it.created) && matchRange(in.val("AccessDateRange"), it.accessed)
				&& matchRange(in.val("RevisedDateRange"), it.revised) && matchRange(in.val("ExpiryDateRange"), it.expiry);
	}

	/** A date range: "BETWEEN,from,to", ">=,date", "<=,date" (also > < =), or "from,to". */
	static boolean matchRange(String range, String stored)
	{
		if (range == null || range.trim().length() == 0)
			return true;
		String[] p = range.trim().split("[,#]");
		String op = p[0].trim().toUpperCase();
		String s = normalizeDate(stored);
		if (op.equals("BETWEEN"))
			return (p.length < 2 || s.compareTo(normalizeDate(p[1])) >= 0) && (p.length < 3 || s.compareTo(normalizeDate(p[2])) <= 0);
		if (op.equals(">=") || op.equals("<=") || op.equals(">") || op.equals("<") || op.equals("="))
			return p.length < 2 || test("S", s, op, normalizeDate(p[1]));
		return s.compareTo(normalizeDate(p[0])) >= 0 && (p.length < 2 || s.compareTo(normalizeDate(p[1])) <= 0);
	}

	// ------------------------------------------------------------------ folder search

	private void searchFolder(XmlNode in, Out o)
	{
		List<Integer> look = lookIn(in);
		boolean sub = !"N".equalsIgnoreCase(in.val("IncludeSubFolder").trim());
		boolean trash = "Y".equalsIgnoreCase(in.val("IncludeTrashFlag").trim());
		List<Folder> all = new ArrayList<Folder>();
		for (Folder f : c.folders.values())
			if (inScope(f, look, sub) && (trash || !inTrash(f)) && ofType(f, in.val("FolderType")) && like(f.name, in.val("Name"))
					&& like(userName(f.owner), in.val("Owner")) && matchDates(in, f) && matchDataDef(in, f))
				all.add(f);
		sort(all, or(in.val("OrderBy"), "2"), in.val("SortOrder"), num(in.val("SortFieldIndex"), 0));
		folderList(o, all, batchFrom(all, in.val("StartFrom"), num(in.val("NoOfRecordsToFetch"), 0)));
		// Only a name built from the current time in milliseconds is returned; no report file is
		// written.
		if ("Y".equalsIgnoreCase(in.val("ReportFlag").trim()))
			o.t("ReportFileName", "FolderSearch_" + System.currentTimeMillis() + ".csv");
	}

	// ------------------------------------------------------------------ documents

	void documentXml(Out o, Document d, boolean full)
	{
		DataDef dd = c.dataDefs.get(d.dataDef);
		Folder parent = c.folders.get(d.parent);
		boolean annotated = false;
		for (Annotation a : c.annotations.values())
			annotated |= a.document == d.index;
		o.t("DocumentIndex", d.index).t("DocumentName", d.name).t("ParentFolderIndex", d.parent);
		o.t("ParentFolderName", parent == null ? "" : parent.name).t("Owner", userName(d.owner)).t("OwnerIndex", d.owner);
		o.t("CreationDateTime", d.created).t("RevisedDateTime", d.revised).t("AccessDateTime", d.accessed);
		o.t("ExpiryDateTime", d.expiry).t("DocumentType", d.docType).t("CreatedByAppName", d.appName).t("NoOfPages", d.pages);
		o.t("DocumentSize", d.size).t("ISIndex", d.isIndex).t("FileIndex", d.fileIndex).t("DocumentVersionNo", d.version);
		// VersionFlag is always N for documents here, even when the parent folder's versionFlag is
		// set.
		o.t("VersionFlag", "N").t("Comment", d.comment).t("Author", d.author).t("AccessType", d.accessType);
		o.t("LoginUserRights", rights(d)).t("CheckoutStatus", d.checkoutStatus).t("CheckoutBy", d.checkoutBy == 0 ? "" : userName(d.checkoutBy));
		o.t("LockByUser", d.lockedBy == 0 ? "" : userName(d.lockedBy)).t("DocumentLock", d.lockedBy != 0 ? "Y" : "N");
		o.t("AnnotationFlag", annotated ? "Y" : "N").t("LinkDocFlag", "N").t("DocOrderNo", d.orderNo).t("UsefulInfoFlag", "N");
		o.t("UsefulInfo", d.usefulInfo).t("ReferenceFlag", "N").t("ISSecureFlag", parent != null && "Y".equals(parent.enableSecure) ? "Y" : d.secure).t("RecordFlag", "N").t("RecordStatus", "");
		o.t("PullPrintFlag", "N").t("CodecValue", "").t("Location", d.location).t("Keywords", d.keywords);
		o.t("DataDefIndex", dd == null ? 0 : dd.index).t("DataDefName", dd == null ? "" : dd.name);
		if (!full)
			return;
		dataDefXml(o, d);
		o.open("GlobalIndexes").open("Fields");
		for (Map.Entry<Integer, String> e : d.globals.entrySet())
			if (c.globalIndexes.containsKey(e.getKey()))
				fieldXml(o, c.globalIndexes.get(e.getKey()), e.getValue(), true);
		o.close("Fields").close("GlobalIndexes");
		o.open("MediaMetaData").open("Fields");
		for (Map.Entry<String, String> e : d.mediaMetadata.entrySet())
			o.open("Field").t("Name", e.getKey()).t("DisplayName", e.getKey()).t("DataType", "S").t("Value", e.getValue()).close("Field");
		o.close("Fields").close("MediaMetaData");
	}

	/** Folder index -1 with a DocumentIndex: the documents attached to that document (global index of type X). */
	private void getDocumentList(XmlNode in, Out o)
	{
		boolean attached = in.val("FolderIndex").trim().equals("-1");
		Folder f = attached ? null : folder(in.val("FolderIndex"));
		boolean recursive = "Y".equalsIgnoreCase(in.val("RecursiveFlag").trim());
		String type = in.val("DocumentType").trim();
		List<Document> all = new ArrayList<Document>();
		for (int index : attached ? document(in.val("DocumentIndex")).attached : new ArrayList<Integer>())
			if (c.documents.containsKey(index))
				all.add(c.documents.get(index));
		for (Document d : c.documents.values())
			if (!attached && (recursive ? c.folders.containsKey(d.parent) && under(c.folders.get(d.parent), f.index) : d.parent == f.index)
					&& (type.length() != 1 || type.equalsIgnoreCase(d.docType)))
				all.add(d);
		if ("Y".equalsIgnoreCase(in.val("DocCountOnly").trim()))
		{
			o.t("NoOfDocuments", all.size()).t("TotalNoOfRecords", all.size());
			return;
		}
		sort(all, or(in.val("OrderBy"), "5"), in.val("SortOrder"), 0);
		List<Document> page = batchAfter(all, in.val("PreviousIndex"), num(in.val("NoOfRecordsToFetch"), 0));
		boolean data = !"N".equalsIgnoreCase(in.val("DataAlsoFlag").trim());
		o.t("TotalNoOfRecords", all.size()).t("NoOfRecordsFetched", page.size()).t("NoOfDocuments", all.size());
		// References are never kept here, so both counts are always 0 and FolderReferences is
		// always empty.
		o.t("NoOfReferenceFetched", 0).t("TotalNoOfReference", 0).open("FolderReferences").close("FolderReferences");
		o.open("Documents");
		for (Document d : page)
		{
			o.open("Document");
			documentXml(o, d, data);
			o.close("Document");
		}
		o.close("Documents");
	}

	private void getDocumentProperty(XmlNode in, Out o)
	{
		Document d = document(in.val("DocumentIndex"));
		d.accessed = Cabinet.now();
		o.open("Document");
		documentXml(o, d, true);
		o.close("Document");
	}

	/** The keywords of a call: Keyword items (also inside KeywordProperty) of its Keywords element. */
	static String keywords(XmlNode keywords)
	{
		List<XmlNode> list = keywords.findAll("Keyword");
		if (list.isEmpty())
			return keywords.text().trim();
		StringBuilder k = new StringBuilder();
		for (XmlNode x : list)
			if (x.text().trim().length() > 0)
				k.append(k.length() > 0 ? "," : "").append(x.text().trim());
		return k.toString();
	}

	private void changeDocumentProperty(XmlNode in, Out o, User u)
	{
		Document d = document(in.val("DocumentIndex"));
		checkLock(d, u);
		User owner = userOf(in.val("OwnerIndex", "Owner"));
		if (in.val("OwnerIndex", "Owner").length() > 0 && owner == null)
			throw new Fail(NO_OBJECT, "User " + in.val("OwnerIndex", "Owner") + " does not exist");
		if (in.has("ParentFolderIndex") && in.val("ParentFolderIndex").length() > 0)
			folder(in.val("ParentFolderIndex"));
		applyDataDef(in, d);
		d.name = or(in.val("DocumentName"), d.name);
		if (owner != null)
			d.owner = owner.index;
		if (in.has("Comment"))
			d.comment = in.val("Comment");
		if (in.has("Keywords"))
			d.keywords = keywords(in.child("Keywords"));
		d.pages = num(in.val("NoOfPages"), d.pages);
		d.size = num(in.val("DocumentSize"), (int) d.size);
		d.isIndex = or(in.val("ISIndex"), d.isIndex);
		d.fileIndex = or(in.val("FileIndex"), d.fileIndex);
		d.docType = or(in.val("DocumentType"), d.docType);
		d.appName = or(in.val("CreatedByAppName"), d.appName);
		d.accessType = or(in.val("AccessType"), d.accessType);
		d.expiry = or(in.val("ExpiryDateTime"), d.expiry);
		d.author = or(in.val("Author"), d.author);
		d.checkoutStatus = or(in.val("CheckOutStatus"), d.checkoutStatus);
		if (in.has("GlobalIndexes"))
			for (XmlNode f : in.child("GlobalIndexes").findAll("Field"))
				setGlobal(d, f);
		if (in.val("ParentFolderIndex").length() > 0 && num(in.val("ParentFolderIndex"), -1) != d.parent)
		{
			touch(c.folders.get(d.parent));
			d.parent = num(in.val("ParentFolderIndex"), d.parent);
		}
		touch(d);
		o.open("Document");
		documentXml(o, d, false);
		o.close("Document");
	}

	Document newDocument(XmlNode in, Folder parent, User u)
	{
		String name = in.val("DocumentName");
		if (name.trim().length() == 0)
			throw new Fail(BAD_INPUT, "The document name is empty");
		Document d = new Document();
		d.index = c.nextDocument;
		d.parent = parent.index;
		d.name = name;
		User owner = userOf(in.val("OwnerIndex", "Owner"));
		d.owner = owner != null ? owner.index : u.index;
		d.created = Cabinet.now();
		d.revised = d.created;
		d.accessed = d.created;
		d.docType = or(in.val("DocumentType"), "N");
		d.appName = in.val("CreatedByAppName");
		d.pages = num(in.val("NoOfPages"), 1);
		d.size = num(in.val("DocumentSize"), 0);
		d.isIndex = in.val("ISIndex");
		if (d.isIndex.length() == 0 && in.val("ISDocIndex").length() > 0)
			d.isIndex = in.val("ISDocIndex") + "#" + or(in.val("ISVolumeId"), parent.volume) + "#";
		if (d.isIndex.length() == 0)
			d.isIndex = (c.nextImage--) + "#" + or(in.val("VolumeIndex", "ImageVolumeIndex"), parent.volume) + "#";
		d.comment = in.val("Comment");
		if (in.has("Keywords"))
			d.keywords = keywords(in.child("Keywords"));
		d.author = in.val("Author");
		d.orderNo = d.index;
		applyDataDef(in, d);
		c.nextDocument++;
		c.documents.put(d.index, d);
		touch(parent);
		return d;
	}

	private void addDocument(XmlNode in, Out o, User u)
	{
		Folder parent = folder(in.val("ParentFolderIndex", "FolderIndex"));
		Document d = newDocument(in, parent, u);
		o.open("Document");
		documentXml(o, d, false);
		o.close("Document");
	}

	/**
	 * Adds a document already stored on the image server into the folder RootFolderPath\FolderName ("\" or "/"
	 * separated, the cabinet name first or not), making the missing folders when CreateFolderFlag is Y.
	 * DocumentDataDefList and FolderDataDefList hold the data-class part (DataDefinition) of the document and folder.
	 */
	private void bulkUpload(XmlNode in, Out o, User u)
	{
		List<String> names = new ArrayList<String>();
		for (String s : (in.val("RootFolderPath") + "\\" + in.val("FolderName")).split("[\\\\/]"))
			if (s.trim().length() > 0)
				names.add(s.trim());
		Folder f = c.folders.get(0);
		if (!names.isEmpty() && names.get(0).equalsIgnoreCase(f.name) && !hasChild(f, names.get(0)))
			names.remove(0);
		boolean create = "Y".equalsIgnoreCase(in.val("CreateFolderFlag").trim());
		for (String n : names)
		{
			Folder next = null;
			for (Folder x : children(f.index))
				if (x.name.equalsIgnoreCase(n))
					next = x;
			if (next == null && !create)
				throw new Fail(NO_FOLDER, "Folder " + n + " does not exist");
			if (next == null)
			{
				next = newFolder(f, n, u, false);
				if (in.child("FolderDataDefList") != null)
					applyDataDef(in.child("FolderDataDefList"), next);
			}
			f = next;
		}
		if (!"Y".equalsIgnoreCase(in.val("DuplicateDocument").trim()))
			for (Document d : documentsIn(f.index))
				if (d.name.equalsIgnoreCase(in.val("DocumentName")) && in.has("DuplicateDocument"))
					throw new Fail(DUPLICATE, "A document named " + d.name + " already exists in " + f.name);
		Document d = newDocument(in, f, u);
		if (in.child("DocumentDataDefList") != null)
			applyDataDef(in.child("DocumentDataDefList"), d);
		o.t("DocumentIndex", d.index).t("FolderIndex", f.index).t("DocumentSize", d.size).t("ISIndex", d.isIndex);
	}

	boolean hasChild(Folder f, String name)
	{
		for (Folder x : children(f.index))
			if (x.name.equalsIgnoreCase(name))
				return true;
		return false;
	}

	/** The documents a call names: Documents/Document items with DocumentIndex, or DocumentIndex children. */
	List<Document> namedDocuments(XmlNode in)
	{
		List<Document> list = new ArrayList<Document>();
		XmlNode docs = in.child("Documents");
		for (XmlNode x : docs != null ? docs.findAll("DocumentIndex") : in.all("DocumentIndex"))
			list.add(document(x.text()));
		if (list.isEmpty())
			throw new Fail(BAD_INPUT, "No document given");
		return list;
	}

	private void moveDocuments(XmlNode in, Out o, User u)
	{
		Folder to = folder(in.val("DestFolderIndex"));
		List<Document> docs = namedDocuments(in);
		for (Document d : docs)
			checkLock(d, u);
		o.open("Documents");
		for (Document d : docs)
		{
			touch(c.folders.get(d.parent));
			d.parent = to.index;
			touch(d);
			o.open("Document").t("DocumentIndex", d.index).t("ParentFolderIndex", d.parent).t("DocumentName", d.name).close("Document");
		}
		o.close("Documents");
		touch(to);
	}

	/** A new document of the cabinet in the folder parent, owned by owner, with d's content (image, type, pages, size). */
	private Document newCopy(Document d, int parent, int owner)
	{
		Document copy = new Document();
		copy.index = c.nextDocument++;
		copy.parent = parent;
		copy.name = d.name;
		copy.owner = owner;
		copy.created = Cabinet.now();
		copy.revised = copy.created;
		copy.accessed = copy.created;
		copy.docType = d.docType;
		copy.appName = d.appName;
		copy.pages = d.pages;
		copy.size = d.size;
		copy.isIndex = copyImage(d.isIndex);
		copy.orderNo = copy.index;
		c.documents.put(copy.index, copy);
		return copy;
	}

	/** A copy of the image isIndex (image#volume#) names, as a new image-server document of its volume; isIndex when it has none. */
	private String copyImage(String isIndex)
	{
		java.io.File file = null;
		try
		{
			String[] p = isIndex.split("#");
			file = java.io.File.createTempFile("jts-copy", null);
			// The copy goes through the image-server classes: the image is fetched into a
			// temporary file and added again as a new image. If either step throws, the copy keeps
			// the source's isIndex, so both documents then name the same image.
			ISPack.CPISDocumentTxn.GetDocInFile_MT(null, "", (short) 0, c.name, (short) 0, Short.parseShort(p[1]), Integer.parseInt(p[0]), "",
					file.getPath(), new Jdts.DataObject.JPDBString());
			ISPack.ISUtil.JPISIsIndex copy = new ISPack.ISUtil.JPISIsIndex();
			ISPack.CPISDocumentTxn.AddDocument_MT(null, "", 0, c.name, Short.parseShort(p[1]), file.getPath(), null, "", copy);
			return copy.m_nDocIndex + "#" + copy.m_sVolumeId + "#";
		}
		catch (Exception e)
		{
			return isIndex;
		}
		finally
		{
			if (file != null)
				file.delete();
		}
	}

	private void copyDocument(XmlNode in, Out o, User u)
	{
		Folder to = folder(in.val("DestFolderIndex"));
		boolean data = !"N".equalsIgnoreCase(in.val("DataAlsoFlag").trim());
		Document copy = null;
		o.open("Documents");
		for (Document d : namedDocuments(in))
		{
			copy = newCopy(d, to.index, u.index);
			copy.comment = d.comment;
			copy.keywords = d.keywords;
			copy.author = d.author;
			copy.pageData.putAll(d.pageData);
			copy.mediaMetadata.putAll(d.mediaMetadata);
			if (data)
			{
				copy.dataDef = d.dataDef;
				copy.values.putAll(d.values);
				copy.globals.putAll(d.globals);
			}
			o.open("Document").t("DocumentIndex", copy.index).t("ParentFolderIndex", to.index).t("DocumentName", copy.name).t("ISIndex", copy.isIndex).close("Document");
		}
		o.close("Documents");
		o.t("DocumentIndex", copy.index);
		touch(to);
	}

	void removeDocumentData(Document d)
	{
		for (Iterator<Annotation> it = c.annotations.values().iterator(); it.hasNext();)
			if (it.next().document == d.index)
				it.remove();
		for (Iterator<Reminder> it = c.reminders.values().iterator(); it.hasNext();)
			if (it.next().document == d.index)
				it.remove();
	}

	/** Deletes documents: into the trash folder when PurgeFlag is N and there is one, else for good. */
	private void deleteDocuments(XmlNode in, Out o, User u)
	{
		List<Document> docs = namedDocuments(in);
		long size = 0;
		for (Document d : docs)
		{
			checkLock(d, u);
			size += d.size;
		}
		boolean toTrash = "N".equalsIgnoreCase(in.val("PurgeFlag").trim()) && c.trashFolder != 0;
		// the totals come first: a caller reads the first DocumentSize
		o.t("NoOfDocuments", docs.size()).t("DocumentSize", size).t("ISIndex", docs.get(0).isIndex);
		o.open("Documents");
		for (Document d : docs)
		{
			touch(c.folders.get(d.parent));
			if (toTrash && !inTrash(d))
				d.parent = c.trashFolder;
			else
			{
				c.documents.remove(d.index);
				removeDocumentData(d);
			}
			o.open("Document").t("DocumentIndex", d.index).t("ParentFolderIndex", d.parent).t("ISIndex", d.isIndex).t("DocumentSize", d.size).close("Document");
		}
		o.close("Documents");
	}

	private void getDocPageBinData(XmlNode in, Out o)
	{
		Document d = document(in.val("DocumentIndex"));
		String key = or(in.val("PageNo"), "1").trim() + "#" + or(in.val("VersionNo"), "0").trim();
		o.t("DocumentIndex", d.index).t("PageNo", or(in.val("PageNo"), "1")).t("AnnotationData", d.pageData.containsKey(key) ? d.pageData.get(key) : "");
	}

	private void setDocPageBinData(XmlNode in, Out o, User u)
	{
		Document d = document(in.val("DocumentIndex"));
		checkLock(d, u);
		String key = or(in.val("PageNo"), "1").trim() + "#" + or(in.val("VersionNo"), "0").trim();
		if (in.val("BinData").length() == 0)
			d.pageData.remove(key);
		else
			d.pageData.put(key, in.val("BinData"));
		o.t("DocumentIndex", d.index).t("PageNo", or(in.val("PageNo"), "1"));
	}

	// ------------------------------------------------------------------ document search

	private void searchDocument(XmlNode in, Out o)
	{
		List<Integer> look = lookIn(in);
		boolean sub = !"N".equalsIgnoreCase(in.val("IncludeSubFolder").trim());
		String fts = in.val("FullTextSearch");
		String type = in.val("DocumentType").trim();
		XmlNode keywords = in.child("Keywords");
		List<Document> all = new ArrayList<Document>();
		for (Document d : c.documents.values())
		{
			if (!inScope(d, look, sub) || inTrash(d) || !like(d.name, in.val("Name")) || !like(userName(d.owner), in.val("Owner")))
				continue;
			if ((type.length() == 1 && !type.equalsIgnoreCase(d.docType)) || !matchSize(in.val("DocumentSize"), d.size))
				continue;
			if (keywords != null && keywords(keywords).length() > 0 && !matchKeywords(keywords(keywords), d, "Y".equalsIgnoreCase(in.val("KeywordsAllFlag").trim())))
				continue;
			if (fts.trim().length() > 0 && !like(d.name + " " + d.comment + " " + d.keywords + " " + d.values.values(), "*" + fts.trim().replace("*", "") + "*"))
				continue;
			if (!like(d.comment, in.val("Comment")) || !like(d.author, in.val("Author")))
				continue;
			if (in.val("CheckOutStatus").trim().length() == 1 && !in.val("CheckOutStatus").trim().equalsIgnoreCase(d.checkoutStatus))
				continue;
			if (matchDates(in, d) && matchDataDef(in, d) && matchGlobal(in, d) && matchMetaData(in, d))
				all.add(d);
		}
		String orderBy = or(in.val("OrderBy"), "5");
		int sortField = num(in.val("SortFieldIndex"), 0);
		sort(all, orderBy, in.val("SortOrder"), sortField);
		List<Document> page = batchFrom(all, in.val("StartFrom"), num(in.val("NoOfRecordsToFetch"), 0));
		o.t("TotalNoOfRecords", all.size()).t("NoOfRecordsFetched", page.size()).t("NoOfReferenceFetched", 0).t("TotalNoOfReference", 0);
		// As in the folder search, this is a name only; no file is written.
		if ("Y".equalsIgnoreCase(in.val("ReportFlag").trim()))
			o.t("ReportFileName", "DocumentSearch_" + System.currentTimeMillis() + ".csv");
		o.open("SearchResults");
		for (Document d : page)
		{
			o.open("SearchResult").open("Document");
			documentXml(o, d, true);
			o.close("Document");
			// Rank is 1 for every hit of a full-text search and 0 otherwise, and TextValue is
			// always empty: no relevance is worked out here.
			o.t("OrderBy", key(d, orderBy, sortField)).t("Rank", fts.trim().length() > 0 ? 1 : 0).t("TextValue", "");
			o.close("SearchResult");
		}
		o.close("SearchResults");
	}

	/** A size criterion in bytes, as the searches send it: "op,n" (op <=, >=, <, >, =; also "[op]n", "op#n"). */
	static boolean matchSize(String criterion, long size)
	{
		String s = criterion == null ? "" : criterion.trim();
		String op = "=";
		for (String p : new String[] { "<=", ">=", "<>", "<", ">", "=" })
			if (s.startsWith(p))
			{
				op = p;
				s = s.substring(p.length());
				break;
			}
		s = s.replace("#", "").replace(",", "").trim();
		return s.length() == 0 || test("F", String.valueOf(size), op, s);
	}

	static boolean matchKeywords(String wanted, Document d, boolean all)
	{
		for (String w : wanted.split(","))
		{
			boolean found = false;
			for (String have : d.keywords.split(","))
				found |= w.trim().length() > 0 && like(have.trim(), w.trim());
			if (found && !all)
				return true;
			if (!found && all)
				return false;
		}
		return all;
	}

	// ------------------------------------------------------------------ data classes

	void dataDefSummary(Out o, DataDef d)
	{
		o.t("DataDefIndex", d.index).t("DataDefName", d.name).t("Comment", d.comment).t("Type", d.type);
		o.t("EnableLogFlag", d.enableLog).t("GroupId", d.groupId).t("Extras", d.extras).t("CreationDateTime", d.created);
	}

	private void getDataDefList(XmlNode in, Out o)
	{
		List<DataDef> all = new ArrayList<DataDef>();
		String type = in.val("Type").trim();
		for (DataDef d : c.dataDefs.values())
			if (type.length() == 0 || type.equalsIgnoreCase(d.type))
				all.add(d);
		final boolean byIndex = "1".equals(in.val("OrderBy").trim());
		final boolean desc = in.val("SortOrder").trim().toUpperCase().startsWith("D");
		Collections.sort(all, new Comparator<DataDef>()
		{
			public int compare(DataDef a, DataDef b)
			{
				int r = byIndex ? 0 : a.name.compareToIgnoreCase(b.name);
				if (r == 0)
					r = Integer.compare(a.index, b.index);
				return desc ? -r : r;
			}
		});
		int from = 0;
		int prev = num(in.val("PreviousIndex"), 0);
		for (int i = 0; prev != 0 && i < all.size(); i++)
			if (all.get(i).index == prev)
				from = i + 1;
		List<DataDef> page = slice(all, from, num(in.val("NoOfRecordsToFetch"), 0));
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

	/** The fields of a data-class definition: Field items with IndexId (0 or unknown: a new field), IndexName, ... */
	List<FieldDef> readFieldDefs(XmlNode region, DataDef old)
	{
		List<FieldDef> list = new ArrayList<FieldDef>();
		for (XmlNode x : fieldItems(region))
		{
			FieldDef f = old == null ? null : old.field(num(x.val("IndexId"), 0));
			FieldDef global = c.globalIndexes.get(num(x.val("IndexId"), 0));
			if ("G".equalsIgnoreCase(x.val("IndexFlag").trim()) && global != null)
			{
				if (!list.contains(global))
					list.add(global);
				continue;
			}
			if (f == null)
			{
				f = new FieldDef();
				f.id = -1;
			}
			f.name = or(x.val("IndexName"), f.name);
			if (f.name == null || f.name.trim().length() == 0)
				throw new Fail(BAD_INPUT, "A field has no name");
			for (FieldDef g : list)
				if (g.name.equalsIgnoreCase(f.name))
					throw new Fail(DUPLICATE, "The field " + f.name + " is given twice");
			f.type = or(x.val("IndexType"), f.type);
			f.length = or(x.val("IndexLength"), f.length);
			f.attribute = or(x.val("IndexAttribute"), f.attribute);
			f.usefulInfo = or(x.val("UsefulInfo", "UsefulInfoFlag"), f.usefulInfo);
			f.pickable = or(x.val("Pickable"), f.pickable);
			f.rightsCheck = or(x.val("RightsCheckFlag", "CheckFlag"), f.rightsCheck);
			f.flag = "D";
			list.add(f);
		}
		for (FieldDef f : list)
			if (f.id == -1)
				f.id = c.nextFieldId++;
		for (int i = 0; i < list.size(); i++)
			if (!"G".equals(list.get(i).flag))
				list.get(i).order = i + 1;
		return list;
	}

	/** NGOAddDataDefinition: the definition is in the call or in its DataDefinition child. */
	private void addDataDefinition(XmlNode in, Out o)
	{
		XmlNode region = in.child("DataDefinition") != null ? in.child("DataDefinition") : in;
		String name = region.val("DataDefName");
		if (name.trim().length() == 0)
			throw new Fail(BAD_INPUT, "The data definition name is empty");
		if (c.dataDefByName(name) != null)
			throw new Fail(DUPLICATE, "A data definition named " + name + " already exists");
		DataDef d = new DataDef();
		d.name = name;
		d.comment = region.val("Comment");
		d.type = or(region.val("Type"), "G");
		d.enableLog = or(region.val("EnableLogFlag"), "N");
		d.groupId = or(region.val("GroupId"), "0");
		d.extras = region.val("Extras");
		d.created = Cabinet.now();
		d.fields = readFieldDefs(region, null);
		d.index = c.nextDataDef++;
		c.dataDefs.put(d.index, d);
		dataDefSummary(o, d);
	}

	private void changeDataDefinition(XmlNode in, Out o)
	{
		XmlNode region = in.child("DataDefinition") != null ? in.child("DataDefinition") : in;
		DataDef d = dataDef(region.val("DataDefIndex"));
		String name = region.val("DataDefName");
		if (name.length() > 0 && !name.equalsIgnoreCase(d.name) && c.dataDefByName(name) != null)
			throw new Fail(DUPLICATE, "A data definition named " + name + " already exists");
		List<FieldDef> fields = fieldItems(region).isEmpty() ? d.fields : readFieldDefs(region, d);
		d.name = or(name, d.name);
		if (region.has("Comment"))
			d.comment = region.val("Comment");
		d.extras = or(region.val("Extras"), d.extras);
		d.type = or(region.val("Type"), d.type);
		d.enableLog = or(region.val("EnableLogFlag"), d.enableLog);
		d.groupId = or(region.val("GroupId"), d.groupId);
		List<Integer> kept = new ArrayList<Integer>();
		for (FieldDef f : fields)
			kept.add(f.id);
		for (FieldDef f : d.fields)
			if (!kept.contains(f.id) && !"G".equals(f.flag))
				c.pickLists.remove(f.id);
		for (Item it : items())
			if (it.dataDef == d.index)
				it.values.keySet().retainAll(kept);
		d.fields = fields;
		dataDefSummary(o, d);
	}

	/** Deletes a data class; the folders and documents of that class lose it, unless DeleteFlag is 0. */
	private void deleteDataDefinition(XmlNode in, Out o)
	{
		DataDef d = dataDef(in.val("DataDefIndex"));
		for (Item it : items())
			if (it.dataDef == d.index && "0".equals(in.val("DeleteFlag").trim()))
				throw new Fail(BAD_INPUT, "The data definition " + d.name + " is in use");
		for (Item it : items())
			if (it.dataDef == d.index)
			{
				it.dataDef = 0;
				it.values.clear();
			}
		for (FieldDef f : d.fields)
			if (!"G".equals(f.flag))
				c.pickLists.remove(f.id);
		c.dataDefs.remove(d.index);
		c.acl.remove("X" + d.index);
		o.t("DataDefIndex", d.index).t("DataDefName", d.name);
	}

	/** FieldOrder: the field ids (or names) in their new order, separated by , ; # $ | or blanks; the others follow. */
	private void setFieldOrder(XmlNode in, Out o)
	{
		DataDef d = dataDef(in.val("DataDefIndex"));
		List<FieldDef> ordered = new ArrayList<FieldDef>();
		for (String s : in.val("FieldOrder").split("[,;#$|\\s]+"))
		{
			if (s.trim().length() == 0)
				continue;
			FieldDef f = d.field(num(s, -1));
			if (f == null)
				f = d.field(s.trim());
			if (f == null)
				throw new Fail(NO_OBJECT, "Field " + s + " is not a field of " + d.name);
			if (!ordered.contains(f))
				ordered.add(f);
		}
		for (FieldDef f : d.fields)
			if (!ordered.contains(f))
				ordered.add(f);
		for (int i = 0; i < ordered.size(); i++)
			ordered.get(i).order = i + 1;
		d.fields = ordered;
		o.t("DataDefIndex", d.index).open("Fields");
		for (FieldDef f : d.fields)
			o.open("Field").t("IndexId", f.id).t("IndexName", f.name).t("FieldOrder", f.order).close("Field");
		o.close("Fields");
	}

	// ------------------------------------------------------------------ pick lists and global indexes

	/** The field of a pick-list call: a field of DataDefIndex, or a global index. */
	FieldDef pickField(XmlNode in)
	{
		int id = num(in.val("FieldIndex"), -1);
		DataDef d = c.dataDefs.get(num(in.val("DataDefIndex"), -1));
		FieldDef f = d != null ? d.field(id) : null;
		if (f == null)
			f = c.globalIndexes.get(id);
		if (f == null)
			for (DataDef x : c.dataDefs.values())
				if (f == null)
					f = x.field(id);
		if (f == null)
			throw new Fail(NO_OBJECT, "Field " + in.val("FieldIndex") + " does not exist");
		return f;
	}

	/** NGOGetPickList: the values that start with Prefix ("*" or empty: all; "*" inside: a pattern), a batch from StartFrom. */
	private void getPickList(XmlNode in, Out o)
	{
		FieldDef f = pickField(in);
		String prefix = in.val("Prefix").trim();
		List<PickValue> all = new ArrayList<PickValue>();
		if (c.pickLists.containsKey(f.id))
			for (PickValue v : c.pickLists.get(f.id))
				if (prefix.length() == 0 || like(v.value, prefix.indexOf('*') >= 0 ? prefix : prefix + "*"))
					all.add(v);
		List<PickValue> page = batchFrom(all, in.val("StartFrom"), num(in.val("NoOfRecordsToFetch"), 0));
		o.t("FieldIndex", f.id).t("FieldName", f.name).t("FieldType", f.type).t("Pickable", f.pickable);
		o.t("TotalNoOfRecords", all.size()).t("NoOfRecordsFetched", page.size()).open("Fields");
		for (PickValue v : page)
			o.open("PickListValue").t("PickListIndex", v.index).t("FieldValue", v.value).close("PickListValue");
		o.close("Fields");
	}

	/** NGOSetPickList: ActionType D (or Delete) takes the values out, any other adds them; values are separated by newlines.
	 *  One list serves both object types (D, F): the second call of SetPickList's pair finds the values already in or out. */
	private void setPickList(XmlNode in, Out o)
	{
		FieldDef f = pickField(in);
		List<PickValue> list = c.pickLists.get(f.id);
		if (list == null)
			c.pickLists.put(f.id, list = new ArrayList<PickValue>());
		boolean delete = in.val("ActionType").trim().toUpperCase().startsWith("D");
		for (String value : in.val("Values").split("[\\r\\n]+"))
		{
			if (value.trim().length() == 0)
				continue;
			PickValue found = null;
			for (PickValue v : list)
				if (v.value.equalsIgnoreCase(value.trim()))
					found = v;
			if (delete)
				list.remove(found);
			else if (found == null)
			{
				PickValue v = new PickValue();
				v.index = c.nextPick++;
				v.value = fieldValue(f, value.trim());
				list.add(v);
			}
		}
		if (in.val("Pickable").length() > 0)
			f.pickable = in.val("Pickable").trim();
		o.t("FieldIndex", f.id).t("FieldName", f.name).t("TotalNoOfRecords", list.size());
	}

	private void getGlobalIndexList(XmlNode in, Out o)
	{
		String type = in.val("IndexType").trim();
		List<FieldDef> all = new ArrayList<FieldDef>();
		for (FieldDef f : c.globalIndexes.values())
			if (type.length() == 0 || type.equalsIgnoreCase(f.type))
				all.add(f);
		int from = 0;
		int prev = num(in.val("PreviousIndex"), 0);
		for (int i = 0; prev != 0 && i < all.size(); i++)
			if (all.get(i).id == prev)
				from = i + 1;
		List<FieldDef> page = slice(all, from, num(in.val("NoOfRecordsToFetch"), 0));
		o.t("TotalNoOfRecords", all.size()).t("NoOfRecordsFetched", page.size()).open("GlobalIndexes");
		for (FieldDef f : page)
			fieldXml(o, f, null, false);
		o.close("GlobalIndexes");
	}

	/** NGOChangeGlobalIndex: a global index (IndexFlag G) or a data-class field, by IndexId. */
	private void changeGlobalIndex(XmlNode in, Out o)
	{
		int id = num(in.val("IndexId"), -1);
		FieldDef f = c.globalIndexes.get(id);
		List<FieldDef> siblings = new ArrayList<FieldDef>(c.globalIndexes.values());
		if (f == null || !"G".equalsIgnoreCase(in.val("IndexFlag").trim()))
			for (DataDef d : c.dataDefs.values())
				if (d.field(id) != null)
				{
					f = d.field(id);
					siblings = d.fields;
				}
		if (f == null)
			throw new Fail(NO_OBJECT, "Field " + in.val("IndexId") + " does not exist");
		String name = in.val("IndexName");
		for (FieldDef g : siblings)
			if (g != f && g.name.equalsIgnoreCase(name))
				throw new Fail(DUPLICATE, "A field named " + name + " already exists");
		if (!in.val("IndexType").trim().equalsIgnoreCase(f.type) && in.val("IndexType").trim().length() > 0 && hasValues(f))
			throw new Fail(BAD_INPUT, "The type of " + f.name + " cannot change: it has values");
		f.name = or(name, f.name);
		f.type = or(in.val("IndexType"), f.type).trim();
		f.length = or(in.val("IndexLength"), f.length);
		f.attribute = or(in.val("IndexAttribute"), f.attribute);
		f.pickable = or(in.val("Pickable"), f.pickable);
		f.rightsCheck = or(in.val("CheckFlag"), f.rightsCheck);
		fieldXml(o, f, null, false);
	}

	void setGlobal(Document d, XmlNode field)
	{
		FieldDef f = c.globalIndexes.get(num(field.val("IndexId"), -1));
		if (f == null)
			throw new Fail(NO_OBJECT, "Global index " + field.val("IndexId") + " does not exist");
		if ("X".equalsIgnoreCase(f.type))
			d.attached.add(num(field.val("IndexValue"), -1));
		else
			d.globals.put(f.id, fieldValue(f, field.val("IndexValue")));
	}

	/** NGOAddGlobalIndexToDocument and NGOChangeGlobalIndexOfDocument: Fields/Field (IndexId, IndexValue[, OldIndexValue]). */
	private void setGlobalIndexes(XmlNode in, Out o, User u)
	{
		Document d = document(in.val("DocumentIndex"));
		checkLock(d, u);
		List<XmlNode> fields = fieldItems(in);
		for (XmlNode f : fields)
		{
			FieldDef def = c.globalIndexes.get(num(f.val("IndexId"), -1));
			if (def == null)
				throw new Fail(NO_OBJECT, "Global index " + f.val("IndexId") + " does not exist");
			if (f.has("OldIndexValue") && d.globals.containsKey(def.id) && !test(def.type, d.globals.get(def.id), "=", f.val("OldIndexValue")))
				throw new Fail(BAD_INPUT, "The value of " + def.name + " has changed meanwhile");
		}
		for (XmlNode f : fields)
			setGlobal(d, f);
		touch(d);
		o.t("DocumentIndex", d.index).t("NoOfFields", fields.size());
	}

	private void deleteGlobalIndex(XmlNode in, Out o, User u)
	{
		Document d = document(in.val("DocumentIndex"));
		checkLock(d, u);
		int id = num(in.val("IndexId"), -1);
		if (!d.globals.containsKey(id))
			throw new Fail(NO_OBJECT, "The document has no value for global index " + in.val("IndexId"));
		d.globals.remove(id);
		touch(d);
		o.t("DocumentIndex", d.index).t("IndexId", id);
	}

	// ------------------------------------------------------------------ annotations

	void annotationXml(Out o, Annotation a)
	{
		o.open("AnnotationGroup").t("AnnotGroupIndex", a.index).t("AnnotGroupName", a.name).t("AnnotationType", a.type);
		o.t("DocumentIndex", a.document).t("PageNo", a.page).t("VersionNo", a.version).t("Owner", userName(a.owner)).t("OwnerIndex", a.owner);
		// Annotation groups always report all rights here. Access lists set on type A objects are
		// stored, but nothing reads them back.
		o.t("AccessType", a.accessType).t("LoginUserRights", ALL_RIGHTS).t("CreationDateTime", a.created).t("Comment", a.comment);
		o.t("AnnotationBuffer", a.buffer).close("AnnotationGroup");
	}

	Annotation annotation(String index)
	{
		Annotation a = c.annotations.get(num(index, -1));
		if (a == null)
			throw new Fail(NO_OBJECT, "Annotation group " + index + " does not exist");
		return a;
	}

	/** The annotation groups of a document (of PageNo when given), AnnotationType A all, another letter that type. */
	private void getAnnotationList(XmlNode in, Out o)
	{
		Document d = document(in.val("DocumentIndex"));
		String page = in.val("PageNo").trim();
		String type = in.val("AnnotationType").trim();
		List<Annotation> all = new ArrayList<Annotation>();
		for (Annotation a : c.annotations.values())
			if (a.document == d.index && (page.length() == 0 || page.equals("0") || page.equals(a.page))
					&& (type.length() == 0 || type.equalsIgnoreCase("A") || type.equalsIgnoreCase(a.type)))
				all.add(a);
		if (in.val("SortOrder").trim().toUpperCase().startsWith("D"))
			Collections.reverse(all);
		int from = 0;
		int prev = num(in.val("PreviousAnnotationIndex"), 0);
		for (int i = 0; prev != 0 && i < all.size(); i++)
			if (all.get(i).index == prev)
				from = i + 1;
		List<Annotation> batch = slice(all, from, num(in.val("NoOfRecordsToFetch"), 0));
		o.t("TotalNoOfRecords", all.size()).t("NoOfRecordsFetched", batch.size()).open("AnnotationGroups");
		for (Annotation a : batch)
			annotationXml(o, a);
		o.close("AnnotationGroups");
	}

	private void getAnnotationProperty(XmlNode in, Out o)
	{
		Annotation a = annotation(in.val("AnnotGroupIndex"));
		o.t("AnnotGroupIndex", a.index).t("AnnotGroupName", a.name).t("AccessType", a.accessType).t("AnnotationType", a.type);
		o.t("Owner", userName(a.owner)).t("PageNo", a.page).t("AnnotationBuffer", a.buffer);
	}

	/** Fills an annotation group from a call or an AnnotationGroup item; the empty values keep what it had. */
	void fillAnnotation(Annotation a, XmlNode x, User u)
	{
		a.name = or(x.val("AnnotGroupName"), a.name);
		a.page = or(x.val("PageNo"), a.page).trim();
		a.version = or(x.val("VersionNo"), a.version).trim();
		a.accessType = or(x.val("AccessType"), a.accessType).trim();
		a.comment = or(x.val("Comment"), a.comment);
		a.buffer = or(x.val("AnnotationBuffer"), a.buffer);
		User owner = userOf(x.val("OwnerIndex"));
		if (owner != null)
			a.owner = owner.index;
		else if (a.owner == 0)
			a.owner = u.index;
		a.type = or(x.val("AnnotationType"), a.type).trim();
	}

	Annotation newAnnotation(Document d, XmlNode x, User u, String defaultType)
	{
		Annotation a = new Annotation();
		a.index = c.nextAnnotation++;
		a.document = d.index;
		a.type = defaultType;
		a.created = Cabinet.now();
		fillAnnotation(a, x, u);
		if (a.name.trim().length() == 0)
			a.name = u.name + "_" + a.index;
		c.annotations.put(a.index, a);
		return a;
	}

	private void addAnnotation(XmlNode in, Out o, User u)
	{
		Document d = document(in.val("DocumentIndex"));
		if (num(in.val("AnnotGroupIndex"), 0) != 0 && c.annotations.containsKey(num(in.val("AnnotGroupIndex"), 0)))
			throw new Fail(DUPLICATE, "Annotation group " + in.val("AnnotGroupIndex") + " already exists");
		Annotation a = newAnnotation(d, in, u, "N");
		o.t("AnnotGroupIndex", a.index).t("AnnotGroupName", a.name).t("DocumentIndex", d.index).t("PageNo", a.page);
	}

	private void modifyAnnotation(XmlNode in, Out o, User u)
	{
		Annotation a = annotation(in.val("AnnotGroupIndex"));
		if (in.val("DocumentIndex").length() > 0 && document(in.val("DocumentIndex")).index != a.document)
			throw new Fail(NO_OBJECT, "Annotation group " + a.index + " is not on document " + in.val("DocumentIndex"));
		fillAnnotation(a, in, u);
		o.t("AnnotGroupIndex", a.index).t("AnnotGroupName", a.name);
	}

	/**
	 * NGOSetAnnotations: the AnnotationGroup items are the page's groups from now on: those with a known
	 * AnnotGroupIndex change, the others are added, and the page's groups that are not listed go.
	 */
	private void setAnnotations(XmlNode in, Out o, User u)
	{
		Document d = document(in.val("DocumentIndex"));
		XmlNode groups = in.child("AnnotationGroups") != null ? in.child("AnnotationGroups") : in;
		String page = or(or(in.val("PageNo"), groups.val("PageNo")), "").trim();
		List<Annotation> kept = new ArrayList<Annotation>();
		for (XmlNode g : groups.all("AnnotationGroup"))
		{
			Annotation a = c.annotations.get(num(g.val("AnnotGroupIndex"), -1));
			if (a != null && a.document == d.index)
				fillAnnotation(a, g, u);
			else
				a = newAnnotation(d, g, u, "A");
			if (g.val("PageNo").length() == 0 && page.length() > 0)
				a.page = page;
			kept.add(a);
		}
		if (page.length() == 0 && !kept.isEmpty())
			page = kept.get(0).page;
		for (Iterator<Annotation> it = c.annotations.values().iterator(); it.hasNext();)
		{
			Annotation a = it.next();
			if (a.document == d.index && a.page.equals(page) && !kept.contains(a))
				it.remove();
		}
		o.t("DocumentIndex", d.index).t("PageNo", page).open("AnnotationGroups");
		for (Annotation a : kept)
			annotationXml(o, a);
		o.close("AnnotationGroups");
	}

	// ------------------------------------------------------------------ rights

	/** The key of an object for its access list: type letter and index. */
	static String aclKey(String type, String index)
	{
		return type.trim().toUpperCase() + num(index, -1);
	}

	void checkObject(String type, String index)
	{
		String t = type.trim().toUpperCase();
		if (t.equals("F"))
			folder(index);
		else if (t.equals("D"))
			document(index);
		else if (t.equals("A"))
			annotation(index);
		else if (t.equals("X"))
			dataDef(index);
		else
			throw new Fail(BAD_INPUT, "Unknown object type " + type);
	}

	String principal(String type, String index)
	{
		String t = type.trim().toUpperCase();
		if (t.equals("U") && !c.users.containsKey(num(index, -1)))
			throw new Fail(NO_OBJECT, "User " + index + " does not exist");
		if (t.equals("G") && !c.groups.containsKey(num(index, -1)))
			throw new Fail(NO_OBJECT, "Group " + index + " does not exist");
		return t + num(index, -1);
	}

	/** NGOSetACL: Operation D takes the listed entries away, X puts the list in place of the old one, others add them. */
	private void setAcl(XmlNode in, Out o)
	{
		checkObject(in.val("ObjectType"), in.val("ObjectIndex"));
		String key = aclKey(in.val("ObjectType"), in.val("ObjectIndex"));
		String op = in.val("Operation").trim().toUpperCase();
		Map<String, String> list = new LinkedHashMap<String, String>(op.equals("X") || !c.acl.containsKey(key) ? new LinkedHashMap<String, String>() : c.acl.get(key));
		XmlNode acls = in.child("ACLList") != null ? in.child("ACLList") : in;
		for (XmlNode a : acls.findAll("ACL"))
		{
			String p = principal(a.val("UserGroupType"), a.val("UserGroupIndex"));
			if (op.equals("D"))
				list.remove(p);
			else
				list.put(p, a.val("Rights"));
		}
		c.acl.put(key, list);
		o.t("ObjectType", in.val("ObjectType")).t("ObjectIndex", in.val("ObjectIndex")).t("NoOfRecords", list.size());
	}

	private void setRights(XmlNode in, Out o)
	{
		checkObject(in.val("ObjectType"), in.val("ObjectIndex"));
		String key = aclKey(in.val("ObjectType"), in.val("ObjectIndex"));
		Map<String, String> list = c.acl.get(key);
		if (list == null)
			c.acl.put(key, list = new LinkedHashMap<String, String>());
		String p = principal(in.val("UserGroupType"), in.val("UserGroupIndex"));
		if (in.val("Operation").trim().equalsIgnoreCase("D"))
			list.remove(p);
		else
			list.put(p, in.val("Rights"));
		o.t("ObjectType", in.val("ObjectType")).t("ObjectIndex", in.val("ObjectIndex")).t("Rights", list.containsKey(p) ? list.get(p) : "");
	}

	/** LoginUserRights: the entry of the user (or a group of theirs) on the object, else on the nearest folder above it that has one; all rights where none has. */
	String rights(Item it)
	{
		// Only F and D keys are read here. Entries set for X objects feed only the summary report,
		// and those for A objects feed nothing.
		Map<String, String> list = c.acl.get((it instanceof Folder ? "F" : "D") + it.index);
		String r = list == null ? null : list.get("U" + user.index);
		for (Group g : c.groups.values())
			if (r == null && list != null && (g.members.contains(user.index) || g.index == user.mainGroup))
				r = list.get("G" + g.index);
		Folder up = it instanceof Folder ? parentOf((Folder) it) : c.folders.get(it.parent);
		return r != null ? r : up == null ? ALL_RIGHTS : rights(up);
	}

	String principalName(String p)
	{
		int index = num(p.substring(1), -1);
		if (p.startsWith("U"))
			return userName(index);
		if (p.startsWith("G") && c.groups.containsKey(index))
			return c.groups.get(index).name;
		return p;
	}

	// ------------------------------------------------------------------ reminders

	Reminder newReminder(int document, User forUser, User setBy, XmlNode x)
	{
		Reminder r = new Reminder();
		r.index = c.nextReminder++;
		r.document = document;
		r.forUser = forUser.index;
		r.setBy = setBy.index;
		r.dateTime = normalizeDate(or(x.val("ReminderDateTime"), Cabinet.now()));
		r.comment = x.val("Comment");
		r.flag = or(x.val("ReminderFlag", "ReminderType"), "B");
		r.status = or(x.val("ReminderStatus"), "E");
		r.created = Cabinet.now();
		c.reminders.put(r.index, r);
		return r;
	}

	/** NGOSetReminder: Reminders/Reminder (DocumentIndex, ReminderDateTime, Comment, ReminderFlag, UserIndex, ReminderStatus). */
	private void setReminder(XmlNode in, Out o, User u)
	{
		XmlNode list = in.child("Reminders") != null ? in.child("Reminders") : in;
		List<Reminder> made = new ArrayList<Reminder>();
		for (XmlNode x : list.all("Reminder"))
		{
			Document d = document(x.val("DocumentIndex"));
			User forUser = x.val("UserIndex").length() > 0 ? c.users.get(num(x.val("UserIndex"), -1)) : u;
			if (forUser == null)
				throw new Fail(NO_OBJECT, "User " + x.val("UserIndex") + " does not exist");
			made.add(newReminder(d.index, forUser, u, x));
		}
		if (made.isEmpty())
			throw new Fail(BAD_INPUT, "No reminder given");
		o.open("Reminders");
		for (Reminder r : made)
			o.open("Reminder").t("ReminderIndex", r.index).t("DocumentIndex", r.document).t("ReminderDateTime", r.dateTime).t("UserIndex", r.forUser).close("Reminder");
		o.close("Reminders");
	}

	/**
	 * NGOGetPendingReminders: ListType S lists the reminders the user set; any other the reminders for UserIndex
	 * (the user when empty) that are due by CurrentDateTime. NoOfRecordsToFetch and PreviousReminderIndex page them.
	 */
	private void getPendingReminders(XmlNode in, Out o, User u)
	{
		User forUser = in.val("UserIndex").length() > 0 ? c.users.get(num(in.val("UserIndex"), -1)) : u;
		if (forUser == null)
			throw new Fail(NO_OBJECT, "User " + in.val("UserIndex") + " does not exist");
		boolean setByMe = "S".equalsIgnoreCase(in.val("ListType").trim());
		String now = normalizeDate(or(in.val("CurrentDateTime"), Cabinet.now()));
		List<Reminder> all = new ArrayList<Reminder>();
		for (Reminder r : c.reminders.values())
			if (setByMe ? r.setBy == u.index : r.forUser == forUser.index && r.dateTime.compareTo(now) <= 0)
				if (matchRange(in.val("FromDateTime").length() > 0 ? ">=," + in.val("FromDateTime") : "", r.dateTime)
						&& matchRange(in.val("ToDateTime").length() > 0 ? "<=," + in.val("ToDateTime") : "", r.dateTime))
					all.add(r);
		int from = 0;
		int prev = num(in.val("PreviousReminderIndex"), 0);
		for (int i = 0; prev != 0 && i < all.size(); i++)
			if (all.get(i).index == prev)
				from = i + 1;
		List<Reminder> page = slice(all, from, num(in.val("NoOfRecordsToFetch"), 0));
		o.t("TotalNoOfRecords", all.size()).t("NoOfRecordsFetched", page.size()).open("Reminders");
		for (Reminder r : page)
		{
			Document d = c.documents.get(r.document);
			Folder f = d == null ? null : c.folders.get(d.parent);
			DataDef fd = f == null ? null : c.dataDefs.get(f.dataDef);
			o.open("Reminder").t("ReminderIndex", r.index).t("ReminderDateTime", r.dateTime).t("Comment", r.comment);
			o.t("ReminderFlag", r.flag).t("ReminderStatus", r.status).t("UserIndex", r.forUser).t("SetByUser", userName(r.setBy));
			o.t("DocumentIndex", r.document).t("DocumentName", d == null ? "" : d.name).t("DocumentType", d == null ? "" : d.docType);
			o.t("CreatedByAppName", d == null ? "" : d.appName).t("Owner", d == null ? "" : userName(d.owner)).t("ISIndex", d == null ? "" : d.isIndex);
			o.t("ParentFolderIndex", f == null ? "" : String.valueOf(f.index)).t("ParentFolderName", f == null ? "" : f.name);
			o.t("FolderDataDefIndex", fd == null ? 0 : fd.index).t("FolderDataDefName", fd == null ? "" : fd.name);
			o.open("GlobalIndexes");
			if (d != null)
				for (Map.Entry<Integer, String> e : d.globals.entrySet())
					if (c.globalIndexes.containsKey(e.getKey()))
						fieldXml(o, c.globalIndexes.get(e.getKey()), e.getValue(), true);
			o.close("GlobalIndexes").close("Reminder");
		}
		o.close("Reminders");
	}

	private void deleteReminder(XmlNode in, Out o)
	{
		XmlNode list = in.child("ReminderIndexes") != null ? in.child("ReminderIndexes") : in;
		List<Integer> gone = new ArrayList<Integer>();
		for (XmlNode x : list.findAll("ReminderIndex"))
		{
			if (!c.reminders.containsKey(num(x.text(), -1)))
				throw new Fail(NO_OBJECT, "Reminder " + x.text() + " does not exist");
			gone.add(num(x.text(), -1));
		}
		if (gone.isEmpty())
			throw new Fail(BAD_INPUT, "No reminder given");
		c.reminders.keySet().removeAll(gone);
		o.t("NoOfRecords", gone.size());
	}

	// ------------------------------------------------------------------ action items, diverts, routes

	/**
	 * NGOOperateActionItemExt: records the ActionItem (document, folder, subject, type, from and to user, copy list,
	 * attachments), sets its data-class values on the document, files a copy of the document in the inbox of the
	 * to user and of each copy user, and sets its untouched and completed reminders. FromUserIndex -1 is a sender
	 * that no longer exists.
	 */
	private void operateActionItem(XmlNode in, Out o, User u)
	{
		XmlNode x = in.child("ActionItem");
		if (x == null)
			throw new Fail(BAD_INPUT, "No action item given");
		Document d = document(x.val("DocumentIndex"));
		User to = c.users.get(num(x.val("ToUserIndex"), -1));
		if (to == null)
			throw new Fail(NO_OBJECT, "User " + x.val("ToUserIndex") + " does not exist");
		User from = or(x.val("FromUserIndex"), "").length() > 0 ? c.users.get(num(x.val("FromUserIndex"), -1)) : u;
		if (from == null && num(x.val("FromUserIndex"), 0) != -1)
			throw new Fail(NO_OBJECT, "User " + x.val("FromUserIndex") + " does not exist");
		List<User> copyTo = new ArrayList<User>();
		if (x.child("CopyToList") != null)
			for (XmlNode cc : x.child("CopyToList").findAll("UserIndex"))
			{
				User cu = c.users.get(num(cc.text(), -1));
				if (cu == null)
					throw new Fail(NO_OBJECT, "User " + cc.text() + " does not exist");
				copyTo.add(cu);
			}
		if (x.child("DataDefinition") != null)
			applyDataDef(x, d);
		ActionItem a = new ActionItem();
		a.index = c.nextActionItem++;
		a.document = d.index;
		a.folder = num(x.val("FolderIndex"), d.parent);
		a.subject = x.val("Subject");
		a.actionType = x.val("ActionType");
		a.fromUser = from == null ? -1 : from.index;
		a.toUser = to.index;
		a.rights = x.val("RightsFlag");
		a.trackNumber = x.val("TrackNumber");
		a.coordinator = x.val("Coordinator");
		a.created = Cabinet.now();
		for (User cu : copyTo)
			a.copyTo.add(cu.index);
		if (x.child("Attachments") != null)
			for (XmlNode at : x.child("Attachments").findAll("Attachment"))
				a.attachments.add(at.val("AttachmentType") + "#" + at.val("ObjectIndex"));
		c.actionItems.put(a.index, a);
		o.t("ActionItemIndex", a.index).t("DocumentIndex", d.index).open("Documents");
		List<User> receivers = new ArrayList<User>(copyTo);
		receivers.add(0, to);
		for (User r : receivers)
		{
			Folder inbox = c.folders.get(r.inboxFolder);
			if (inbox == null || inbox.index == d.parent)
				continue;
			Document copy = newCopy(d, inbox.index, d.owner);
			copy.comment = a.subject;
			copy.dataDef = d.dataDef;
			copy.values.putAll(d.values);
			copy.globals.putAll(d.globals);
			touch(inbox);
			o.open("Document").t("DocumentIndex", copy.index).t("ParentFolderIndex", inbox.index).t("UserIndex", r.index).close("Document");
		}
		o.close("Documents").open("Reminders");
		for (String tag : new String[] { "UntouchedReminder", "CompletedReminder" })
			if (x.child(tag) != null)
				for (XmlNode rx : x.child(tag).findAll("Reminder"))
				{
					User ru = or(rx.val("UserIndex"), "").length() > 0 ? c.users.get(num(rx.val("UserIndex"), -1)) : to;
					if (ru == null)
						continue;
					Reminder r = newReminder(d.index, ru, u, rx);
					r.actionItem = a.index;
					o.open("Reminder").t("ReminderIndex", r.index).t("ReminderDateTime", r.dateTime).t("UserIndex", r.forUser).close("Reminder");
				}
		o.close("Reminders");
		if ("Y".equalsIgnoreCase(in.val("DeleteReferences").trim()))
			for (Iterator<Reminder> it = c.reminders.values().iterator(); it.hasNext();)
			{
				Reminder r = it.next();
				if (r.document == d.index && r.actionItem != 0 && r.actionItem != a.index)
					it.remove();
			}
	}

	/** NGOGetDivert: the diverts of the data file for UserIndex (and DataDefIndex when given). */
	private void getDivert(XmlNode in, Out o)
	{
		String user = in.val("UserIndex").trim();
		String dataDef = in.val("DataDefIndex").trim();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> d : c.diverts)
			if ((user.length() == 0 || user.equals(d.get("UserIndex")))
					&& (dataDef.length() == 0 || !d.containsKey("DataDefIndex") || dataDef.equals(d.get("DataDefIndex"))))
				list.add(d);
		o.t("NoOfRecordsFetched", list.size()).open("DivertActions");
		for (Map<String, String> d : list)
		{
			o.open("DivertAction");
			for (Map.Entry<String, String> e : d.entrySet())
				o.t(e.getKey(), e.getValue());
			o.close("DivertAction");
		}
		o.close("DivertActions");
	}

	List<String> routesOf(User u)
	{
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, String> e : c.routeOwners.entrySet())
			if (e.getValue().length() == 0 || e.getValue().equalsIgnoreCase(u.name))
				names.add(e.getKey());
		return names;
	}

	private void getRoutesList(Out o, User u)
	{
		List<String> names = routesOf(u);
		if (names.isEmpty())
			throw new Fail(NO_OBJECT, "No routes defined for user " + u.name);
		o.t("NoOfRecordsFetched", names.size()).open("RouteNames");
		for (String n : names)
			o.t("RouteName", n);
		o.close("RouteNames");
	}

	private void getRoutesInfo(XmlNode in, Out o)
	{
		List<String> found = new ArrayList<String>();
		XmlNode names = in.child("RouteNames") != null ? in.child("RouteNames") : in;
		for (XmlNode n : names.findAll("RouteName"))
		{
			String name = null;
			for (String r : c.routes.keySet())
				if (r.equalsIgnoreCase(n.text().trim()))
					name = r;
			if (name == null)
				throw new Fail(NO_OBJECT, "Route " + n.text() + " does not exist");
			found.add(name);
		}
		o.t("NoOfRecordsFetched", found.size()).open("Routes");
		for (String r : found)
			o.open("RouteInfo").t("Route", c.routes.get(r)).close("RouteInfo");
		o.close("Routes");
	}

	// ------------------------------------------------------------------ audit trail, reports, services

	private void generateAuditTrail(XmlNode in, Out o, User u)
	{
		AuditEntry a = new AuditEntry();
		a.actionId = in.val("ActionId");
		a.category = in.val("Category");
		a.activeId = in.val("ActiveObjectId");
		a.activeType = in.val("ActiveObjectType");
		a.subsidiaryId = in.val("SubsidiaryObjectId");
		a.subsidiaryType = in.val("SubsidiaryObjectType");
		a.comment = in.val("Comment");
		a.user = u.index;
		a.dateTime = Cabinet.now();
		if (a.actionId.trim().length() == 0)
			throw new Fail(BAD_INPUT, "No action given");
		c.audit.add(a);
		// Only this call adds audit entries; the calls that change the cabinet record nothing in
		// the trail.
		o.t("AuditIndex", c.audit.size()).t("ActionDateTime", a.dateTime);
	}

	/** NGOGenerateSummaryReport, report DDACLR: one row per data class and entry of its access list. */
	private void summaryReport(XmlNode in, Out o)
	{
		String type = in.val("ReportType").trim();
		// DDACLR is the only report answered here; any other ReportType gets Status -50999.
		if (!type.equalsIgnoreCase("DDACLR"))
			throw new Fail(NOT_SUPPORTED, "Report " + type + " is not supported by the JTS stand-in");
		String[] columns = { "DataDefName", "UserGroupName", "UserGroupType", "Rights" };
		o.open("Columns");
		for (String col : columns)
			o.t("Column", col);
		o.close("Columns").open("ReportData");
		int rows = 0;
		for (DataDef d : c.dataDefs.values())
		{
			Map<String, String> list = c.acl.containsKey("X" + d.index) ? c.acl.get("X" + d.index) : new LinkedHashMap<String, String>();
			if (list.isEmpty())
			{
				o.open("Rows").t("DataDefName", d.name).t("UserGroupName", "").t("UserGroupType", "").t("Rights", "").close("Rows");
				rows++;
			}
			for (Map.Entry<String, String> e : list.entrySet())
			{
				o.open("Rows").t("DataDefName", d.name).t("UserGroupName", principalName(e.getKey())).t("UserGroupType", e.getKey().substring(0, 1));
				o.t("Rights", e.getValue()).close("Rows");
				rows++;
			}
		}
		o.close("ReportData").t("NoOfRecordsFetched", rows);
	}

	private void getServiceList(XmlNode in, Out o)
	{
		int from = 0;
		int prev = num(in.val("PreviousIndex"), 0);
		for (int i = 0; prev != 0 && i < c.services.size(); i++)
			if (String.valueOf(prev).equals(c.services.get(i).get("ServiceId")))
				from = i + 1;
		List<Map<String, String>> page = slice(c.services, from, num(in.val("NoOfRecordsToFetch"), 0));
		o.t("TotalNoOfRecords", c.services.size()).t("NoOfRecordsFetched", page.size()).open("Services");
		for (Map<String, String> s : page)
		{
			o.open("ServiceInfo");
			for (Map.Entry<String, String> e : s.entrySet())
				o.t(e.getKey(), e.getValue());
			o.close("ServiceInfo");
		}
		o.close("Services");
	}

	// ------------------------------------------------------------------ user tables

	/** UserSql: QueryType S selects ColumnList (* all) from TableName where every WhereCriteria/Criteria holds; I inserts ValueList. */
	private void userSql(XmlNode in, Out o)
	{
		Table t = c.tables.get(in.val("TableName").trim());
		if (t == null)
			throw new Fail(NO_OBJECT, "Table " + in.val("TableName") + " does not exist");
		List<String> cols = new ArrayList<String>();
		for (String s : in.val("ColumnList").split(","))
			if (s.trim().length() > 0 && !s.trim().equals("*"))
				cols.add(column(t, s.trim()));
		if (cols.isEmpty())
			cols.addAll(t.columns);
		String type = in.val("QueryType").trim().toUpperCase();
		if (type.equals("I"))
		{
			List<XmlNode> values = in.child("ValueList") != null ? in.child("ValueList").all("Value") : new ArrayList<XmlNode>();
			if (values.size() != cols.size())
				throw new Fail(BAD_INPUT, cols.size() + " columns but " + values.size() + " values");
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (String col : t.columns)
				row.put(col, "");
			for (int i = 0; i < cols.size(); i++)
				row.put(cols.get(i), unquote(values.get(i).text()));
			t.rows.add(row);
			o.t("NoOfRowsAffected", 1);
			return;
		}
		if (!type.equals("S"))
			throw new Fail(NOT_SUPPORTED, "Query type " + type + " is not supported by the JTS stand-in");
		List<XmlNode> criteria = in.child("WhereCriteria") != null ? in.child("WhereCriteria").findAll("Criteria") : new ArrayList<XmlNode>();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : t.rows)
		{
			boolean ok = true;
			for (XmlNode cr : criteria)
				ok &= test("S", row.get(column(t, cr.val("ColumnName").trim())), or(cr.val("Operator"), "="), unquote(cr.val("Value")));
			if (ok)
				rows.add(row);
		}
		o.t("NoOfRecordsFetched", rows.size()).open("Rows");
		for (Map<String, String> row : rows)
		{
			o.open("Row");
			for (String col : cols)
				o.t(col, row.get(col));
			o.close("Row");
		}
		o.close("Rows");
	}

	static String column(Table t, String name)
	{
		for (String col : t.columns)
			if (col.equalsIgnoreCase(name))
				return col;
		throw new Fail(NO_OBJECT, "Column " + name + " is not a column of " + t.name);
	}

	static String unquote(String v)
	{
		String s = v.trim();
		return s.length() >= 2 && s.startsWith("'") && s.endsWith("'") ? s.substring(1, s.length() - 1) : v;
	}

	// ------------------------------------------------------------------ purge

	/**
	 * PurgeAndCompact: the documents in the trash folder whose date (DateRangeType C creation, A access, else
	 * revised) is in DateRange. EstimateSize answers their count and size; PurgeData lists them for deletion.
	 */
	private void purgeAndCompact(XmlNode in, Out o)
	{
		String kind = in.val("DateRangeType").trim().toUpperCase();
		String op = in.val("OperationType").trim();
		if (!op.equalsIgnoreCase("PurgeData") && !op.equalsIgnoreCase("EstimateSize"))
			throw new Fail(NOT_SUPPORTED, "Operation " + op + " is not supported by the JTS stand-in");
		List<Document> list = new ArrayList<Document>();
		long size = 0;
		for (Document d : c.documents.values())
			if (inTrash(d) && matchRange(in.val("DateRange"), kind.startsWith("C") ? d.created : kind.startsWith("A") ? d.accessed : d.revised))
			{
				list.add(d);
				size += d.size;
			}
		// PurgeData only lists the documents and removes nothing from the cabinet. EstimatedSize
		// is in kilobytes, rounded up: 1025 bytes gives 2, and 0 bytes gives 0.
		o.t("OperationType", op).t("TotalNoOfDocs", list.size()).t("EstimatedSize", (size + 1023) / 1024).open("Fields");
		if (op.equalsIgnoreCase("PurgeData"))
			for (Document d : list)
				o.open("Field").t("DocumentIndex", d.index).t("ParentFolderIndex", d.parent).close("Field");
		o.close("Fields");
	}
}
