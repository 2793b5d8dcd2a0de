/*
 * Builds a side-by-side Swing view of how two text files differ, using the line arrays and the
 * linked chain of Diff.change records that FileDiff produces. The constructor gives each file a
 * DiffTextArea, a vertical scroll bar that paints change markers, and a plain horizontal bar, then
 * lays both sides out around a GrouperComponent. mapScrollBarA and mapScrollBarB build pixel maps
 * from one file's scroll position to the matching position in the other. The two vertical
 * listeners use these maps so that moving either bar moves the other, and the shared
 * ignoreAdjustment flag stops the echo. createFileDiffFrame and main place the resulting panel in
 * a frame.
 */
package com.norrolor.detorres.fileman;

import bmsi.util.Diff;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import info.clearthought.layout.TableLayout;

/**
 * Creates a JFrame that displays the differences between two text files.
 * <p>
 * bmsi.util.Diff is used to determine the differences between the two files.
 * </p>
 *
 */
public class FileDiffFrame
{
    private JPanel panel;
    /**
     * True while one vertical listener is moving the other bar, so the other bar's listener only
     * updates its own view and does not push a value back.
     */
    private boolean ignoreAdjustment = false;

    private GrouperComponent grouperComponent;
    private JTextField jTxtFNameA;
    private JTextField jTxtFNameB;

    DiffTextArea textViewA;
    DiffTextArea textViewB;
    JScrollBar vertSBA;
    JScrollBar vertSBB;
    JScrollBar horzSBA;
    JScrollBar horzSBB;

    /**
     * Indexed by pixel offset in file A (line times rowHeight), holding the matching pixel offset
     * in file B; its length equals vertSBA's maximum, so every reachable centre position has an
     * entry. scrollIndexB is the reverse map.
     */
    private int scrollIndexA[];
    private int scrollIndexB[];

    /**
     * Creates a new FileDiffFrame object using the given FilePair as input.
     */
    public FileDiffFrame(FilePair filePair)
    {
        FileDiff fileDiff = new FileDiff(filePair.fileA.file, filePair.fileB.file);
        String[] contentsA = fileDiff.getFirstFileContents();
        String[] contentsB = fileDiff.getSecondFileContents();
        // Head of the change chain, or null when the files have no differences; the maps and the
        // marker painters both accept null.
        Diff.change firstChange = fileDiff.getChange();

        // create everything for the first file
        jTxtFNameA = new JTextField();
        textViewA = new DiffTextArea(DiffTextArea.A_CHANGES, contentsA, contentsB, firstChange);
        textViewA.addComponentListener(new ComponentAdapter()
                {
                    public void componentResized(ComponentEvent evt)
                    {
                        // The bar's maximum is in pixels, so the visible amount is the view height
                        // in pixels, and one block step scrolls one screenful of rows.
                        setVisibleAmount(vertSBA, textViewA.getHeight());
                        vertSBA.setBlockIncrement(
                                textViewA.getFontMetrics(textViewA.getFont()).getHeight() *
                                        textViewA.getVisibleRowCount());
                        horzSBA.setMaximum(textViewA.getPreferredWidth());
                        setVisibleAmount(horzSBA, textViewA.getWidth());
                        horzSBA.setBlockIncrement(textViewA.getWidth());
                    }
                }
        );

        // Must run after textViewA exists, because the bar's maximum is taken from the view's font
        // metrics.
        createVerticalScrollBarA(contentsA, firstChange);
        // This same value is read back later as rowHeight for both scroll maps, so the maps and
        // the bar's maximum share one line height.
        vertSBA.setUnitIncrement(textViewA.getFontMetrics(textViewA.getFont()).getHeight());
        // horizontal scrollbar A is standard
        horzSBA = new JScrollBar(JScrollBar.HORIZONTAL, 0, 0, 0, textViewA.getPreferredWidth());
        // One horizontal step is the width of one space.
        horzSBA.setUnitIncrement(textViewA.getFontMetrics(textViewA.getFont()).getWidths()[' ']);

        // The bar takes column 0 on the left, so panelB mirrors it and both bars sit on the outer
        // edges, away from the grouper.
        JPanel panelA = new JPanel(new TableLayout(
                new double[][] {{ TableLayout.PREFERRED, TableLayout.FILL },
                                { TableLayout.FILL, TableLayout.PREFERRED }}
        ));
        // TableLayout constraints read "column, row".
        panelA.add(textViewA, "1, 0");
        panelA.add(vertSBA, "0, 0");
        panelA.add(horzSBA, "1, 1");

        // create everything for the second file
        jTxtFNameB = new JTextField();
        textViewB = new DiffTextArea(DiffTextArea.B_CHANGES, contentsB, contentsA, firstChange);
        textViewB.addComponentListener(new ComponentAdapter()
                {
                    public void componentResized(ComponentEvent evt)
                    {
                        setVisibleAmount(vertSBB, textViewB.getHeight());
                        vertSBB.setBlockIncrement(
                                textViewB.getFontMetrics(textViewB.getFont()).getHeight() *
                                        textViewB.getVisibleRowCount());
                        horzSBB.setMaximum(textViewB.getPreferredWidth());
                        setVisibleAmount(horzSBB, textViewB.getWidth());
                        horzSBB.setBlockIncrement(textViewB.getWidth());
                    }
                }
        );

        createVerticalScrollBarB(contentsB, firstChange);
        vertSBB.setUnitIncrement(textViewB.getFontMetrics(textViewB.getFont()).getHeight());
        // horizontal scrollbar B is standard
        horzSBB = new JScrollBar(JScrollBar.HORIZONTAL,
                0, 0, 0, textViewB.getPreferredWidth());
        horzSBB.setUnitIncrement(textViewB.getFontMetrics(textViewB.getFont()).getWidths()[' ']);

        JPanel panelB = new JPanel(new TableLayout(
                new double[][] {{ TableLayout.FILL, TableLayout.PREFERRED },
                                { TableLayout.FILL, TableLayout.PREFERRED }}
        ));
        panelB.add(textViewB, "0, 0");
        panelB.add(vertSBB, "1, 0");
        panelB.add(horzSBB, "0, 1");

        // The bottom row is the look-and-feel's scroll bar width plus 4 pixels, so the horizontal
        // bars fit there while the grouper, placed only in the middle row, stops above them.
        int scrollBarHeight = UIManager.getInt("ScrollBar.width") + 4;

        grouperComponent = new GrouperComponent(60);
        panel = new JPanel(new TableLayout(
                new double[][] {
                    { TableLayout.FILL, 0.0, TableLayout.PREFERRED, 0.0, TableLayout.FILL },
                    { TableLayout.PREFERRED, TableLayout.FILL, scrollBarHeight }
                }
        ));
        panel.add(jTxtFNameA, "0, 0");
        panel.add(jTxtFNameB, "4, 0");
        // "0, 1, 0, 2" spans column 0 over rows 1 and 2, so panelA's horizontal bar falls into the
        // bottom row.
        panel.add(panelA, "0, 1, 0, 2");
        panel.add(grouperComponent, "2, 1");
        panel.add(panelB, "4, 1, 4, 2");

        // link up the grouper
        grouperComponent.setDiff(firstChange);
        // The grouper is given the change chain and both vertical bars, and each synchronized
        // scroll below repaints it.
        grouperComponent.setLeftScrollBar(vertSBA);
        grouperComponent.setRightScrollBar(vertSBB);

        // map each vertical scroll bar
        int rowHeight = vertSBA.getUnitIncrement();
        // Both maps must use the unit increment set above as rowHeight, so that their lengths
        // match the pixel maximums of the bars.
        scrollIndexA = mapScrollBarA(firstChange, contentsA.length, rowHeight);
        scrollIndexB = mapScrollBarB(firstChange, contentsB.length, rowHeight);

        // add scroll bar listeners
        vertSBA.addAdjustmentListener(new AdjustmentListener()
                {
                    public void adjustmentValueChanged(AdjustmentEvent evt)
                    {
                        // The view always follows its own bar, whether the user moved it or the
                        // other listener did.
                        final int position = evt.getValue();
                        textViewA.setPosition(position);
                        textViewA.repaint();

                        if (!ignoreAdjustment)
                        {
                            // Set before setValue because JScrollBar fires B's listener
                            // synchronously inside that call; B's listener then sees the flag,
                            // moves only its view, and clears the flag in its else branch.
                            ignoreAdjustment = true;

                            int visibleA = vertSBA.getVisibleAmount();
                            int visibleB = vertSBB.getVisibleAmount();
                            // Centres the match: y is the pixel at the middle of view A, and B is
                            // placed so that its mapped pixel sits at the middle of view B. For
                            // example, value 1000 and visibleA 400 give y 1200; if
                            // scrollIndexA[1200] is 1500 and visibleB is 400, B moves to 1300. The
                            // bar's model clamps results below 0 or past its end.
                            int y = vertSBA.getValue() + visibleA / 2;
                            int otherY = (scrollIndexA[y] - visibleB / 2);
                            vertSBB.setValue(otherY);
                            // No event comes back when the value stays the same.
                            ignoreAdjustment = false;

                            grouperComponent.repaint();
                        }
                        else
                        {
                            // This call is the echo of a move made by B's listener, so the flag is
                            // cleared here and the next user scroll syncs again.
                            ignoreAdjustment = false;
                        }
                    }
                });

        vertSBB.addAdjustmentListener(new AdjustmentListener()
                {
                    public void adjustmentValueChanged(AdjustmentEvent evt)
                    {
                        // Mirror of A's listener with the roles swapped, reading scrollIndexB to
                        // position A.
                        final int position = evt.getValue();
                        textViewB.setPosition(position);
                        textViewB.repaint();

                        if (!ignoreAdjustment)
                        {
                            ignoreAdjustment = true;

                            int visibleA = vertSBA.getVisibleAmount();
                            int visibleB = vertSBB.getVisibleAmount();
                            int y = vertSBB.getValue() + visibleB / 2;
                            int otherY = (scrollIndexB[y] - visibleA / 2);
                            vertSBA.setValue(otherY);
                            // No event comes back when the value stays the same.
                            ignoreAdjustment = false;

                            grouperComponent.repaint();
                        }
                        else
                        {
                            ignoreAdjustment = false;
                        }
                    }
                });

        horzSBA.addAdjustmentListener(new AdjustmentListener()
                {
                    public void adjustmentValueChanged(AdjustmentEvent evt)
                    {
                        final int position = evt.getValue();
                        // Horizontal scrolling moves only its own view; the two sides are never
                        // synchronized horizontally.
                        textViewA.setHorizontalPosition(position);
                        textViewA.repaint();
                    }
                });

        horzSBB.addAdjustmentListener(new AdjustmentListener()
                {
                    public void adjustmentValueChanged(AdjustmentEvent evt)
                    {
                        final int position = evt.getValue();
                        textViewB.setHorizontalPosition(position);
                        textViewB.repaint();
                    }
                });
    }

    /**
     * Sets the visible amount on the given scroll bar.
     *
     * @param  scrollBar          The scroll bar.
     * @param  newVisibleAmount   The new visible amount.
     * @see JScrollBar
     */
    final void setVisibleAmount(JScrollBar scrollBar, int newVisibleAmount)
    {
        // The value is pulled back first so that value plus the new extent never runs past the
        // maximum. For example, with maximum 3000, value 2800 and a new visible amount of 400, the
        // value becomes 2600 before the extent is set.
        if (scrollBar.getValue() > scrollBar.getMaximum() - newVisibleAmount)
            scrollBar.setValue(scrollBar.getMaximum() - newVisibleAmount);
        scrollBar.setVisibleAmount(newVisibleAmount);
    }

    /**
     * Creates a vertical scroll bar for the second diff'd content.
     *
     * @param   contentsB The contents of the second file.
     * @param   firstChange The first change in the bmsi diff.
     */
    private void createVerticalScrollBarB(final String[] contentsB, final Diff.change firstChange)
    {
        // The maximum counts the view's line height per line.
        vertSBB = new JScrollBar(JScrollBar.VERTICAL, 0, 0, 0,
                contentsB.length * textViewB.getFontMetrics(textViewB.getFont()).getHeight())
                  {
                      public void paint(Graphics g)
                      {
                          // The standard bar is painted first and the change markers are drawn on
                          // top of it.
                          super.paint(g);

                          // A file with no lines gets no markers.
                          Diff.change chg = (contentsB.length == 0) ? null : firstChange;
                          Dimension size = getSize();
                          // The track excludes the two arrow buttons, each taken as a square of
                          // the bar's width, and marker positions are offset by one width from the
                          // top.
                          size.height -= 2 * size.width;
                          while (chg != null)
                          {
                              // Marker height is the number of inserted lines scaled to the track,
                              // and never less than 1 pixel. For example, 200 lines, a 440-pixel
                              // bar and width 20 give a 400-pixel track; a change at line1 50 with
                              // 10 inserted lines draws at y 20 + 50*400/200 = 120 with height 20.
                              // Multiplying before dividing keeps small changes from rounding to
                              // 0.
                              final int length =
                                      Math.max(1, chg.inserted * size.height / contentsB.length);
                              // Lines present only in B are drawn with SB_DELETED_COLOR and
                              // replaced lines with SB_CHANGED_COLOR; pure deletions have no lines
                              // in B and get no marker. The 2-pixel inset on both sides keeps the
                              // marker inside the track.
                              if ((chg.deleted == 0) && (chg.inserted != 0))
                              {
                                  g.setColor(DiffTextArea.SB_DELETED_COLOR);
                                  g.fillRect(2, size.width + chg.line1 * size.height /
                                          contentsB.length, size.width - 4, length);
                              }
                              else if ((chg.deleted != 0) && (chg.inserted != 0))
                              {
                                  g.setColor(DiffTextArea.SB_CHANGED_COLOR);
                                  g.fillRect(2, size.width + chg.line1 * size.height /
                                          contentsB.length, size.width - 4, length);
                              }

                              chg = chg.link;
                          }
                      }
                  };
    }

    /**
     * Creates a vertical scroll bar for the first diff'd content.
     *
     * @param   contentsA The contents of the first file.
     * @param   firstChange The first change in the bmsi diff.
     */
    private void createVerticalScrollBarA(final String[] contentsA, final Diff.change firstChange)
    {
        vertSBA = new JScrollBar(JScrollBar.VERTICAL, 0, 0, 0,
                contentsA.length * textViewA.getFontMetrics(textViewA.getFont()).getHeight())
                  {
                      public void paint(Graphics g)
                      {
                          // Same scheme as bar B, but it uses line0 and deleted, the lines that
                          // exist in file A.
                          super.paint(g);

                          // A file with no lines gets no markers.
                          Diff.change chg = (contentsA.length == 0) ? null : firstChange;
                          Dimension size = getSize();
                          size.height -= 2 * size.width;
                          while (chg != null)
                          {
                              final int length =
                                      Math.max(1, chg.deleted * size.height / contentsA.length);
                              // Lines present only in A are deleted lines; changes that only
                              // insert into B have no lines in A and are skipped.
                              if ((chg.deleted != 0) && (chg.inserted == 0))
                              {
                                  g.setColor(DiffTextArea.SB_DELETED_COLOR);
                                  g.fillRect(2, size.width + chg.line0 *
                                          size.height /
                                          contentsA.length, size.width - 4, length);
                              }
                              else if ((chg.deleted != 0) && (chg.inserted != 0))
                              {
                                  g.setColor(DiffTextArea.SB_CHANGED_COLOR);
                                  g.fillRect(2, size.width + chg.line0 *
                                          size.height /
                                          contentsA.length, size.width - 4, length);
                              }

                              chg = chg.link;
                          }
                      }
                  };
    }

    /**
     * Gets the main panel containing all the file differences.
     *
     * @return The main panel.
     */
    public JPanel getPanel()
    {
        return panel;
    }

    /**
     * Sets the name of the first file.
     *
     * @param name The name of the first file.
     * @see JTextField
     */
    final void setNameA(final String name)
    {
        jTxtFNameA.setText(name);
    }

    /**
     * Sets the name of the second file.
     *
     * @param name The name of the second file.
     * @see JTextField
     */
    final void setNameB(final String name)
    {
        jTxtFNameB.setText(name);
    }

    /**
     * Maps one file to the second based on the first.
     *
     * @param   chg       The first bmsi change of the files.
     * @param   numRows   The number of rows in the first file.
     * @param   rowHeight The number of pixels for one row.
     * @return  An array of mapped scroll points in the first file.
     */
    private static int[] mapScrollBarA(final Diff.change chg, int numRows, int rowHeight)
    {
        // One entry per pixel of file A's scroll range, each holding the matching pixel in B.
        int[] scrollIndexA = new int[numRows * rowHeight];
        int lastA = 0;
        int lastB = 0;
        // With no changes the files have identical lines, so every pixel maps to itself.
        if (chg == null)
        {
            for (int idx = 0; idx < scrollIndexA.length; ++idx)
                scrollIndexA[idx] = idx;

            return scrollIndexA;
        }

        Diff.change nextChange = chg;
        do
        {
            // The unchanged run between the previous change and this one maps one-to-one, shifted
            // by the difference between lastB and lastA. This relies on the chain being ordered by
            // line, so each run starts where the last change ended.
            for (int idx = lastA * rowHeight; idx < nextChange.line0 * rowHeight; ++idx)
                scrollIndexA[idx] = lastB * rowHeight + (idx - lastA * rowHeight);

            lastA = nextChange.line0 + nextChange.deleted;
            lastB = nextChange.line1 + nextChange.inserted;

            // Every pixel of a pure deletion maps to the single B position where the deleted lines
            // would have been.
            if ((nextChange.deleted != 0) && (nextChange.inserted == 0))
            {
                for (int idx = nextChange.line0 * rowHeight;
                     idx < (nextChange.line0 + nextChange.deleted) * rowHeight; ++idx)
                {
                    scrollIndexA[idx] = nextChange.line1 * rowHeight;

                }
            }
            else if ((nextChange.deleted != 0) && (nextChange.inserted != 0))
            {
                for (int idx = nextChange.line0 * rowHeight;
                     idx < (nextChange.line0 + nextChange.deleted) * rowHeight; ++idx)
                {
                    // Replaced lines are stretched or squeezed in proportion inserted/deleted. For
                    // example, with rowHeight 10, line0 5, deleted 2, line1 5 and inserted 4,
                    // pixel 60 maps to 50 + 10*4/2 = 70. lastA becomes 7 and lastB 9, so pixel 70
                    // maps to 90.
                    scrollIndexA[idx] = nextChange.line1 * rowHeight + (idx -
                            nextChange.line0 * rowHeight) * nextChange.inserted / nextChange.deleted;
                }
            }

            nextChange = nextChange.link;
        } while (nextChange != null);

        // After the last change, the rest of A maps one-to-one onto the rest of B.
        for (int idx = lastA * rowHeight; idx < numRows * rowHeight; ++idx)
            scrollIndexA[idx] = lastB * rowHeight + (idx - lastA * rowHeight);

        return scrollIndexA;
    }

    /**
     * Maps one file to the second based on the second.
     *
     * @param   nextChange  The first bmsi change of the files.
     * @param   numRows     The number of rows in the second file.
     * @param   rowHeight   The number of pixels for one row.
     * @return  An array of mapped scroll points in the second file.
     */
    private static int[] mapScrollBarB(final Diff.change nextChange, int numRows, int rowHeight)
    {
        // Inverse of mapScrollBarA: one entry per pixel of file B, each holding the matching pixel
        // in A.
        int[] scrollIndexB = new int[numRows * rowHeight];
        int lastA = 0;
        int lastB = 0;
        if (nextChange == null)
        {
            for (int idx = 0; idx < scrollIndexB.length; ++idx)
                scrollIndexB[idx] = idx;

            return scrollIndexB;
        }

        Diff.change chg = nextChange;
        do
        {
            for (int idx = lastB * rowHeight; idx < chg.line1 * rowHeight; ++idx)
                scrollIndexB[idx] = lastA * rowHeight + (idx - lastB * rowHeight);

            lastA = chg.line0 + chg.deleted;
            lastB = chg.line1 + chg.inserted;

            // Pure insertions in B all map to the one A position they were inserted at, while
            // replacements are scaled by deleted/inserted. Pure deletions cover no B pixels, and
            // the next gap loop skips over them.
            if ((chg.inserted != 0) && (chg.deleted == 0))
            {
                for (int idx = chg.line1 * rowHeight; idx < (chg.line1 + chg.inserted) *
                        rowHeight; ++idx)
                    scrollIndexB[idx] = chg.line0 * rowHeight;

            }
            else if ((chg.deleted != 0) && (chg.inserted != 0))
            {
                for (int idx = chg.line1 * rowHeight; idx < (chg.line1 + chg.inserted) *
                        rowHeight; ++idx)
                {
                    scrollIndexB[idx] = chg.line0 * rowHeight + (idx - chg.line1 *
                            rowHeight) * chg.deleted / chg.inserted;
                }
            }

            chg = chg.link;
        } while (chg != null);

        for (int idx = lastB * rowHeight; idx < numRows * rowHeight; ++idx)
            scrollIndexB[idx] = lastA * rowHeight + (idx - lastB * rowHeight);

        return scrollIndexB;
    }

    /**
     * Creates a file diff frame from the given file pair.
     *
     * @param filePair    The pair of files to diff.
     * @see FilePair
     */
    public static void createFileDiffFrame(final FilePair filePair)
    {
        // Name fields are left empty on this path; only main sets them.
        FileDiffFrame fileDiffFrame = new FileDiffFrame(filePair);
        JPanel panel = fileDiffFrame.getPanel();

        final JFrame frame = new JFrame(
                filePair.fileA.path + " vs. " + filePair.fileB.path);
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.setSize(800, 600);
        frame.setLocationRelativeTo(null);
        frame.show();

        // Closing disposes only this frame and leaves the application running, unlike main's
        // frame.
        frame.addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent evt)
                    {
                        frame.dispose();
                    }
                });
    }

    /**
     * Sets the Swing look and feel to the system default.
     */
    public static void setSystemLookAndFeel()
    {
        try
        {
            // If this fails, the stack trace is printed and the current look and feel stays in
            // place. It has to run before any component is created, because components pick up
            // their UI delegates when they are built.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedLookAndFeelException e)
        {
            e.printStackTrace();
        }
    }

    /** The main method. */
    public static void main(final String[] args)
    {
        // Needs either two file paths, or two paths plus two display names; any other count prints
        // the usage line and exits with status -1.
        if ((args.length != 2) && (args.length != 4))
        {
            System.out.println("args: < file 1> < file 2> [<name 1> <name 2>]");
            System.exit(-1);
        }

        setSystemLookAndFeel();

        // The frame and all its components are built on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable()
                                   {
                                       public void run()
                                       {
                                           final String file1 = args[0];
                                           final String file2 = args[1];
                                           String name1 = null;
                                           String name2 = null;
                                           if (args.length == 4)
                                           {
                                               name1 = args[2];
                                               name2 = args[3];
                                           }

                                           FileDiffFrame diffPanel = new FileDiffFrame(new FilePair(file1,
                                                   file2));
                                           // Without names, the file paths are shown in the name
                                           // fields.
                                           if (name1 != null)
                                           {
                                               diffPanel.setNameA(name1);
                                               diffPanel.setNameB(name2);
                                           }
                                           else
                                           {
                                               diffPanel.setNameA(file1);
                                               diffPanel.setNameB(file2);
                                           }


                                           JFrame frame = new JFrame(file1 + " vs. " + file2);
                                           frame.getContentPane().add(
                                                   diffPanel.getPanel(), BorderLayout.CENTER);
                                           frame.setSize(800, 600);
                                           frame.setLocationRelativeTo(null);
                                           frame.show();

                                           frame.addWindowListener(new WindowAdapter()
                                                   {
                                                       public void windowClosing(WindowEvent evt)
                                                       {
                                                           ((JFrame) evt.getSource()).dispose();
                                                           // Closing the standalone frame ends the whole
                                                           // program.
                                                           System.exit(0);
                                                       }
                                                   });
                                       }
                                   }
        );
    }
}
