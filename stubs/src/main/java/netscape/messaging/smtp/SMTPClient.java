/*
 * Stand-in for the Netscape Messaging SDK class of this name (netscape.messaging.smtp.SMTPClient):
 * an SMTP client on a socket. Each command is sent at once; processResponses() reads the replies
 * to the commands sent so far and calls the sink for each.
 */
package netscape.messaging.smtp;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

public class SMTPClient
{
	private static final int CONNECT = 0, MAILFROM = 1, RCPTTO = 2, DATA = 3, SEND = 4, QUIT = 5;

	private ISMTPSink sink;

	private int timeout;

	private int chunkSize = 8192;

	private Socket socket;

	private BufferedReader in;

	private OutputStream out;

	// the commands whose replies are still to be read
	private LinkedList<Integer> pending = new LinkedList<Integer>();

	public SMTPClient(ISMTPSink sink)
	{
		this.sink = sink;
	}

	// milliseconds, for connecting and for each read
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	// bytes read from the message stream at a time
	public void setChunkSize(int chunkSize)
	{
		this.chunkSize = chunkSize;
	}

	// server is a host name or address, with ":port" where the port is not 25
	public void connect(String server) throws IOException
	{
		String host = server;
		int port = 25;
		int colon = server.indexOf(':');
		if (colon != -1 && colon == server.lastIndexOf(':'))
		{
			host = server.substring(0, colon);
			port = Integer.parseInt(server.substring(colon + 1));
		}
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), timeout);
		socket.setSoTimeout(timeout);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		out = new BufferedOutputStream(socket.getOutputStream());
		pending.add(CONNECT);
	}

	public void mailFrom(String reversePath, String esmtpParams) throws IOException
	{
		command("MAIL FROM:<" + reversePath + ">" + (esmtpParams == null ? "" : " " + esmtpParams), MAILFROM);
	}

	public void rcptTo(String forwardPath, String esmtpParams) throws IOException
	{
		command("RCPT TO:<" + forwardPath + ">" + (esmtpParams == null ? "" : " " + esmtpParams), RCPTTO);
	}

	public void data() throws IOException
	{
		command("DATA", DATA);
	}

	// sends the message (after data()) with CRLF line ends and dot-stuffing, ends it with "." and closes the stream
	public void send(InputStream message) throws IOException
	{
		byte[] buffer = new byte[chunkSize];
		boolean lineStart = true;
		int previous = -1;
		int count;
		while ((count = message.read(buffer)) != -1)
		{
			for (int i = 0; i < count; i++)
			{
				int b = buffer[i];
				if (b == '\n' && previous != '\r')
				{
					out.write('\r');
				}
				if (lineStart && b == '.')
				{
					out.write('.');
				}
				out.write(b);
				lineStart = b == '\n';
				previous = b;
			}
		}
		message.close();
		if (!lineStart)
		{
			out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
		}
		out.write(".\r\n".getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		pending.add(SEND);
	}

	public void quit() throws IOException
	{
		command("QUIT", QUIT);
	}

	public void processResponses() throws IOException
	{
		while (!pending.isEmpty())
		{
			int command = pending.removeFirst();
			StringBuffer text = new StringBuffer();
			int code = readReply(text);
			if (command == QUIT)
			{
				socket.close();
			}
			if (code >= 400)
			{
				sink.error(code, text);
			}
			else if (command == CONNECT)
			{
				sink.connect(code, text);
			}
			else if (command == MAILFROM)
			{
				sink.mailFrom(code, text);
			}
			else if (command == RCPTTO)
			{
				sink.rcptTo(code, text);
			}
			else if (command == DATA)
			{
				sink.data(code, text);
			}
			else if (command == SEND)
			{
				sink.send(code, text);
			}
			else
			{
				sink.quit(code, text);
			}
		}
	}

	private void command(String line, int command) throws IOException
	{
		out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		pending.add(command);
	}

	// reads one reply (all its lines); returns the code and puts the text, lines joined by "\n", in text
	private int readReply(StringBuffer text) throws IOException
	{
		String line;
		do
		{
			line = in.readLine();
			if (line == null)
			{
				throw new IOException("SMTP server closed the connection");
			}
			if (line.length() < 3)
			{
				throw new IOException("bad SMTP reply: " + line);
			}
			if (text.length() > 0)
			{
				text.append('\n');
			}
			text.append(line.length() > 4 ? line.substring(4) : "");
		}
		while (line.length() > 3 && line.charAt(3) == '-');
		return Integer.parseInt(line.substring(0, 3));
	}
}
