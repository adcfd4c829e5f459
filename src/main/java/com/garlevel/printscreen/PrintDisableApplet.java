/*
 * Applet that, once started from page script, keeps replacing the system clipboard with an empty
 * string on a background thread. init gets the browser window and then tries to reach the
 * clipboard; if that throws, it calls the page's exitdocview function with a message. The start
 * methods raise a shared counter and launch a thread, stopMethod lowers it and ends looping only
 * at zero, and getStatus reads the flag that the start methods and each loop pass set.
 */
package com.garlevel.printscreen;

import java.applet.Applet;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import netscape.javascript.JSObject;

public class PrintDisableApplet extends Applet implements Runnable,	ClipboardOwner {

	/**
	 * Number of starts not yet matched by stopMethod; clearing stops only when it drops back to
	 * zero.
	 */
	int counter = 0;
	boolean running = false;
	boolean status = false;
	private JSObject mainWindow;
	Clipboard clipboard = null;
	Thread t = null;

	public void init() {
		mainWindow = JSObject.getWindow(this);
		testCertificate();
	}

	public void destroy() {
		 running = false;
		 status = false;
	}

	public void testCertificate() {
		String[] stringArgs = new String[1];
		try {
			clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		} catch (Exception e) {
			stringArgs[0] = "Please accept Certificate, Close the browser and login again";
			mainWindow.call("exitdocview", stringArgs);
		}

	}

	/**
	 * Starts a new thread even if one is already looping, so two calls give two looping threads
	 * while t keeps only the latest.
	 */
	public void runMethod() {
		counter++;
		running = true;
		status = false;
		executemethod();
	}

	/**
	 * Starts nothing if already running, but sets status true before the first clear has happened.
	 */
	public void checkAndRunMethod() {
		if (!running) {
			counter++;
			running = true;
			status = true;
			executemethod();
		}
	}

	/**
	 * Example: runMethod twice gives counter 2, the first stopMethod leaves 1 and clearing goes
	 * on, the second reaches 0 and stops it; interrupt reaches only the thread held in t.
	 */
	public void stopMethod() {
		counter--;
		if (counter == 0) {
			running = false;
			status = false;
			t.interrupt();
		}
	}

	public void executemethod() {
		t = new Thread(this);
		t.start();
	}

	public void run() {

		// Keep overwriting the system clipboard with an empty string while running
		while (running) {
			// Any exception, including the interrupt that wakes the sleep, is printed and the loop
			// then re-checks running.
			try {
				StringSelection stringSelection = new StringSelection("");
				clipboard.setContents(stringSelection, stringSelection);
				status = true;
				Thread.sleep(600);

			} catch (Exception ae) {
				ae.printStackTrace();
			}
		}
	}

	
	public void lostOwnership(Clipboard arg0, Transferable arg1) {

	}

	public boolean getStatus() {
		return status;
	}

}
