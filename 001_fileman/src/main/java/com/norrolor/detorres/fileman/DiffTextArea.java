/*
 * Draws one side of a two-file comparison as a scrollable, line-numbered text view, shading the
 * lines that a Diff change chain marks as removed, added or altered. The constructor takes this
 * side's lines, the other side's lines, the chain, and A_CHANGES or B_CHANGES, which chooses
 * whether each change is read through its line0/deleted or its line1/inserted fields. A scrolling
 * owner sets pixel offsets with setPosition and setHorizontalPosition, and can size itself with
 * getPreferredWidth and getVisibleRowCount. paint then draws the gutter, the diff shading and the
 * text, in that order. Font metrics are cached lazily and refreshed only once a Graphics is
 * available.
 */
package com.norrolor.detorres.fileman;

import bmsi.util.Diff;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class DiffTextArea extends JComponent {

	// Colors

	public static final Color CHANGED_COLOR = new Color(230, 230, 255);
	public static final Color DELETED_COLOR = new Color(255, 200, 200);
	public static final Color SB_DELETED_COLOR = new Color(255, 0, 0, 0x20);
	public static final Color SB_CHANGED_COLOR = new Color(0, 0, 255, 0x20);

	// How we're used: which diffs to do

	public static final int A_CHANGES = 1;
	public static final int B_CHANGES = 2;

	// Data

	private String contents[];
	private String otherContents[];
	/**
	 * Head of the linked change list, walked through link; null means no differences, and paint
	 * then skips all shading.
	 */
	private Diff.change firstChange;

	// State

	private int position;
	/**
	 * Horizontal scroll offset in pixels; paint shifts only the text and shading left by it, never
	 * the line-number gutter.
	 */
	private int horzPosition;

	private Font font;
	/**
	 * Starts at 12 so the row arithmetic never divides by zero before getFontMetrics has run with
	 * a real Graphics.
	 */
	private int fontHeight = 12;
	private int fontWidth;
	private int fontAscent;

	private int visibleRowCount;
	/**
	 * Length in characters of the longest line, computed once in the constructor and used for the
	 * preferred width and the shading width.
	 */
	private int widthInChars;

	// Which changes we're in charge of

	private int whichChanges;

	/**
	 * @param which A_CHANGES or B_CHANGES.
	 * @param contents Contents of the file shown here.
	 * @param otherContents Contents of the file compared against.
	 * @param firstChange_ First change in the chain.
	 */
	public DiffTextArea(int which, String contents[], String otherContents[], Diff.change firstChange_) {
		// Any other value is rejected, because the draw helpers only distinguish A_CHANGES from
		// everything else.
		if (which != A_CHANGES
			&& which != B_CHANGES)
			throw new IllegalArgumentException("invalid whichChanges: " + which);

		whichChanges = which;
		this.contents = contents;
		this.otherContents = otherContents;
		this.firstChange = firstChange_;

		setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		setBackground(Color.white);
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		widthInChars = 0;
		// Scans every line for its length; a null array or a null line throws here.
		for (int idx = 0; idx < contents.length; idx++)
			if (contents[idx].length() > widthInChars)
				widthInChars = contents[idx].length();
	}

	// Public interface

	public int getPreferredWidth() {
		getFontMetrics(); // makes sure fontWidth is correct
		return (widthInChars + getNumLineNumberDigits(contents.length) + 1) * fontWidth
			+ getInsets().left + getInsets().right + 4;
	}

	public void setPosition(int pos) {
		position = pos;
	}

	public void setHorizontalPosition(int pos) {
		horzPosition = pos;
	}

	public int getVisibleRowCount() {
		getFontMetrics(); // makes sure fontHeight is correct
		// Ceiling division, so a partial row counts; e.g. height 100 with 12px rows gives (100 +
		// 11) / 12 = 9.
		return visibleRowCount = (getHeight() + fontHeight - 1) / fontHeight;
	}

	// Font metrics and painting

	private void getFontMetrics() {
		// Compares Font references, so metrics are recomputed only after a different Font object
		// is set, and are skipped while there is no Graphics, which keeps the previous values.
		if (font != getFont() && getGraphics() != null) {
			font = getFont();
			FontMetrics fm = getGraphics().getFontMetrics(font);
			fontHeight = fm.getHeight();
			// The advance of the space character serves as the column width; it matches every
			// glyph only because the default font is monospaced.
			fontWidth = fm.getWidths()[' '];
			fontAscent = fm.getAscent();
		}
	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		Dimension sz = getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, sz.width, sz.height);

		g.setFont(font);

		Insets in = getInsets();

		int numRows = getVisibleRowCount();
		int topLine = position / fontHeight;
		int lastNumberSize = getNumLineNumberDigits(contents.length);

		Shape oldClip = g.getClip();

		// contents starts at inset.left + margin(2) + lineNumberSize + margin(1)
		int protectedWidth = in.left + 2 + (lastNumberSize + 1) * fontWidth;

		// contents are shifted left by horzPosition px
		int panX = protectedWidth - horzPosition;

		// contents scroll at position px above the first visible pixel
		int panY = in.top + 2 - position;

		// draw line numbers (unscrolled)
		g.setClip(0, 0, sz.width, sz.height);
		// From here on y is in document coordinates: row n is drawn at n * fontHeight, and the
		// translation by panY scrolls it into place.
		g2.translate(0, panY);
		g.setColor(getForeground());
		paintLineNumbers(g, in, numRows, topLine, -(position % fontHeight), lastNumberSize);

		// draw file text (scrolled)
		g.setClip(protectedWidth, -panY, sz.width - protectedWidth, sz.height);
		// The clip above was set in the y-translated space, so -panY maps back to the device top
		// edge, and the shading and text cannot spill into the gutter.
		g2.translate(panX, 0);

		// draw diff indicators
		if (firstChange != null) {
			// Shading is painted before the text so the characters stay on top of the colored
			// bands.
			paintDiffBackgrounds(g, numRows, topLine);
		}

		// draw the text itself
		g.setColor(getForeground());
		paintFileContents(g, numRows, topLine);

		// undo any transforms
		g2.translate(-panX, -panY);

		g.setClip(oldClip);
		paintBorder(g, sz.width, sz.height);
	}

	// Helpers

	private void paintBorder(Graphics g, int width, int height) {
		Border border = getBorder();
		if (border != null)
			border.paintBorder(this, g, 0, 0, width, height);
	}

	private void paintFileContents(Graphics g, int numRows, int topLine) {
		// Draws numRows + 1 rows so that a partly visible bottom row is covered, and stops at the
		// last line; y uses the absolute line index because the Graphics is already translated.
		for (int idx = 0; idx <= numRows && topLine + idx < contents.length; idx++) {
			g.drawString(contents[topLine + idx], 0, fontAscent + (topLine + idx) * fontHeight);
		}
	}

	private void paintDiffBackgrounds(Graphics g, int numRows, int topLine) {
		// Bands span at least the component width, so a file with short lines still gets
		// full-width shading.
		int textWidth = Math.max(widthInChars * fontWidth, getWidth());
		if (whichChanges == A_CHANGES) {
			drawADeleted(g, textWidth, fontHeight, numRows, topLine);
			drawAChanged(g, textWidth, fontHeight, numRows, topLine);
		} else {
			drawBDeleted(g, textWidth, fontHeight, numRows, topLine);
			drawBChanged(g, textWidth, fontHeight, numRows, topLine);
		}
	}

	private void paintLineNumbers(Graphics g, Insets in, int numRows, int topLine, int y, int lastNumberSize) {
		// Numbers are 1-based and right-aligned by padding to the digit count of contents.length.
		for (int idx = 0; idx <= numRows && topLine + idx < contents.length; idx++) {
			int numberSize = getNumLineNumberDigits(topLine + idx + 1);
			g.drawString(Integer.toString(topLine + idx + 1),
				in.left + 2 + (lastNumberSize - numberSize) * fontWidth,
				fontAscent + (topLine + idx) * fontHeight);
		}
	}

	private int getNumLineNumberDigits(int lineno) {
		// Digit count of a line number, used both for the gutter width and for right alignment.
		if (lineno < 10) return 1;
		else if (lineno < 100) return 2;
		else if (lineno < 1000) return 3;
		else if (lineno < 10000) return 4;
		else if (lineno < 100000) return 5;
		else if (lineno < 1000000) return 6;
		else if (lineno < 10000000) return 7;
		return 7;
	}

	private void drawBChanged(Graphics g, int width, int fontHeight, int numRows, int topLine) {
		for (Diff.change change = firstChange; change != null; change = change.link) {
			// A change that both inserts and deletes is an edit; equal counts let lines be paired
			// one-to-one for a character diff.
			boolean bothChanged = change.inserted != 0 && change.deleted != 0;
			boolean numberDiffer = change.inserted != change.deleted;
			if (bothChanged && !numberDiffer) {
				// exact same number of lines changed
				for (int idx = 0; idx < change.inserted; idx++) {
					int y = (change.line1 + idx) * fontHeight;
					g.setColor(CHANGED_COLOR);
					g.fillRect(0, y, width, fontHeight);

					// Pairs this side's line with the other file's line at the same offset into
					// the change, then diffs the two character by character.
					String splitline0[] = getCharArray(otherContents[change.line0 + idx]);
					String splitline1[] = getCharArray(contents[change.line1 + idx]);

					Diff diffChar = new Diff(splitline0, splitline1);
					Diff.change hunk = diffChar.diff(Diff.forwardScript);

					if (hunk != null) {
						g.setColor(DELETED_COLOR);
						do {
							if (hunk.inserted != 0) {
								// Each character run inserted on this side is overlaid in
								// DELETED_COLOR, starting at column hunk.line1 and spanning
								// hunk.inserted columns.
								g.fillRect(hunk.line1 * fontWidth, y, hunk.inserted * fontWidth, fontHeight);
							}
						} while ((hunk = hunk.link) != null);
					}
				}
			} else if (bothChanged) {
				// different number of lines changed
				int start = change.line1;
				int end = change.line1 + change.inserted - 1;

				if (end >= topLine
					&& start <= topLine + numRows) {
					g.setColor(CHANGED_COLOR);
					start = Math.max(start, topLine);
					end = Math.min(end, topLine + numRows);

					g.fillRect(0, start * fontHeight, width, (end - start + 1) * fontHeight);
				}
			}
		}
	}

	private void drawBDeleted(Graphics g, int width, int fontHeight, int numRows, int topLine) {
		for (Diff.change change = firstChange; change != null; change = change.link) {
			// Pure insertions exist only on this side, so they get the same red band that the A
			// side uses for pure deletions.
			if (change.inserted != 0 && change.deleted == 0) { // insert
				g.setColor(DELETED_COLOR);
				int start = change.line1;
				int end = change.line1 + change.inserted - 1;

				if (end >= topLine
					&& start <= topLine + numRows) {
					start = Math.max(start, topLine);
					end = Math.min(end, topLine + numRows);

					g.fillRect(0, start * fontHeight, width, (end - start + 1) * fontHeight);
				}
			}
		}
	}

	/**
	 * Mirrors drawBChanged through line0 and deleted, so the characters removed from this side are
	 * the ones highlighted.
	 */
	private  void drawAChanged(Graphics g, int width, int fontHeight, int numRows, int topLine) {
		for (Diff.change change = firstChange; change != null; change = change.link) {
			boolean bothChanged = change.deleted != 0 && change.inserted != 0;
			boolean numberDiffer = change.deleted != change.inserted;
			if (bothChanged && !numberDiffer) {
				// exact same number of lines changed
				for (int idx = 0; idx < change.deleted; idx++) {
					int y = (change.line0 + idx) * fontHeight;
					g.setColor(CHANGED_COLOR);
					g.fillRect(0, y, width, fontHeight);

					String splitline0[] = getCharArray(contents[change.line0 + idx]);
					String splitline1[] = getCharArray(otherContents[change.line1 + idx]);

					Diff diffChar = new Diff(splitline0, splitline1);

					Diff.change hunk = diffChar.diff(Diff.forwardScript);

					if (hunk != null) {
						g.setColor(DELETED_COLOR);
						do {
							if (hunk.deleted != 0) {
								g.fillRect(hunk.line0 * fontWidth, y, hunk.deleted * fontWidth, fontHeight);
							}
						} while ((hunk = hunk.link) != null);
					}
				}
			} else if (bothChanged) {
				g.setColor(CHANGED_COLOR);
				int start = change.line0;
				int end = change.line0 + change.deleted - 1;

				if (end >= topLine
					&& start <= topLine + numRows) {
					start = Math.max(start, topLine);
					end = Math.min(end, topLine + numRows);

					g.fillRect(0, start * fontHeight, width, (end - start + 1) * fontHeight);
				}
			}
		}
	}

	private void drawADeleted(Graphics g, int width, int fontHeight, int numRows, int topLine) {
		for (Diff.change change = firstChange; change != null; change = change.link) {
			// A pure deletion has lines only in this file, so it is shaded across its whole
			// clamped range.
			if (change.deleted != 0 && change.inserted == 0) { // delete
				g.setColor(DELETED_COLOR);
				int start = change.line0;
				int end = change.line0 + change.deleted - 1;

				if (end >= topLine
					&& start <= topLine + numRows) {
					start = Math.max(start, topLine);
					end = Math.min(end, topLine + numRows);

					g.fillRect(0, start * fontHeight, width, (end - start + 1) * fontHeight);
				}
			}
		}
	}

	private static String[] getCharArray(String str) {
		// One-character strings let Diff compare two lines as element sequences; an empty line
		// yields an empty array.
		String chars[] = new String[str.length()];
		for (int idx = 0; idx < chars.length; idx++)
			chars[idx] = str.charAt(idx) + "";
		return chars;
	}

}
