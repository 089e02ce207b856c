/*
 * Builds a Swing side panel for a chess game, with clocks, game buttons, a promotion choice, a
 * move-history log and FEN fields, and links them to the VisualBoard in board. Each finished
 * sequence of moves is kept as a State with an index. addState drops states at or after that
 * index, appends the new one and rebuilds the history log. changeState then restores the board
 * from the stored state nearest stateIndex. Positions convert between an 8x8 int array and
 * FEN-like text whose third field is the moves-left count. Saving writes headers, then alternating
 * move lines and FEN tags, which loading replays through stringToMove to rebuild every State.
 */
package Chess;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class GUISimple extends JPanel implements ActionListener{
	/**
	 * Rebuilt by historyUpdate from the states' move strings and emptied by cleanGUI.
	 */
	Log logHistory;
	/**
	 * Read by updateFieldsFromFEN, which takes its label at twice board.moveNumber.
	 */
	Log logFEN;
	VisualBoard board;
	GUISettings gs;
	
	JLabel progress;
	/**
	 * Read-only clock fields in "m:ss" form; getSearchDepth parses them and getTime returns the
	 * text before the first space.
	 */
	private JTextField timeWhite, timeBlack;
		
	ArrayList<JLabel> history;
	
	boolean sandbox;
	JLabel evaluation;
	
	/**
	 * Side to move; getColor reads it and updateFields sets it from the FEN's second token.
	 */
	JRadioButton whiteTurn, blackTurn;
	/**
	 * Holds the moves-left count; getMovesLeft parses it and updateFields fills it from the FEN's
	 * third token.
	 */
	JTextField moves;
	
	JTextField fen;
	JTextField movesNeeded;
	JTextField matingDepth;
	
	/**
	 * Show the gs setting text beside each clock, refreshed by setTime.
	 */
	JLabel whiteControl;
	JLabel blackControl;
	
	/**
	 * Opening labels currently on the panel; getOpening removes and replaces them on each call.
	 */
	ArrayList<JLabel> openings;
	/**
	 * Snapshots in ascending index order, because addState first removes every state whose index
	 * is not below the new one.
	 */
	ArrayList<State> state = new ArrayList<State>();
	/**
	 * Requested snapshot index; changeState moves it to the nearest index that exists.
	 */
	int stateIndex = 0;
	/**
	 * Piece code chosen for promotion; it starts as queen to match the preselected radio button.
	 */
	int promotion;
		
	/**
	 * Widgets appear in the order they are added, so reordering these add calls changes the
	 * panel's layout. The constructor leaves board, gs, logHistory, logFEN and openings
	 * unassigned, so the handlers that read them depend on those fields being set first.
	 */
	public GUISimple(Log history){
		progress = new JLabel("", SwingConstants.CENTER);
		progress.setText("Starting");
		progress.setPreferredSize(new Dimension(200, 20));
		add(progress);
		
		JLabel timeWhiteLabel = new JLabel("White time: ");
		add(timeWhiteLabel);
		timeWhite = new JTextField("", 0);
		timeWhite.setEditable(false);
		timeWhite.setHorizontalAlignment(SwingConstants.CENTER);
		timeWhite.setText("5:00");
		timeWhite.setPreferredSize(new Dimension(70, 20));
		add(timeWhite);
		whiteControl = new JLabel("");
		whiteControl.setPreferredSize(new Dimension(60, 20));
		add(whiteControl);
		
		JLabel timeBlackLabel = new JLabel("Black time: ");
		add(timeBlackLabel);
		timeBlack = new JTextField("", 0);
		timeBlack.setEditable(false);
		timeBlack.setHorizontalAlignment(SwingConstants.CENTER);
		timeBlack.setText("5:00");
		timeBlack.setPreferredSize(new Dimension(70, 20));
		add(timeBlack);
		blackControl = new JLabel("");
		blackControl.setPreferredSize(new Dimension(60, 20));
		add(blackControl);
		
		JLabel separator1 = new JLabel();
		separator1.setText("----------------------------------------------");
		add(separator1);
		
		JButton newGameButton = new JButton("New game");
		newGameButton.setPreferredSize(new Dimension(165, 25));
		add(newGameButton);
		// Clears the logs and every snapshot before the board starts over, so Back and Next cannot
		// return to positions from the previous game.
		newGameButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cleanGUI();
				stateIndex = 0;
				state = new ArrayList<State>();
				board.newGame();
			}
		});
		// The panel is registered as a second listener, but its actionPerformed does nothing.
		newGameButton.addActionListener(this);

		JButton backButton = new JButton("Back");
		backButton.setPreferredSize(new Dimension(80, 25));
		add(backButton);
		// With no moves played since the last snapshot, the index steps back one. Otherwise it
		// stays put, so changeState returns to the start of the current sequence and drops those
		// moves.
		backButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(board.lastMoves.size() == 0)
					stateIndex--;
				changeState();
			}
		});
		
		JButton nextButton = new JButton("Next");
		nextButton.setPreferredSize(new Dimension(80, 25));
		add(nextButton);
		// If no state has the new index, changeState picks the nearest one, so pressing Next on
		// the last state stays there.
		nextButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				stateIndex++;
				changeState();
			}
		});
		
		JButton resumeButton = new JButton("Resume");
		resumeButton.setPreferredSize(new Dimension(165, 25));
		add(resumeButton);
		resumeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				board.resumeGame();
			}
		});
		
		JButton saveButton = new JButton("Save");
		saveButton.setPreferredSize(new Dimension(80, 25));
		add(saveButton);
		saveButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				savePosition();
			}
		});
		
		JButton loadButton = new JButton("Load");
		loadButton.setPreferredSize(new Dimension(80, 25));
		add(loadButton);
		loadButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				loadPosition();
			}
		});
		
	
		JLabel separator2 = new JLabel();
		separator2.setText("----------------------------------------------");
		add(separator2);
		
		JLabel promoteLabel = new JLabel("", SwingConstants.CENTER);
		promoteLabel.setText("Player pawns promote to:");
		promoteLabel.setPreferredSize(new Dimension(250, 15));
		add(promoteLabel);
		
		JRadioButton knightButton = new JRadioButton("N");
		JRadioButton bishopButton = new JRadioButton("B");
		JRadioButton rookButton = new JRadioButton("R");
		JRadioButton queenButton =  new JRadioButton("Q");
		knightButton.setPreferredSize(new Dimension(40, 20));
		bishopButton.setPreferredSize(new Dimension(40, 20));
		rookButton.setPreferredSize(new Dimension(40, 20));
		queenButton.setPreferredSize(new Dimension(40, 20));
		queenButton.setSelected(true);
		
		// The group lets only one promotion button be selected; each listener below copies its
		// choice into promotion.
		ButtonGroup groupP = new ButtonGroup();
		groupP.add(bishopButton);
		groupP.add(knightButton);
		groupP.add(queenButton);
		groupP.add(rookButton);
	
		add(knightButton);
		add(bishopButton);
		add(rookButton);
		add(queenButton);
		
		promotion = Chessboard.QUEEN;
		
		knightButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				promotion = Chessboard.KNIGHT;
			}
		});
		
		bishopButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				promotion = Chessboard.BISHOP;
			}
		});
		
		rookButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				promotion = Chessboard.ROOK;
			}
		});
		
		queenButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				promotion = Chessboard.QUEEN;
			}
		});
		
		JLabel separator3 = new JLabel();
		separator3.setText("----------------------------------------------");
		add(separator3);
		
		// The log is given a tall preferred height so the smaller scroll pane around it scrolls.
		history.setPreferredSize(new Dimension(170, 1200));
		JScrollPane scrollPane = new JScrollPane(history);
		scrollPane.setPreferredSize(new Dimension(190, 240));
		add(scrollPane, BorderLayout.CENTER);
		whiteTurn = new JRadioButton("White");
		whiteTurn.setSelected(true);
		blackTurn = new JRadioButton("Black");
		ButtonGroup groupTurn = new ButtonGroup();
		groupTurn.add(whiteTurn);
		groupTurn.add(blackTurn);
		moves = new JTextField(10);
		moves.setText("1");

		fen = new JTextField(13);
		fen.setText("");
		// Pressing Enter in the FEN field applies its turn, pieces and moves-left count through
		// updateFields.
		fen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				updateFields();
			}
		});
	}
	
	/**
	 * Builds an opening tree for the side and move count from the fields, then shows up to the
	 * first ten children as labels.
	 */
	public void getOpening(){
		// The side and moves-left count are copied into board.board before createTreeNode reads
		// that board.
		OpeningTree tree = new OpeningTree();
		int sequence = getMovesLeft();
		int color = getColor();
		board.board.movesLeft = sequence;
		board.board.color = color;
		OpeningTree.createTreeNode(0, board.notebook, board.board, sequence, tree); 
		
		// Old labels are taken off the panel before the list is cleared; otherwise they would stay
		// visible with no reference left to remove them.
		for(JLabel opening : openings)
			remove(opening);
		
		openings.clear();
		for(int i = 0; i < 10 && i < tree.childs.size(); i++){
			OpeningTree child = tree.childs.get(i);
			JLabel label = new JLabel(child + "");
			label.setPreferredSize(new Dimension(165, 15));
			openings.add(label);
			add(label);
		}
		
		// revalidate is needed after adding and removing components so the layout is recomputed.
		revalidate();
		repaint();
	}
		
	/**
	 * Interrupts the board, loads the snapshot nearest stateIndex, clears moves not yet stored and
	 * pauses.
	 */
	public void changeState(){
		board.interrupt();
		
		State closeS = null;
		int closest = -1;
		// A state wins only on a strictly smaller distance, so ties go to the earlier state. With
		// states 0, 2 and 5 and stateIndex 3, the distances are 3, 1 and 2, giving 2. With states
		// 0 and 2 and stateIndex 1, the result is 0.
		for(State s: state){
			if(closeS == null || Math.abs(s.index - stateIndex) < Math.abs(closest - stateIndex)){
				closest = s.index;
				closeS = s;
			}
		}
		stateIndex = closest;
		// The board is rebuilt through copy() and the Bitboard constructor, so play after this
		// does not work on the stored snapshot objects.
		board.board = closeS.board.copy();
		board.bitboard = new Bitboard(closeS.bitboard);
				
		// Arrows show the moves that led to this snapshot.
		board.board.arrows = new ArrayList<Move>(closeS.moves);
		
		// Pending moves belonged to the position just left, so they are discarded.
		board.lastMoves = new ArrayList<Move>();
		board.lastMovesString = new ArrayList<String>();
		board.setPause();
		updateProgress("Paused");
		
		board.repaint();
	}
	
	/**
	 * Reloads the FEN logged for the board's current move number and writes its pieces back before
	 * pausing.
	 */
	public void setToPause(){
		board.interrupt();
		updateFieldsFromFEN();
		decipherFEN();
		board.board.arrows.clear();
		board.setPause();
		updateProgress("Paused");
		board.repaint();
	}
	
	public void cleanGUI(){
		logHistory.clear();
		logFEN.clear();
	}
	
	/**
	 * Non-numeric text resets the field to "1" and returns 1.
	 */
	public int getMovesLeft(){
		try{
			return Integer.valueOf(moves.getText());
		}
		catch(Exception e){
			moves.setText("1");
			return 1;
		}
	}
	
	public int getColor(){
		if(whiteTurn.isSelected())
			return Chessboard.WHITE;
		return Chessboard.BLACK;
	}
	
	public String getTime(int color){
		String text = "";
		if(color == Chessboard.WHITE)
			text = timeWhite.getText();
		else
			text = timeBlack.getText();
		// For example, "4:30 left" returns "4:30".
		return text.split(" ")[0];
	}
	
	public void setTime(int color, String time){
		if(color == Chessboard.WHITE){
			whiteControl.setText(gs.getSetting(color));
			timeWhite.setText(time);
		}
		if (color == Chessboard.BLACK){
			blackControl.setText(gs.getSetting(color));
			timeBlack.setText(time);
		}
	}
	
	/**
	 * Returns seconds to spend. When gs has the turn option selected for that color, it returns
	 * the whole clock. Otherwise the clock is split over the turns up to maxTurn. For 5:00 (300
	 * s): sequence 6 gives maxTurn 12 and ceil(6/2) = 3 turns, so 100. Sequence 10 gives maxTurn
	 * 14 and 2 turns, so 150. turnsLeft is at least 2 whenever sequence is not negative.
	 * Unparsable text or another color returns 30.
	 */
	public int getSearchDepth(int color){
		String time = "";
		if(color == Chessboard.WHITE)
			time = timeWhite.getText();
		if(color == Chessboard.BLACK)
			time = timeBlack.getText();
		try{
			int minutes = Integer.valueOf(time.split(":")[0]);
			int seconds = Integer.valueOf(time.split(":")[1]);
			int t = 60*minutes + seconds;
			if((color == Chessboard.WHITE && gs.whiteTurn.isSelected()) || (color == Chessboard.BLACK && gs.blackTurn.isSelected()))
				return t;
			int maxTurn = board.sequence + 4;
			if(board.sequence <= 8) maxTurn = 12;
			int turnsLeft = (int)Math.ceil((maxTurn - board.sequence)/2.);
			return t/turnsLeft;
		}
		catch(Exception e){}
		return 30;
	}
	
	/**
	 * Invalid text resets the field to 10000 and returns that.
	 */
	public int getMateDepth(){
		try{
			return Integer.valueOf(matingDepth.getText());
		}
		catch(Exception e){
			matingDepth.setText("10000");
			return 10000;
		}
	}
	
	/**
	 * saveToFile compares this text with "White won" and "Black won" to pick the result.
	 */
	public String getProgress(){
		return progress.getText();
	}
	
	public void updateProgress(String progress){
		this.progress.setText(progress);
		repaint();
	}
	
	public void updateEvaluation(Chessboard b){
		String position = board.notebook.getPosition(b);
		History h = board.notebook.positions.get(position);
	}
	
	/**
	 * Does nothing unless the text has at least two space-separated tokens. A side token other
	 * than "w" or "b" asks for both buttons to be deselected.
	 */
	public void updateFields(){
		String FEN = fen.getText();
		String[] tokens = FEN.split(" ");
		if(tokens.length > 1){
			whiteTurn.setSelected(tokens[1].equals("w"));
			blackTurn.setSelected(tokens[1].equals("b"));
			decipherFEN();
			revalidate();
			if(tokens.length > 2)
				moves.setText(tokens[2]);
		}
	}
	
	/**
	 * Changes only piece placement; turn and moves-left are left as they were.
	 */
	public void decipherFEN(){
		String FEN = fen.getText();
		String[] tokens = FEN.split(" ");
		int[][] chessboard = getBoardFromFEN(tokens[0]);
		board.board.board = chessboard;
	}
	
	/**
	 * Output is placement, side, moves-left and castling, separated by spaces. "K" is added only
	 * when board.e1 and board.h1 are both false, and likewise for the other letters. For example,
	 * e1, h1 and e8 false with a1 true gives "K". With no rights the string ends in a trailing
	 * space.
	 */
	public String cipherFEN(Chessboard board){
		String FEN = getFENFromBoard(board.board);
		if(board.color == Chessboard.WHITE)
			FEN += " w";
		else
			FEN += " b";
		FEN += " " + board.movesLeft;
		String castles = "";
		if(!board.e1){
			if(!board.h1)
				castles += "K";
			if(!board.a1)
				castles += "Q";
		}
		if(!board.e8){
			if(!board.h8)
				castles += "k";
			if(!board.a8)
				castles += "q";
		}
		
		FEN += " " + castles;
		return FEN;
	}
	
	/**
	 * Row i is the rank, written from 7 down to 0; column j is the file. Each empty square raises
	 * a digit just written or starts a "1", so empty, empty, P gives "2P". A value that matches no
	 * piece code adds nothing.
	 */
	public String getFENFromBoard(int[][] board){
		String FEN = "";
		for(int i = 7; i >= 0; i--){
			for(int j = 0; j < 8; j++){
				if(board[i][j] == Chessboard.PAWN)
					FEN += "P";	
				if(board[i][j] == Chessboard.KNIGHT)
					FEN += "N";
				if(board[i][j] == Chessboard.BISHOP)
					FEN += "B";
				if(board[i][j] == Chessboard.ROOK)
					FEN += "R";
				if(board[i][j] == Chessboard.QUEEN)
					FEN += "Q";
				if(board[i][j] == Chessboard.KING)
					FEN += "K";
				if(board[i][j] == Chessboard.PAWN_B)
					FEN += "p";
				if(board[i][j] == Chessboard.KNIGHT_B)
					FEN += "n";
				if(board[i][j] == Chessboard.BISHOP_B)
					FEN += "b";
				if(board[i][j] == Chessboard.ROOK_B)
					FEN += "r";
				if(board[i][j] == Chessboard.QUEEN_B)
					FEN += "q";
				if(board[i][j] == Chessboard.KING_B)
					FEN += "k";
				if(board[i][j] == 0){
					if(FEN.length() == 0)
						FEN += "1";
					else{
						char c = FEN.charAt(FEN.length()-1);
						if(c == '1' || c == '2' || c == '3' || c == '4' || c == '5'|| c == '6' || c == '7' || c == '8'){
							int count = Integer.valueOf(c+"");
							count += 1;
							FEN = FEN.substring(0, FEN.length()-1);
							FEN += count;
						}
						else FEN += "1";
					}
				}
			}
			if(i != 0)
				FEN += "/";
		}
		return FEN;
	}
	
	/**
	 * count is the square number counted from the top-left corner: row 7 - count/8, column count %
	 * 8. Each character ends with count++, so '/' and digit runs subtract one first to cancel it.
	 * For "3p4", the digit fills squares 0 to 2 and count becomes 3, so the pawn goes to row 7,
	 * column 3. Any other unknown character makes Integer.valueOf throw.
	 */
	public int[][] getBoardFromFEN(String FEN){
		int[][] chessboard = new int[8][8];
		int count = 0;
		for(int i = 0; i < FEN.length(); i++){
			if(FEN.charAt(i) == 'P')
				chessboard[7-(count/8)][count % 8] = Chessboard.PAWN;
			else if(FEN.charAt(i) == 'R')
				chessboard[7-(count/8)][count % 8] = Chessboard.ROOK;
			else if(FEN.charAt(i) == 'N')
				chessboard[7-(count/8)][count % 8] = Chessboard.KNIGHT;
			else if(FEN.charAt(i) == 'B')
				chessboard[7-(count/8)][count % 8] = Chessboard.BISHOP;
			else if(FEN.charAt(i) == 'Q')
				chessboard[7-(count/8)][count % 8] = Chessboard.QUEEN;
			else if(FEN.charAt(i) == 'K')
				chessboard[7-(count/8)][count % 8] = Chessboard.KING;
			else if(FEN.charAt(i) == 'p')
				chessboard[7-(count/8)][count % 8] = Chessboard.PAWN_B;
			else if(FEN.charAt(i) == 'r')
				chessboard[7-(count/8)][count % 8] = Chessboard.ROOK_B;
			else if(FEN.charAt(i) == 'n')
				chessboard[7-(count/8)][count % 8] = Chessboard.KNIGHT_B;
			else if(FEN.charAt(i) == 'b')
				chessboard[7-(count/8)][count % 8] = Chessboard.BISHOP_B;
			else if(FEN.charAt(i) == 'q')
				chessboard[7-(count/8)][count % 8] = Chessboard.QUEEN_B;
			else if(FEN.charAt(i) == 'k')
				chessboard[7-(count/8)][count % 8] = Chessboard.KING_B;
			else if(FEN.charAt(i) == '/')
				count--;
			else{
				int spaces = Integer.valueOf(FEN.charAt(i) + "");
				for(int j = 0; j < spaces; j++){
					chessboard[7-(count/8)][count % 8] = 0;
					count++;
				}
				count--;
			}
			count++;
		}
		
		return chessboard;
	}
	
	public void actionPerformed(ActionEvent arg0) {
		
	}
	
	public void savePosition(){
		JFileChooser fc = new JFileChooser();
		String workingDir = System.getProperty("user.dir");
		fc.setCurrentDirectory(new File(workingDir+"/Games"));
		fc.setApproveButtonText("Save");
	    // An open dialog is relabelled "Save"; it starts in Games under the working directory.
	    int returnVal = fc.showOpenDialog(GUISimple.this);
	    if (returnVal == JFileChooser.APPROVE_OPTION){
	    	File file = fc.getSelectedFile();
	    	saveToFile(file);
	    }
	}
	
	/**
	 * Writes six header tags and a blank line. Each state then gets its moves on one line, skipped
	 * when there are none as for the first state, followed by its FEN tag. A blank line and the
	 * result end the file. loadFromFile expects exactly this layout. Failures are only printed.
	 */
	public void saveToFile(File file){
		try{
			String filePath = file.getAbsolutePath();
			if(!filePath.endsWith(".txt"))
				file=new File(filePath+".txt");
			PrintWriter writer = new PrintWriter(file);
			Calendar c = Calendar.getInstance();
			SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy.MM.dd");
			String date = parserSDF.format(c.getTime()); 
			String white = "Progressive Chess computer program v1.0";
			String black = "Progressive Chess computer program v1.0";
			if(board.playerWhite)
				white = "Player";
			if(board.playerBlack)
				black = "Player";
			// The result defaults to a draw unless the progress label reports a win.
			String result = "1/2-1/2";
			if(getProgress().equals("White won"))
				result = "1-0";
			if(getProgress().equals("Black won"))
				result = "0-1";
			
			writer.println("[Event \"Progressive Chess: Human vs. Computer\"]");
			writer.println("[Site \"www.board-games.example/progressive-chess\"]");
			writer.println("[Date \""+ date + "\"]");
			writer.println("[White \""+ white +"\"]");
			writer.println("[Black \""+ black +"\"]");
			writer.println("[Result \""+ result +"\"]");
			
			writer.println();
			
			for(State s: state){
				if(s.movesString.size() > 0){
					for(String move: s.movesString)
						writer.print(move+" ");
					writer.println();
				}
				writer.println("[FEN \""+s.FEN+"\"]");
			}
			
			writer.println();
			writer.println(result);
			
			writer.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public void loadPosition(){
		JFileChooser fc = new JFileChooser();
		String workingDir = System.getProperty("user.dir");
		fc.setCurrentDirectory(new File(workingDir+"/Games"));
		fc.setApproveButtonText("Load");
	    int returnVal = fc.showOpenDialog(GUISimple.this);
	    if (returnVal == JFileChooser.APPROVE_OPTION){
	    	File file = fc.getSelectedFile();
	    	loadFromFile(file);
	    }
	}
	
	public void loadFromFile(File file){
		// try-with-resources closes the reader even when parsing throws; errors are printed and
		// the partly loaded states are kept.
		try(BufferedReader reader = new BufferedReader(new FileReader(file))){
			cleanGUI();
			String line = reader.readLine();
			// Skips header lines up to the first empty line.
			while(line.length() > 0){ // attributes
				line = reader.readLine();
			}
			line = reader.readLine();
			// even starts true but is flipped after the first FEN line, so lines then alternate as
			// moves, FEN, moves and so on, until a blank line or end of file.
			boolean even = true;
			boolean first = true;
			Chessboard board = null;
			Bitboard bitboard = null;
			int index = -1;
			state.clear();
			this.board.lastMoves = new ArrayList<Move>();
			this.board.lastMovesString = new ArrayList<String>();
			
			ArrayList<Move> moves = new ArrayList<Move>();
			ArrayList<String> movesString = new ArrayList<String>();
			String FEN ="";
			while(line != null && line.length() > 0){
				if(first){ // load initial position
					FEN = line.split("\"")[1];
					board = boardFromFEN(FEN);
					// The first state's index is the moves-left field of its FEN; each later FEN
					// adds one.
					index = Integer.valueOf(FEN.split(" ")[2]);
					bitboard = new Bitboard(board);
					first = false;
					addState(new State(FEN, board.copy(), new Bitboard(bitboard), new ArrayList<Move>(), new ArrayList<String>(), index));
				}
				else if(!even){
					String[] tokens = line.split(" ");
					for(String token: tokens){
						// Moves are replayed on board so each later token is matched against the
						// moves legal in the new position. The bitboard move is computed from
						// board before board.makeMove changes it.
						Move m = stringToMove(token, board);
						moves.add(m);
						m.board = board;
						movesString.add(m.toString());
						System.out.println(m.toString());
						bitboard.makeMove(BitMove.getBitMove(m, board));
						board.makeMove(m);
					}
				}
				else{ // load FEN string
					// The stored FEN rebuilds the position instead of the replayed board, and the
					// new state takes the moves gathered since the previous FEN.
					FEN = line.split("\"")[1];
					index++;
					board = boardFromFEN(FEN);
					bitboard = new Bitboard(board);
					addState(new State(FEN, board.copy(), new Bitboard(bitboard), moves, movesString, index));
					moves = new ArrayList<Move>();
					movesString = new ArrayList<String>();
				}
				even = !even;
				line = reader.readLine();
			}
			// Shows the last loaded state.
			stateIndex = index;
			changeState();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts from getInitialBoard, so fields not set here keep their initial values; the castling
	 * token is not read.
	 */
	public Chessboard boardFromFEN(String FEN){
		String[] tokens = FEN.split(" ");
		Chessboard board = Chessboard.getInitialBoard();
		board.board = getBoardFromFEN(tokens[0]);
		board.movesLeft = Integer.valueOf(tokens[2]);
		board.color = Chessboard.WHITE;
		if(tokens[1].equals("b")) board.color = Chessboard.BLACK;
		return board;
	}
	
	/**
	 * Resolves short notation by filtering the legal moves. Any coordinate left at -1 matches
	 * anything, a move without piece letter is a pawn's, and the last matching move wins. Returns
	 * null if none match.
	 */
	public Move stringToMove(String smove, Chessboard board){
		char piece = smove.charAt(0);
		// x is the rank index and y the file index, matching board.board[x][y]. A value of -1
		// means unconstrained.
		int from_x = -1, to_x = -1;
		int from_y = -1, to_y = -1;
		int pieceF = -1;
		int promote = -1;
		int castle = -1;
		
		ArrayList<Move> moves = Rules.getPossibleMoves(board);
		pieceF = pieceToNum(piece);
		if(smove.startsWith("O-O-O")) castle = Chessboard.CASTLE_LONG;
		else if(smove.startsWith("O-O")) castle = Chessboard.CASTLE_SHORT;
		else{
			if(pieceF == -1){ // pawn move
				if(smove.charAt(1) == 'x'){
					from_y = lettToNumber(piece);
					to_y = lettToNumber(smove.charAt(2));
					// Integer.valueOf(char) yields the character code, and '1' is 49, so '1'
					// becomes rank 0. For "e4", to_y = 4 and to_x = 3. For "exd5", from_y = 4,
					// to_y = 3 and to_x = 4. For "e8=Q", promote is queen's code.
					to_x = Integer.valueOf(smove.charAt(3))-1-48;
					if(smove.length() > 4 && smove.charAt(4) == '=') 
						promote = pieceToNum(smove.charAt(5)); 
				}
				else{
					to_y = lettToNumber(piece);
					from_y = to_y;
					to_x = Integer.valueOf(smove.charAt(1))-1-48;
					if(smove.length() > 2 && smove.charAt(2) == '=') 
						promote = pieceToNum(smove.charAt(3));
				}
			}
			else if(pieceF != -1){
				// For "Nbxd7", the length after stripping is 5 with 'x' at 2. Disambiguation gives
				// from_y = 1, then to_y = 3 and to_x = 6.
				if(smove.charAt(1) == ':' || (baseLength(smove) == 5 && smove.charAt(2) == 'x')){ // capture move
					int j = 0;
					if(baseLength(smove) == 5){ // disambiguation
						// Codes above 60 are letters (a file); digits are 48 to 57 (a rank).
						if(Integer.valueOf(smove.charAt(1)) > 60)
							from_y = lettToNumber(smove.charAt(1));
						else from_x = Integer.valueOf(smove.charAt(1))-49;
						j++;
					}
					to_y = lettToNumber(smove.charAt(2+j));
					to_x = Integer.valueOf(smove.charAt(3+j))-49; 
				}
				else{
					int j = 0;
					// "Nxe5" reaches this branch because it has length 4. 'x' counts as a letter,
					// and lettToNumber gives -1, which leaves the file unconstrained, so the
					// target is still e5.
					if(baseLength(smove) == 4){  // disambiguation
						if(Integer.valueOf(smove.charAt(1)) > 60)
							from_y = lettToNumber(smove.charAt(1));
						else from_x = Integer.valueOf(smove.charAt(1))-49;
						j++;
					}
					to_y = lettToNumber(smove.charAt(1+j));
					to_x = Integer.valueOf(smove.charAt(2+j))-49;
				}
			}
		}
		
		boolean found = false;
		Move move = null;
		for(Move m: moves){
			// Except for castling, the square's value must equal the piece code times board.color,
			// with pawn's code used when no piece letter was given.
			if(!found && (from_x == -1 || m.from_x == from_x) && (from_y == -1 || m.from_y == from_y) 
					&& (to_x == -1 || m.to_x == to_x) && (to_y == -1 || m.to_y == to_y) 
					&& (castle != -1 || board.board[m.from_x][m.from_y] == (pieceF == -1 ? Chessboard.PAWN : pieceF)*board.color) 
					&& (promote == -1 || promote == m.promotion)
					&& (castle == -1 || castle == m.castle))
				move = m;
		}
		if(move == null)  System.out.println("Invalid note: " + smove);
		return move;
	}
	
	/**
	 * Letters outside a to h give -1, which stringToMove treats as no constraint.
	 */
	public static int lettToNumber(char letter){
		if(letter == 'a') return 0;
		if(letter == 'b') return 1;
		if(letter == 'c') return 2;
		if(letter == 'd') return 3;
		if(letter == 'e') return 4;
		if(letter == 'f') return 5;
		if(letter == 'g') return 6;
		if(letter == 'h') return 7;
		return -1;
	}
	
	/**
	 * No pawn letter is mapped; stringToMove reads -1 as a pawn move.
	 */
	public static int pieceToNum(char letter){
		if(letter == 'B') return Chessboard.BISHOP;
		if(letter == 'N') return Chessboard.KNIGHT;
		if(letter == 'R') return Chessboard.ROOK;
		if(letter == 'Q') return Chessboard.QUEEN;
		if(letter == 'K') return Chessboard.KING;
		return -1;
	}
	
	/**
	 * Strips check and mate marks so "Nf3+" counts as length 3 in stringToMove's shape tests.
	 */
	public static int baseLength(String string){
		return string.replace("#","").replace("+","").length();
	}
	
	public void updateFieldsFromFEN(){
		int number = board.moveNumber;
		String FEN = logFEN.labels.get(2*number).getText();
		fen.setText(FEN);
		updateFields();
		repaint();
	}
	
	/**
	 * Skips state 0, which holds the starting position and no moves. Separators go between states
	 * but not after the last one. Pending board moves follow after one more separator.
	 */
	public void historyUpdate(){
		logHistory.clear();
		for(int i = 1; i < state.size(); i++){
			for(String move: state.get(i).movesString){
				logHistory.addLabel(move, false);
			}
			if(i == state.size()-1) continue;
			logHistory.addLabel("------------------------------------------");
		}
		if(board.lastMovesString.size() > 0){
			logHistory.addLabel("------------------------------------------");
			for(String move: board.lastMovesString){
				logHistory.addLabel(move, false);
			}
		}
	}
	
	public void removeStates(int number){
		for(int i = 0; i < state.size(); i++){
			if(state.get(i).index >= number){
				// i is decremented after each removal so the element shifted into slot i is still
				// checked.
				state.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * Replacing from an index keeps the list ascending. With states 0 to 3, adding a new index 2
	 * keeps 0 and 1, drops 2 and 3, then appends the new one.
	 */
	public void addState(State s){
		removeStates(s.index);
		state.add(s);
		historyUpdate();
	}
}
