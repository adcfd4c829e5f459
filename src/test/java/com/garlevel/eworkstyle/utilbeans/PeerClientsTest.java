/*
 * Plays the far end of each network client on a loopback port, as the thumbnail server, the alarm
 * agent, the event log and a line-based command server, then checks what each client sent or
 * answered. Listeners bind port 0 so the system picks a free port. Each peer runs on the shared
 * pool so the client can connect from the test thread, and every future is awaited for at most 10
 * seconds. withSettings writes a temporary eworkstyle.ini so clients read the peer's address from
 * the settings. The last test compares dotted build numbers and uses no network.
 */
package com.garlevel.eworkstyle.utilbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Test;

/** The hosts these clients talk to are played by the test on local ports. */
public class PeerClientsTest {
	/**
	 * One thread per waiting peer; the pool is shut down with shutdownNow after all tests have
	 * run.
	 */
	private static final ExecutorService peers = Executors.newCachedThreadPool();
	/**
	 * Raised by 1000 ms on each withSettings call, so every settings file written gets a later
	 * modification time than the one before.
	 */
	private static long settingsTime = 1000000000000L;

	@AfterClass
	public static void stopPeers() {
		peers.shutdownNow();
	}

	private static ServerSocket listen() throws Exception {
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		listener.setSoTimeout(10000);
		return listener;
	}

	/** Accepts one connection and returns all it received. */
	private static Future<String> receiveAll(ServerSocket listener) {
		return peers.submit(() -> {
			try (Socket socket = listener.accept()) {
				// readAllBytes returns only after the client closes its side, so this fits clients
				// that send one command per connection.
				return new String(socket.getInputStream().readAllBytes(), "UTF-8");
			}
		});
	}

	/** Points the settings at a file of the test's own with the thumbnail server and alarm agent on this machine. */
	private static <T> T withSettings(String settings, Callable<T> job) throws Exception {
		Path root = Files.createTempDirectory("settings");
		Path ini = Files.createDirectories(root.resolve("ini")).resolve("eworkstyle.ini");
		Files.write(ini, settings.getBytes("UTF-8"));
		// a time of its own, so that the settings are read anew
		ini.toFile().setLastModified(settingsTime += 1000);
		String contextPath = EWContext.getContextPath();
		// The settings file is looked up under the context path, so root's ini/eworkstyle.ini is
		// the one read; the earlier path is restored in finally.
		EWContext.setContextPath(root.toString());
		try {
			return job.call();
		} finally {
			EWContext.setContextPath(contextPath);
		}
	}

	@Test
	public void notifyThumbnailSendsTheDocumentToTheThumbnailServer() throws Exception {
		ServerSocket listener = listen();
		Future<String> received = peers.submit(() -> {
			try (Socket socket = listener.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				// The message is framed by a four-byte big-endian length, read with readInt,
				// followed by exactly that many UTF-8 bytes.
				byte[] message = new byte[in.readInt()];
				in.readFully(message);
				return new String(message, "UTF-8");
			}
		});
		// [General] sets port 1 and [docscab] sets the listener's port; the call reads the docscab
		// values, so reaching the listener shows that the cabinet section wins.
		withSettings("[General]\nThumbnailServerPort=1\n[docscab]\nThumbnailServerIp=127.0.0.1\nThumbnailServerPort="
			+ listener.getLocalPort() + "\n", () -> {
			new NotifyThumbnail().notify("docscab", "127.0.0.1", "3333", "127.0.0.1", "3333", "42", "7#1", "WebAccess", "I",
				"Invoice <May>", "2", "supervisor", "supervisor351", EWSessionBean.getIniValue("docscab", "ThumbnailServerIp", "l"),
				Integer.parseInt(EWSessionBean.getIniValue("docscab", "ThumbnailServerPort", "0")));
			return null;
		});
		String xml = received.get(10, TimeUnit.SECONDS);
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\"?><NotifyThumbnail_Input><AdminOption>Notify</AdminOption>"));
		assertTrue(xml, xml.contains("<DocumentIndex>42</DocumentIndex><ISIndex>7#1</ISIndex>"));
		// The document name is escaped for XML, so < and > arrive as &lt; and &gt;.
		assertTrue(xml, xml.contains("<DocumentName>Invoice &lt;May&gt;</DocumentName>"));
		assertTrue(xml, xml.endsWith("</Document></Documents></NotifyThumbnail_Input>"));
	}

	@Test
	public void alarmHandlerSendsOneCommandPerConnection() throws Exception {
		ServerSocket listener = listen();
		// Only the setting is read inside withSettings; the address it returns is used after the
		// earlier settings are back.
		String alarmIp = withSettings("[General]\nAlarmHandlerIp=127.0.0.1\n",
			() -> EWSessionBean.getIniValue("docscab", "AlarmHandlerIp", "none"));
		// A new receiveAll is started before each command, because each command arrives on its own
		// connection and is read until that connection closes.
		Future<String> reminder = receiveAll(listener);
		new AlarmHandler(alarmIp, listener.getLocalPort()).setReminder("2024-05-01 10:00", "17", "demogroup", "1");
		String xml = reminder.get(10, TimeUnit.SECONDS);
		assertTrue(xml, xml.contains("<Command>SetReminder</Command>\n\t\t<Date>2024-05-01 10:00</Date>\n\t\t<ReminderId>17</ReminderId>"));

		Future<String> alarm = receiveAll(listener);
		AlarmHandler handler = new AlarmHandler(alarmIp, listener.getLocalPort());
		// getObjectXml builds the object part, here with action type 6, and setAlarm wraps it
		// together with the command and the group name.
		handler.setAlarm("demogroup", handler.getObjectXml("6", "267", "D"), "1");
		xml = alarm.get(10, TimeUnit.SECONDS);
		assertTrue(xml, xml.contains("<Command>SetAlarm</Command>\n\t\t<Objects>\t\t<Object>\n\t\t\t<ActionType>6</ActionType>"));
		assertTrue(xml, xml.contains("<CompanyGroupName>demogroup</CompanyGroupName>"));
	}

	@Test
	public void eventLogClientSendsDatagrams() throws Exception {
		// A datagram socket on a free loopback port, whose receive calls give up after 10 seconds.
		try (DatagramSocket eventLog = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			eventLog.setSoTimeout(10000);
			EventLogClient client = new EventLogClient("127.0.0.1", eventLog.getLocalPort(), "Mail Bridge", 3);
			assertTrue(client.sendLog(1001));
			assertTrue(client.sendLog(1002, "Mailbox full"));
			// After setLogLevel(1) the next datagram carries level 1 instead of the level 3 given
			// to the constructor.
			client.setLogLevel(1);
			assertTrue(client.sendLog("Stopped"));
			String[] expected = { "<LogLevel>3</LogLevel>\n\t<AppName>Mail Bridge</AppName>\n\t<MsgId>1001</MsgId>\n</EventLog>",
				"<MsgId>1002</MsgId>\n\t<MsgText>Mailbox full</MsgText>", "<LogLevel>1</LogLevel>\n\t<AppName>Mail Bridge</AppName>\n\t<MsgText>Stopped</MsgText>" };
			for (String part : expected) {
				// Each datagram is read into a 1024-byte buffer, so a longer one would be cut off.
				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				eventLog.receive(packet);
				String xml = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
				assertTrue(xml, xml.contains("<EventLog>\n\t<Version>1.0-0</Version>") && xml.contains(part));
			}
		}
	}

	@Test
	public void sdClientLogsInAndRunsCommands() throws Exception {
		ServerSocket listener = listen();
		Future<String> server = peers.submit(() -> {
			try (Socket socket = listener.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				OutputStream out = socket.getOutputStream();
				StringBuilder log = new StringBuilder();
				// Each prompt is written without a line end, and the answer is read as a line; the
				// client sends its own \r\n inside the strings it is given.
				String[] prompts = { "login: ", "password: " };
				for (String prompt : prompts) {
					out.write(prompt.getBytes("UTF-8"));
					log.append(in.readLine()).append('|');
				}
				out.write("Welcome admin\r\n".getBytes("UTF-8"));
				String command;
				do {
					out.write("> ".getBytes("UTF-8"));
					command = in.readLine();
					log.append(command).append('|');
					// Every command is answered with "done <command>", and only logout gets "Bye"
					// and ends the loop.
					out.write((command.equals("logout") ? "Bye\r\n" : "done " + command + "\r\n").getBytes("UTF-8"));
				} while (!command.equals("logout"));
				return log.toString();
			}
		});
		SDClient client = new SDClient();
		// connect reports its result as text instead of throwing, and the text is matched exactly
		// as the class produces it.
		assertEquals("Sucess:  connect. ", client.connect("127.0.0.1", listener.getLocalPort()));
		assertEquals("Welcome admin", client.login("admin\r\n", "secret\r\n"));
		assertEquals("done status", client.writeCmd("status\r\n"));
		assertEquals("Bye", client.logout());
		client.disConnect();
		assertEquals("admin|secret|status|logout|", server.get(10, TimeUnit.SECONDS));
		// closedPort binds a socket and closes it again to get a port with no listener, so connect
		// fails and returns the IOException text.
		assertEquals("Error: IOException - connect. ", new SDClient().connect("127.0.0.1", closedPort()));
	}

	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void compareBuildVersionComparesDottedNumbers() {
		// 8.1.10 ranks above 8.1.9 because the parts compare as numbers (10 > 9), not as text; it
		// also ranks above 8.1 but below 8.2 and 8.1.10.1.
		CompareBuildVersion version = new CompareBuildVersion();
		version.setBuildVersion("8.1.10");
		assertTrue(version.isGreaterBuildVersion("8.1.9"));
		assertFalse(version.isGreaterBuildVersion("8.2"));
		assertTrue(version.isGreaterBuildVersion("8.1"));
		assertFalse(version.isGreaterBuildVersion("8.1.10.1"));
	}
}
