/*
 * Draws an eight-by-eight chess board in a Swing panel, turns mouse presses into moves or drawn
 * arrows, and runs a game in which each turn allows one more move than the turn before. A user
 * move goes through mousePressed, and a computer turn goes through opponentTurn, a MessageLoop
 * search thread and opponentTurnDone. Both paths apply each move to the Chessboard and to the
 * Bitboard, then call changeTurn to flip the side and record the position. The gui, gs, guiMate
 * and log fields must be set before newGame runs. Game-end checks save the game, append a result
 * line, and start a new game when repeat is set.
 */
package Chess;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class VisualBoard extends JPanel implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 1L;

	/* Display settings */
	int width, height, padding;

	/* Dimensions of each single board element in pixels */
	double fieldSize;

	/* Objects, representing the chessboard, notations, agents */
	Chessboard board;
	/**
	 * Board and bitboard must receive the same moves, in the same order, so that both describe one
	 * position.
	 */
	Bitboard bitboard;
	BitNotebook bitbook;
	Notebook notebook;

	/*
	 * Internal variables, used for managing the sequence of opponent move
	 * searches
	 */
	boolean playerWhite = true;
	boolean playerBlack = false;
	private boolean active;
	int moveNumber = 0;
	int moveDelay = 0;
	/**
	 * sequence is how many moves the side to move makes this turn, and currentSequence counts the
	 * moves already made in it.
	 */
	int sequence;
	int currentSequence;

	/* Internal variables, used for tracking the mouse clicks */
	int[] selected = null;
	/**
	 * Square {row, col} where a middle-button drag started, or null when no arrow is being drawn.
	 */
	int[] selectedMark = null;
	/**
	 * Last mouse position, used as the loose end of the arrow being dragged.
	 */
	int draggedX = 0;
	int draggedY = 0;

	ArrayList<Move> moves;
	/**
	 * Moves and their text made during the current turn, stored with the state snapshot in
	 * changeTurn and then replaced.
	 */
	ArrayList<Move> lastMoves;
	ArrayList<String> lastMovesString;

	/**
	 * Each entry holds {row, col, distance}, as drawDanger reads it.
	 */
	ArrayList<Integer[]> danger;
	Thread opponentThread;
	Timer opponentTimer;

	Thread matingThread;
	Timer matingTimer;

	/* GUI windows */
	GUISimple gui;
	GUIMate guiMate;
	GUISettings gs;

	/* Logging interfaces */
	Log logSearch;
	Log logHistory;
	Log logFEN;

	/* Battle arena settings */
	String black = "";
	String white = "";
	/**
	 * Counts arena matches; setArena turns it into the strategy pair for each side.
	 */
	int matchNumber = 0;
	boolean repeat = false;

	/**
	 * One timer is shared by both clocks, so starting a countdown replaces the reference and
	 * stopping cancels whichever clock it holds.
	 */
	Timer userTimer;
	boolean timed = true;

	ReinforcementLearning rl;

	public VisualBoard() {
		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		notebook = new Notebook("Double_A");
		bitbook = new BitNotebook("otvoritve");
		notebook.resetHistory();
		bitbook.resetHistory();

		rl = new ReinforcementLearning();
		lastMoves = new ArrayList<Move>();
		lastMovesString = new ArrayList<String>();
	}

	/**
	 * Stops any running opponent or mate search and its timer. The search threads check their
	 * interrupted flag before reporting, so a stopped search never applies its moves.
	 */
	public void interrupt() {
		if (opponentThread != null) {
			System.out.println("Interrrupting thread: " + opponentThread.getId());
			opponentThread.interrupt();
		}
		if (opponentTimer != null) {
			opponentTimer.cancel();
		}

		if (matingThread != null) {
			matingThread.interrupt();
		}
		if (matingTimer != null) {
			matingTimer.cancel();
		}
	}

	/**
	 * True when the side to move is set as played by the user; otherwise the computer plays it.
	 */
	public boolean userTurn() {
		if (board.color == Chessboard.WHITE && playerWhite) {
			return true;
		} else if (board.color == Chessboard.BLACK && playerBlack) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The running search is stopped before the move list is rebuilt, so a search for a side that
	 * became human cannot apply its result.
	 */
	public void updatePlayers(boolean p1, boolean p2) {
		System.out.println("Updating player");
		playerWhite = p1;
		playerBlack = p2;
		interrupt();
		moves = Rules.getPossibleMoves(board);
		repaint();
		if (!userTurn()) {
			opponentTurn();
		}
	}

	/**
	 * With active false, opponentTurn does nothing and mousePressed ignores clicks unless sandbox
	 * is on.
	 */
	public void setPause() {
		active = false;
		interrupt();
		stopCountdown(Chessboard.WHITE);
		stopCountdown(Chessboard.BLACK);
	}

	public void setArena() {
		// Walks all 16 pairings. For matchNumber 6, p1 = (6/4)%4 = 1 gives white "p", and p2 = 6%4
		// = 2 gives black "k".
		int p1 = (matchNumber / 4) % 4;
		int p2 = matchNumber % 4;

		if (p1 == 0)
			white = "p+k";
		if (p1 == 1)
			white = "p";
		if (p1 == 2)
			white = "k";
		if (p1 == 3)
			white = "0";

		if (p2 == 0)
			black = "p+k";
		if (p2 == 1)
			black = "p";
		if (p2 == 2)
			black = "k";
		if (p2 == 3)
			black = "0";

		matchNumber++;
	}

	public void writeResult(int color) {
		try {
			// Appends one line per game, "white black color", where color is 0 for a draw and the
			// winner's color otherwise.
			PrintWriter writer = new PrintWriter(new FileWriter("./BattleResults/heuristic30b.txt", true));
			writer.println(white + " " + black + " " + color);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void newGame() {
		// Each new game moves on to the next arena pairing before the board is reset.
		setArena();

		interrupt();

		notebook.resetHistory();
		bitbook.resetHistory();

		// The first turn allows a single move; changeTurn raises the allowance by one after every
		// turn.
		sequence = 1;
		active = true;
		currentSequence = 0;
		board = Chessboard.getInitialBoard();
		bitboard = new Bitboard(board);

		moves = Rules.getPossibleMoves(board);
		repaint();
		moveDelay = 0;

		gui.updateProgress("Moves left: " + sequence);
		moveNumber = 0;

		logFEN.addLabel(gui.cipherFEN(board));
		logFEN.addLabel("------------------------------------------");

		lastMoves = new ArrayList<Move>();
		lastMovesString = new ArrayList<String>();
		// Saves the start position as the first history state, with empty move lists.
		gui.addState(new State(gui.cipherFEN(board), board.copy(), new Bitboard(bitboard), new ArrayList<Move>(), new ArrayList<String>(), gui.stateIndex));

		stopCountdown(Chessboard.WHITE);
		stopCountdown(Chessboard.BLACK);
		restartCountdown(Chessboard.WHITE);
		restartCountdown(Chessboard.BLACK);
		gs.updateControls();
	}

	/**
	 * Starts play from the position and side set in the gui, letting the side to move make the
	 * number of moves the gui gives.
	 */
	public void playGame() {
		gui.cleanGUI();
		sequence = gui.getMovesLeft();
		board.color = gui.getColor();
		currentSequence = 0;
		moveNumber = 0;
		moveDelay = sequence - 1;
		board.movesLeft = sequence;
		board.arrows.clear();
		moves = Rules.getPossibleMoves(board);
		repaint();

		gui.updateProgress("Moves left: " + sequence);

		logFEN.addLabel(gui.cipherFEN(board));
		logFEN.addLabel("------------------------------------------");

		if (!userTurn()) {
			opponentTurn();
		}
	}

	/**
	 * Continues a paused game. The win and draw checks run unforced, so they end the game only if
	 * the position already calls for it.
	 */
	public void resumeGame() {
		currentSequence = 0;
		sequence = board.movesLeft;
		board.arrows.clear();
		moves = Rules.getPossibleMoves(board);
		active = true;
		checkWin(false);
		checkDraw(false);
		repaint();
		gui.updateProgress("Moves left: " + sequence);
		startCountdown(board.color);
		if (!userTurn()) {
			opponentTurn();
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		width = getWidth();
		height = getHeight();
		padding = width / 20;
		// Integer division happens before the value is stored, so fieldSize is whole. A width of
		// 800 gives padding 40 and fieldSize (800-80)/8 = 90.
		fieldSize = (width - 2 * padding) / 8;

		// Layers are painted in order, so the pieces drawn last appear on top of the squares,
		// arrows and highlights.
		drawChessboard(g);
		drawArrows(g);
		drawMarks(g);
		drawCurrentMark(g);
		drawSelected(g);
		drawBoard(g);
	}

	/* Draws red bars on the squares listed in danger, shorter for larger distances */
	public void drawDanger(Graphics g) {
		double dist;
		int height;

		if (danger != null) {
			for (Integer[] d : danger) {
				dist = d[2];
				// Bar height shrinks by one seventh of a square per step of distance. With
				// fieldSize 90, distance 1 gives 90, distance 4 gives 51, and distance 8 gives 0.
				height = (int) Math.max(0, fieldSize - (dist - 1) * (fieldSize / 7));
				g.setColor(new Color(255, 0, 0, 150));

				g.fillRect((int) (padding + d[1] * fieldSize), (int) (padding + (7 - d[0]) * fieldSize), (int) fieldSize / 2, height);
			}
		}
	}

	/**
	 * Outlines the selected square. Row 0 is drawn at the bottom when white is at the bottom, and
	 * the view is turned half a turn when it is not.
	 */
	public void drawSelected(Graphics g) {
		if (selected != null) {
			g.setColor(Color.GREEN);
			Graphics2D g2 = (Graphics2D) g;
			g2.setStroke(new BasicStroke(2));

			if (playerWhite) {
				g2.drawRect((int) (padding + selected[1] * fieldSize), (int) (padding + (7 - selected[0]) * fieldSize), (int) fieldSize, (int) fieldSize);
			} else {
				g2.drawRect((int) (padding + (7 - selected[1]) * fieldSize), (int) (padding + (selected[0]) * fieldSize), (int) fieldSize, (int) fieldSize);
			}
		}
	}

	/* Draw all arrows across the chessboard */
	public void drawArrows(Graphics g) {
		// Each arrow is a line between square centres, a dot of one seventh of a square on the
		// from square, and outlines on both squares. The branches mirror the coordinates for the
		// flipped view.
		Move move;

		if (board.arrows != null) {
			for (int i = 0; i < board.arrows.size(); i++) {
				move = board.arrows.get(i);
				g.setColor(Color.RED);
				Graphics2D g2 = (Graphics2D) g;
				g2.setStroke(new BasicStroke(2));

				if (playerWhite) {
					g.drawLine((int) (padding + (move.from_y + 0.5) * fieldSize), (int) (padding + (7 - move.from_x + 0.5) * fieldSize), (int) (padding + (move.to_y + 0.5) * fieldSize),
							(int) (padding + (7 - move.to_x + 0.5) * fieldSize));
					g2.fillOval((int) (padding + (move.from_y + 0.5) * fieldSize - fieldSize / 14), (int) (padding + (7 - (move.from_x - 0.5)) * fieldSize - fieldSize / 14), (int) fieldSize / 7,
							(int) fieldSize / 7);
					g2.setStroke(new BasicStroke(3));
					g2.drawRect((int) (padding + move.from_y * fieldSize), (int) (padding + (7 - move.from_x) * fieldSize), (int) fieldSize, (int) fieldSize);
					g2.drawRect((int) (padding + (move.to_y) * fieldSize), (int) (padding + (7 - move.to_x) * fieldSize), (int) fieldSize, (int) fieldSize);
				} else {
					g.drawLine((int) (padding + (7 - move.from_y + 0.5) * fieldSize), (int) (padding + (move.from_x + 0.5) * fieldSize), (int) (padding + (7 - move.to_y + 0.5) * fieldSize),
							(int) (padding + (move.to_x + 0.5) * fieldSize));
					g2.fillOval((int) (padding + (7 - move.from_y + 0.5) * fieldSize - fieldSize / 14), (int) (padding + (move.from_x + 0.5) * fieldSize - fieldSize / 14), (int) fieldSize / 7,
							(int) fieldSize / 7);
					g2.setStroke(new BasicStroke(3));
					g2.drawRect((int) (padding + (7 - move.from_y) * fieldSize), (int) (padding + (move.from_x) * fieldSize), (int) fieldSize, (int) fieldSize);
					g2.drawRect((int) (padding + (7 - move.to_y) * fieldSize), (int) (padding + (move.to_x) * fieldSize), (int) fieldSize, (int) fieldSize);
				}
			}
		}
	}

	/* Draw all marks accross chessboard */
	public void drawMarks(Graphics g) {
		// Draws in the same way as drawArrows, but for the markings the user adds with the middle
		// button.
		Move move;

		if (board.markings != null) {
			for (int i = 0; i < board.markings.size(); i++) {
				move = board.markings.get(i);
				g.setColor(Color.RED);
				Graphics2D g2 = (Graphics2D) g;
				g2.setStroke(new BasicStroke(2));

				if (playerWhite) {
					g.drawLine((int) (padding + (move.from_y + 0.5) * fieldSize), (int) (padding + (7 - move.from_x + 0.5) * fieldSize), (int) (padding + (move.to_y + 0.5) * fieldSize),
							(int) (padding + (7 - move.to_x + 0.5) * fieldSize));
					g2.fillOval((int) (padding + (move.from_y + 0.5) * fieldSize - fieldSize / 14), (int) (padding + (7 - (move.from_x - 0.5)) * fieldSize - fieldSize / 14), (int) fieldSize / 7,
							(int) fieldSize / 7);
					g2.setStroke(new BasicStroke(3));
					g2.drawRect((int) (padding + move.from_y * fieldSize), (int) (padding + (7 - move.from_x) * fieldSize), (int) fieldSize, (int) fieldSize);
					g2.drawRect((int) (padding + (move.to_y) * fieldSize), (int) (padding + (7 - move.to_x) * fieldSize), (int) fieldSize, (int) fieldSize);
				} else {
					g.drawLine((int) (padding + (7 - move.from_y + 0.5) * fieldSize), (int) (padding + (move.from_x + 0.5) * fieldSize), (int) (padding + (7 - move.to_y + 0.5) * fieldSize),
							(int) (padding + (move.to_x + 0.5) * fieldSize));
					g2.fillOval((int) (padding + (7 - move.from_y + 0.5) * fieldSize - fieldSize / 14), (int) (padding + (move.from_x + 0.5) * fieldSize - fieldSize / 14), (int) fieldSize / 7,
							(int) fieldSize / 7);
					g2.setStroke(new BasicStroke(3));
					g2.drawRect((int) (padding + (7 - move.from_y) * fieldSize), (int) (padding + (move.from_x) * fieldSize), (int) fieldSize, (int) fieldSize);
					g2.drawRect((int) (padding + (7 - move.to_y) * fieldSize), (int) (padding + (move.to_x) * fieldSize), (int) fieldSize, (int) fieldSize);
				}
			}
		}

	}

	/* Draw arrow that is being dragged accross th chessoboard */
	public void drawCurrentMark(Graphics g) {
		// Draws a rubber-band line from the centre of the start square to the mouse position while
		// the middle button is held.
		if (selectedMark != null) {
			g.setColor(Color.RED);
			Graphics2D g2 = (Graphics2D) g;
			g2.setStroke(new BasicStroke(2));

			if (playerWhite) {
				g.drawLine((int) (padding + (selectedMark[1] + 0.5) * fieldSize), (int) (padding + (7 - selectedMark[0] + 0.5) * fieldSize), draggedX, draggedY);
			} else {
				g.drawLine((int) (padding + (7 - selectedMark[1] + 0.5) * fieldSize), (int) (padding + (selectedMark[0] + 0.5) * fieldSize), draggedX, draggedY);
			}
		}
	}

	/* Loads pictures and draws all pieces */
	public void drawBoard(Graphics g) {
		// The twelve images are read from the working directory on every paint. If one fails to
		// load, the catch skips drawing all pieces.
		Image pawnB, knightB, bishopB, rookB, queenB, kingB, kingW, queenW, rookW, bishopW, knightW, pawnW;

		try {
			pawnB = ImageIO.read(new File("pawnB.png"));
			bishopB = ImageIO.read(new File("bishopB.png"));
			knightB = ImageIO.read(new File("knightB.png"));
			rookB = ImageIO.read(new File("rookB.png"));
			queenB = ImageIO.read(new File("queenB.png"));
			kingB = ImageIO.read(new File("kingB.png"));
			pawnW = ImageIO.read(new File("pawnW.png"));
			bishopW = ImageIO.read(new File("bishopW.png"));
			knightW = ImageIO.read(new File("knightW.png"));
			rookW = ImageIO.read(new File("rookW.png"));
			queenW = ImageIO.read(new File("queenW.png"));
			kingW = ImageIO.read(new File("kingW.png"));

			int piece;
			Image current;

			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 8; j++) {
					// i is the screen column and j the screen row from the top, so the array row 7
					// - j puts row 0 at the bottom.
					piece = board.board[7 - j][i];
					current = null;

					switch (piece) {
					case Chessboard.KING_B:
						current = kingB;
						break;

					case Chessboard.QUEEN_B:
						current = queenB;
						break;

					case Chessboard.ROOK_B:
						current = rookB;
						break;

					case Chessboard.KNIGHT_B:
						current = knightB;
						break;

					case Chessboard.BISHOP_B:
						current = bishopB;
						break;

					case Chessboard.PAWN_B:
						current = pawnB;
						break;

					case Chessboard.PAWN:
						current = pawnW;
						break;

					case Chessboard.BISHOP:
						current = bishopW;
						break;

					case Chessboard.KNIGHT:
						current = knightW;
						break;

					case Chessboard.ROOK:
						current = rookW;
						break;

					case Chessboard.QUEEN:
						current = queenW;
						break;

					case Chessboard.KING:
						current = kingW;
						break;
					}

					if (current != null) {
						if (playerWhite) {
							// The image is inset by a tenth of a square and drawn at 80 percent
							// size, leaving a margin on every side.
							g.drawImage(current, (int) (padding + (i + 0.1) * fieldSize), (int) (padding + (j + 0.1) * fieldSize), (int) (fieldSize * 0.8), (int) (fieldSize * 0.8), null);
						} else {
							g.drawImage(current, (int) (padding + (7 - i + 0.1) * fieldSize), (int) (padding + (7 - j + 0.1) * fieldSize), (int) (fieldSize * 0.8), (int) (fieldSize * 0.8), null);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* Draws the chessboard and all spaces */
	public void drawChessboard(Graphics g) {
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				// The corner square at the top left of the panel, i = j = 0, is light.
				if ((i + j) % 2 == 0)
					g.setColor(Color.LIGHT_GRAY);
				else
					g.setColor(Color.DARK_GRAY);

				g.fillRect((int) (padding + i * fieldSize), (int) (padding + j * fieldSize), (int) fieldSize, (int) fieldSize);
			}
		}
		g.setColor(Color.BLACK);
		g.drawRect(padding, padding, (int) (fieldSize * 8), (int) (fieldSize * 8));
	}

	/* Listens to the mouse clicks on the board */
	@Override
	public void mousePressed(MouseEvent event) {
		int x, y, positionX, positionY;
		Move move = null;

		// The middle button only starts an arrow, and it works on either side's turn, even when
		// the game is not active.
		if (SwingUtilities.isMiddleMouseButton(event)) {
			x = event.getX();
			y = event.getY();
			positionX = (int) ((x - padding) / fieldSize);
			// Screen x gives the column and inverted y gives the row. With padding 40 and
			// fieldSize 90, a press at (300, 100) gives column 260/90 → 2 and row 8 - 60/90 → 7.
			positionY = (int) (8 - (y - padding) / fieldSize);

			if (!playerWhite) {
				positionX = 7 - positionX;
				positionY = 7 - positionY;
			}

			selectedMark = new int[] { positionY, positionX };
		}

		// Left clicks first select a square and then a target. In sandbox mode any target is
		// accepted and the turn limit is not applied.
		if ((userTurn() && active) || gui.sandbox) {
			if (SwingUtilities.isRightMouseButton(event)) {
				selected = null;
			}

			if (SwingUtilities.isLeftMouseButton(event)) {
				x = event.getX();
				y = event.getY();
				positionX = (int) ((x - padding) / fieldSize);
				positionY = (int) (8 - (y - padding) / fieldSize);

				if (!playerWhite) {
					positionX = 7 - positionX;
					positionY = 7 - positionY;
				}
				// A click in the margin outside the board selects and moves nothing.
				if (positionX < 0 || positionX > 7 || positionY < 0 || positionY > 7)
					return;

				if (selected != null) {
					for (Move potential : moves) {
						if (potential.from_x == selected[0] && potential.from_y == selected[1] && potential.to_x == positionY && potential.to_y == positionX) {
							// A promotion move matches only when its promotion piece equals the
							// one chosen in the gui. Non-promotions always match.
							if (potential.promotion == 0 || potential.promotion == gui.promotion) {
								move = potential;
							}
						}
					}

					// Clicking a square that is not a legal target but holds a piece of the side to
					// move moves the selection there instead.
					if (move == null && board.board[positionY][positionX] * board.color > 0) {
						selected = new int[] { positionY, positionX };
					}

					if (move != null || gui.sandbox) {
						if (move == null)
							move = new Move(selected[0], selected[1], positionY, positionX, 0, 0);
						selected = null;

						move.board = board;
						lastMoves.add(move);
						lastMovesString.add(move.toString());

						// Making a move drops every history state after the current one, so an
						// earlier position cannot keep its old continuation.
						gui.removeStates(gui.stateIndex + 1);
						gui.historyUpdate();
						// The bit move is built from board before board.makeMove changes it.
						bitboard.makeMove(BitMove.getBitMove(move, board));

						board.makeMove(move);
						if (gui.sandbox) {
							gui.updateEvaluation(board);
						}

						moves = Rules.getPossibleMoves(board);

						// When currentSequence reaches sequence, the side has used all its moves
						// for this turn and play passes to the other side.
						currentSequence++;
						if (!gui.sandbox)
							gui.updateProgress("Moves left: " + (sequence - currentSequence));
						board.arrows = new ArrayList<Move>();
						board.markings = new ArrayList<Move>();

						if (currentSequence == sequence && !gui.sandbox) {
							notebook.addToHistory(notebook.getPosition(board));
							bitbook.addToHistory(bitboard.hash);
							repaint();
							changeTurn();

							if (!userTurn()) {
								// The computer's search starts from a timer thread 10 ms later, so
								// the mouse handler returns first.
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									public void run() {
										opponentTurn();
									}
								}, 10);
							}
						}
					}
				} else {
					// First click: remember the square as {row, col}, even when it is empty.
					selected = new int[] { positionY, positionX };
				}
			}

			repaint();
		}
	}

	/**
	 * Counts a clock text "m:ss" down by one second. "1:00" becomes "0:59". "0:00" reaches minute
	 * -1, which stops the clock and forces a win check if the user is on move. A value of "/"
	 * leaves the clock unchanged.
	 */
	public void countdown(int color) {

		String s = gui.getTime(color);

		if (!s.equals("/")) {
			int minutes = Integer.valueOf(s.split(":")[0]);
			int seconds = Integer.valueOf(s.split(":")[1]);

			if (seconds-- == 0) {
				seconds = 59;
				minutes = minutes - 1;
			}

			if (minutes == -1) {
				minutes = 0;
				seconds = 0;
				stopCountdown(color);
				if (userTurn())
					checkWin(true);
			}

			String sec = String.valueOf(seconds);
			if (sec.length() == 1) {
				sec = "0" + sec;
			}

			gui.setTime(color, String.valueOf(minutes) + ":" + sec);
		}
	}

	public void updateTime() {
		restartCountdown(Chessboard.WHITE);
		restartCountdown(Chessboard.BLACK);
	}

	public void startCountdown(int color) {

		// Ticks once a second, starting one second from now, until stopCountdown cancels the
		// shared timer.
		userTimer = new Timer();
		userTimer.schedule(new TimerTask() {
			public void run() {
				countdown(color);
			}
		}, 1000, 1000);
	}

	public void stopCountdown(int color) {
		if (userTimer != null) {
			userTimer.cancel();
		}
	}

	/**
	 * Resets the displayed clock of that color to the time set in the settings window.
	 */
	public void restartCountdown(int color) {
		gui.setTime(color, gs.getTime(color));
	}

	/**
	 * Ends a turn. It grows the move allowance by one, negates the color to switch sides, and
	 * stores a snapshot of the position with this turn's moves.
	 */
	public void changeTurn() {
		bitboard.nextTurn();
		repaint();

		sequence++;
		currentSequence = 0;

		board.color = board.color * (-1);
		board.movesLeft = sequence;
		moveNumber++;
		gui.stateIndex++;
		gui.addState(new State(gui.cipherFEN(board), board.copy(), new Bitboard(bitboard), lastMoves, lastMovesString, gui.stateIndex));

		lastMoves = new ArrayList<Move>();
		lastMovesString = new ArrayList<String>();

		gui.historyUpdate();
		logFEN.addLabel(gui.cipherFEN(board));
		logFEN.addLabel("------------------------------------------");

		moves = Rules.getPossibleMoves(board);
		gui.updateProgress("Moves left: " + sequence);
		guiMate.fenField.setText(notebook.getPosition(board));

		// The side that just moved has its clock stopped, and reset if the settings ask for a
		// reset after each turn. Then the new side's clock starts.
		stopCountdown(board.color * (-1));
		if (board.color * (-1) == Chessboard.WHITE && gs.whiteTurn.isSelected()) {
			restartCountdown(Chessboard.WHITE);
		}

		if (board.color * (-1) == Chessboard.BLACK && gs.blackTurn.isSelected()) {
			restartCountdown(Chessboard.BLACK);
		}
		startCountdown(board.color);

		// Each turn ends with both checks run unforced, so the game stops only on no legal moves
		// or a drawn piece count.
		checkWin(false);
		checkDraw(false);
	}

	/**
	 * Runs a best-first mate search for time seconds on its own thread while a timer counts the
	 * displayed seconds down.
	 */
	public void findMate(int time) {
		interrupt();

		matingThread = new Thread(new Runnable() {
			public void run() {
				Bitboard bb = new Bitboard(board);
				BitHeuristic bh = new BitHeuristic(BitHeuristic.MATE, bb);

				// The search works on a new Bitboard built from the current board, not on the
				// shared bitboard field.
				ArrayList<BitMove> bitmoves = new Astar().bestFirstSearch(bb, time * 1000, false, bh, null);
				ArrayList<Move> moves = BitMove.getMoves(bitmoves);

				if (!Thread.interrupted()) {
					mateFound(moves);
				}
			}
		});

		guiMate.setProgress("Calculating: " + time);
		matingTimer = new Timer();
		matingTimer.schedule(new TimerTask() {
			public void run() {
				try {
					String progress = guiMate.getProgress();
					// The remaining seconds are read back from the label text. When the count
					// drops below zero, or the label cannot be parsed, the timer stops itself.
					int time = Integer.valueOf(progress.split(" ")[1]);

					time--;
					if (time >= 0) {
						guiMate.setProgress("Calculating: " + time);
					} else {
						cancel();
					}
				} catch (Exception e) {
					cancel();
				}
			}
		}, 10, 1000);

		matingThread.start();
		repaint();
	}

	/**
	 * Called from the mating thread. Its own thread is interrupted and the countdown timer
	 * cancelled before the found line is applied.
	 */
	public void mateFound(ArrayList<Move> moves) {
		matingThread.interrupt();
		matingTimer.cancel();

		// This expects the progress label to still read "Calculating: N". The mate line is then
		// played on board and on bitboard.
		int time = Integer.valueOf(guiMate.getProgress().split(" ")[1]);
		if (moves != null) {
			String path = "";

			for (Move move : moves) {
				move.board = board;
				path = path + move + " ";
				bitboard.makeMove(BitMove.getBitMove(move, board));
				board.makeMove(move);
			}

			guiMate.mateFound(time, path);
		} else {
			guiMate.setProgress("Mate not found");
		}
		repaint();
	}

	public double round(double d) {
		// Truncates toward zero to two decimals: 3.14159 gives 3.14 and -2.567 gives -2.56.
		return ((int) (d * 100)) / 100.0;
	}

	/**
	 * Fills the search log; the weight and evaluation block appears only when the heuristic has a
	 * positive pawn value.
	 */
	public void displayStats(Statistics stats, int color) {
		if (stats != null) {
			logSearch.clear();
			logSearch.addLabel("Nodes in mate search:  " + stats.matingMovesFirst);
			logSearch.addLabel("Nodes in greed search:  " + stats.serchingMoves);
			logSearch.addLabel("Avoid mate search:  " + stats.matingMoves);
			logSearch.addLabel("Mates prevented: " + stats.matesPrevented);
			logSearch.addLabel("Times: " + (stats.time1 / 1000) + " " + (stats.time2 / 1000) + " " + (stats.time3 / 1000));
			logSearch.addLabel("-------------------------------------------");

			if (stats.heuristic.pawnValue > 0) {
				logSearch.addLabel("Weights in heuristic");
				logSearch.addLabel(" ");
				logSearch.addLabel("P K B R Q");
				logSearch.addLabel(stats.heuristic.pawnValue + " " + stats.heuristic.knightValue + " " + stats.heuristic.bishopValue + " " + stats.heuristic.rookValue + " "
						+ stats.heuristic.queenValue);
				logSearch.addLabel(" ");
				logSearch.addLabel("Pawn value: " + stats.heuristic.pawnPromotionValue);
				logSearch.addLabel("King space value: " + stats.heuristic.kingSpaceValue);
				logSearch.addLabel("Available moves value: " + stats.heuristic.moveCountValue);
				logSearch.addLabel("Monte-Carlo value: " + stats.heuristic.notebookValue);
				logSearch.addLabel("-------------------------------------------");
				logSearch.addLabel("Position evaluation");
				logSearch.addLabel(" ");
				logSearch.addLabel("Material evaluation: " + round(stats.heuristic.pieceValue));
				logSearch.addLabel("Pawn advancement: " + round(stats.heuristic.pawnExtraValue));
				logSearch.addLabel("King safety: " + round(stats.heuristic.kingSafety));
				logSearch.addLabel("Developement: " + round(stats.heuristic.developementValue));
				logSearch.addLabel("Saved evaluation: " + round(stats.heuristic.monteCarloValue));
				if (stats.heuristic.inCheck != 0) {
					logSearch.addLabel("Check given: " + round(stats.heuristic.inCheck));
				}
				logSearch.addLabel(" ");
				// The total is multiplied by the color passed in, so its sign changes with the
				// side that searched.
				logSearch.addLabel("Total: " + round(stats.heuristic.total * color));
			}
		}
	}

	public void checkDraw(boolean force) {
		int count = 0;
		// Counts queens and pawns of both colors together.
		int queen = 0;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				if (board.board[i][j] != 0) {
					count++;
					if (board.board[i][j] == Chessboard.QUEEN || board.board[i][j] == Chessboard.QUEEN_B)
						queen++;
					if (board.board[i][j] == Chessboard.PAWN || board.board[i][j] == Chessboard.PAWN_B)
						queen++;
				}
			}
		}

		// Draw when only two pieces are left, when three are left with no queen or pawn among
		// them, when a turn would allow more than 25 moves, or when forced.
		if (count == 2 || (queen == 0 && count == 3) || board.movesLeft > 25 || force) {
			gui.updateProgress("Draw");
			notebook.updateHistory(0);
			notebook.savePositions();
			bitbook.updateHistory(0);
			bitbook.savePositions();

			Calendar c = Calendar.getInstance();
			SimpleDateFormat parserSDF = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = parserSDF.format(c.getTime());
			gui.saveToFile(new File("./Games/" + date));
			active = false;

			stopCountdown(Chessboard.WHITE);
			stopCountdown(Chessboard.BLACK);

			writeResult(0);
			// The restart runs on a timer thread after 10 ms, and only when repeat is set.
			new Timer().schedule(new TimerTask() {
				public void run() {
					if (repeat) {
						gui.cleanGUI();
						newGame();
					}
				}
			}, 10);
		}
	}

	public void checkWin(boolean force) {
		// The side to move loses when it has no legal moves, or when the check is forced, as on a
		// clock running out. With white to move, black is recorded as the winner.
		if (Rules.getPossibleMoves(board).size() == 0 || force) {

			if (board.color == Chessboard.WHITE) {
				rl.updateChess(bitboard, -1);
				gui.updateProgress("Black won");
				notebook.updateHistory(Chessboard.BLACK);
				notebook.savePositions();
				bitbook.updateHistory(Chessboard.BLACK);
				bitbook.savePositions();
			}

			if (board.color == Chessboard.BLACK) {
				rl.updateChess(bitboard, 1);
				gui.updateProgress("White won");
				notebook.updateHistory(Chessboard.WHITE);
				notebook.savePositions();
				bitbook.updateHistory(Chessboard.WHITE);
				bitbook.savePositions();
			}

			stopCountdown(Chessboard.WHITE);
			stopCountdown(Chessboard.BLACK);

			active = false;
			Calendar c = Calendar.getInstance();
			SimpleDateFormat parserSDF = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = parserSDF.format(c.getTime());
			gui.saveToFile(new File("./Games/" + date));
			// Negating the loser's color gives the winner's color for the results file.
			writeResult(board.color * (-1));

			new Timer().schedule(new TimerTask() {
				public void run() {
					if (repeat) {
						gui.cleanGUI();
						newGame();
					}
				}
			}, 10);
		}
	}

	/* Starts the opponent move search */
	public void opponentTurn() {
		// The whole search budget is the gui's search depth in seconds. Depth 10 gives 10000 ms,
		// split into 1250, 6250 and 2500 ms in the order passed.
		if (active) {
			repaint();
			// Clears the counter in board before the search thread is started.
			board.movesCalculated = 0;

			Heuristic general = Heuristic.getGenericHeuristic();
			HeuristicInterface h = new CoveringPromotionPinned();

			h.mode = 2;
			int time = gui.getSearchDepth(board.color) * 1000;
			int time1 = (int) (time * 0.25);
			int time2 = (int) (time * 0.625);

			int time3 = (int) (time * 0.125);

			gui.updateProgress("Calculating...");

			/* Running opponent turn in seperate thread */
			MessageLoop opponent = new MessageLoop();

			opponent.board = board;
			opponent.general = general;
			opponent.h = h;
			opponent.notebook = notebook;
			opponent.times = new int[] { time3, time2, time1 };

			opponentThread = new Thread(opponent);
			opponentThread.start();
		}
	}

	/**
	 * Called on the search thread. It interrupts that same thread, which only sets its flag while
	 * the result is still applied here.
	 */
	public void opponentTurnDone(Statistics stats) {
		opponentThread.interrupt();

		board.arrows = new ArrayList<Move>();
		board.markings = new ArrayList<Move>();

		displayStats(stats, board.color);

		if (stats != null) {
			// The found moves are applied one by one to both boards, and their text is kept for
			// this turn's history state.
			for (Move move : stats.moves) {
				move.board = board;
				lastMovesString.add(move.toString());
				bitboard.makeMove(BitMove.getBitMove(move, board));
				board.makeMove(move);
			}
			lastMoves = stats.moves;

			notebook.addToHistory(notebook.getPosition(board));
			bitbook.addToHistory(bitboard.hash);

			changeTurn();

			repaint();
			// When both sides are computer players, this chains straight into the next search.
			if (!userTurn()) {
				opponentTurn();
			}
		} else {
			// A search that returns no moves ends the game as a forced draw.
			checkDraw(true);
		}
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
	}

	/**
	 * A middle-button release adds a marking from the square stored at the press to the square
	 * under the cursor. Every release clears the dragged arrow.
	 */
	@Override
	public void mouseReleased(MouseEvent event) {
		int x, y, positionX, positionY;

		if (SwingUtilities.isMiddleMouseButton(event)) {
			x = event.getX();
			y = event.getY();
			positionX = (int) ((x - padding) / fieldSize);
			positionY = (int) (8 - (y - padding) / fieldSize);

			if (!playerWhite) {
				positionX = 7 - positionX;
				positionY = 7 - positionY;
			}

			board.markings.add(new Move(selectedMark[0], selectedMark[1], positionY, positionX, 0, 0));
		}
		selectedMark = null;
		repaint();
	}

	/**
	 * Background search for the side to move. It reports through opponentTurnDone only if the
	 * search finished and the thread was not interrupted, so results cancelled by interrupt are
	 * dropped.
	 */
	private class MessageLoop implements Runnable {
		Statistics stats;
		Chessboard board;
		HeuristicInterface h;
		Heuristic general;
		Notebook notebook;
		int[] times;

		@Override
		public void run() {
			int mater = BitHeuristic.MATE;
			int mode = 1;
			int variation = 0;

			// Picks the variation from the arena string of the side to move: "p+k" gives 0, "p"
			// gives 1, "k" gives 2 and "0" gives 3.
			if (black.equals("p+k") && board.color == Chessboard.BLACK)
				variation = 0;
			if (white.equals("p+k") && board.color == Chessboard.WHITE)
				variation = 0;

			if (black.equals("p") && board.color == Chessboard.BLACK)
				variation = 1;
			if (white.equals("p") && board.color == Chessboard.WHITE)
				variation = 1;

			if (black.equals("k") && board.color == Chessboard.BLACK)
				variation = 2;
			if (white.equals("k") && board.color == Chessboard.WHITE)
				variation = 2;

			if (black.equals("0") && board.color == Chessboard.BLACK)
				variation = 3;
			if (white.equals("0") && board.color == Chessboard.WHITE)
				variation = 3;

			mode = 1;

			System.out.println("THREAD TAG STARTED: " + Thread.currentThread().getId());

			Settings sett = new Settings(mater, mode, 0, variation);
			Astar star = new Astar();
			// Searches from a new Bitboard built from the outer bitboard, using the outer bitbook,
			// rather than this object's board and notebook fields.
			ArrayList<BitMove> bmoves = star.mateBeforeGreed(new Bitboard(bitboard), times, bitbook, sett, rl);

			if (bmoves == null) {
				stats = null;
			} else {
				stats = new Statistics(BitMove.getMoves(bmoves));
			}

			if (!Thread.interrupted() && !star.terminated) {
				System.out.println("THREAD TAG FINISHED: " + Thread.currentThread().getId());

				opponentTurnDone(stats);
			} else {
				System.out.println("THREAD TAG INTERRUPETED: " + Thread.currentThread().getId());
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		draggedX = event.getX();
		draggedY = event.getY();

		// Only middle-button drags repaint, so the arrow being drawn follows the mouse.
		if (SwingUtilities.isMiddleMouseButton(event)) {
			repaint();
		}
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		// Keeps the mouse position current so that a new arrow starts its line from the right
		// point.
		draggedX = event.getX();
		draggedY = event.getY();
	}
}
