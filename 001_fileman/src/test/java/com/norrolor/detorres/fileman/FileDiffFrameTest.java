/*
 * Checks the two-file diff window on a real Swing frame. Each test builds a FileDiffFrame for a
 * pair of temporary text files, shows it at 800 by 600, and reads its two vertical scroll bars and
 * text views. Swing calls run on the event dispatch thread through invokeAndWait, and results are
 * carried out of that thread in small arrays. The pair set up before each test differs only by 20
 * lines inserted at the top of B, so the two bars must stay 20 rows apart.
 */
package com.norrolor.detorres.fileman;

import static com.norrolor.detorres.fileman.FileDiffTest.write;
import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDiffFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FileDiffFrame diffFrame;
	private JFrame frame;

	/** File B has 20 lines inserted before the 200 lines of file A. */
	@Before
	public void showFrame() throws Exception {
		StringBuilder a = new StringBuilder();
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= 20; i++)
			b.append("new ").append(i).append('\n');
		for (int i = 1; i <= 200; i++)
			a.append("line ").append(i).append('\n');
		// B is the 20 new lines followed by all of A, so B has 220 lines, and line k of A matches
		// line k+20 of B.
		b.append(a);
		show(new FilePair(write(new File(tmp.getRoot(), "a.txt"), a.toString()),
			write(new File(tmp.getRoot(), "b.txt"), b.toString())));
	}

	private void show(final FilePair pair) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				diffFrame = new FileDiffFrame(pair);
				frame = new JFrame();
				frame.getContentPane().add(diffFrame.getPanel(), BorderLayout.CENTER);
				frame.setSize(800, 600);
				frame.setVisible(true);
			}
		});
		// let the views be laid out and sized
		Thread.sleep(500);
		// This empty task returns only after the events queued before it, such as layout and
		// resize work, have run on the event dispatch thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@After
	public void disposeFrame() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.dispose();
			}
		});
	}

	@Test
	public void movingBarAMovesBarBThroughTheScrollMap() throws Exception {
		final int[] values = new int[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				diffFrame.vertSBA.setValue(diffFrame.vertSBA.getValue() + 300);
				values[0] = diffFrame.vertSBA.getValue();
				values[1] = diffFrame.vertSBB.getValue();
			}
		});
		int rowHeight = diffFrame.vertSBA.getUnitIncrement();

		// With a row height of 16, A at 300 puts B at 300 + 20 × 16 = 620; both values are read in
		// the same event task.
		assertEquals(values[0] + 20 * rowHeight, values[1]);
	}

	@Test
	public void verticalMaximumCoversEveryLineAtTheViewsLineHeight() throws Exception {
		final int[] heights = new int[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				heights[0] = diffFrame.textViewA.getGraphics().getFontMetrics(diffFrame.textViewA.getFont()).getHeight();
				heights[1] = diffFrame.textViewB.getGraphics().getFontMetrics(diffFrame.textViewB.getFont()).getHeight();
			}
		});

		// Each maximum is the line count times the view's font line height: 200 rows for A and 220
		// rows for B.
		assertEquals(200 * heights[0], diffFrame.vertSBA.getMaximum());
		assertEquals(220 * heights[1], diffFrame.vertSBB.getMaximum());
	}

	@Test
	public void barsOfAFileAndAnEmptyFilePaint() throws Exception {
		File a = new File(tmp.getRoot(), "a.txt");
		File empty = write(new File(tmp.getRoot(), "empty.txt"), "");
		// a.txt still holds A's 200 lines from the setup, and each pair puts the empty file on one
		// side; the test passes as long as painting both bars throws nothing.
		for (FilePair pair : new FilePair[] { new FilePair(a, empty), new FilePair(empty, a) }) {
			disposeFrame();
			show(pair);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
					diffFrame.vertSBA.paint(image.getGraphics());
					diffFrame.vertSBB.paint(image.getGraphics());
				}
			});
		}
	}
}
