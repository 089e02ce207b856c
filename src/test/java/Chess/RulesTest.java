/*
 * Checks the rule engine, notations, notebooks, opening book and searches directly, with no
 * windows. Positions come from FEN through a shared Notebook, and the trailing number is how many
 * moves the side to move has in its turn. notes() turns Rules.getPossibleMoves into a sorted set
 * of strings such as "e2e4", with promotion and check marks, so that tests compare legal moves by
 * membership. Some tests pass files to Work.keep before writing them, and Work.restore is called
 * after each test.
 */
package Chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;

/**
 * The rules, notations, notebooks, book and searches that the jobs rest on.
 */
public class RulesTest {
	/**
	 * JUnit makes a new instance per test, so each test gets its own Notebook.
	 */
	Notebook notebook = new Notebook();

	@After
	public void putBack() throws Exception {
		Work.restore();
	}

	Chessboard board(String fen) {
		return notebook.decipherFEN(fen);
	}

	/** Legal moves as from-to[=promotion][+|#], a1 being 0,0. */
	static TreeSet<String> notes(Chessboard board) {
		TreeSet<String> notes = new TreeSet<String>();
		for (Move m : Rules.getPossibleMoves(board))
			notes.add(coordinates(m) + (m.promotion > 0 ? "=" + m.promotion : "") + (m.checkmate == 1 ? "+" : m.checkmate == 2 ? "#" : ""));
		return notes;
	}

	static String coordinates(Move m) {
		// from_y is the file letter and from_x the rank minus one: [1][4] to [3][4] reads "e2e4".
		return "abcdefgh".charAt(m.from_y) + "" + (m.from_x + 1) + "abcdefgh".charAt(m.to_y) + (m.to_x + 1);
	}

	@Test
	public void castlingRights() {
		Chessboard b = board("r3k2r/8/8/8/8/8/8/R3K2R w 1");
		assertTrue(notes(b).containsAll(Arrays.asList("e1g1", "e1c1")));
		// A set flag marks that piece as moved. h1 stops short castling only, and e1, the king,
		// stops both.
		b.h1 = true;
		assertFalse(notes(b).contains("e1g1"));
		assertTrue(notes(b).contains("e1c1"));
		b.e1 = true;
		assertFalse(notes(b).contains("e1c1"));
		// not through an attacked square, nor out of check
		assertFalse(notes(board("r3kr2/8/8/8/8/8/8/R3K2R w 1")).contains("e1g1"));
		// The rook on e2 gives check, so neither castling is allowed.
		Chessboard checked = board("r3k2r/8/8/8/8/8/4r3/R3K2R w 1");
		assertFalse(notes(checked).contains("e1c1"));
		assertFalse(notes(checked).contains("e1g1"));
	}

	@Test
	public void pawnStepsAndPromotions() {
		TreeSet<String> n = notes(board("8/6P1/8/k7/8/2p5/P1P5/4K3 w 2"));
		assertTrue(n.containsAll(Arrays.asList("a2a3", "a2a4")));
		// The black pawn on c3 blocks both the single and the double step.
		assertFalse(n.contains("c2c3") || n.contains("c2c4"));
		for (int piece = 2; piece <= 5; piece++)
			assertTrue(n.contains("g7g8=" + piece));
		// The capture on h8 promotes just as the push does, to each of 2 to 5.
		n = notes(board("7r/6P1/8/k7/8/8/8/4K3 w 2"));
		for (int piece = 2; piece <= 5; piece++)
			assertTrue(n.contains("g7h8=" + piece));
		// black pawns go down, and double step from their own second rank
		n = notes(board("4k3/3p4/8/8/8/7K/1p6/8 b 2"));
		assertTrue(n.containsAll(Arrays.asList("d7d6", "d7d5", "b2b1=5", "b2b1=3")));
	}

	@Test
	public void checksAndPins() {
		// the bishop on e2 is pinned, and the king may not step into the rook's line
		TreeSet<String> n = notes(board("3rr1k1/8/8/8/8/8/4B3/4K3 w 2"));
		assertFalse(n.stream().anyMatch(m -> m.startsWith("e2")));
		// The d8 rook covers the d-file, and f1 is free.
		assertFalse(n.contains("e1d1") || n.contains("e1d2"));
		assertTrue(n.contains("e1f1"));
		// check only with the last move of a turn, flagged + or #
		assertFalse(notes(board("7k/8/8/8/8/8/8/K5R1 w 2")).contains("g1g8"));
		assertTrue(notes(board("7k/8/8/8/8/8/8/K5R1 w 1")).contains("g1g8+"));
		assertTrue(notes(board("7k/8/6K1/8/8/8/8/R7 w 1")).contains("a1a8#"));
	}

	@Test
	public void makeAndReverseMove() {
		for (String fen : new String[] { "r3k2r/1P6/8/8/8/8/6p1/R3K2R w 2", "r3k2r/1P6/8/8/8/8/6p1/R3K2R b 2" }) {
			Chessboard b = board(fen);
			String before = b.toString();
			for (Move m : Rules.getPossibleMoves(b)) {
				// The piece on the target square is read before the move, because reverseMove
				// needs it to put back a capture.
				int piece = b.board[m.to_x][m.to_y];
				b.makeMove(m);
				// Each move uses one of the turn's two moves.
				assertEquals(1, b.movesLeft);
				b.reverseMove(m, piece);
				assertEquals(before, b.toString());
				// Undoing restores the castling flags as well, even after king or rook moves.
				assertFalse(b.a1 || b.h1 || b.e1 || b.a8 || b.h8 || b.e8);
			}
		}
		Chessboard b = board("r3k2r/8/8/8/8/8/8/R3K2R w 1");
		// Long castling e1-c1: the rook (4) goes from a1 to d1, and both a1 and e1 are flagged as
		// moved.
		b.makeMove(new Move(0, 4, 0, 2, 0, 0, 2, b));
		assertEquals(4, b.board[0][3]);
		assertEquals(0, b.board[0][0]);
		assertTrue(b.a1 && b.e1);
		b = board("8/1P6/8/8/8/8/8/k6K w 1");
		// b7-b8 with promotion argument 3 leaves piece 3 on b8.
		b.makeMove(new Move(6, 1, 7, 1, 0, 3, b));
		assertEquals(3, b.board[7][1]);
	}

	@Test
	public void bitboardMovesAgreeWithRules() {
		for (String fen : new String[] { "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w 1", "rnbqkbnr/ppp2ppp/3pp3/8/4P3/8/PPPP1PPP/RNBQKBNR w 3",
				"r3k2r/1P6/8/3b4/8/2N5/6p1/R3K2R w 1", "r3k2r/1P6/8/3b4/8/2N5/6p1/R3K2R b 1", "4r1k1/8/8/8/8/8/4B3/3K4 w 2" }) {
			Chessboard b = board(fen);
			TreeSet<String> rules = new TreeSet<String>();
			for (Move m : Rules.getPossibleMoves(b))
				rules.add(coordinates(m) + m.promotion);
			Bitboard bb = new Bitboard(b);
			TreeSet<String> bits = new TreeSet<String>();
			for (BitMove m : bb.getMoves(bb.side))
				bits.add(m.toString().replace("-", "") + BitMove.bitToPiece(m.promote));
			assertEquals(fen, rules, bits);
		}
	}

	@Test
	public void fenRoundTrips() throws Exception {
		String fen = "r3k2r/1P6/8/3b4/8/2N5/6p1/R3K2R b 7";
		assertEquals(fen, notebook.cipherFEN(notebook.decipherFEN(fen)));
		GUISimple gui = new GUISimple(new Log());
		Chessboard b = gui.boardFromFEN(fen);
		// GUISimple's FEN adds the castling field that Notebook's leaves out.
		assertEquals(fen + " KQkq", gui.cipherFEN(b));
		b.h1 = true;
		b.e8 = true;
		// h1 moved removes K, and the king on e8 moved removes k and q, which leaves Q.
		assertEquals(fen + " Q", gui.cipherFEN(b));
	}

	@Test
	public void notebooksSaveAndLoad() throws Exception {
		Work.keep("RulesBook", "Mates_RulesBook", "RulesBits");
		Notebook n = new Notebook("RulesBook");
		n.addToHistory("k7/8/8/8/8/8/8/K7 w 1");
		n.addToHistory("k7/8/8/8/8/8/8/KQ6 b 2");
		// Both results count for the same history, so each position stands in two games, won once
		// and lost once.
		n.updateHistory(1);
		n.updateHistory(-1);
		n.addMate("mate");
		n.savePositions();
		Notebook loaded = new Notebook("RulesBook");
		assertEquals(2, loaded.getGameNumber("k7/8/8/8/8/8/8/K7 w 1"));
		assertEquals(1, loaded.positions.get("k7/8/8/8/8/8/8/KQ6 b 2").won);
		assertEquals(1, loaded.positions.get("k7/8/8/8/8/8/8/KQ6 b 2").lost);
		// Mates go to a file named Mates_ followed by the notebook's name.
		assertEquals(Arrays.asList("mate"), Work.lines("Mates_RulesBook"));
		// each stored position is shown on its board
		assertTrue(Work.out(() -> loaded.displayPositons(2)).contains("Won: 1"));

		BitNotebook bits = new BitNotebook("RulesBits");
		bits.addToHistory(42L);
		bits.updateHistory(1);
		bits.savePositions();
		BitNotebook bitsLoaded = new BitNotebook("RulesBits");
		assertTrue(bitsLoaded.hasPosition(42L));
		assertEquals(1, bitsLoaded.getGameNumber(42L));
	}

	@Test
	public void solutionsPrintEachMoveOnItsPosition() {
		Chessboard b = board("k7/8/8/8/8/8/8/4R2K w 2");
		ArrayList<Move> moves = new ArrayList<Move>(Arrays.asList(new Move(0, 4, 7, 4, 0, 0), new Move(7, 4, 4, 4, 0, 0)));
		assertEquals("k7/8/8/8/8/8/8/4R2K w 2\n Re8 Re5 ", notebook.mateAndSolution(b, moves));
		// e8 is still empty, so the solution was written without leaving its moves on b.
		assertEquals(0, b.board[7][4]);
	}

	@Test
	public void openingBook() throws Exception {
		Work.keep("RulesOpenings");
		// The first line gives White's move from the start. The second, opening with "-", gives
		// Black's two replies, as the assertions below read them.
		Work.write("RulesOpenings", "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w 1 d2-d4\n- b 2 g8-f6 b8-c6\n");
		OpeningBook book = new OpeningBook();
		// The constructor fills openings, as the shipped-book check below relies on. Clearing it
		// leaves only this file.
		book.openings.clear();
		book.load("RulesOpenings");
		Chessboard b = Chessboard.getInitialBoard();
		Move first = book.getMoves(b).get(0);
		assertEquals("d2d4", coordinates(first));
		b.makeMove(first);
		// makeMove only lowers movesLeft, so Black's two-move turn is set by hand.
		b.color = -1;
		b.movesLeft = 2;
		ArrayList<Move> answer = book.getMoves(b);
		assertEquals("g8f6", coordinates(answer.get(0)));
		assertEquals("b8c6", coordinates(answer.get(1)));
		// the shipped book answers every first move of White with legal moves
		OpeningBook shipped = new OpeningBook();
		for (Move m : Rules.getPossibleMoves(Chessboard.getInitialBoard())) {
			Chessboard after = Chessboard.getInitialBoard();
			after.makeMove(m);
			after.color = -1;
			after.movesLeft = 2;
			for (Move reply : shipped.getMoves(after)) {
				// Each reply is checked in the position left by the replies before it.
				assertTrue(notes(after).contains(coordinates(reply)));
				after.makeMove(reply);
			}
		}
	}

	@Test
	public void astarFindsMatesAndOnlyMates() {
		Bitboard bb = new Bitboard(board("7k/8/5K2/8/8/8/8/Q7 w 2"));
		ArrayList<BitMove> mate = new Astar().bestFirstSearch(bb, 5000, false, new BitHeuristic(0, bb), null);
		assertNotNull(mate);
		Chessboard b = board("7k/8/5K2/8/8/8/8/Q7 w 2");
		for (Move m : BitMove.getMoves(mate))
			b.makeMove(m);
		// After the mate line it is Black's three-move turn, and no legal move must be left.
		b.color = -1;
		b.movesLeft = 3;
		assertEquals(0, Rules.getPossibleMoves(b).size());

		bb = new Bitboard(board("k7/8/8/8/8/8/8/K5Q1 w 1"));
		// One move is not enough for mate here, and the search returns null.
		assertNull(new Astar().bestFirstSearch(bb, 5000, false, new BitHeuristic(0, bb), null));
	}

	@Test
	public void avoidMateTestsEveryCandidate() {
		Bitboard state = new Bitboard(board("8/8/8/8/3R3q/1k6/8/K7 w 1"));
		Astar astar = new Astar();
		astar.candidates = new ArrayList<Bitboard>();
		// Rd8 leaves Black a mate with Qh1, Rxh4 takes the queen
		for (String move : new String[] { "d4-d8", "d4-h4" })
			for (BitMove m : state.getMoves(0))
				if (m.toString().equals(move)) {
					Bitboard b = new Bitboard(state);
					b.makeMove(m);
					// Rd8 scores 0 and Rxh4 scores -1, so by score alone Rd8 would lead. The
					// expected line shows that the mate check rules it out.
					b.score = -astar.candidates.size();
					astar.candidates.add(b);
				}
		ArrayList<BitMove> line = astar.avoidMate(state, new BitHeuristic(0, state), 5000, new Settings(0, 1, 0, 0));
		assertEquals("[d4-h4]", String.valueOf(line));
	}

	@Test
	public void heuristicTermsFollowEachPiecesOwnSide() {
		assertTrue(new Bitboard(board("4k3/8/8/8/8/8/4B3/4K3 w 1")).bishopDefence(0));
		assertTrue(new Bitboard(board("4k3/4b3/8/8/8/8/8/4K3 w 1")).bishopDefence(1));
		// a pawn one step from promotion, blocked for the other direction, threatens it
		Heuristic h = Heuristic.getGenericHeuristic();
		// White's pawn on g7 counts +7, and the same pattern for Black counts -7.
		assertEquals(7.0, h.getHeuristic(board("k7/6P1/6N1/8/8/8/8/K7 b 1"), null).pawnExtraValue, 1e-9);
		assertEquals(-7.0, h.getHeuristic(board("k7/8/8/8/8/6n1/6p1/K7 w 1"), null).pawnExtraValue, 1e-9);
		// pawn routes go by the side evaluated, not by the side to move
		GhostSquareHeuristic ghost = new GhostSquareHeuristic();
		int[] white = ghost.evaluate(board("4k3/8/8/8/8/8/4P3/4K3 w 1"), 1, new ArrayList<Square>(), 1, 1, 0);
		assertArrayEquals(white, ghost.evaluate(board("4k3/8/8/8/8/8/4P3/4K3 b 1"), 1, new ArrayList<Square>(), 1, 1, 0));
		// the queen's target square is not the cornered king's own
		Bitboard corner = new Bitboard(board("k7/8/8/8/8/8/8/KQ6 w 1"));
		BitHeuristic queenEnding = new BitHeuristic(1, corner);
		assertEquals(BitHeuristic.QUEEN, queenEnding.mode);
		// pieces[1][6] is Black's king. Side 1 is Black here, as in bishopDefence(1).
		assertNotEquals(corner.pieces[1][6], queenEnding.queenSquare);
		// mutated weights go both ways
		boolean up = false, notebookUp = false;
		// Both weights must rise at least once across 60 calls of mutate.
		for (int i = 0; i < 60; i++) {
			int pawn = h.pawnValue;
			double notebook = h.notebookValue;
			h.mutate();
			up |= h.pawnValue > pawn;
			notebookUp |= h.notebookValue > notebook;
		}
		assertTrue(up && notebookUp);
	}

	@Test
	public void monteCarloPlayoutsKeepTheBoard() {
		Chessboard start = Chessboard.getInitialBoard();
		start.movesLeft = 3;
		Bitboard bb = new Bitboard(start);
		BitHeuristic bh = new BitHeuristic(1, new Bitboard());
		String before = bb.toString();
		BitSequence best = MonteCarlo.sampleTimes(bb, bh, 3);
		// After the playouts the board prints the same and its three moves left are untouched.
		assertEquals(before, bb.toString());
		assertEquals(3, bb.movesLeft);
		// The best sequence fills the whole three-move turn.
		assertEquals(3, best.moves.size());
		// no time to run: nothing expanded, nothing read off
		assertTrue(MonteCarlo.naiveMonte(bb, bh, 0).isEmpty());
	}

	@Test
	public void weightsLearnFromTwoStates() {
		ReinforcementLearning rl = new ReinforcementLearning();
		ArrayList<Integer[]> states = new ArrayList<Integer[]>();
		states.add(new Integer[] { 1, 0, 0, 0, 0, 2, 0 });
		states.add(new Integer[] { 5, 5, 5, 5, 5, 5, 5 });
		rl.updateWeights(states, 1);
		// J(first) = 0.3, so each weight moves by 0.01 * feature * (1 - 0.3)
		assertEquals(0.107, rl.weights[0], 1e-9);
		assertEquals(0.1, rl.weights[1], 1e-9);
		assertEquals(0.114, rl.weights[5], 1e-9);
	}

	@Test
	public void knightDistancesComeFromThePattern() throws Exception {
		assertEquals(6, KnightPattern.distance(0, 0, 7, 7));
		assertEquals(1, KnightPattern.distance(0, 1, 2, 2));
		assertTrue(new File("KnightPattern.txt").exists());
		// without the file the pattern is worked out and written again
		Work.keep("KnightPattern.txt");
		new File("KnightPattern.txt").delete();
		// Setting moves to null makes distance() build the pattern again, now with the file gone.
		KnightPattern.moves = null;
		assertEquals(6, KnightPattern.distance(0, 0, 7, 7));
		assertTrue(new File("KnightPattern.txt").exists());
	}
}
