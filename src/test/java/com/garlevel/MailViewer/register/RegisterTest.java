/*
 * Registers a fresh owner name with the mail viewer through a live DMS session and checks the
 * attachment folder, the mail user record and the default settings this creates, and that
 * registering the same user twice fails. The owner name carries nanoTime so runs do not collide,
 * and @After deletes the owner's Master row.
 */
package com.garlevel.MailViewer.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;

import org.junit.After;
import org.junit.Test;

import com.garlevel.MailViewer.EWMail;
import com.garlevel.MailViewer.MailSession;
import com.garlevel.MailViewer.RetrieveMessage;
import com.garlevel.MailViewer.login.ValidateLogin;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

public class RegisterTest {
	private final String owner = "mailowner" + System.nanoTime();

	@After
	public void cleanUp() throws Exception {
		Connection db = Register.connectToDB(EWContext.getContextPath() + EWMail.CFG_FILE);
		db.createStatement().executeUpdate("delete from Master where UserName = '" + owner + "'");
		db.close();
	}

	/** The user's attachment folder is added in the home folder and the user becomes a mail user that keeps it. */
	@Test
	public void userGetsAttachmentFolderAndBecomesMailUser() throws Exception {
		EWSessionBean bean = MailSession.login();
		// The returned int is the new attachment folder's id, which both lookups below must find.
		int folderId = Register.registerUserWithMailViewer(bean.getUserDbId(), "2", owner, "2", (short) 1, bean);

		// The folder is looked up by its name, User_Attachments_ plus the owner, with the same "2"
		// passed to registration.
		assertEquals(folderId, RetrieveMessage.getJTSFolderIdForName(bean, "2", "User_Attachments_" + owner));
		assertEquals(folderId, EWMail.getAttachFolderId(owner));
		ValidateLogin login = new ValidateLogin();
		login.connectToDB(EWContext.getContextPath() + EWMail.CFG_FILE);
		StringBuffer settings = new StringBuffer();
		assertEquals("1", login.getUserSettings(owner, settings));
		// Default settings come back as #column#order, here sorting by date received, descending.
		assertEquals("#Date_Rcvd#DESC", settings.toString());
		login.getDBConnection().close();
	}

	/** A user the mail viewer already has: the folder just added is taken away again. */
	@Test
	public void mailUserRegisteredTwiceLeavesNoSecondFolder() throws Exception {
		EWSessionBean bean = MailSession.login();
		Register.registerUserWithMailViewer(bean.getUserDbId(), "2", owner, "2", (short) 1, bean);
		try {
			// The fourth argument differs ("3") so that the lookup afterwards, which uses "3",
			// looks for the folder this failed call added.
			Register.registerUserWithMailViewer(bean.getUserDbId(), "2", owner, "3", (short) 1, bean);
			fail("registered twice");
		} catch (EWException e) {
			assertEquals("JTS:add folder failed:  User already exists", e.getMessage());
		}
		// -1 means no folder of that name was found, so the folder added before the failure was
		// removed again.
		assertEquals(-1, RetrieveMessage.getJTSFolderIdForName(bean, "3", "User_Attachments_" + owner));
	}
}
