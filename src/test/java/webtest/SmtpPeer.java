/*
 * Runs an SMTP peer on its own thread, started in the constructor, for a single connection. It
 * greets the client, records each command line, collects the DATA lines up to the lone dot, and
 * answers 250 until QUIT or a rejected command ends the session. The commands and data buffers are
 * StringBuffers because the test thread reads them.
 */
package webtest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Plays an SMTP server on a free local port for one session: keeps the commands and the message data it is
 * sent; answers 550 to the command that starts with the rejected text, then closes the session.
 */
public class SmtpPeer extends Thread {
	/**
	 * Port 0 with a backlog of 1 on loopback picks a free port, and binding at construction makes
	 * port() valid as soon as the constructor returns.
	 */
	private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	private final String rejected;
	public final StringBuffer commands = new StringBuffer();
	public final StringBuffer data = new StringBuffer();

	public SmtpPeer(String rejected) throws IOException {
		this.rejected = rejected;
		start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void run() {
		try (ServerSocket s = server; Socket socket = server.accept()) {
			// A ten-second read timeout ends a stalled session with an IOException, which is
			// recorded in commands.
			socket.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = socket.getOutputStream();
			reply(out, "220 127.0.0.1 test peer");
			String line;
			while ((line = in.readLine()) != null) {
				commands.append(line).append('\n');
				// The line is upper-cased before the comparison, so rejected must be given in
				// upper case, for example "RCPT TO".
				if (rejected != null && line.toUpperCase().startsWith(rejected)) {
					reply(out, "550 rejected");
					return;
				}
				if (line.equalsIgnoreCase("DATA")) {
					reply(out, "354 go on");
					// The terminating dot is not stored, and the line that follows is answered
					// with 250 because it is no longer DATA.
					while (!(line = in.readLine()).equals("."))
						data.append(line).append('\n');
				}
				reply(out, line.equalsIgnoreCase("QUIT") ? "221 bye" : "250 ok");
				if (line.equalsIgnoreCase("QUIT"))
					return;
			}
		} catch (IOException e) {
			commands.append("peer: ").append(e);
		}
	}

	private static void reply(OutputStream out, String line) throws IOException {
		out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}
}
