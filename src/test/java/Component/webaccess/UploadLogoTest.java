/*
 * Posts multipart uploads to UploadLogo as the supervisor and checks both the script it answers
 * and the files it writes. upload builds the request body by hand: an OD_UID field followed by a
 * logo file part, closed with a fixed boundary. An accepted GIF should replace two logo files
 * under target/webroot and redirect to the configuration page. Content that is not an image, and a
 * file name that is not an image, should both get an alert.
 */
package Component.webaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.Test;

import webtest.WebAppServer;

/** The servlet UploadLogo (mapped two levels down, as its page answer's relative address needs). */
public class UploadLogoTest {

	/**
	 * Each upload makes a fresh login.
	 */
	private static String upload(String fileName, byte[] content) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The boundary must match the one named in the Content-Type at the send call, or the parts
		// can't be split.
		body.write(("--b0undary\r\nContent-Disposition: form-data; name=\"OD_UID\"\r\n\r\nu1\r\n--b0undary\r\nContent-Disposition: form-data; name=\"logo\"; filename=\""
			+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		body.write("\r\n--b0undary--\r\n".getBytes("UTF-8"));
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		return new String(client.send("POST", "/servlet/webaccess/UploadLogo", "multipart/form-data; boundary=b0undary", body.toByteArray()), "UTF-8");
	}

	@Test
	public void uploadLogoReplacesTheLogosAndGoesToTheConfigurationPage() throws Exception {
		// A real 2 by 2 image encoded by ImageIO, so the upload carries genuine GIF content.
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		ImageIO.write(image, "gif", gif);
		String answer = upload("newlogo.gif", gif.toByteArray());
		assertEquals(true, answer.startsWith("<script>window.location='../../webaccess/configurations/displayconfiguration.jsp?"));
		// Both logo files should hold exactly the bytes that were uploaded.
		assertArrayEquals(gif.toByteArray(), Files.readAllBytes(Paths.get("target/webroot/webaccess/images/logo.gif")));
		assertArrayEquals(gif.toByteArray(), Files.readAllBytes(Paths.get("target/webroot/admin/images/logo_small.gif")));
	}

	@Test
	public void uploadOfUnrecognisedContentIsRefused() throws Exception {
		// The name ends in .gif but the content is one byte, so the refusal shows the content is
		// checked, not only the extension.
		assertEquals(true, upload("logo.gif", new byte[] { (byte) 0xff }).startsWith("<script>alert('Invalid file type');"));
	}

	@Test
	public void uploadOfAnotherFileTypeIsRefused() throws Exception {
		// The text file name and plain text content should get the same alert.
		assertEquals(true, upload("notes.txt", "plain words, not an image\n".getBytes("UTF-8")).startsWith("<script>alert('Invalid file type');"));
	}
}
