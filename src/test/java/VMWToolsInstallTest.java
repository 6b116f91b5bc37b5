/*
 * Runs the VMWTools install against two temporary volumes and checks its effects on disk. Before
 * each test, the system properties volume.VMWTOOLS and volume.SYS point those volumes at fresh
 * folders. The tools volume gets a VMWFiles.zip whose entries include names that climb out of or
 * jump past the target folder, and SYS gets an autoexec.ncf and an xinitrc to be edited. The tests
 * check four things: which entries are expanded, that the edits are made only once, that the tool
 * starts, and that a missing zip gives InstallException.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.novell.application.install.util.InstallException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VMWToolsInstallTest {
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so every test starts from
	 * the same files.
	 */
	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	File sys;

	File ncf;

	File xinitrc;

	@Before
	public void makeVolumes() throws Exception {
		File tools = root.newFolder("vmwtools");
		sys = root.newFolder("sys");
		System.setProperty("volume.VMWTOOLS", tools.getPath());
		System.setProperty("volume.SYS", sys.getPath());
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(tools, "VMWFiles.zip")))) {
			for (String name : new String[] { "java/", "java/nwgfx/", "java/nwgfx/VMWTool.jar", "top.txt",
					"../out.txt", "/abs.txt", "SYS:colon.txt", "java/../../up.txt" }) {
				zip.putNextEntry(new ZipEntry(name));
				// Each entry holds its own name as content, so reading a file's first line shows
				// which entry produced it.
				zip.write(name.getBytes());
			}
		}
		new File(sys, "System").mkdir();
		ncf = new File(sys, "System/autoexec.ncf");
		Files.write(ncf.toPath(), Arrays.asList("SET TIME ZONE=GMT", "load tcpip", "MOUNT ALL"));
		new File(sys, "java/nwgfx").mkdirs();
		xinitrc = new File(sys, "java/nwgfx/xinitrc");
		Files.write(xinitrc.toPath(), Arrays.asList("#!/bin/sh", "xterm"));
	}

	@Test
	public void expandsOnlyEntriesThatStayBelowSys() throws Exception {
		new VMWToolsInstall().install();
		assertEquals("java/nwgfx/VMWTool.jar", read(new File(sys, "java/nwgfx/VMWTool.jar")).get(0));
		assertEquals("top.txt", read(new File(sys, "top.txt")).get(0));
		String[] names = sys.list();
		Arrays.sort(names);
		// The list must be exactly these three names, so no escaping entry, including
		// SYS:colon.txt, may land anywhere in sys.
		assertArrayEquals(new String[] { "System", "java", "top.txt" }, names);
		names = root.getRoot().list();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "sys", "vmwtools" }, names);
	}

	@Test
	public void addsSettingsOnceHoweverOftenItRuns() throws Exception {
		new VMWToolsInstall().install();
		List<String> ncfLines = read(ncf);
		List<String> xinitrcLines = read(xinitrc);
		assertTrue(ncfLines.get(3).startsWith("#Added for "));
		// The marker's text after "#Added for " is not fixed, so the expected list reuses the line
		// that was actually written.
		assertEquals(Arrays.asList("SET TIME ZONE=GMT", "load tcpip", "", ncfLines.get(3),
				"LOAD VMWTOOL", "", "MOUNT ALL"), ncfLines);
		assertEquals(Arrays.asList("#!/bin/sh",
				"java -classpath $JAVA_HOME\\classes\\VMWTool.jar;$CLASSPATH VMWTool -iw", "xterm"),
				xinitrcLines);
		// Running the install a second time must leave both files byte-for-byte as the first run
		// left them.
		new VMWToolsInstall().install();
		assertEquals(ncfLines, read(ncf));
		assertEquals(xinitrcLines, read(xinitrc));
	}

	@Test
	public void startsTheTool() throws Exception {
		// The path is relative to the working directory, so the file is deleted first to keep a
		// leftover from an earlier run from passing the test.
		File started = new File("vmwtool.started");
		started.delete();
		new VMWToolsInstall().install();
		// The loop polls up to 100 times at 100 ms, about 10 s, because the file may appear only
		// after install returns.
		for (int i = 0; i < 100 && !started.exists(); i++)
			Thread.sleep(100);
		assertTrue(started.exists());
	}

	@Test
	public void failsWithoutTheZip() throws Exception {
		new File(System.getProperty("volume.VMWTOOLS"), "VMWFiles.zip").delete();
		try {
			new VMWToolsInstall().install();
			fail();
		} catch (InstallException expected) {
		}
	}

	private static List<String> read(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}
}
