/*
 * Swing side panel that drives a VisualBoard: the constructor lays out the mode, color, turn, FEN,
 * timing, navigation, save/load and opening controls, and wires each button to a board call or a
 * helper below. logFEN keeps two labels per position, the position string and then a separator.
 * logHistory keeps one block per position: move tokens, then a separator. Back/Next, save, load
 * and truncation all index into the logs using that layout. The constructor never assigns board,
 * logHistory or logFEN, so each must be set before a handler that uses it fires.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class GUI extends JPanel implements ActionListener {
	Log logHistory;
	Log logFEN;
	VisualBoard board;
	
	
	JRadioButton white;
	JLabel progress;
	ArrayList<JLabel> history;
	boolean sandbox;
	
	JLabel evaluation;
	
	JRadioButton whiteTurn;
	JRadioButton blackTurn;
	
	JTextField moves;
	JTextField fen;
	
	JTextField movesNeeded;
	JTextField matingDepth;
	JTextField searchingDepth;
	
	ArrayList<JLabel> openings;
	
	
	
	public GUI()
	{
		JLabel mode = new JLabel();
		mode.setText("Mode: ");
		this.add(mode);
		
		JRadioButton note = new JRadioButton("Note");
		JRadioButton game = new JRadioButton("Game");
		
		game.setSelected(true);
		
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(note);
		modeGroup.add(game);
		
		this.add(game);
		this.add(note);
		
		game.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				sandbox = false;
			}
		});
		note.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				sandbox = true;
			}
		});
		
		white = new JRadioButton("White");
		white.setSelected(true);
		JRadioButton black = new JRadioButton("Black");
		
		ButtonGroup colorGroup = new ButtonGroup();
		colorGroup.add(white);
		colorGroup.add(black);

		this.add(white);
		this.add(black);

		JButton newButton = new JButton("New");
		this.add(newButton);		
		newButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{	
				cleanGUI();
				board.newGame();
			}
		});
		newButton.addActionListener(this);
		
		progress = new JLabel();
		progress.setText("Starting");
		this.add(progress);

		JLabel border2 = new JLabel();
		border2.setText("----------------------------------------------");
		this.add(border2);
		JLabel turn = new JLabel();
		turn.setText("Turn to play");
		this.add(turn);
		whiteTurn = new JRadioButton("White");
		whiteTurn.setSelected(true);
		blackTurn = new JRadioButton("Black");
		ButtonGroup groupTurn = new ButtonGroup();
		groupTurn.add(whiteTurn);
		groupTurn.add(blackTurn);
		this.add(whiteTurn);
		this.add(blackTurn);
		JLabel movesLeft = new JLabel();
		movesLeft.setText("Moves left");
		this.add(movesLeft);
		moves = new JTextField(10);
		this.add(moves);
		moves.setText("1");
		JLabel fenLabel = new JLabel();
		fenLabel.setText("FEN");
		this.add(fenLabel);
		fen = new JTextField(13);
		this.add(fen);
		fen.setText("");

		fen.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				updateFields();
			}
		});
		
		JButton mate = new JButton("Mate");
		mate.setPreferredSize(new Dimension(80, 25));
		this.add(mate);
		// Mate loads only the piece placement from the FEN field; the turn and moves-left tokens
		// are not read here.
		mate.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				decipherFEN();
			}
		});
		JButton play = new JButton("Play");
		play.setPreferredSize(new Dimension(80, 25));
		this.add(play);
		play.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				decipherFEN();
				board.playGame();
			}
		});
		
		JLabel needed = new JLabel();
		needed.setText("Moves searched");
		this.add(needed);
		movesNeeded = new JTextField(7);
		this.add(movesNeeded);
		movesNeeded.setText("0");
		JLabel border1 = new JLabel();
		border1.setText("----------------------------------------------");
		this.add(border1);
		JLabel searching = new JLabel();
		searching.setText("Time control (in seconds) ");
		this.add(searching);
		searchingDepth = new JTextField(3);
		this.add(searchingDepth);
		searchingDepth.setText("30");
		JLabel mating = new JLabel();
		mating.setText("Mate search (in milliseconds) ");
		this.add(mating);
		matingDepth = new JTextField(5);
		this.add(matingDepth);
		matingDepth.setText("10000");
		JLabel border = new JLabel();
		border.setText("----------------------------------------------");
		this.add(border);
		JButton left = new JButton("Back");
		left.setPreferredSize(new Dimension(80, 25));
		this.add(left);
		left.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				board.moveNumber--;
				if(board.moveNumber<0)
					board.moveNumber = 0;
				setToPause();
			}
		});
		JButton right = new JButton("Next");
		right.setPreferredSize(new Dimension(80, 25));
		this.add(right);
		right.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// logFEN holds two labels per position, so moveNumber*2 reaching its size means
				// there is no later position and the step is undone: with 6 labels (3 positions),
				// moving from 2 to 3 gives 6>=6 and stays at 2.
				board.moveNumber++;
				if(board.moveNumber*2>=logFEN.labels.size())
					board.moveNumber--;
				setToPause();
			}
		});
		
		JButton resume = new JButton("Resume");
		resume.setPreferredSize(new Dimension(165, 25));
		this.add(resume);
		resume.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				board.resumeGame();
			}
		});
		JLabel border4 = new JLabel();
		border4.setText("----------------------------------------------");
		this.add(border4);
		JButton save = new JButton("Save");
		save.setPreferredSize(new Dimension(80, 25));
		this.add(save);
		save.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				savePosition();
			}
		});
		JButton load = new JButton("Load");
		load.setPreferredSize(new Dimension(80, 25));
		this.add(load);
		load.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				loadPosition();
			}
		});
		JLabel border6 = new JLabel();
		border6.setText("----------------------------------------------");
		this.add(border6);
		JButton ai = new JButton("AI vs AI");
		ai.setPreferredSize(new Dimension(165, 25));
		this.add(ai);
		ai.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				
			}
		});
		
		JButton suggest = new JButton("Opening");
		suggest.setPreferredSize(new Dimension(165, 25));
		this.add(suggest);
		suggest.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				getOpening();
			}
		});
		openings = new ArrayList<JLabel>();
		history = new ArrayList<JLabel>();
		
		evaluation = new JLabel();
		evaluation.setText("");
		this.add(evaluation);
	}
	/**
	 * Copies the moves-left and side-to-move fields into the board, builds the opening tree from
	 * the notebook, then replaces the old suggestion labels with those of at most the first ten
	 * children; revalidate lets the layout place labels added after construction.
	 */
	public void getOpening()
	{
		OpeningTree tree = new OpeningTree();
		
		int sequence = getMovesLeft();
		int color = getColor();

		board.board.movesLeft = sequence;
		board.board.color = color;
		
		
		OpeningTree.createTreeNode(0, board.notebook, board.board, sequence, tree);

		for(JLabel opening: openings)
		{
			remove(opening);
		}
		openings.clear();
			
		// Shows up to the first ten children.
		for(int i=0;i<10&&i<tree.childs.size();i++)
		{
			OpeningTree child = tree.childs.get(i);
			JLabel label =  new JLabel(child+"");
			label.setPreferredSize(new Dimension(165, 15));
			openings.add(label);
			this.add(label);
		}
		this.revalidate();
		this.repaint();
	}

	/**
	 * Shows the logged position at board.moveNumber: its string fills the fields, its placement
	 * goes onto the board, and arrows drawn for the previous position are removed.
	 */
	public void setToPause()
	{
		updateFieldsFromFEN();
		decipherFEN();
		board.board.arrows.clear();
		updateProgress("Paused");
		board.repaint();
	}
	public void cleanGUI()
	{
		logHistory.clear();
		logFEN.clear();
		evaluation.setText("");
	}
	
	/**
	 * count is the number of history labels in the first turn blocks, where block k holds
	 * moveDelay+k+1 tokens plus a separator: with moveDelay 0 and turn 2 the loop adds 2 and 3,
	 * giving 5. 2*(turn+1) is the number of FEN-log labels for positions 0 through turn.
	 */
	public void cleanGUI(int turn)
	{
		int count = 0;
		for(int i=board.moveDelay+1;i<=turn + board.moveDelay;i++)
			count+=i+1;
		logHistory.clear(count);
		logFEN.clear(2*(turn+1));
		evaluation.setText("");
	}
	
	/**
	 * Any parse failure (letters, blank, overflow) resets the field to 1 and returns 1.
	 */
	public int getMovesLeft()
	{
		try{
			return Integer.valueOf(moves.getText());
		}
		catch(Exception e)
		{
			moves.setText("1");
			return 1;
		}
	}
	
	public int getColor()
	{
		if(whiteTurn.isSelected())
			return Chessboard.WHITE;
		return Chessboard.BLACK;
	}
    
	/**
	 * The field is in seconds and the result in milliseconds, so "30" gives 30000; unlike
	 * getMateDepth, which returns its field unscaled.
	 */
	public int getSearchDepth()
	{
		try{
			return Integer.valueOf(searchingDepth.getText())*1000;
		}
		catch(Exception e)
		{
			searchingDepth.setText("30");
			return 30000;
		}
	}
	
	public int getMateDepth()
	{
		try{
			return Integer.valueOf(matingDepth.getText());
		}
		catch(Exception e)
		{
			matingDepth.setText("10000");
			return 10000;
		}
	}
	
	public String getProgress()
	{
		return progress.getText();
	}
	
	public void updateProgress(String progress)
	{
		this.progress.setText(progress);
		this.repaint();
	}
	
	public void updateHistory(String history)
	{
		if(!sandbox)
			this.logHistory.addLabel(history,false);
	}
	
	/**
	 * Looks the position up in the notebook by its key string and shows wins, losses and the
	 * evaluation truncated to two decimals: 0.6789 gives (int)67.89 = 67, shown as 0.67.
	 */
	public void updateEvaluation(Chessboard chessboard)
	{
		String position = board.notebook.getPosition(chessboard);
		History h = board.notebook.positions.get(position);
		if(h!=null)
			evaluation.setText(h.won+" "+h.lost+" "+(int)(h.returnEvaluaton()*100.0)/100.0);
		else
			evaluation.setText("Position unknown");
	}
	
	/**
	 * Changes nothing unless the field has at least two tokens; then the turn radios follow "w" or
	 * "b", the placement goes onto the board, and a third token is copied unchecked into the moves
	 * field.
	 */
	public void updateFields()
	{
		String FEN = fen.getText();
		String[] tokens = FEN.split(" ");
		if(tokens.length>1)
		{
			whiteTurn.setSelected(tokens[1].equals("w"));
			blackTurn.setSelected(tokens[1].equals("b"));
			decipherFEN();
			this.revalidate();
			if(tokens.length>2)
				moves.setText(tokens[2]);
		}
	}
	
	public void decipherFEN()
	{
		String FEN = fen.getText();
		String[] tokens = FEN.split(" ");
		int[][] chessboard = getBoardFromFEN(tokens[0]);
		board.board.board = chessboard;
	}
	
	/**
	 * Produces the "placement color movesLeft" form that updateFields reads back, e.g.
	 * "8/8/8/8/8/8/8/K6k w 3".
	 */
	public String cipherFEN(Chessboard chessboard)
	{
		String FEN = getFENFromBoard(chessboard.board);
		if(chessboard.color==Chessboard.WHITE)
				FEN+=" w";
		else
			FEN+=" b";
		
		FEN+=" "+ chessboard.movesLeft;
		return FEN;
	}
	
	/**
	 * Writes row index 7 first, down to 0, with files 0 to 7 and "/" between ranks; the plain
	 * piece constants give upper-case letters and the _B ones lower case.
	 */
	public String getFENFromBoard(int[][] squares)
	{
		String FEN = "";
		for(int i=7;i>=0;i--)
		{
			for(int j=0;j<8;j++)
			{
				if(squares[i][j]==Chessboard.PAWN)
					FEN+="P";
				if(squares[i][j]==Chessboard.KNIGHT)
					FEN+="N";
				if(squares[i][j]==Chessboard.BISHOP)
					FEN+="B";
				if(squares[i][j]==Chessboard.ROOK)
					FEN+="R";
				if(squares[i][j]==Chessboard.QUEEN)
					FEN+="Q";
				if(squares[i][j]==Chessboard.KING)
					FEN+="K";
				
				if(squares[i][j]==Chessboard.PAWN_B)
					FEN+="p";
				if(squares[i][j]==Chessboard.KNIGHT_B)
					FEN+="n";
				if(squares[i][j]==Chessboard.BISHOP_B)
					FEN+="b";
				if(squares[i][j]==Chessboard.ROOK_B)
					FEN+="r";
				if(squares[i][j]==Chessboard.QUEEN_B)
					FEN+="q";
				if(squares[i][j]==Chessboard.KING_B)
					FEN+="k";
				
				// An empty square starts a run with "1" or bumps a trailing digit, so empty,
				// empty, P yields "1", "2", then "2P"; the "/" after each rank ends a run, so a
				// digit never exceeds 8.
				if(squares[i][j]==0)
				{
					if(FEN.length()==0)
						FEN+="1";
					else
					{
						char c = FEN.charAt(FEN.length()-1);
						if(c=='1'||c=='2'||c=='3'||c=='4'||c=='5'||c=='6'||c=='7'||c=='8')
						{
							// Extend the run of empty squares
							int count = Integer.valueOf(c+"") + 1;
							FEN = FEN.substring(0,FEN.length()-1)+ count;
						}
						else
							FEN+="1";
					}
				}
			}
			if(i!=0)
				FEN+="/";
		}
		return FEN;
	}
	
	/**
	 * count is the square index 0..63 in string order; row 7-count/8 puts the first rank of the
	 * string on row 7, mirroring getFENFromBoard.
	 */
	public int[][] getBoardFromFEN(String FEN)
	{
		int[][] chessboard = new int[8][8];
		int count=0;
		for(int i=0;i<FEN.length();i++)
		{
			if(FEN.charAt(i)=='P')
				chessboard[7-count/8][count%8] = Chessboard.PAWN;
			else if(FEN.charAt(i)=='R')
				chessboard[7-count/8][count%8] = Chessboard.ROOK;
			else if(FEN.charAt(i)=='N')
				chessboard[7-count/8][count%8] = Chessboard.KNIGHT;
			else if(FEN.charAt(i)=='B')
				chessboard[7-count/8][count%8] = Chessboard.BISHOP;
			else if(FEN.charAt(i)=='Q')
				chessboard[7-count/8][count%8] = Chessboard.QUEEN;
			else if(FEN.charAt(i)=='K')
				chessboard[7-count/8][count%8] = Chessboard.KING;
			else if(FEN.charAt(i)=='p')
				chessboard[7-count/8][count%8] = Chessboard.PAWN_B;
			else if(FEN.charAt(i)=='r')
				chessboard[7-count/8][count%8] = Chessboard.ROOK_B;
			else if(FEN.charAt(i)=='n')
				chessboard[7-count/8][count%8] = Chessboard.KNIGHT_B;
			else if(FEN.charAt(i)=='b')
				chessboard[7-count/8][count%8] = Chessboard.BISHOP_B;
			else if(FEN.charAt(i)=='q')
				chessboard[7-count/8][count%8] = Chessboard.QUEEN_B;
			else if(FEN.charAt(i)=='k')
				chessboard[7-count/8][count%8] = Chessboard.KING_B;
			else
			{
				// A digit writes that many zeros and advances count past them, and the extra
				// count-- offsets the count++ at the loop end; a "/" also undoes that increment,
				// so it uses no square. For "3p4", p lands at index 3, i.e. row 7, column 3. Any
				// other character reaches Integer.valueOf and throws NumberFormatException.
				if(FEN.charAt(i)!='/')
				{
					int spaces = Integer.valueOf(FEN.charAt(i)+"");
					for(int j=0;j<spaces;j++)
					{
						chessboard[7-count/8][count%8] = 0;
						count++;	
					}
					count--;
				}
				else
					count--;
			}
			count++;
		}
		return chessboard;
	}
	@Override
	public void actionPerformed(ActionEvent arg0) {
		
	}
	
	public void savePosition()
	{
		JFileChooser fc = new JFileChooser();
		
		String workingDir = System.getProperty("user.dir");
		fc.setCurrentDirectory(new java.io.File(workingDir, "Games"));
		fc.setApproveButtonText("Save");
		int returnVal = fc.showOpenDialog(this);
		
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
		   File file = fc.getSelectedFile();
		   saveToFile(file);
		}
	}
	
	/**
	 * Writes two lines per position, the logged position string (even logFEN labels, skipping
	 * separators) and that position's move tokens joined by spaces, which is the layout
	 * loadFromFile reads back.
	 */
	public void saveToFile(File file)
	{	
		try
		{
			String filePath = file.getAbsolutePath();
			if(!filePath.endsWith(".txt"))
			{
				file = new File(filePath+".txt");
			}
			
			PrintWriter writer = new PrintWriter(file);
			
			
			for(int i=0;i<logFEN.labels.size();i+=2)
			{
				writer.println(logFEN.labels.get(i).getText());
				
				// delay is where block ii starts in logHistory: earlier blocks hold moveDelay+k+2
				// labels each, summing to ii*(moveDelay+2)+ii*(ii-1)/2. With moveDelay 1 and ii 2
				// that is 3+4 = 7; ii*(ii-1) is always even, so the 0.5 loses nothing.
				int ii = i/2;
				
				int delay = (int)(ii*(board.moveDelay+2)+0.5*ii*(ii-1));
				
				for(int j=0;j<board.moveDelay + ii + 1;j++)
				{	
					if(logHistory.labels.size()>delay + j)
						writer.print(logHistory.labels.get(delay + j).getText()+" ");
				}
				writer.println();
			}
			writer.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
	}
	
	public void loadPosition()
	{
		JFileChooser fc = new JFileChooser();
		
		String workingDir = System.getProperty("user.dir");
		fc.setCurrentDirectory(new java.io.File(workingDir, "Games"));
		fc.setApproveButtonText("Load");
		int returnVal = fc.showOpenDialog(this);
		
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
		   File file = fc.getSelectedFile();
		   loadFromFile(file);
		}
	}
	
	/**
	 * The reader opens in the try header, so a file that cannot be opened throws before cleanGUI
	 * and the current logs stay intact.
	 */
	public void loadFromFile(File file)
	{	
		try(BufferedReader reader = new BufferedReader(new FileReader(file)))
		{
			String line;
			cleanGUI();
			
			line = reader.readLine();
			
			boolean even = true;
			int turn = -1;
			// Lines alternate position string and move line, starting with a position; reading
			// stops at end of file or at the first empty line. The trailing space saveToFile
			// writes adds no empty token because split drops trailing empty strings.
			while(line!=null&&line.length()>0)
			{
				if(!even)
				{
					String[] tokens = line.split(" ");
					for(String token:tokens)
						logHistory.addLabel(token,false);
					logHistory.addLabel("------------------------------------------");
				}
				else
				{
					// turn starts at -1 and counts position lines, so it ends as the index of the
					// last position, which setToPause then shows.
					turn++;
					logFEN.addLabel(line);
					logFEN.addLabel("------------------------------------------");
				}
				even = !even;
				line = reader.readLine();
			}
			board.moveNumber = turn;
			setToPause();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Index 2*moveNumber is the position string, since the odd indices are separators;
	 * updateFields then spreads it over the other controls.
	 */
	public void updateFieldsFromFEN()
	{
		int number = board.moveNumber;
		
		String FEN = logFEN.labels.get(2*number).getText();
		
		fen.setText(FEN);
		
		updateFields();
		this.repaint();
	}

	
}
