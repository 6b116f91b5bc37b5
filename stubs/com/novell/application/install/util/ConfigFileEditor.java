// Stand-in for the server's install utilities: a configuration file's lines, numbered from 0,
// edited in memory and written back by close with the line ends that the file had.
package com.novell.application.install.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class ConfigFileEditor {
	private final File file;

	private final List<String> lines;

	private final String newline;

	ConfigFileEditor(File file) throws InstallException {
		this.file = file;
		try {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
			newline = text.contains("\r\n") ? "\r\n" : "\n";
			lines = text.lines().collect(Collectors.toCollection(ArrayList::new));
		} catch (IOException e) {
			throw new InstallException("Cannot read " + file);
		}
	}

	public int search(String text) {
		return search(text, 0);
	}

	/** The first line at or after from that holds text, ignoring case; -1 when none does. */
	public int search(String text, int from) {
		String wanted = text.toUpperCase(Locale.ROOT);
		for (int i = from; i < lines.size(); i++) {
			if (lines.get(i).toUpperCase(Locale.ROOT).contains(wanted))
				return i;
		}
		return -1;
	}

	public void insertLine(String text, int line) {
		lines.add(line, text);
	}

	public void close() throws InstallException {
		try {
			StringBuilder text = new StringBuilder();
			for (String line : lines)
				text.append(line).append(newline);
			Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			throw new InstallException("Cannot write " + file);
		}
	}
}
