/*
 * Test helpers that snapshot chosen files and folders, write and read files, capture console
 * output, poll for a condition and find buttons by label. keep records state in two static maps
 * that restore replays and then clears, so keep must run before a test changes those paths and
 * restore after it.
 */
package Chess;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;

/**
 * The working folder of the tests, which is the program's own: what a test writes there is put
 * back as it was by restore().
 */
class Work {
	/**
	 * A null value marks a file that did not exist when kept, so restore deletes it.
	 */
	private static HashMap<File, byte[]> files = new HashMap<File, byte[]>();
	/**
	 * A null value marks a folder that did not exist; otherwise the list holds its entry names
	 * when kept.
	 */
	private static HashMap<File, List<String>> folders = new HashMap<File, List<String>>();

	/** Remembers each path as it is now, a file's bytes or a folder's entries. */
	static void keep(String... paths) throws IOException {
		for (String path : paths) {
			File f = new File(path);
			if (f.isDirectory())
				folders.put(f, Arrays.asList(f.list()));
			else if (f.exists())
				files.put(f, Files.readAllBytes(f.toPath()));
			else if (path.endsWith("/"))
				folders.put(f, null);
			else
				files.put(f, null);
		}
	}

	static void restore() throws IOException {
		for (File f : files.keySet()) {
			if (files.get(f) == null)
				delete(f);
			else
				Files.write(f.toPath(), files.get(f));
		}
		for (File f : folders.keySet()) {
			List<String> before = folders.get(f);
			if (before == null)
				delete(f);
			else if (f.isDirectory())
				for (File child : f.listFiles())
					if (!before.contains(child.getName()))
						delete(child);
		}
		files.clear();
		folders.clear();
	}

	/**
	 * Children go first because File.delete fails on a folder that is not empty.
	 */
	static void delete(File f) {
		if (f.isDirectory())
			for (File child : f.listFiles())
				delete(child);
		f.delete();
	}

	static void write(String path, String text) throws IOException {
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	static List<String> lines(String path) throws IOException {
		return Files.readAllLines(new File(path).toPath());
	}

	/** What the call prints, line by line. */
	static List<String> out(Runnable call) {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			call.run();
		} finally {
			System.setOut(old);
		}
		// Splits on any line break; with no output the list holds one empty string.
		return new ArrayList<String>(Arrays.asList(bytes.toString().split("\\R")));
	}

	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// fail throws an AssertionError, which ends the loop.
			if (System.currentTimeMillis() > end)
				fail("waited " + millis + " ms in vain");
			Thread.sleep(20);
		}
	}

	static JButton button(Container panel, String text) {
		// Only direct children are searched, not nested containers.
		for (Component c : panel.getComponents())
			if (c instanceof JButton && ((JButton) c).getText().equals(text))
				return (JButton) c;
		throw new AssertionError("no button " + text);
	}
}
