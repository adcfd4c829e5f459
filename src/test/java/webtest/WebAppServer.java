package webtest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.nio.file.Paths;
import java.nio.file.Path;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web application once for all tests (its web.xml, from the copy of the web root that the
 * build makes) in an embedded Jetty on a free port, and speaks HTTP to it with a session cookie.
 */
public class WebAppServer {
	private static Server server;
	private static int port;

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		server = new Server();
		// container initializers run as under jetty:run: the JSP engine's sets up JSP support (JspFactory)
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
			"org.eclipse.jetty.annotations.AnnotationConfiguration");
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 takes a free port; the port actually bound is read from the connector only after
		// start.
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext webApp = new WebAppContext("target/webroot", "/omnidocs");
		// Classes on the test class path win over the web application's own copies.
		webApp.setParentLoaderPriority(true);
		// A failing start-up throws from server.start rather than leaving the context unavailable.
		webApp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webApp);
		server.start();
		port = connector.getLocalPort();
	}

	/**
	 * Runs the job with the given lines (a section name, then its keys) added to the running application's
	 * settings; the settings are read anew when their file's time changes.
	 */
	public static <T> T withSettings(String lines, Callable<T> job) throws Exception {
		Path ini = Paths.get("target/webroot/ini/eworkstyle.ini");
		byte[] settings = Files.readAllBytes(ini);
		// The lines go after a newline, so the section starts on its own line even when the file
		// has no final newline.
		writeSettings(ini, (new String(settings, "UTF-8") + "\n" + lines + "\n").getBytes("UTF-8"));
		// The original bytes are written back in finally, even when the job throws. Calls must not
		// overlap, or one would restore over the other's lines.
		try {
			return job.call();
		} finally {
			writeSettings(ini, settings);
		}
	}

	private static long settingsTime;

	// each write gets a time of its own, never one the application has read before
	private static synchronized void writeSettings(Path ini, byte[] settings) throws Exception {
		Files.write(ini, settings);
		// The time is set two seconds past both the clock and the last time set. Writes at clock T
		// and T+500 get T+2000 and T+4000, so a restore right after the change still carries a
		// newer time.
		settingsTime = Math.max(settingsTime, System.currentTimeMillis()) + 2000;
		ini.toFile().setLastModified(settingsTime);
	}

	/** A client with its own session. */
	public static Client client() throws Exception {
		start();
		return new Client();
	}

	/** A client logged in through the web API as the given user of the stand-in cabinet. */
	public static Client login(String userName, String password) throws Exception {
		Client client = client();
		// The answer is not checked. The login holds only through the session cookie this call
		// leaves in the client.
		client.post("/WebApiControllerServlet", "requestCall", "cyneRel.Folder.WebApiApplicationInfo",
			"applicationName", "WebAccess", "userName", userName, "userPassword", password);
		return client;
	}

	public static class Client {
		private String cookie;
		public int status;
		public String contentType;
		public String location;
		/** Sent as User-Agent when set. */
		public String userAgent;
		public java.util.Map<String, java.util.List<String>> headers;

		/** Posts the name/value pairs as a form and returns the body of the answer. */
		public String post(String path, String... params) throws Exception {
			StringBuilder form = new StringBuilder();
			// A last name without a value is dropped.
			for (int i = 0; i + 1 < params.length; i += 2)
				form.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			return new String(send("POST", path, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8")), "UTF-8");
		}

		public byte[] get(String path) throws Exception {
			return send("GET", path, null, null);
		}

		public byte[] send(String method, String path, String bodyType, byte[] body) throws Exception {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/omnidocs" + path).openConnection();
			connection.setRequestMethod(method);
			// Redirects are not followed, so tests see the 3xx status and Location.
			connection.setInstanceFollowRedirects(false);
			if (cookie != null)
				connection.setRequestProperty("Cookie", cookie);
			if (userAgent != null)
				connection.setRequestProperty("User-Agent", userAgent);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", bodyType);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			status = connection.getResponseCode();
			contentType = connection.getContentType();
			location = connection.getHeaderField("Location");
			headers = connection.getHeaderFields();
			String setCookie = connection.getHeaderField("Set-Cookie");
			if (setCookie != null)
				cookie = setCookie.split(";")[0];
			// An error answer is read from the error stream, which is null when there is no body;
			// the result is then empty.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(answer);
				in.close();
			}
			return answer.toByteArray();
		}
	}
}
