// Stand-in for the server's install utilities: copies one file between two locations.
package com.novell.application.install.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyEngine {
	public void copy(FileLocation source, FileLocation dest, String sourceName,
			String destName) throws InstallException {
		try (InputStream in = source.getInputStream(sourceName);
				OutputStream out = dest.getOutputStream(destName)) {
			in.transferTo(out);
		} catch (IOException e) {
			throw new InstallException("Cannot copy " + sourceName + ": " + e.getMessage());
		}
	}
}
