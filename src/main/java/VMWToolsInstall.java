/*
 * Unpacks VMWFiles.zip from the VMWTOOLS: volume onto SYS:, adds startup lines to autoexec.ncf and
 * xinitrc, then launches vmwtool.nlm. main builds the instance, whose constructor fixes the source
 * and destination locations, and install runs the steps in that order so the config edits and the
 * launch follow the unpacked files. applySettings only inserts lines when its marker text is
 * absent, so a rerun does not duplicate them.
 */
import com.novell.application.install.util.ConfigFile;
import com.novell.application.install.util.ConfigFileEditor;
import com.novell.application.install.util.CopyEngine;
import com.novell.application.install.util.FileLocation;
import com.novell.application.install.util.InstallException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class VMWToolsInstall {
	FileLocation installSrc;

	FileLocation installDest;

	public static void main(String args[]) {
		try {
			VMWToolsInstall install = new VMWToolsInstall();
			install.install();
		} catch (InstallException e) {
			// Install failures are only printed to standard output, not rethrown, so main returns
			// normally either way.
			e.printStackTrace(System.out);
		}
	}

	public VMWToolsInstall() throws InstallException {
		installSrc = new FileLocation("VMWTOOLS:");

		installDest = new FileLocation("SYS:");
	}

	public void install() throws InstallException {
		// Passing true overwrites files already present on SYS: with the archive's copies.
		expandZipFile(installSrc, "VMWFiles.zip", installDest, true);

		applySettings();
		try {
			// Starts the tool once setup is done; a failure to launch is ignored and does not undo
			// the install.
			Runtime.getRuntime().exec("vmwtool.nlm");
		} catch (java.io.IOException e) {
			// ignore exception
		}

	}

	private void copyDir(FileLocation source, FileLocation dest,
			CopyEngine copy, boolean recursive, boolean overwrt)
			throws InstallException {
		String fileName;
		FileLocation sourceChild;
		FileLocation destChild;

		for (Enumeration e = source.list(); e.hasMoreElements();) {
			fileName = (String) e.nextElement();
			if (source.isContainer(fileName)) // need to recurse
			{
				if (recursive) // need new FileLocation objects since the current
				// path is attached to them
				{
					sourceChild = new FileLocation(source.getPath());
					destChild = new FileLocation(dest.getPath());
					sourceChild.append(fileName);
					destChild.append(fileName);
					copyDir(sourceChild, destChild, copy, recursive, overwrt);
				}
				continue;
			}
			dest.validate(true, true);
			if (!overwrt && dest.fileExists(fileName))
				continue;
			copy.copy(source, dest, fileName, fileName);
		}
	}

	private void applySettings() {
		FileLocation JavaDir = new FileLocation(installDest.getPath());
		FileLocation SysDir = new FileLocation(installDest.getPath());
		int line;
		String iniFileName = "xinitrc";
		String ncfFileName = "autoexec.ncf";
		try {
			JavaDir.append("java");
			JavaDir.append("nwgfx");
			SysDir.append("System");
			// open the ncf file

			System.out.println("Checking " + ncfFileName);
			ConfigFileEditor config = ConfigFile.open(SysDir.getLocalPath(),
					ncfFileName); // let it throw the exception
			// The edit runs only when search returns -1, meaning no VMWTool line was found, which
			// keeps the edit from repeating.
			if (-1 == config.search("VMWTool", 0)) {
				line = config.search("LOAD TCPIP");
				if (-1 != line) {
					System.out.println("Updating " + ncfFileName);
					line++;
					config.insertLine("", line++);
					config.insertLine("#Added for VMware Tools", line++);
					config.insertLine("LOAD VMWTOOL", line++);
					config.insertLine("", line++);
				}
			}
			config.close();

			System.out.println("Checking " + iniFileName);
			config = ConfigFile.open(JavaDir.getLocalPath(), iniFileName); // let it throw the exception
			if (-1 == config.search("VMWTool.jar", 0)) {
				System.out.println("Updating " + iniFileName);
				// Index 1 places the command after the file's first line rather than at its top.
				config
						.insertLine(
								"java -classpath $JAVA_HOME\\classes\\VMWTool.jar;$CLASSPATH VMWTool -iw",
								1);
			}
			config.close();

		} catch (InstallException e) {
			e.printStackTrace(System.out);
		}

	}

	private void expandZipFile(FileLocation source, String zipFileName,
			FileLocation myDest, boolean overwrt) throws InstallException {
		ZipInputStream zip = new ZipInputStream(
				source.getInputStream(zipFileName));
		ZipEntry entry = null;
		FileLocation destFile;
		FileOutputStream outStream = null;
		System.out.println("expandzipFile - expanding "
				+ source.getLocalPath() + "\\" + zipFileName);
		// Closing zip here also closes the archive stream opened from the source volume.
		try (zip) {
			while ((entry = zip.getNextEntry()) != null) {
				try {
					// Entries that could resolve outside myDest are skipped, so every write stays
					// below the destination.
					if (!isRelativeEntryName(entry.getName())) {
						System.out.println("Skipping " + entry.getName());
						continue;
					}
					destFile = new FileLocation(myDest.getLocalPath());
					if (entry.isDirectory()) {
						destFile.append(entry.getName());
						destFile.validate(true, true);
					} else {
						byte[] buffer = new byte[1024];
						int len = 0;
						if (!overwrt && destFile.fileExists(entry.getName()))
							continue;
						System.out.println("Copying " + destFile.getLocalPath()
								+ "/" + entry.getName());

						outStream = (FileOutputStream) destFile.getOutputStream(entry.getName());
						// read returns -1 at the end of the current entry only, so each file gets
						// just its own bytes.
						while ((len = zip.read(buffer)) >= 0) {
							outStream.write(buffer, 0, len);
						}
						outStream.close();
					}

				} catch (FileNotFoundException e) {
					// A missing file skips only this entry; any other IOException reaches the
					// outer catch and ends the whole install.
					System.out.println("FileNotFoundException " + entry.getName());
				} finally {
					if (outStream != null)
						outStream.close();
				}
			}
		} catch (IOException e) {
			throw new InstallException("IOException processing " + zipFileName);
		}
	}

	/**
	 * Rejects absolute names, names with a drive colon, and any ".." segment split on either
	 * slash, e.g. "a/../b" or "C:x"; "docs/readme" passes.
	 */
	private static boolean isRelativeEntryName(String name) {
		if (name.startsWith("/") || name.startsWith("\\")
				|| name.indexOf(':') >= 0)
			return false;
		StringTokenizer parts = new StringTokenizer(name, "/\\");
		while (parts.hasMoreTokens()) {
			if ("..".equals(parts.nextToken()))
				return false;
		}
		return true;
	}

}
