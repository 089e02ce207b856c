/*
 * Runs the tool windows and static entry points of Games and the related main classes on small
 * hand-written inputs in the working folder. It checks the files they leave and the lines they
 * print, which are read back through Work.out. matesCollected writes nine mate sets, mates4 to
 * mates12, each holding the same two-move queen mate, for the mate testers to read. sum adds up a
 * histogram row. Work.restore is called after every test.
 */
package Chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The screens and tools of Games and the other main classes, on small input in the working
 * folder.
 */
public class ToolsTest {
	/**
	 * The FEN is left without its move count, so each set adds its own n.
	 */
	static final String MATE = "7k/8/5K2/8/8/8/8/Q7 w ";
	/** Reads and writes FEN; made once, as each Notebook reads its file. */
	static final Notebook NOTEBOOK = new Notebook();

	@After
	public void putBack() throws Exception {
		Work.restore();
	}

	/** MatesCollected/mates4..12, one easy mate each. */
	static void matesCollected() throws Exception {
		Work.keep("MatesCollected/");
		for (int n = 4; n <= 12; n++)
			Work.write("MatesCollected/mates" + n, MATE + n + "\n Qa7 Qg7#\n");
	}

	/** The searches counted in a row of a histogram. */
	static int sum(String row) {
		int sum = 0;
		// Splits on single spaces after trim. Two spaces in a row would give an empty string,
		// which Integer.valueOf rejects.
		for (String count : row.trim().split(" "))
			sum += Integer.valueOf(count);
		return sum;
	}

	@Test
	public void mateSetMakerCollectsMates() throws Exception {
		Work.keep("ToolsMates", "Mates_ToolsMates");
		MateSetMaker maker = new MateSetMaker();
		maker.name.setText("ToolsMates");
		maker.normalSearch.setText("1");
		maker.matingSearch.setText("0.2");
		Work.button(maker, "Start").doClick();
		// Stop is pressed as soon as one mate is held. Waiting for Idle then makes sure the files
		// are written.
		Work.waitFor(() -> maker.mates.size() > 0, 60000);
		Work.button(maker, "Stop").doClick();
		Work.waitFor(() -> maker.status.getText().equals("Idle"), 60000);
		List<String> mates = Work.lines("Mates_ToolsMates");
		// The set alternates a FEN line ending in side and move count with a solution line ending
		// in #.
		assertTrue(mates.get(0).matches(".* [wb] \\d+"));
		assertTrue(mates.get(1).trim().endsWith("#"));
		assertTrue(new File("ToolsMates").length() > 0);
	}

	@Test
	public void mateSetTesterWritesResults() throws Exception {
		matesCollected();
		// an empty set is written as averages of 0
		Work.write("MatesCollected/mates12", "");
		Work.keep("Result_9", "Result_10");
		MateSetTester tester = new MateSetTester();
		tester.normalSearch.setText("1");
		tester.matingSearch.setText("2");
		Work.button(tester, "Start").doClick();
		Work.waitFor(() -> tester.status.getText().equals("Idle"), 60000);
		for (String result : new String[] { "Result_9", "Result_10" }) {
			List<String> lines = Work.lines(result);
			assertEquals(20, lines.size());
			// Rows run from mates4 to mates12, so index 8 is the emptied mates12.
			assertTrue(lines.get(8).startsWith("12: Average -     0"));
			// Nine sets less the empty one leaves 8 searches in the histogram.
			assertEquals(8, sum(lines.get(19)));
		}
	}

	@SuppressWarnings("deprecation")
	@Test
	public void simulationMakerPlaysRoundsAndScores() throws Exception {
		Work.keep("SimulatedGames/", "Score", "N_Trivial", "N_Manhattan", "N_Ghost", "N_Final", "N_Covering", "Mates_N_Trivial",
				"Mates_N_Manhattan", "Mates_N_Ghost", "Mates_N_Final", "Mates_N_Covering");
		new File("SimulatedGames").mkdirs();
		Thread maker = new Thread(() -> Games.simulationMaker(new int[] { 10, 20, 10 }));
		maker.start();
		Work.waitFor(() -> new File("N_Covering").exists(), 120000);
		// simulationMaker plays rounds until the program ends
		maker.stop();
		maker.join();
		List<String> score = Work.lines("Score");
		assertEquals(5, score.size());
		int played = 0;
		for (String line : score)
			for (String count : line.replaceAll(".*White: | *Black: |   Average.*", "/").split("/+"))
				if (count.length() > 0)
					played += Integer.valueOf(count);
		// Five score lines, one per notebook, add up to 40 games.
		assertEquals(40, played);
		assertTrue(new File("SimulatedGames").list().length >= 20);
	}

	@Test
	public void simulatedGameEndsInMateWithItsMovesWritten() throws Exception {
		Work.keep("SimulatedGames/", "ToolsWhite", "ToolsBlack");
		new File("SimulatedGames").mkdirs();
		int result = 0;
		// An array is used because the anonymous class may only capture effectively final locals,
		// yet the count has to change.
		int[] evaluated = new int[1];
		// White's own mater searches each turn
		HeuristicInterface white = new TrivialDepthHeuristic() {
			@Override
			public int[] evaluate(Chessboard board, int side, ArrayList<Square> pinned, int number, int movesAll, float part) {
				evaluated[0]++;
				return super.evaluate(board, side, pinned, number, movesAll, part);
			}
		};
		// Up to eight games are played until one ends in a win, 1 or -1.
		for (int i = 0; i < 8 && result == 0; i++)
			result = Games.simulationGame(14, white, new FinalHeuristic(), new Notebook("ToolsWhite"),
					new Notebook("ToolsBlack"), new int[] { 20, 50, 20 });
		assertTrue(result == 1 || result == -1);
		assertTrue(evaluated[0] > 0);

		File[] games = new File("SimulatedGames").listFiles();
		File last = games[0];
		// The file changed last is picked. With >=, a tie goes to the file that comes later in the
		// listing.
		for (File game : games)
			if (game.lastModified() >= last.lastModified())
				last = game;
		// each line of moves replays from the position before it, piece letters and all
		List<String> lines = Work.lines(last.getPath());
		for (int i = 1; i < lines.size(); i += 2) {
			// Lines alternate FEN and moves. The final pair has no following FEN, and then any
			// replay is accepted.
			String next = i + 1 < lines.size() ? lines.get(i + 1) : null;
			assertTrue(lines.get(i), replays(NOTEBOOK.decipherFEN(lines.get(i - 1)), lines.get(i).trim().split(" "), 0, next));
		}
	}

	/** Whether some legal moves with these notes lead from the board to the next position. */
	static boolean replays(Chessboard board, String[] notes, int k, String next) {
		if (k == notes.length)
			return next == null || next.startsWith(NOTEBOOK.getFENFromBoard(board.board) + " ");
		for (Move move : Rules.getPossibleMoves(board))
			if (move.toString().replaceAll("[+#]", "").equals(notes[k].replaceAll("[+#]", ""))) {
				Chessboard played = board.copy();
				played.makeMove(move);
				if (replays(played, notes, k + 1, next))
					return true;
			}
		return false;
	}

	@Test
	public void mateTesterTimesTheSearch() throws Exception {
		matesCollected();
		List<String> out = Work.out(Games::mateTester);
		assertTrue(out.get(0).startsWith(" 4: Average"));
		assertTrue(out.get(8).startsWith("12: Average"));
		// The nine sets each count one search in the histogram row, which is followed by
		// "Finished".
		assertEquals(9, sum(out.get(18)));
		assertEquals("Finished", out.get(19));
	}

	@Test
	public void mateTester2WritesAResultPerHeuristic() throws Exception {
		matesCollected();
		Work.keep("Results/");
		new File("Results").mkdirs();
		Work.out(Games::mateTester2);
		for (int h = 0; h < 12; h++) {
			List<String> lines = Work.lines("Results/Result_" + h);
			// Each of the 12 result files has one line fewer than MateSetTester's output, with all
			// nine sets in its histogram.
			assertEquals(19, lines.size());
			assertEquals(9, sum(lines.get(18)));
		}
	}

	@Test
	public void heuristicStatsCountsBishopsOnEveryDiagonal() {
		Bitboard b = new Bitboard(NOTEBOOK.decipherFEN("1B5B/8/8/4k3/7K/8/1B5B/8 w 1"));
		int[] stats = Games.heuristicStats(b, new BitHeuristic(0, b));
		assertEquals(9, stats.length);
		// Bishops stand on b8, h8, b2 and h2, and entry 4 of the nine counts all four.
		assertEquals(4, stats[4]);
	}

	@Test
	public void monteTesterSearches() {
		List<String> out = Work.out(Games::monteTester);
		// up to 100000 iterations within the second it is given
		assertTrue(out.get(0).matches("Explored: [1-9]\\d*"));
		// "Explored: " is ten characters long, so substring(10) is the count.
		assertTrue(Integer.valueOf(out.get(0).substring(10)) <= 100000);
	}

	@Test
	public void processResultsGivesPercentages() throws Exception {
		Work.keep("BattleResults/", "BattleResults/heuristic30b.txt");
		Work.write("BattleResults/heuristic30b.txt", "p k 1\np k 1\np k -1\nk p 0\nk k 1\nq r 1\n");
		List<String> out = Work.out(Games::processResults);
		// Percentages are whole numbers, so two of three shows as 66 and one of three as 33.
		assertTrue(out.contains("         p  66  33 0"));
		assertTrue(out.contains("             0  0 100"));
		assertTrue(out.contains("         k   0  0 100"));
		assertTrue(out.contains("            33  66 0"));
		// a colour never played shows 0 0 0
		assertTrue(out.contains("         q  100  0 0"));
		assertTrue(out.contains("             0  100 0"));
	}

	@Test
	public void speedTestPrintsMilliseconds() {
		List<String> out = Work.out(Games::speedTest);
		assertTrue(out.get(0).matches("\\d+"));
	}

	@Test
	public void bitTesterFindsTheMate() {
		List<String> out = Work.out(Games::bitTester);
		int time = out.indexOf(out.stream().filter(l -> l.startsWith("Time: ")).findFirst().get());
		// The four lines after "Time: " are the line found, and the last ends on f7.
		assertEquals(4, out.size() - time - 1);
		assertTrue(out.get(out.size() - 1).endsWith("f7"));
	}

	@Test
	public void prbaseReplaysADisambiguatedCapture() throws Exception {
		Work.keep("prbase");
		// Turn n lists n moves separated by commas, as the turns of this variant grow.
		Work.write("prbase", "1.e4\n2.d5,d:e4\n3.Cc3,Cf3,Cc:e4\n4.a6,a5,a4,b5\n5.Ce5,Dg4,De6,Cc5,D:f7#\n1.e4\n");
		List<String> out = Work.out(Games::prbase);
		assertTrue(out.toString(), out.stream().anyMatch(l -> l.startsWith("Mate found: 5")));
		// one game, a mate found by the search before the game's own
		assertTrue(out.contains("1 0 1 1 0"));
	}

	@Test
	public void collectMatesBucketsByMovesLeft() throws Exception {
		Work.keep("Mates/");
		Work.write("Mates/one/a", MATE + "12\n Qa7 Qg7#\n" + "k7/8/1K6/8/8/8/8/7Q w 12\n Qh8#\n");
		Work.write("Mates/two/b", MATE + "12\n Qa7 Qg7#\n" + "7k/8/6K1/8/8/8/8/R7 w 12\n Ra8#\n" + "7k/8/6K1/8/8/8/8/R7 w 3\n Ra8#\n");
		List<String> out = Work.out(() -> CollectMates.main(null));
		assertEquals("Mates found: 4", out.get(out.size() - 2));
		assertEquals("Duplicates: 1", out.get(out.size() - 1));
		// Four distinct mates are kept. allMates3 holds all of them as FEN and solution pairs,
		// making 8 lines.
		assertEquals(8, Work.lines("Mates/allMates3").size());
		// Three distinct mates with 12 moves left go to mates12, and none has 4.
		assertEquals(6, Work.lines("Mates/mates12").size());
		assertEquals(0, Work.lines("Mates/mates4").size());
	}

	@Test
	public void averageLengthOfSimulatedGames() throws Exception {
		Work.keep("MatesFound/", "Mates/");
		new File("Mates").mkdirs();
		Work.write("MatesFound/s1/SimulatedGames/g1", "a w 1\ne4\nb b 2\ne6 d6\nc w 3\n");
		Work.write("MatesFound/s1/SimulatedGames/g2", "a w 1\ne4\n");
		Work.write("MatesFound/s2/SimulatedGames/g3", "a w 1\ne4\n");
		List<String> out = Work.out(() -> AverageLength.main(null));
		assertEquals("[1, 2]", out.subList(2, 4).toString());
		List<String> lengths = Work.lines("Mates/lengths");
		// Each game gives one length: g1 has two move lines, g2 and g3 one each. Sorting removes
		// the folder order, leaving 1, 1, 2.
		lengths.sort(null);
		assertEquals("[1, 1, 2]", lengths.toString());
	}

	@Test
	public void greedPositionsCollectedAndTested() throws Exception {
		Work.keep("GreedGames/", "GreedBoards/");
		Work.write("GreedGames/g1", "rnbqkbnr/ppp2ppp/3pp3/8/4P3/8/PPPP1PPP/RNBQKBNR w 4\ne4\n"
				+ "rnbqkbnr/ppp2ppp/3pp3/8/4P3/8/PPPP1PPP/RNBQKBNR w 5\ne4\n");
		new File("GreedBoards").mkdirs();
		GreedPositions.collectPositions(2);
		// The two positions have 4 and 5 moves left and land in one file each.
		assertEquals(1, Work.lines("GreedBoards/greed4").size());
		assertEquals(1, Work.lines("GreedBoards/greed5").size());
		List<String> out = Work.out(GreedPositions::testPositions);
		assertEquals(7, out.size());
		// testPositions prints seven lines, and the last is 0.
		assertEquals("0", out.get(6));
	}

	@Test
	public void knightPathMainAndKnights() throws Exception {
		Work.keep("longString");
		StringBuilder numbers = new StringBuilder("0");
		// longString holds 0 to 299 in order, separated by commas.
		for (int i = 1; i < 300; i++)
			numbers.append(",").append(i);
		Work.write("longString", numbers + "\n");
		// from 119 the best jump of 119..121 lands on 240, and the next leaves the list
		assertEquals("[359]", Work.out(() -> {
			try {
				KnightPath.main(null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).toString());
		// knights() takes no input and prints these three numbers.
		assertEquals("[-1, 5, 4]", Work.out(KnightPath::knights).toString());
	}

	@Test
	public void bitboardPrintsMasks() {
		List<String> out = Work.out(() -> Bitboard.main(null));
		// the masks 2+8+4 and 1, a1 at the bottom left
		assertEquals(" 0 1 1 1 0 0 0 0", out.get(7));
		assertEquals(" 1 0 0 0 0 0 0 0", out.get(16));
	}

	@Test
	public void reinforcementLearningLearnsTheBestWalk() {
		List<String> out = Work.out(() -> ReinforcementLearning.main(null));
		// The first line is the best score of 11. The walk's states follow, one per line.
		assertEquals("11", out.get(0));
		// the walk's six states, the last with score 11 and no step left
		assertEquals("3 0 5 ", out.get(1));
		assertTrue(out.get(6).endsWith(" 11 0 "));
	}
}
