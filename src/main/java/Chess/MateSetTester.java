/*
 * Runs a batch benchmark of chess search heuristics on stored mate positions from a Swing panel.
 * The Start button reads the instance count and depth, and, only while the status reads Idle,
 * hands them to a MessageLoop2 running on a new thread. That runnable builds one heuristic per
 * pass and loads positions grouped by moves to mate from the MatesCollected files. It times a
 * TimedSearch best-first search on each position and writes per-group averages and a time
 * histogram to a Result_ file. Progress and the idle or running state flow back through setStatus,
 * and the Start button also reads that status as a lock.
 */
package Chess;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Checks the performance of a heuristic on a set of mates.
 *
 */
public class MateSetTester extends JPanel {

    private static final long serialVersionUID = 1L;
    JTextField name;
    JTextField normalSearch;
    JTextField matingSearch;
    JTextField status;

    Thread thread;
    MessageLoop2 loop;

    ArrayList<String> mates;
    /**
     * Ten radio buttons, a to j, in one ButtonGroup. A button's position in this list is the index
     * handed to MessageLoop2 as selected, so a gives 0 and j gives 9.
     */
    ArrayList<JRadioButton> buttons;
    ArrayList<JLabel> labels;

    /**
     * Constructor
     */
    MateSetTester() {
        JRadioButton buttonA = new JRadioButton("a");
        buttonA.setSelected(true);
        JRadioButton buttonB = new JRadioButton("b");
        JRadioButton buttonC = new JRadioButton("c");
        JRadioButton buttonD = new JRadioButton("d");
        JRadioButton buttonE = new JRadioButton("e");
        JRadioButton buttonF = new JRadioButton("f");
        JRadioButton buttonG = new JRadioButton("g");
        JRadioButton buttonH = new JRadioButton("h");
        JRadioButton buttonI = new JRadioButton("i");
        JRadioButton buttonJ = new JRadioButton("j");

        buttons = new ArrayList<>();
        buttons.add(buttonA);
        buttons.add(buttonB);
        buttons.add(buttonC);
        buttons.add(buttonD);
        buttons.add(buttonE);
        buttons.add(buttonF);
        buttons.add(buttonG);
        buttons.add(buttonH);
        buttons.add(buttonI);
        buttons.add(buttonJ);
        ButtonGroup group = new ButtonGroup();
        group.add(buttonA);
        group.add(buttonB);
        group.add(buttonC);
        group.add(buttonD);
        group.add(buttonE);
        group.add(buttonF);
        group.add(buttonG);
        group.add(buttonH);
        group.add(buttonI);
        group.add(buttonJ);

        JLabel searching = new JLabel();
        searching.setText("Instances");
        add(searching);
        // Instances caps how many positions are tested per moves-to-mate group. The depth value is
        // multiplied by 1000 before it reaches the search, and it also sizes the histogram.
        normalSearch = new JTextField(3);
        add(normalSearch);
        this.normalSearch.setText("100");
        JLabel mating = new JLabel();
        mating.setText("Searching depth");
        add(mating);
        matingSearch = new JTextField(3);
        add(matingSearch);
        this.matingSearch.setText("70");

        JButton left = new JButton("Start");
        left.setPreferredSize(new Dimension(80, 25));
        add(left);
        left.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Keeps the index of the last selected button. With one ButtonGroup at most one is
                // selected, and if none is, the index stays 0.
                int selected = 0;
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i).isSelected()) {
                        selected = i;
                    }
                }
                // The status text acts as a run lock. The MessageLoop2 constructor sets it to
                // Running and run sets it back to Idle, so clicks during a run start nothing.
                // Integer.valueOf throws on non-numeric field text before any thread is created.
                if (status.getText().equals("Idle")) {
                    loop = new MessageLoop2(Integer.valueOf(normalSearch.getText()), Integer.valueOf(matingSearch.getText()), selected, MateSetTester.this);
                    thread = new Thread(loop);
                    thread.start();
                }
            }
        });
        status = new JTextField(20);
        add(status);
        status.setText("Idle");
        status.setEditable(false);

    }

    /**
     * Sets the text of the status.
     *
     * @param status the text to be shown.
     */
    public void setStatus(String status) {
        this.status.setText(status);
    }

    /**
     * Holds the run parameters and performs the benchmark on its own thread, reporting progress
     * through the owning panel's status.
     */
    private static class MessageLoop2 implements Runnable {

        int selected;
        int instances;
        int depth;
        public boolean alive = true;
        MateSetTester maker;

        public void setAlive(boolean alive) {
            this.alive = alive;
            maker.setStatus("Stopping");
        }

        /**
         * Sets Running on the calling thread before the new thread starts, so a second click right
         * away already sees the lock.
         */
        MessageLoop2(int timeNormal, int depth, int selected, MateSetTester maker) {
            this.selected = selected;
            this.instances = timeNormal;
            this.depth = depth;
            this.maker = maker;
            maker.setStatus("Running");
        }

        @Override
        public void run() {
            // Runs two passes with selected set to 9 and then 10, so this value, not the one
            // passed in, picks the heuristic below and names the Result_ file. A value without a
            // matching branch keeps TrivialHeuristic. For example, 9 gives GhostSquareHeuristic in
            // mode 2 and 10 gives FinalHeuristic in mode 0.
            for (int i = 8; i < 10; i++) {
                selected = i + 1;
                HeuristicInterface h = new TrivialHeuristic();
                if (selected == 1) {
                    h = new CoveringHeuristic();
                    h.mode = 0;
                }
                if (selected == 2) {
                    h = new CoveringHeuristic();
                    h.mode = 2;
                }
                if (selected == 3) {
                    h = new CoveringPromotionPinned();
                    h.mode = 2;
                }
                if (selected == 4) {
                    h = new WeighedManhattenHeuristic();
                    h.mode = 0;
                }
                if (selected == 5) {
                    h = new WeighedManhattenHeuristic();
                    h.mode = 1;
                }
                if (selected == 6) {
                    h = new WeighedManhattenHeuristic();
                    h.mode = 2;
                }
                if (selected == 7) {
                    h = new GhostSquareHeuristic();
                    h.mode = 0;
                }
                if (selected == 8) {
                    h = new GhostSquareHeuristic();
                    h.mode = 1;
                }
                if (selected == 9) {
                    h = new GhostSquareHeuristic();
                    h.mode = 2;
                }
                if (selected == 10) {
                    h = new FinalHeuristic();
                    h.mode = 0;
                }
                if (selected == 11) {
                    h = new FinalHeuristic();
                    h.mode = 1;
                }
                if (selected == 12) {
                    h = new FinalHeuristic();
                    h.mode = 2;
                }
                if (selected == 13) {
                    h = new TrivialDepthHeuristic();
                    h.mode = 0;
                }
                mateTester(h);

            }
            maker.setStatus("Idle");
        }

        public void mateTester(HeuristicInterface heuristic) {

            // One map per moves-to-mate count: slot 0 holds mates4 and slot 8 holds mates12. Each
            // map keys a FEN position to the line after it, and a repeated FEN keeps its last
            // solution.
            HashMap<String, String>[] mates = new HashMap[9];
            for (int i = 0; i < mates.length; i++) {
                mates[i] = new HashMap<>();
            }

            try {
                for (int i = 4; i <= 12; i++) {
                    BufferedReader reader = new BufferedReader(new FileReader(new File("MatesCollected/mates" + i)));
                    String line = reader.readLine();
                    boolean solution = false;
                    String mate = "";
                    // Lines alternate between position and solution, tracked by the solution flag.
                    // Reading stops at end of file or at the first empty line, and an unpaired
                    // final position is dropped.
                    while (line != null && line.length() > 0) {
                        if (!solution) {
                            mate = line;
                        } else {
                            mates[i - 4].put(mate, line);
                        }
                        solution = !solution;
                        line = reader.readLine();
                    }
                    reader.close();

                }

            } catch (Exception e) {
                // Any failure, such as a missing file, ends loading here, so later files stay
                // unloaded and their groups stay empty.
                e.printStackTrace();
            }

            // Rows 0 to 8 count searches per whole-second duration for each group, and row 9 sums
            // all groups. The depth + 10 columns give, for example, 80 columns for depth 70.
            int[][] counts = new int[10][depth + 10];

            Notebook notebook = new Notebook();
            try (PrintWriter writer = new PrintWriter(new File("./Result_" + selected))) {

                for (int i = 0; i <= 8; i++) {

                    int index = 0;
                    long times = 0;
                    long max = 0;
                    float explored = 0;
                    long reached = 0;
                    // Tests up to instances positions per group in HashMap iteration order, so
                    // which positions are picked when a group exceeds the cap is not fixed.
                    for (String FEN : mates[i].keySet()) {


                        Chessboard board = notebook.decipherFEN(FEN);

                        TimedSearch ts = new TimedSearch();
                        ts.nodesReached = 0;
                        long time = System.currentTimeMillis();
                        // Passes depth * 1000, for example 70,000 for the default depth 70. The
                        // duration is measured by wall clock around the call.
                        ts.bestFirstSearch(board, depth * 1000, heuristic);
                        long difference = System.currentTimeMillis() - time;
                        // Reports index before it is incremented, so the first position shows 0.
                        maker.setStatus("Heuristic: " + selected + "  Moves: " + (i + 4) + "  Progress: " + index + "/" + instances);

                        reached += ts.nodesReached;
                        // Truncates to whole seconds and clamps into the last column. With depth
                        // 70 there are 80 columns, so 1,999 ms lands in column 1 and 95,300 ms in
                        // column 79.
                        int t = (int) (difference / 1000);
                        if (t >= counts[0].length) {
                            t = counts[0].length - 1;
                        }
                        counts[i][t]++;
                        counts[9][t]++;
                        times += difference;
                        // Adds milliseconds per reached node for this position, and Speed averages
                        // these per-position ratios.
                        explored += difference / (float) ts.nodesReached;
                        if (difference > max) {
                            max = difference;
                        }
                        index++;
                        if (index >= instances) {
                            break;
                        }
                    }
                    // Averages divide by index, at least 1, so an empty set writes averages of 0.
                    writer.format("%2d: Average - %5d    Max - %5d   Reached - %7d Speed - %f %n", i + 4, times / Math.max(index, 1), max, reached / Math.max(index, 1), explored / Math.max(index, 1));

                }

                // A blank line separates the averages from the histogram, which has ten rows of
                // depth + 10 counts with row 9 as the total.
                writer.println();
                for (int i = 0; i < counts.length; i++) {
                    for (int j = 0; j < counts[0].length; j++) {
                        writer.print(counts[i][j] + " ");
                    }
                    writer.println();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
