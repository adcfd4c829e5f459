/*
 * Logs in through the web client and checks ObjectListUtility's folder and action-item lists. A
 * full folder list must name the children Invoices and Contracts, with fetched and total counts
 * that agree. Changing the ninth argument from -1 to 1 must narrow the list to Invoices alone,
 * with a count of one. After a data class is added with the ACT type, the action-item list must
 * name it and must not name the ordinary Invoice class.
 */
package com.garlevel.dmsobjectlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import Jdts.DataObject.JPDBInteger;
import webtest.Content;
import webtest.WebAppServer;

/** Folder lists (of a folder, or one folder) and the list of action-item data classes. */
public class ObjectListUtilityTest {
	/**
	 * Joins the tag's value from every element with a comma between them and one at each end, so
	 * ",Invoices," matches only a whole name and never part of a longer one; an empty list gives
	 * ",".
	 */
	private static String names(DMSXmlList list, String tag) {
		StringBuilder names = new StringBuilder(",");
		for (list.reInitialize(); list.hasMoreElements(); list.skip())
			names.append(list.getVal(tag)).append(',');
		return names.toString();
	}

	@Test
	public void foldersAndActionItemsAreListed() throws Exception {
		String userDbId = Content.login(WebAppServer.client(), "supervisor", "supervisor351");
		EWSessionBean bean = Content.bean(userDbId);
		JPDBInteger fetched = new JPDBInteger();
		JPDBInteger total = new JPDBInteger();
		String children = names(ObjectListUtility.getFolderList(bean, "A", "0", "", "100", fetched, total, "0", "-1", "0", ""), "FolderName");
		assertTrue(children, children.contains(",Invoices,") && children.contains(",Contracts,"));
		// Both counts are filled in by the call, and equal values show that the whole list came
		// back in one fetch.
		assertEquals(total.value, fetched.value);
		assertEquals(",Invoices,", names(ObjectListUtility.getFolderList(bean, "A", "0", "", "100", fetched, total, "0", "1", "0", ""), "FolderName"));
		assertEquals(1, fetched.value);
		// nanoTime makes the class name new on each run, so the contains check can only match the
		// class this run added.
		String actionClass = "Action" + System.nanoTime();
		bean.execute(new DMSInputXml().getAddDataDefinitionXml("docscab", userDbId, "N", actionClass, "", "N", "ACT", "0", null, null));
		String actionItems = names(ObjectListUtility.getActionItemList(bean, "A", "0", "", "100", fetched, total), "DataDefName");
		assertTrue(actionItems, actionItems.contains("," + actionClass + ",") && !actionItems.contains(",Invoice,"));
	}
}
