// Stand-in for the server's install utilities: opens a configuration file for editing.
package com.novell.application.install.util;

import java.io.File;

public class ConfigFile {
	public static ConfigFileEditor open(String dir, String fileName)
			throws InstallException {
		return new ConfigFileEditor(new File(dir, fileName));
	}
}
