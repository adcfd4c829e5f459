/*
 * Reads the configuration file under the web application's root into one shared string that
 * getApplicationConfiguration returns. Until a load succeeds, the string stays empty.
 */
package cyneRel;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Keeps the web API's application configuration (ini/ApplicationConfiguration.xml: the
 * <Applications> list with each application's cabinet, login option and list settings).
 */
public class ApplicationConfigurationCache {
	public static final String CONFIGURATION_FILE = "ini" + File.separator + "ApplicationConfiguration.xml";
	private static String applicationConfiguration = "";

	public static synchronized void loadFile() {
		// With an empty context path, this resolves against the process's working directory, so
		// call loadFile only after EWContext.setContextPath.
		File configurationFile = new File(EWContext.getContextPath() + CONFIGURATION_FILE);
		try {
			// On a read failure the earlier content is kept.
			applicationConfiguration = new String(Files.readAllBytes(configurationFile.toPath()), "UTF-8");
		} catch (IOException ex) {
			EWLogger.getLogger("exceptionlog").debug("Application configuration not read from " + configurationFile, ex);
		}
	}

	public static String getApplicationConfiguration() {
		return applicationConfiguration;
	}
}
