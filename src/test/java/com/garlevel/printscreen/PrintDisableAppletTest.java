/*
 * Skips the test without a display. Otherwise it compiles a minimal netscape.javascript.JSObject
 * into a temporary folder with the system Java compiler, and loads PrintDisableApplet through a
 * class loader that defines both the applet and that bridge from its own URLs. It then runs init
 * and start, calls runMethod and stopMethod by reflection, and checks through the system clipboard
 * that copied text is emptied while the applet runs and kept after it stops.
 */
package com.garlevel.printscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.applet.Applet;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * Browsers no longer host applets, so this test does the host's part, on a display (an X server such as
 * Xvfb: xvfb-run -a mvn -B test -Dtest=PrintDisableAppletTest); without one it is skipped.
 * The browser's Java plug-in gave the applet netscape.javascript.JSObject.getWindow, which the JDK's own
 * JSObject no longer has: the host compiles its page bridge and loads the applet beside it.
 */
public class PrintDisableAppletTest {
	/**
	 * The bridge's window answers every call by printing "page: " and the function name and
	 * returning null, so the applet's calls into the page appear in the test output.
	 */
	private static final String BRIDGE = "package netscape.javascript;\n"
		+ "public abstract class JSObject {\n"
		+ "  public static JSObject getWindow(java.applet.Applet applet) {\n"
		+ "    return new JSObject() { public Object call(String f, Object[] args) { System.out.println(\"page: \" + f); return null; } };\n"
		+ "  }\n"
		+ "  public abstract Object call(String f, Object[] args);\n"
		+ "}\n";

	/**
	 * Reflection is needed because the applet's class is defined by the page loader, not the
	 * test's loader, so a cast to PrintDisableApplet would throw ClassCastException.
	 */
	private static Object call(Object applet, String method) throws Exception {
		return applet.getClass().getMethod(method).invoke(applet);
	}

	@Test
	public void appletKeepsTheClipboardEmptyWhileItRuns() throws Exception {
		assumeFalse("no display", GraphicsEnvironment.isHeadless());
		Path bridge = Files.createTempDirectory("bridge");
		Path source = Files.createDirectories(bridge.resolve("netscape/javascript")).resolve("JSObject.java");
		Files.write(source, BRIDGE.getBytes("UTF-8"));
		// Limiting the observable modules to java.desktop and what it requires leaves out the
		// JDK's module holding netscape.javascript. The bridge can then compile into that package,
		// while java.applet.Applet stays available. A result of 0 means it compiled.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--limit-modules", "java.desktop",
			"-d", bridge.toString(), source.toString()));
		// Searches the bridge folder first and the built classes second, with the test's loader as
		// parent for everything else.
		ClassLoader page = new URLClassLoader(new URL[] { bridge.toUri().toURL(), new File("target/classes").toURI().toURL() },
			getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Other names are loaded parent-first as usual. The bridge package and the applet
				// class are defined here child-first, so the applet links against the compiled
				// bridge.
				if (!name.startsWith("netscape.javascript.") && !name.equals(PrintDisableApplet.class.getName()))
					return super.loadClass(name, resolve);
				// Taking the loading lock and reusing an already defined class keeps the same name
				// from being defined twice, which would throw a LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					return loaded != null ? loaded : findClass(name);
				}
			}
		};

		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The cast to Applet works because Applet itself comes from the parent loader, which both
		// sides share.
		Applet applet = (Applet) page.loadClass(PrintDisableApplet.class.getName()).getConstructor().newInstance();
		// init and start run before runMethod, in the order a browser host would call them.
		applet.init();
		applet.start();
		clipboard.setContents(new StringSelection("page text copied"), null);
		call(applet, "runMethod");
		// Waits a second before checking, so the clipboard only needs to be emptied within that
		// time, not during runMethod itself.
		Thread.sleep(1000);
		assertEquals(true, call(applet, "getStatus"));
		assertEquals("", clipboard.getData(DataFlavor.stringFlavor));

		call(applet, "stopMethod");
		assertEquals(false, call(applet, "getStatus"));
		// After stopMethod the test waits, puts new text on the clipboard, and waits again. The
		// text must still be there, so no clearing continues after the stop.
		Thread.sleep(1000);
		clipboard.setContents(new StringSelection("copied after stop"), null);
		Thread.sleep(1000);
		assertTrue(clipboard.getData(DataFlavor.stringFlavor).equals("copied after stop"));
	}
}
