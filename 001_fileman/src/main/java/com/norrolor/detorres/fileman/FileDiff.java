/*
 * Reads two files into line arrays, keeping an empty array for a null file, and computes the
 * forward Diff edit script between them once; the getters return both arrays and the head of the
 * change chain.
 */
package com.norrolor.detorres.fileman;

import bmsi.util.Diff;

import java.io.File;

public class FileDiff {

	private String contentsA[] = new String[0];
	private String contentsB[] = new String[0];

	private Diff.change change;

	public FileDiff(File file0, File file1) {
		if (file0 != null) {
			contentsA = FileUtil.readFileToArray(file0);
		}
		if (file1 != null) {
			contentsB = FileUtil.readFileToArray(file1);
		}

		Diff diff = new Diff(contentsA, contentsB);
		change = diff.diff(Diff.forwardScript);
	}

	public String[] getFirstFileContents() {
		return contentsA;
	}

	public String[] getSecondFileContents() {
		return contentsB;
	}

	public Diff.change getChange() {
		return change;
	}

}
