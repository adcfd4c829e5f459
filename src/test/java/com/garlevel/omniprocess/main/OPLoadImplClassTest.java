/*
 * Calls OPLoadImplClass.loadHookClass with hook configuration files: the shipped one, and
 * temporary ones naming the nested StampHook and FailingHook classes. readXml is called on each
 * file before the calls that use it. A successful call returns a Hook document that wraps the info
 * XML together with the status and message the hook filled in. A failure shows only as an
 * EWException code, which errorCode collects. The failing-hook test reads the shipped
 * configuration back in its finally, so later tests do not meet the failing hook.
 */
package com.garlevel.omniprocess.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.omniprocess.implementation.OPAbstractImplementation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class OPLoadImplClassTest {
	/**
	 * The info carries its own XML declaration. The expected answer has a declaration only once,
	 * in front of Hook, so the loader is expected to drop the inner one when wrapping.
	 */
	private static final String INFO = "<?xml version=\"1.0\"?><NGOAddDocument_Input><DocumentName>memo</DocumentName></NGOAddDocument_Input>";

	/** A hook class: answers the call's information with its status filled in. */
	public static class StampHook extends OPAbstractImplementation {
		@Override
		public String executeMethod(String infoXml, String stage) {
			logger.info("hook at " + stage);
			// The hook receives the wrapped document with Status and Message empty and fills them
			// in. " with session" is added only when the loader has set sessionBean, and "before
			// with session" proves it did.
			return infoXml.replace("<Status></Status><Message></Message>", "<Status>0</Status><Message>" + stage
				+ (sessionBean != null ? " with session" : "") + "</Message>");
		}
	}

	/** A hook class that fails. */
	public static class FailingHook extends OPAbstractImplementation {
		@Override
		public String executeMethod(String infoXml, String stage) throws Exception {
			// A checked exception from the hook is expected to surface as error code -1.
			throw new IOException("hook failed");
		}
	}

	/**
	 * The final return only satisfies the compiler: fail throws an AssertionError, which the
	 * EWException catch does not take.
	 */
	private static int errorCode(OPLoadImplClass loader, String file, int version) {
		try {
			loader.loadHookClass(new EWSessionBean(), EWLogger.getLogger("webexceptionlog"), INFO, file, version, "before");
			fail("no EWException");
		} catch (EWException e) {
			return e.getErrorCode();
		}
		return 0;
	}

	@Test
	public void hookClassNamedInTheConfigurationAnswers() throws Exception {
		OPLoadImplClass loader = new OPLoadImplClass();
		// the shipped configuration names no hook
		assertEquals(-8003, errorCode(loader, "target/webroot/ini/OmniProcessHook.xml", 1));

		Path config = Files.createTempFile("hook", ".xml");
		Files.write(config, ("<OmniProcessHook><Pre-Hook><ClassName>" + StampHook.class.getName() + "</ClassName></Pre-Hook>"
			+ "<Post-Hook><ClassName>com.example.NoSuchHook</ClassName></Post-Hook></OmniProcessHook>").getBytes("UTF-8"));
		// readXml is static, and the loadHookClass calls after it depend on what it read. For that
		// reason the failing test must restore the shipped file afterwards.
		OPLoadImplClass.readXml(config.toString());
		assertEquals("<?xml version=\"1.0\"?><Hook><InfoXml><NGOAddDocument_Input><DocumentName>memo</DocumentName></NGOAddDocument_Input>"
			+ "</InfoXml><Status>0</Status><Message>before with session</Message></Hook>",
			loader.loadHookClass(new EWSessionBean(), EWLogger.getLogger("webexceptionlog"), INFO, config.toString(), 1, "before"));
		// With version 2 the same file yields error -8001 instead of an answer.
		assertEquals(-8001, errorCode(loader, config.toString(), 2));
	}

	@Test
	public void aFailingHookIsReportedNotAnsweredEmpty() throws Exception {
		Path config = Files.createTempFile("hook", ".xml");
		Files.write(config, ("<OmniProcessHook><Pre-Hook><ClassName>" + FailingHook.class.getName() + "</ClassName></Pre-Hook>"
			+ "</OmniProcessHook>").getBytes("UTF-8"));
		OPLoadImplClass.readXml(config.toString());
		try {
			// The hook's exception must come back as code -1 rather than as an empty answer.
			assertEquals(-1, errorCode(new OPLoadImplClass(), config.toString(), 1));
		} finally {
			OPLoadImplClass.readXml("target/webroot/ini/OmniProcessHook.xml");
		}
	}
}
