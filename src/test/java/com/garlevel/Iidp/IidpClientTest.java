/*
 * Tests IidpClient against a fake broker that runs on a second thread over a loopback socket.
 * playBroker reads each request header with IidpInputStream and IidpProtocol, adds a one-line
 * summary of it to received, and writes a fixed reply. The main thread drives the client through
 * login, three listings, a document fetch, the user list, an answer to a search the broker pushes,
 * and logout. It then checks chosen summaries by their position. The received list is read only
 * after join, once the broker has returned or the wait has run out.
 */
package com.garlevel.Iidp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The test plays the IIDP broker on a local port: it reads each request with IidpProtocol (the
 * server-side half of the protocol) and answers from what it was asked.
 */
public class IidpClientTest {

	@Test
	public void clientSpeaksIidpToTheBroker() throws Exception {
		// Port 0 takes any free port, and a backlog of 1 is enough for the single client.
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		List<String> received = new ArrayList<String>();
		Thread broker = new Thread(() -> playBroker(listener, received));
		broker.start();
		// The temp file receives the fetched document, and search.res in the working directory
		// holds the body that putSearch is expected to send back.
		File doc = File.createTempFile("iidp", ".doc");
		File searchRes = new File("search.res");
		Files.write(searchRes.toPath(), "D#N#pushed.doc\n".getBytes("UTF-8"));
		try {
			IidpClient client = new IidpClient("127.0.0.1", listener.getLocalPort());
			// A wrong password fails, and the client keeps the 401 code and the text of the
			// broker's ERROR line.
			assertFalse(client.login("abc", "wrong"));
			assertEquals(401, client.errorCode);
			assertEquals("Wrong password", client.errorMessage);
			assertTrue(client.login("abc", "secret"));

			String search = client.getSearch("XYZ.ABC@EWORKSTYLE", "*.DOC");
			// The broker's reply puts a malformed line between two valid ones; only the memo.doc
			// entry, turned into a Folder element, is checked.
			assertTrue(search, search.contains("<Folder>\n\t\t<Name>memo.doc</Name>\n\t\t<Type>D</Type>\n\t\t<SubExist>N</SubExist>"));
			String folders = client.getFolderList("XYZ.ABC@EWORKSTYLE", "/shared/Reports");
			assertTrue(folders, folders.contains("<Name>2024</Name>\n\t\t<Type>F</Type>\n\t\t<SubExist>Y</SubExist>"));
			String shared = client.getSharedFolderList("XYZ.ABC@EWORKSTYLE");
			// The shared list replies with bare names, yet the client reports each one with type D
			// and SubExist Y.
			assertTrue(shared, shared.contains("<Name>Projects</Name>\n\t\t<Type>D</Type>\n\t\t<SubExist>Y</SubExist>"));
			assertTrue(client.getDocument("XYZ.ABC@EWORKSTYLE", "/shared/memo.doc", doc.getPath()));
			assertEquals("content of /shared/memo.doc", new String(Files.readAllBytes(doc.toPath()), "UTF-8"));
			// The user list comes back as the raw body text.
			assertEquals("ABC@EWORKSTYLE\nXYZ.ABC@EWORKSTYLE\n", client.getUserList());
			// Answers the search that the broker pushed right after the user list.
			client.putSearch();
			assertTrue(client.logout());
			client.close();
			// Waits up to 5 seconds for the broker to return after LOGOUT.
			broker.join(5000);
		} finally {
			searchRes.delete();
			doc.delete();
			listener.close();
		}
		// The summaries in order: 0 failed login, 1 login, 2 search, 3 folder list, 4 shared list,
		// 5 document, 6 user list, 7 pushed search answer, 8 logout.
		assertEquals("POST AUTHENTICATION user=ABC password=wrong", received.get(0));
		assertEquals("GET SEARCH search=*.DOC my=ABC peer=XYZ.ABC@EWORKSTYLE", received.get(2));
		assertEquals("GET FOLDERLIST path=/shared/Reports", received.get(3));
		assertEquals("POST SEARCH search=*.DOC my=ABC peer=XYZ.ABC@EWORKSTYLE body=D#N#pushed.doc\n", received.get(7));
		assertEquals("POST LOGOUT", received.get(8));
	}

	private static void playBroker(ServerSocket listener, List<String> received) {
		IidpProtocol iidp = new IidpProtocol();
		try (Socket socket = listener.accept()) {
			IidpInputStream in = new IidpInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				String header = in.readHeader();
				String command = iidp.getIidpCommand(header);
				assertTrue(iidp.isMethod(iidp.getMethod(header)) && iidp.isCommand(command));
				String line = iidp.getMethod(header) + " " + command;
				String body = null;
				if (command.equals("AUTHENTICATION")) {
					line += " user=" + iidp.getUsername(header) + " password=" + iidp.getPassword(header);
					// A wrong password is recorded and answered with 401 and an ERROR line but no
					// body, skipping the reply code below.
					if (!iidp.getPassword(header).equals("secret")) {
						received.add(line);
						out.write("IIDP/1.0 401 Unauthorized\nERROR: Wrong password\n\n".getBytes("UTF-8"));
						continue;
					}
				} else if (command.equals("SEARCH") && iidp.getMethod(header).equals("GET")) {
					line += " search=" + iidp.getValue(header, "SEARCH") + " my=" + iidp.getMyID(header) + " peer=" + iidp.getPeerID(header);
					body = "D#N#memo.doc\nbroken line\nF#Y#Letters\n";
				} else if (command.equals("SEARCH")) {
					// A POST SEARCH carries Content-Length bytes of body, which must be read in
					// full before the next header.
					byte[] pushed = new byte[iidp.getContentLength(header)];
					new DataInputStream(in).readFully(pushed);
					line += " search=" + iidp.getValue(header, "SEARCH") + " my=" + iidp.getMyID(header) + " peer="
						+ iidp.getPeerID(header) + " body=" + new String(pushed, "UTF-8");
				} else if (command.equals("FOLDERLIST")) {
					line += " path=" + iidp.getValue(header, "FOLDER-PATH");
					body = "D#N#summary.doc\nF#Y#2024\n";
				} else if (command.equals("SHAREDFOLDERLIST")) {
					body = "Projects\nReports\n";
				} else if (command.equals("DOCUMENT")) {
					body = "content of " + iidp.getValue(header, "DOCUMENT-PATH");
				} else if (command.equals("USERLIST")) {
					body = "ABC@EWORKSTYLE\nXYZ.ABC@EWORKSTYLE\n";
				}
				received.add(line);
				if (command.equals("USERLIST")) {
					// the broker pushes a search to the client, which answers it with putSearch
					out.write(("IIDP/1.0 200 OK\nContent-Length: " + body.length() + "\n\n" + body).getBytes("UTF-8"));
					out.write("GET SEARCH IIDP/1.0\nSEARCH: *.DOC\n\n".getBytes("UTF-8"));
					continue;
				}
				// A POST SEARCH gets no reply at all.
				if (command.equals("SEARCH") && body == null)
					continue;
				String answer = "IIDP/1.0 200 OK\n" + (body == null ? "" : "Content-Length: " + body.length() + "\n") + "\n"
					+ (body == null ? "" : body);
				// the second half of a body comes a moment later
				int piece = answer.length() - (body == null ? 0 : body.length() / 2);
				out.write(answer.substring(0, piece).getBytes("UTF-8"));
				// The pause makes the client put a body together from separate reads.
				Thread.sleep(100);
				out.write(answer.substring(piece).getBytes("UTF-8"));
				// LOGOUT ends the loop, and try-with-resources closes the socket.
				if (command.equals("LOGOUT"))
					return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
