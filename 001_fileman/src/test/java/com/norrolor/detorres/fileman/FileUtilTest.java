/*
 * Exercises FileUtil's copy modes against temporary files, and the empty result of reading a
 * missing file into lines. The overwrite prompt is answered from the test thread while the copy
 * waits on another thread.
 */
package com.norrolor.detorres.fileman;

import static com.norrolor.detorres.fileman.FileDiffTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void copyFollowsItsMode() throws IOException {
		File src = write(new File(tmp.getRoot(), "src.txt"), "new");
		// The parent folders of dst don't exist yet, so the first copy passes only if copy creates
		// them.
		File dst = new File(tmp.getRoot(), "missing/parents/dst.txt");

		FileUtil.copy(src, dst, FileUtil.COPY_MODE_DONT_OVERWRITE);
		assertEquals("new", read(dst));

		write(dst, "old");
		FileUtil.copy(src, dst, FileUtil.COPY_MODE_DONT_OVERWRITE);
		assertEquals("old", read(dst));

		FileUtil.copy(src, dst, FileUtil.COPY_MODE_OVERWRITE);
		assertEquals("new", read(dst));

		// a name with no folder goes to the working directory
		File here = new File(tmp.getRoot().getName() + ".txt");
		// The name comes from the random temporary folder name, and the finally block deletes the
		// file from the working directory even when the assertion fails.
		try {
			FileUtil.copy(src, here, FileUtil.COPY_MODE_OVERWRITE);
			assertEquals("new", read(here));
		} finally {
			here.delete();
		}

		try {
			// A directory as the destination must end in a RuntimeException.
			FileUtil.copy(src, tmp.getRoot(), FileUtil.COPY_MODE_OVERWRITE);
			fail("a directory at the destination must be refused");
		} catch (RuntimeException e) {
			// expected
		}
	}

	@Test
	public void copySkipsReadOnlyDestination() throws IOException {
		File src = write(new File(tmp.getRoot(), "src.txt"), "new");
		File dst = write(new File(tmp.getRoot(), "dst.txt"), "old");
		dst.setWritable(false);
		// Skips the test, rather than failing it, where the read-only flag does not stop writes,
		// as for a superuser. Otherwise the copy must leave the old text and throw nothing.
		assumeFalse("this user can write read-only files", dst.canWrite());

		FileUtil.copy(src, dst, FileUtil.COPY_MODE_OVERWRITE);

		assertEquals("old", read(dst));
	}

	@Test
	public void closedOverwritePromptKeepsDestination() throws Exception {
		final File src = write(new File(tmp.getRoot(), "src.txt"), "new");
		final File dst = write(new File(tmp.getRoot(), "dst.txt"), "old");
		// The copy runs on its own thread because in prompt mode it waits for the dialog's answer.
		// A checked IOException is rethrown unchecked because run cannot declare it.
		Thread copier = new Thread() {
			public void run() {
				try {
					FileUtil.copy(src, dst, FileUtil.COPY_MODE_PROMPT_OVERWRITE);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
		copier.start();

		// Close the "Overwrite file?" dialog with its close box.
		final JDialog[] dialog = new JDialog[1];
		// Polls for up to 200 × 50 ms = 10 s, searching the windows on the event thread for a
		// showing dialog with that title.
		for (int i = 0; i < 200 && dialog[0] == null; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Window window : Window.getWindows())
						if (window instanceof JDialog && window.isShowing()
							&& "Overwrite file?".equals(((JDialog) window).getTitle()))
							dialog[0] = (JDialog) window;
				}
			});
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
			}
		});
		// Closing the dialog with its close box must count as a no, so the copier finishes and dst
		// keeps its old text.
		copier.join(10000);

		assertEquals("old", read(dst));
	}

	@Test
	public void readFileToArrayGivesNoLinesForMissingFile() {
		assertEquals(0, FileUtil.readFileToArray(new File(tmp.getRoot(), "missing.txt")).length);
	}
}
