/*
 * Swing panel for setting up a mate search: the user enters a FEN string, side to move, moves left
 * and a time budget. setUpBoard loads these into the shared VisualBoard and restarts gui's state
 * list with a single State. The search button then calls board.findMate with the seconds, and
 * mateFound reports the outcome. board and gui are not assigned here, so they must be set before
 * any button is pressed.
 */
package Chess;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class GUIMate extends JPanel {
	JTextField searchingDepth;
	JTextField fenField;
	JLabel progress;
	JLabel solution;
	JLabel result;
	VisualBoard board;
	GUISimple gui;
	
	JRadioButton white;
	JRadioButton black;
	
	ButtonGroup controlGroup;
	JTextField turnNumber;
	
	int timeStart;
	
	GUIMate()
	{
		add(new JLabel("                          "));
		JLabel control = new JLabel("Enter position: ", JLabel.CENTER);
		control.setPreferredSize(new Dimension(250,20));
		add(control);
		
		Font font = control.getFont();
		Font boldFont = new Font(font.getFontName(),Font.BOLD,font.getSize()+2);
		control.setFont(boldFont);
		
		JLabel fenLabel = new JLabel("", JLabel.CENTER);
		fenLabel.setText("Board in FEN notation");
		fenLabel.setPreferredSize(new Dimension(250,25));
		add(fenLabel);
		add(new JLabel("       "));
		
		fenField = new JTextField(14);
		add(fenField);
		fenField.setText("");

		fenField.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				setUpBoard();
			}
		});
		add(new JLabel("       "));

		JLabel colorLabel = new JLabel("", JLabel.CENTER);
		colorLabel.setText("Color to move:");
		add(colorLabel);
		
		white = new JRadioButton("White");
		white.setSelected(true);
		black = new JRadioButton("Black");
		
		controlGroup = new ButtonGroup();
		controlGroup.add(white);
		controlGroup.add(black);
		
		add(white);
		add(black);
		
		JLabel turn = new JLabel("", JLabel.CENTER);
		turn.setText("Moves left: ");
		add(turn);
		
		turnNumber = new JTextField(2);
		add(turnNumber);
		turnNumber.setText("1");
		
		
		JButton putButton = new JButton("Put position on board");
		putButton.setPreferredSize(new Dimension(165, 25));
		this.add(putButton);
		putButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				setUpBoard();
			}
		});
		
		JButton mateButton = new JButton("Search for mate");
		mateButton.setPreferredSize(new Dimension(165, 25));
		this.add(mateButton);
		mateButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The typed position is loaded first so the search starts from it; a non-numeric
				// seconds field then throws NumberFormatException with the board already loaded.
				setUpBoard();
				solution.setText("");
				timeStart = Integer.valueOf(searchingDepth.getText());
				board.findMate(timeStart);
			}
		});
		JLabel searching = new JLabel();
		searching.setText("Seconds for search  ");
		this.add(searching);
		searchingDepth = new JTextField(3);
		this.add(searchingDepth);
		searchingDepth.setText("30");
		
		progress = new JLabel("", JLabel.CENTER);
		progress.setText("");
		progress.setPreferredSize(new Dimension(165, 25));
		this.add(progress);
		
		solution = new JLabel("", JLabel.CENTER);
		solution.setText("");
		solution.setPreferredSize(new Dimension(220, 25));
		this.add(solution);
		
	}
	
	/**
	 * A blank field only repaints. Otherwise the board is parsed, a Bitboard is derived from it,
	 * and the state list restarts with one entry whose index is movesLeft-1, so with 2 moves left
	 * the first State has index 1.
	 */
	public void setUpBoard()
	{
		String FEN = fenField.getText();
		solution.setText("");
		
		if(FEN.trim().length()>0)
		{
			decipherFEN();
			
			board.bitboard = new Bitboard(board.board);
			gui.state = new ArrayList<State>();
			gui.stateIndex = board.board.movesLeft-1;
			gui.addState(new State(FEN,board.board.copy(),new Bitboard(board.bitboard),new ArrayList<>(),new ArrayList<>(),gui.stateIndex));

			board.setPause();
			gui.updateProgress("Paused");
		}
		board.repaint();
		
		}
	
	/**
	 * Elapsed seconds are timeStart minus timeEnd: starting at 30 and ending at 28 reports "Mate
	 * found in 2 seconds", and only a difference of exactly 1 uses "second".
	 */
	public void mateFound(int timeEnd, String path)
	{
		if(timeStart-timeEnd!=1)
			progress.setText("Mate found in "+(timeStart-timeEnd)+" seconds");
		else
			progress.setText("Mate found in "+(timeStart-timeEnd)+" second");
			
		solution.setText(path);
	}
	public String getProgress()
	{
		return progress.getText();
	}
	
	public void setProgress(String text)
	{
		progress.setText(text);
	}
	
	/**
	 * Turn and moves left come from the string only when it has exactly three tokens, and then any
	 * second token other than "b" means white; otherwise the radios and the moves field are used,
	 * so a two-token "... b" ignores the b. A non-numeric moves-left value throws
	 * NumberFormatException.
	 */
	public void decipherFEN()
	{
		String FEN = fenField.getText();
		String[] tokens = FEN.split(" ");
		int[][] chessboard = gui.getBoardFromFEN(tokens[0]);
		board.board.board = chessboard;
		board.board.arrows.clear();
		
		progress.setText("");
		
		board.board.color = Chessboard.WHITE;
		
		if(tokens.length==3)
		{
			board.board.movesLeft = Integer.valueOf(tokens[2]);
			
			if(tokens[1].equals("b"))
				board.board.color = Chessboard.BLACK;			
		}
		else
		{
			board.board.movesLeft = Integer.valueOf(turnNumber.getText());
			
			if(black.isSelected())
				board.board.color = Chessboard.BLACK;
		}
		
	}
}
