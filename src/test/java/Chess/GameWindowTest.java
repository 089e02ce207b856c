/*
 * Drives the game window through its Swing components with no screen. Each test builds a fresh
 * Panel, takes its board and three tabs by position, and sends mouse presses and button clicks to
 * them. A [row][column] square becomes a pixel through the padding and fieldSize set in window()
 * and the board's orientation, so press and click rely on that setup. Where a computer move or a
 * clock has to act, the test polls with Work.waitFor under a time limit instead of asserting at
 * once. Results are read back from BattleResults/heuristic30b.txt and saved games from the Games
 * folder.
 */
package Chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game window as Games.userGame builds it: a Panel with its board and the tabs Game, Settings
 * and Position. Squares are given as [row][column], row 0 being White's back rank.
 */
public class GameWindowTest {
	/**
	 * Components of the current test's Panel, assigned again by window() before every test.
	 */
	VisualBoard vb;
	GUISimple gui;
	GUISettings gs;
	GUIMate gm;

	@BeforeClass
	public static void folders() throws Exception {
		// Every path a test here writes or checks is handed to Work.keep before anything is
		// created; Work.restore in putBack is the matching call after the last test.
		Work.keep("Games/", "BattleResults/", "BattleResults/heuristic30b.txt", "Double_A", "Mates_Double_A", "otvoritve");
		// saved() lists this folder, and File.listFiles returns null for a folder that does not
		// exist, so it is made up front.
		new File("Games").mkdirs();
		new File("BattleResults").mkdirs();
	}

	@AfterClass
	public static void putBack() throws Exception {
		Work.restore();
	}

	@Before
	public void window() {
		Panel panel = new Panel();
		// The casts follow the Panel's child order: the board, then the tabbed pane whose tabs are
		// Game, Settings and Position. Any other order makes them throw ClassCastException.
		vb = (VisualBoard) panel.getComponent(0);
		JTabbedPane tabs = (JTabbedPane) panel.getComponent(1);
		gui = (GUISimple) tabs.getComponentAt(0);
		gs = (GUISettings) tabs.getComponentAt(1);
		gm = (GUIMate) tabs.getComponentAt(2);
		// no paint runs headless: squares of 10 pixels from the corner
		vb.padding = 0;
		vb.fieldSize = 10;
	}

	@After
	public void close() {
		vb.setPause();
	}

	/**
	 * Aims at the centre of the square as drawn. With White at the bottom, row 0 is the lowest
	 * band, so y = (7 - row) * 10 + 5; with Black at the bottom both axes are mirrored. Example,
	 * White playing: e2 = [1][4] gives x = 45, y = 65.
	 */
	void press(int row, int column, int mask, int button) {
		int x = vb.playerWhite ? column * 10 + 5 : (7 - column) * 10 + 5;
		int y = vb.playerWhite ? (7 - row) * 10 + 5 : row * 10 + 5;
		// Calls the listener directly instead of posting the event, so the press is handled on the
		// test thread before the next line runs.
		vb.mousePressed(new MouseEvent(vb, MouseEvent.MOUSE_PRESSED, 0, mask, x, y, 1, false, button));
	}

	void click(int row, int column) {
		press(row, column, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
	}

	/** 1.e4, and the computer answers as Black with the book's two moves. */
	void firstTurns() throws Exception {
		// Black, the computer side here, gets four seconds, which keeps its turn well inside the
		// 20-second wait below.
		gui.setTime(-1, "0:04");
		click(1, 4);
		click(3, 4);
		// After e2-e4 the pawn (1) stands on e4 and the turn passes straight to Black (-1),
		// because White's first turn has a single move.
		assertEquals(1, vb.board.board[3][4]);
		assertEquals(-1, vb.board.color);
		// Turns grow by one move each: White 1, Black 2, White 3. This text therefore marks the
		// end of Black's two-move turn.
		Work.waitFor(() -> gui.getProgress().equals("Moves left: 3"), 20000);
	}

	/** Puts a position on the board from the Position tab, as its button does. */
	void position(String fen) {
		gm.fenField.setText(fen);
		Work.button(gm, "Put position on board").doClick();
	}

	void resume(String fen) {
		position(fen);
		Work.button(gui, "Resume").doClick();
	}

	@Test
	public void humanMovesAndComputerAnswersFromTheBook() throws Exception {
		firstTurns();
		assertEquals(1, vb.board.color);
		// Black's two book moves leave pawns on e6 [5][4] and d6 [5][3].
		assertEquals(-1, vb.board.board[5][4]);
		assertEquals(-1, vb.board.board[5][3]);
	}

	@Test
	public void newGameStartsAgain() throws Exception {
		click(1, 4);
		click(3, 4);
		Work.button(gui, "New game").doClick();
		assertEquals(Chessboard.getInitialBoard().board[3][4], vb.board.board[3][4]);
		assertEquals(1, vb.board.color);
		// After New game only the starting position is recorded.
		assertEquals(1, gui.state.size());
		assertEquals("Moves left: 1", gui.getProgress());
	}

	@Test
	public void backNextAndResume() throws Exception {
		firstTurns();
		// Back returns to the position where Black was to move, before e6, and pauses. Next
		// replays forward, and Resume hands White its three-move turn, so d2-d3 is accepted as a
		// move.
		Work.button(gui, "Back").doClick();
		assertEquals("Paused", gui.getProgress());
		assertEquals(-1, vb.board.color);
		assertEquals(0, vb.board.board[5][4]);
		Work.button(gui, "Next").doClick();
		assertEquals(-1, vb.board.board[5][4]);
		Work.button(gui, "Resume").doClick();
		assertEquals("Moves left: 3", gui.getProgress());
		click(1, 3);
		click(2, 3);
		assertEquals(1, vb.board.board[2][3]);
	}

	@Test
	public void saveAndLoadAGame() throws Exception {
		// With both selected, White's clicks below are taken as moves and no computer turn starts.
		gs.both.doClick();
		// castling, then a capture that promotes and gives check
		resume("4k2r/6P1/8/8/8/8/8/4K2R w 2");
		// e1 to g1 is castling. The second move, g7 takes h8, gives a queen (5) with no promotion
		// chosen, as the assertions show.
		click(0, 4);
		click(0, 6);
		click(6, 6);
		click(7, 7);
		assertEquals(-1, vb.board.color);
		assertEquals(5, vb.board.board[7][7]);
		// The list is copied so that New game's changes to gui.state leave this one as it was.
		ArrayList<State> played = new ArrayList<State>(gui.state);
		assertEquals("[O-O, gxh8=Q+]", played.get(1).movesString.toString());

		File file = new File("Games/saveAndLoad.txt");
		// Save, reset and load. Then every state's FEN and move text must match, and the shown
		// board must equal state 1's board.
		gui.saveToFile(file);
		Work.button(gui, "New game").doClick();
		gui.loadFromFile(file);

		assertEquals(played.size(), gui.state.size());
		for (int i = 0; i < played.size(); i++) {
			assertEquals(played.get(i).FEN, gui.state.get(i).FEN);
			assertEquals(played.get(i).movesString, gui.state.get(i).movesString);
		}
		assertArrayEquals(played.get(1).board.board, vb.board.board);

		// a capture told apart by its file, and a pawn push that the queen could also make
		Work.write("Games/disambiguated.txt", "[Event \"\"]\n\n[FEN \"k7/8/8/4Q3/8/5N2/3rP3/1N2K3 w 2\"]\nNbxd2 e3\n"
				+ "[FEN \"k7/8/8/4Q3/8/4PN2/3N4/4K3 b 3\"]\n\n1-0\n");
		// Knights on b1 and f3 can both reach d2, and the b picks b1. The queen on e5 could also
		// go to e3, yet "e3" is read as the pawn push.
		gui.loadFromFile(new File("Games/disambiguated.txt"));
		assertEquals("[Nxd2, e3]", gui.state.get(1).movesString.toString());
		// from_y is the column, so 1 confirms that the b1 knight moved.
		assertEquals(1, gui.state.get(1).moves.get(0).from_y);
	}

	@Test
	public void pawnPromotesToTheChosenPiece() throws Exception {
		resume("k7/4P3/8/8/8/8/8/K7 w 1");
		// promotion is read when the pawn reaches the last rank, so it has to be set before the
		// second click.
		gui.promotion = 3;
		click(6, 4);
		click(7, 4);
		assertEquals(3, vb.board.board[7][4]);
	}

	@Test
	public void playAsBlackAgainstTheBook() throws Exception {
		gui.setTime(1, "0:04");
		gs.black.doClick();
		// The computer opens as White from the book. Its e4 pawn on [3][4] and Black to move mark
		// the turn as done.
		Work.waitFor(() -> vb.board.color == -1, 20000);
		assertEquals(1, vb.board.board[3][4]);
		assertTrue(vb.userTurn());
		// a click on a second own piece moves the selection to it
		click(6, 4);
		click(6, 3);
		assertArrayEquals(new int[] { 6, 3 }, vb.selected);
	}

	@Test
	public void computerPlaysItself() throws Exception {
		gui.setTime(1, "0:04");
		gui.setTime(-1, "0:04");
		gs.none.doClick();
		// Three states: the start, White's turn and Black's turn. Their boards show e4 and then
		// d6.
		Work.waitFor(() -> gui.state.size() >= 3, 20000);
		assertEquals(1, gui.state.get(1).board.board[3][4]);
		assertEquals(-1, gui.state.get(2).board.board[5][3]);
	}

	@Test
	public void clocksCountDownForTheSideToMove() throws Exception {
		gs.both.doClick();
		gs.whiteTurn.doClick();
		assertEquals("00:30", gui.getTime(1));
		click(1, 4);
		click(3, 4);
		// 2.5 s of sleep costs Black, now to move, two whole seconds. White's clock reads as it
		// did before its turn.
		Thread.sleep(2500);
		assertEquals("00:30", gui.getTime(1));
		assertEquals("0:28", gui.getTime(-1));

		// a human out of time loses
		int games = results().size();
		gui.setTime(-1, "0:01");
		Work.waitFor(() -> results().size() > games, 5000);
		assertEquals("White won", gui.getProgress());
		assertTrue(results().get(games).endsWith(" 1"));
	}

	@Test
	public void searchTimeFollowsTheTimeControl() {
		gui.setTime(1, "1:00");
		gui.setTime(-1, "1:00");
		gs.whiteTurn.setSelected(true);
		gs.blackTurn.setSelected(true);
		assertEquals(60, gui.getSearchDepth(1));
		assertEquals(60, gui.getSearchDepth(-1));
		// per game: a share over the turns left, ceil((12 - 1) / 2) = 6 of them
		gs.blackGame.setSelected(true);
		// 60 s shared over 6 turns gives 10 for Black. White, still per turn, keeps the full 60.
		assertEquals(10, gui.getSearchDepth(-1));
	}

	@Test
	public void positionGoesOnTheBoardAndAnEmptyFieldLeavesIt() {
		position("k7/8/8/8/8/8/8/K5Q1 b 3");
		assertEquals(5, vb.board.board[0][6]);
		assertEquals(-6, vb.board.board[7][0]);
		assertEquals(-1, vb.board.color);
		assertEquals(3, vb.board.movesLeft);
		// An empty field is ignored: the queen placed above stays on g1.
		gm.fenField.setText("");
		Work.button(gm, "Put position on board").doClick();
		assertEquals(5, vb.board.board[0][6]);
	}

	@Test
	public void searchForMate() throws Exception {
		gm.fenField.setText("7k/8/5K2/8/8/8/8/Q7 w 2");
		gm.searchingDepth.setText("5");
		Work.button(gm, "Search for mate").doClick();
		Work.waitFor(() -> gm.solution.getText().length() > 0, 8000);
		assertTrue(gm.getProgress().matches("Mate found in \\d+ seconds?"));
		// The solution is two moves, the last flagged #.
		assertEquals(2, gm.solution.getText().trim().split(" ").length);
		assertTrue(gm.solution.getText().trim().endsWith("#"));

		// With one move and no mate in reach, the search has to report failure instead of printing
		// a line.
		gm.fenField.setText("k7/8/8/8/8/8/8/K5Q1 w 1");
		Work.button(gm, "Search for mate").doClick();
		Work.waitFor(() -> gm.getProgress().equals("Mate not found"), 8000);
	}

	@Test
	public void middleDragMarksAndRightClickClears() {
		press(1, 4, InputEvent.BUTTON2_DOWN_MASK, MouseEvent.BUTTON2);
		// The release at pixel (45, 45) is column 4 and row 7 - 4 = 3, so the marking runs from e2
		// to e4.
		vb.mouseReleased(new MouseEvent(vb, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON2_DOWN_MASK, 45, 45, 1, false, MouseEvent.BUTTON2));
		Move mark = vb.board.markings.get(0);
		assertArrayEquals(new int[] { 1, 4, 3, 4 }, new int[] { mark.from_x, mark.from_y, mark.to_x, mark.to_y });

		click(1, 4);
		assertArrayEquals(new int[] { 1, 4 }, vb.selected);
		// a click in the margin right of the board changes nothing
		click(1, 8);
		assertArrayEquals(new int[] { 1, 4 }, vb.selected);
		press(1, 4, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		assertNull(vb.selected);
	}

	@Test
	public void endOfGameByDrawAndByMate() throws Exception {
		int games = results().size();
		// game files are named by the second: the draw and the mate are each looked for right away
		long second = System.currentTimeMillis() / 1000 * 1000;
		resume("k7/8/8/8/8/8/Kp6/8 w 1");
		// Kxb2 leaves only the two kings, so the game ends drawn and its result line ends in 0.
		click(1, 0);
		click(1, 1);
		assertEquals("Draw", gui.getProgress());
		assertTrue(results().get(games).endsWith(" 0"));
		assertTrue(saved(second, "Kxb2"));

		resume("k7/8/1K6/8/8/8/8/7Q w 1");
		// Qh1-h8 mates on White's one move, so White wins, with result 1.
		click(0, 7);
		click(7, 7);
		assertEquals("White won", gui.getProgress());
		assertTrue(results().get(games + 1).endsWith(" 1"));
		assertTrue(saved(second, "Qh8#"));
		// These files exist once a game has ended.
		assertTrue(new File("Double_A").exists());
		assertTrue(new File("otvoritve").exists());
	}

	/** Whether a game file written at or after the second holds the move. */
	static boolean saved(long second, String move) throws Exception {
		// The listing order is not fixed, so every file is checked. A file counts only if it was
		// changed at or after the second and its text holds the move.
		for (File f : new File("Games").listFiles())
			if (f.lastModified() >= second && Work.lines(f.getPath()).toString().contains(move))
				return true;
		return false;
	}

	static ArrayList<String> results() {
		try {
			return new ArrayList<String>(Work.lines("BattleResults/heuristic30b.txt"));
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}
}
