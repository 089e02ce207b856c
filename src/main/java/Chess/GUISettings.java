/*
 * Builds a Swing settings panel where the user picks which colours are human-controlled, and a
 * time limit and time mode for each side, then passes changes on to a VisualBoard. Radio-button
 * and text-field events call updateControls or updateTime, which forward to the board field.
 * getTime and getSetting let callers read the current choices back. The board field must be
 * assigned before any event fires, because both handlers dereference it.
 */
package Chess;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class GUISettings extends JPanel{
	
	private static final long serialVersionUID = 1L;
	VisualBoard board;
	JRadioButton white;
	JRadioButton black;
	JRadioButton both;
	JRadioButton none;
	ButtonGroup controlGroup;
	JRadioButton whiteTurn;
	JRadioButton whiteGame;
	JRadioButton whiteNone;
	JRadioButton blackTurn;
	JRadioButton blackGame;
	JRadioButton blackNone;
	ButtonGroup blackTime;
	ButtonGroup whiteTime;
	private JTextField whiteTimeField;
	private JTextField blackTimeField;

	/**
	 * Returns the label suffix for side i's time mode: " per game", " per turn", or empty for
	 * None. Any i other than Chessboard.WHITE or BLACK falls through to the empty string. Each
	 * button group starts with one button selected, so some branch matches for both colours.
	 */
	public String getSetting(int i){
		if(whiteGame.isSelected() && i==Chessboard.WHITE){
			return " per game";
		}
		else if(whiteTurn.isSelected() && i==Chessboard.WHITE){
			return " per turn";
		}
		else if(whiteNone.isSelected() && i==Chessboard.WHITE){
			return "";
		}
		else if(blackGame.isSelected() && i==Chessboard.BLACK){
			return " per game";
		}
		else if(blackTurn.isSelected() && i==Chessboard.BLACK){
			return " per turn";
		}
		else if(blackNone.isSelected() && i==Chessboard.BLACK){
			return "";
		}
		return "";
	}
	public GUISettings(){
		
		ActionListener controlListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateControls();
			}
		};
		
		ActionListener timeListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateTime();
			}
		};
		// Blank labels act as spacers: under JPanel's default FlowLayout their width pushes the
		// next components onto a new row.
		add(new JLabel("                          "));
		JLabel control = new JLabel("Play as: ",JLabel.CENTER);
		control.setPreferredSize(new Dimension(250,20));
		add(control);
		final Font font = control.getFont();
		// A bold font two points larger than the default label font, reused for all three
		// headings.
		Font boldFont = new Font(font.getFontName(),Font.BOLD, font.getSize()+2);
		control.setFont(boldFont);
		
		white = new JRadioButton("White");
		// White is preselected before any listener is attached, so the board is not told of this
		// default here.
		white.setSelected(true);
		black = new JRadioButton("Black");
		both = new JRadioButton("Both");
		none = new JRadioButton("None");
		controlGroup = new ButtonGroup();
		controlGroup.add(white);
		controlGroup.add(black);
		controlGroup.add(both);
		controlGroup.add(none);
		
		add(white);
		add(black);
		add(both);
		add(none);
		
		white.addActionListener(controlListener);
		black.addActionListener(controlListener);
		both.addActionListener(controlListener);
		none.addActionListener(controlListener);
		
		add(new JLabel("                          "));
		// This local label shadows the white radio-button field for the rest of the constructor;
		// the field's listener was attached above, and this.white would be needed to reach the
		// button.
		JLabel white = new JLabel("",JLabel.CENTER);
		white.setText("Player time controls");
		white.setPreferredSize(new Dimension(250,35));
		
		add(white);
		white.setFont(boldFont);
		
		add(new JLabel("                 "));
		JLabel whiteAmmount = new JLabel("",JLabel.CENTER);
		whiteAmmount.setText("Time: ");
		add(whiteAmmount);
		
		whiteTimeField = new JTextField(5);
		add(whiteTimeField);		
		whiteTimeField.setText("00:30");
		
		// A JTextField fires its action only when Enter is pressed.
		whiteTimeField.addActionListener(timeListener);
		
		add(new JLabel("                 "));	
		whiteTurn = new JRadioButton("Per turn");
		whiteGame = new JRadioButton("Per game");
		whiteNone = new JRadioButton("None");
				
		// The player's clock defaults to None while the computer's starts on per turn, both with
		// 00:30 in the field.
		whiteNone.setSelected(true);
		whiteTime = new ButtonGroup();
		whiteTime.add(whiteTurn);
		whiteTime.add(whiteGame);
		whiteTime.add(whiteNone);
		add(whiteTurn);
		add(whiteGame);
		add(whiteNone);
		
		whiteTurn.addActionListener(timeListener);
		whiteGame.addActionListener(timeListener);
		whiteNone.addActionListener(timeListener);
		
		add(new JLabel("                          "));			
		
		// This local label shadows the black radio-button field from here on.
		JLabel black = new JLabel("",JLabel.CENTER);
		black.setText("Computer time controls");
		black.setPreferredSize(new Dimension(250,35));
		add(black);
		black.setFont(boldFont);

		
		
		add(new JLabel("                 "));
		JLabel blackAmmount = new JLabel("",JLabel.CENTER);
		blackAmmount.setText("Time: ");
		add(blackAmmount);
		
		blackTimeField = new JTextField(5);
		add(blackTimeField);		
		blackTimeField.setText("00:30");
		
		blackTimeField.addActionListener(timeListener);
		
		add(new JLabel("                 "));	
		
		blackTurn = new JRadioButton("Per turn");
		blackGame = new JRadioButton("Per game");
		blackNone = new JRadioButton("None");
		
		blackTurn.setSelected(true);
		blackTime = new ButtonGroup();
		blackTime.add(blackTurn);
		blackTime.add(blackGame);
		blackTime.add(blackNone);
		add(blackTurn);
		add(blackGame);
		add(blackNone);
		
		blackTurn.addActionListener(timeListener);
		blackGame.addActionListener(timeListener);
		blackNone.addActionListener(timeListener);
	
	}
	
	public void updateTime(){
		board.updateTime();
	}
	
	public void updateControls(){
		// White is human-controlled when White or Both is chosen, Black when Black or Both is;
		// e.g. None sends (false, false) and Both sends (true, true).
		board.updatePlayers(white.isSelected()||both.isSelected(),black.isSelected()||both.isSelected());
	}
	
	/**
	 * Returns the raw field text, e.g. "00:30", or "/" when None is selected for that colour. Any
	 * i other than Chessboard.WHITE is treated as Black.
	 */
	public String getTime(int i) {
		if(i==Chessboard.WHITE){
			if(whiteNone.isSelected()){
				return "/";
			}
			else {
				return whiteTimeField.getText();
			}
		}
		else {
			if(blackNone.isSelected()){
				return "/";
			}
			else {
				return blackTimeField.getText();
			}
		}
	}

}
