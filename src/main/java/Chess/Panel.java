package Chess;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Builds the board and the tab panels and links them to each other.
 */
public class Panel extends JPanel{
	
	//initialize the panel
	Panel(){
		//create visual chessboard
		VisualBoard b=new VisualBoard();
		//create log for search information
		Log l=new Log();
		//create log to keep track of history
		Log m=new Log();
		//create log for FEN information
		Log f=new Log();
		//create simple panel
		GUISimple g=new GUISimple(m);
		//create mate panel
		GUIMate gm=new GUIMate();
		//create setting panel
		GUISettings gs=new GUISettings();
		
		// All links are set before b.newGame(), so the new game runs with its panels and logs in
		// place.
		gm.gui=g;
		gm.board=b;
		
		gs.board=b;
		//link the board and the panels
		b.guiMate=gm;
		b.gui=g;
		b.logSearch=l;
		// m is shared: the board and the game panel write to the same history log. f is shared the
		// same way for FEN.
		b.logHistory=m;
		
		g.logHistory=m;
		
		b.logFEN=f;
		g.logFEN=f;
		
		g.board=b;
		b.gs=gs;
		
		g.gs=gs;
		//startt a new game
		b.newGame();
		//set size
		b.setPreferredSize(new Dimension(650,650));
		g.setPreferredSize(new Dimension(250,650));
		gm.setPreferredSize(new Dimension(250,650));
		gs.setPreferredSize(new Dimension(250,650));
		//add panels
		add(b);
		JTabbedPane tabbedPane=new JTabbedPane();
		tabbedPane.addTab("Game",g);
		tabbedPane.addTab("Settings",gs);
		tabbedPane.addTab("Position",gm);
		tabbedPane.setPreferredSize(new Dimension(255,595));
		add(tabbedPane);
	}
	
}
