/*
 * Part of the stand-in for the DMS server (JTS): a lenient reader of the input XML the web front end sends.
 * The front end builds its input XML by string concatenation (values are not always escaped, operators such as
 * "<=" are written raw, list fragments and whole XML documents are nested as they are), so this reader treats
 * only "<name ...>", "</name>" and "<name/>" as tags, matches names without regard to case, and keeps for each
 * element the raw text between its tags; the XML entities of a value with no nested tags are read, a lone "&"
 * stays as it is.
 */
package com.garlevel.omni.jts.srvr;

import java.util.ArrayList;
import java.util.List;

public class XmlNode
{
	public final String name;
	public final List<XmlNode> children = new ArrayList<XmlNode>();
	private final String source;
	private int start;
	private int end;
	private boolean closed;

	private XmlNode(String name, String source, int start)
	{
		this.name = name;
		this.source = source;
		this.start = start;
		this.end = start;
	}

	/** Reads a whole input XML; the answer is a node holding the top-level elements. */
	public static XmlNode parse(String xml)
	{
		XmlNode root = new XmlNode("", xml, 0);
		List<XmlNode> stack = new ArrayList<XmlNode>();
		stack.add(root);
		int i = 0;
		int n = xml.length();
		while (i < n)
		{
			int lt = xml.indexOf('<', i);
			if (lt == -1 || lt + 1 >= n)
				break;
			char c = xml.charAt(lt + 1);
			if (c == '?' || c == '!')
			{
				String close = xml.startsWith("<!--", lt) ? "-->" : xml.startsWith("<![CDATA[", lt) ? "]]>" : c == '?' ? "?>" : ">";
				int e = xml.indexOf(close, lt);
				i = e == -1 ? n : e + close.length();
				continue;
			}
			if (c == '/')
			{
				int e = xml.indexOf('>', lt);
				if (e == -1 || !isName(xml, lt + 2, e))
				{
					i = lt + 1;
					continue;
				}
				String tag = xml.substring(lt + 2, e).trim();
				for (int k = stack.size() - 1; k > 0; k--)
				{
					if (stack.get(k).name.equalsIgnoreCase(tag))
					{
						XmlNode done = stack.get(k);
						while (stack.size() > k)
							stack.remove(stack.size() - 1).end = lt;
						done.closed = true;
						break;
					}
				}
				i = e + 1;
				continue;
			}
			if (!Character.isLetter(c) && c != '_')
			{
				i = lt + 1;
				continue;
			}
			int e = xml.indexOf('>', lt);
			if (e == -1)
				break;
			int nameEnd = lt + 1;
			while (nameEnd < e && !Character.isWhitespace(xml.charAt(nameEnd)) && xml.charAt(nameEnd) != '/')
				nameEnd++;
			XmlNode node = new XmlNode(xml.substring(lt + 1, nameEnd), xml, e + 1);
			stack.get(stack.size() - 1).children.add(node);
			if (xml.charAt(e - 1) != '/')
				stack.add(node);
			else
				node.closed = true;
			i = e + 1;
		}
		while (stack.size() > 1)
			stack.remove(stack.size() - 1).end = n;
		root.end = n;
		for (XmlNode top : root.children)
			top.hoist();
		return root;
	}

	/**
	 * An element whose end tag never comes (e.g. a start tag written twice) is read as an empty element followed
	 * by what it would have held, as HTML readers do; the top-level element keeps its content.
	 */
	private void hoist()
	{
		for (int k = 0; k < children.size(); k++)
		{
			XmlNode c = children.get(k);
			c.hoist();
			if (!c.closed && !c.children.isEmpty())
			{
				children.addAll(k + 1, c.children);
				c.children.clear();
				c.end = c.start;
			}
		}
	}

	private static boolean isName(String xml, int from, int to)
	{
		if (from >= to)
			return false;
		for (int k = from; k < to; k++)
		{
			char c = xml.charAt(k);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':'))
				return false;
		}
		return true;
	}

	/** The raw text between this element's tags, nested tags included. */
	public String raw()
	{
		return end > start ? source.substring(start, end) : "";
	}

	/** The element's value: its raw text, trimmed when it holds only blanks; a plain value's XML entities are read. */
	public String text()
	{
		String s = raw();
		if (s.trim().length() == 0)
			return "";
		return s.indexOf('&') == -1 || !children.isEmpty() ? s : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}

	/** The first direct child of that name, or null. */
	public XmlNode child(String tag)
	{
		for (XmlNode c : children)
			if (c.name.equalsIgnoreCase(tag))
				return c;
		return null;
	}

	/** Every direct child of that name. */
	public List<XmlNode> all(String tag)
	{
		List<XmlNode> list = new ArrayList<XmlNode>();
		for (XmlNode c : children)
			if (c.name.equalsIgnoreCase(tag))
				list.add(c);
		return list;
	}

	/** The first element of that name anywhere below this one (depth first), or null. */
	public XmlNode find(String tag)
	{
		for (XmlNode c : children)
		{
			if (c.name.equalsIgnoreCase(tag))
				return c;
			XmlNode f = c.find(tag);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Every element of that name anywhere below this one, in document order, not looking inside a match. */
	public List<XmlNode> findAll(String tag)
	{
		List<XmlNode> list = new ArrayList<XmlNode>();
		collect(tag, list);
		return list;
	}

	private void collect(String tag, List<XmlNode> list)
	{
		for (XmlNode c : children)
		{
			if (c.name.equalsIgnoreCase(tag))
				list.add(c);
			else
				c.collect(tag, list);
		}
	}

	/** The value of the first direct child of that name; "" when there is none. */
	public String val(String tag)
	{
		XmlNode f = child(tag);
		return f == null ? "" : f.text();
	}

	/** The value of the first of those direct children that is present and not empty; "" when none is. */
	public String val(String... tags)
	{
		for (String t : tags)
		{
			String v = val(t);
			if (v.length() > 0)
				return v;
		}
		return "";
	}

	public boolean has(String tag)
	{
		return child(tag) != null;
	}
}
