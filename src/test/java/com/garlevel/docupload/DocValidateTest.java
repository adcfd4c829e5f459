/*
 * Checks that DocValidate accepts or refuses an uploaded file by both its name and its bytes,
 * using the configuration below target/webroot. It reaches that configuration through the static
 * context path of EWContext, which the test swaps and restores.
 */
package com.garlevel.docupload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlevel.eworkstyle.supportbeans.EWContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class DocValidateTest {

	/**
	 * Writes the bytes under the given name, so each case is a separate file, and returns
	 * DocValidate's status, where true means accepted.
	 */
	private static boolean validate(Path folder, String name, byte[] content) throws Exception {
		File file = folder.resolve(name).toFile();
		Files.write(file.toPath(), content);
		return new DocValidate(file).getStatus();
	}

	@Test
	public void uploadsAreCheckedWithTheShippedConfiguration() throws Exception {
		// The context path is static and shared with other tests, so it is saved here and put back
		// in the finally block even when an assertion fails.
		String contextPath = EWContext.getContextPath();
		EWContext.setContextPath(new File("target/webroot").getAbsolutePath());
		try {
			Path folder = Files.createTempDirectory("upload");
			assertTrue(validate(folder, "scan.pdf", "%PDF-1.4\n1 0 obj\n<< >>\nendobj\n".getBytes("UTF-8")));
			assertTrue(validate(folder, "scan.bmp", "BM\0\0\0\0\0\0\0\0".getBytes("UTF-8")));
			assertTrue(validate(folder, "notes.txt", "Minutes of the meeting\n".getBytes("UTF-8")));
			// This has the same extension that passed above, yet it is refused once the text holds
			// a script tag, so content is inspected as well as the name.
			assertFalse(validate(folder, "notes2.txt", "Minutes <SCRIPT>steal()</SCRIPT>\n".getBytes("UTF-8")));
			assertFalse(validate(folder, "page.html", "<html><a href=\"javascript:go\">x</a></html>".getBytes("UTF-8")));
			byte[] program = new byte[256];
			program[0] = 'M';
			program[1] = 'Z';
			// Only the first two bytes, M and Z, are set; the file is refused although it is named
			// .pdf.
			assertFalse(validate(folder, "report.pdf", program));
			// This is the same content that passed as notes.txt, but with the .md extension it is
			// refused.
			assertFalse(validate(folder, "notes.md", "Minutes of the meeting\n".getBytes("UTF-8")));
		} finally {
			EWContext.setContextPath(contextPath);
		}
	}
}
