/*
 * Checks that FileDiff turns two small text files into a linked chain of Diff.change hunks, and
 * provides the write helper that the package's other tests import.
 */
package com.norrolor.detorres.fileman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import bmsi.util.Diff;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDiffTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates any missing parent folders, writes the text as UTF-8, and returns the same file so
	 * that calls can be nested.
	 */
	static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void changeChainHoldsTheDeletedAndInsertedLines() throws IOException {
		File a = write(new File(tmp.getRoot(), "a.txt"), "one\ntwo\nthree\nfour\n");
		File b = write(new File(tmp.getRoot(), "b.txt"), "one\nthree\nfour\nfive\n");

		Diff.change change = new FileDiff(a, b).getChange();

		// Line numbers start at zero: "two" at index 1 of A is deleted, and "five" is inserted at
		// index 3 of B, after A's last index 4.
		assertEquals(1, change.line0);
		assertEquals(1, change.deleted);
		assertEquals(1, change.line1);
		assertEquals(0, change.inserted);
		change = change.link;
		assertEquals(4, change.line0);
		assertEquals(0, change.deleted);
		assertEquals(3, change.line1);
		assertEquals(1, change.inserted);
		assertNull(change.link);
	}
}
