// Stand-in for the server's install utilities: a folder on a volume. A path NAME:rest lies on
// volume NAME, whose folder on this machine is the system property volume.NAME; a path with no
// volume is a local path as it stands.
package com.novell.application.install.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

public class FileLocation {
	private String path;

	public FileLocation(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void append(String name) {
		if (!path.endsWith(":") && !path.endsWith("/") && !path.endsWith("\\"))
			path += "/";
		path += name;
	}

	public String getLocalPath() throws InstallException {
		int colon = path.indexOf(':');
		if (colon <= 0)
			return path;
		String property = "volume." + path.substring(0, colon);
		String folder = System.getProperty(property);
		if (folder == null)
			throw new InstallException("No folder for " + path + ": set " + property);
		return new File(folder, path.substring(colon + 1)).getPath();
	}

	public void validate(boolean create, boolean recursive) throws InstallException {
		File dir = new File(getLocalPath());
		if (dir.isDirectory())
			return;
		if (!create || !(recursive ? dir.mkdirs() : dir.mkdir()))
			throw new InstallException("No folder " + dir);
	}

	public boolean fileExists(String name) throws InstallException {
		return file(name).exists();
	}

	public boolean isContainer(String name) throws InstallException {
		return file(name).isDirectory();
	}

	public Enumeration<String> list() throws InstallException {
		String[] names = new File(getLocalPath()).list();
		if (names == null)
			throw new InstallException("Cannot list " + path);
		return Collections.enumeration(Arrays.asList(names));
	}

	public InputStream getInputStream(String name) throws InstallException {
		try {
			return new FileInputStream(file(name));
		} catch (FileNotFoundException e) {
			throw new InstallException("Cannot read " + e.getMessage());
		}
	}

	public OutputStream getOutputStream(String name) throws InstallException,
			FileNotFoundException {
		return new FileOutputStream(file(name));
	}

	private File file(String name) throws InstallException {
		return new File(getLocalPath(), name);
	}
}
