/*
 * Part of the stand-in for the DMS server (JTS): the socket side of the server. It listens on 127.0.0.1 at the
 * JTS port (system property "jts.port", 3333 by default) and speaks the protocol of DMSCallBroker.readWriteObject:
 * a 4-byte big-endian length, then the input XML bytes; the answer goes back the same way. Several calls may
 * follow each other on one connection. The bytes are read as UTF-8 when they are valid UTF-8, else as
 * ISO-8859-1, and the answer is written in the same encoding. The calls go to Cabinet.getInstance().
 */
package com.garlevel.omni.jts.srvr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public class JTSSocketServer implements Runnable
{
	public static final String PORT_PROPERTY = "jts.port";

	private final ServerSocket serverSocket;
	private volatile boolean running = true;

	public JTSSocketServer(int port) throws IOException
	{
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
	}

	public static int configuredPort()
	{
		return Integer.parseInt(System.getProperty(PORT_PROPERTY, "3333").trim());
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public void start()
	{
		Thread t = new Thread(this, "jts-standin-" + getPort());
		t.setDaemon(true);
		t.start();
	}

	public void stop()
	{
		running = false;
		try
		{
			serverSocket.close();
		}
		catch (IOException e)
		{
		}
	}

	public void run()
	{
		while (running)
		{
			try
			{
				final Socket socket = serverSocket.accept();
				Thread t = new Thread(new Runnable()
				{
					public void run()
					{
						serve(socket);
					}
				}, "jts-standin-call");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				if (!running)
					return;
			}
		}
	}

	private void serve(Socket socket)
	{
		try
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			while (true)
			{
				int length;
				try
				{
					length = in.readInt();
				}
				catch (EOFException e)
				{
					break;
				}
				byte[] request = new byte[length];
				in.readFully(request);
				Charset charset = StandardCharsets.UTF_8;
				String input;
				try
				{
					input = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
							.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(request)).toString();
				}
				catch (CharacterCodingException e)
				{
					charset = StandardCharsets.ISO_8859_1;
					input = new String(request, charset);
				}
				byte[] answer = Cabinet.getInstance().execute(input).getBytes(charset);
				out.writeInt(answer.length);
				out.write(answer);
				out.flush();
			}
		}
		catch (IOException e)
		{
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
