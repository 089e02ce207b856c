/*
 * A panel that repeatedly plays games from the starting position on a worker thread, recording
 * each final position as a mate in a Notebook saved under the chosen file name. Start launches
 * MessageLoop only while the status reads Idle. Stop clears its alive flag, and the loop finishes
 * the current game before saving positions and returning to Idle. Each game takes up to 15
 * searches with alternating colours, and addMate shows the latest four mates with timestamps.
 */
package Chess;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MateSetMaker extends JPanel{
	private static final long serialVersionUID = 1L;
	JTextField name;
	JTextField normalSearch;
	JTextField matingSearch;
	JTextField status;
	Thread thread;
	MessageLoop loop;
	ArrayList<String> mates = new ArrayList<String>();
	ArrayList<JLabel> labels = new ArrayList<JLabel>();
	
	MateSetMaker(){
		JLabel nameL = new JLabel();
		nameL.setText("File name");
		add(nameL);
		name = new JTextField(9);
		add(name);
		name.setText("Log.txt");
		
		JLabel searching = new JLabel();
		searching.setText("Searching depth");
		add(searching);
		normalSearch = new JTextField(3);
		add(normalSearch);
		normalSearch.setText("1");
		
		JLabel mating = new JLabel();
		mating.setText("Searching depth");
		add(mating);
		matingSearch = new JTextField(3);
		add(matingSearch);
		matingSearch.setText("60");
		
		
		JButton left = new JButton("Start");
		left.setPreferredSize(new Dimension(80,25));
		add(left);
		left.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(status.getText().equals("Idle")){
					// Both time fields are in seconds and are turned into milliseconds in
					// createMateSet; non-numeric text makes Double.valueOf throw here, so no
					// thread starts.
					loop = new MessageLoop(name.getText(),Double.valueOf(normalSearch.getText()),Double.valueOf(matingSearch.getText()),MateSetMaker.this);
					thread = new Thread(loop);
					thread.start();
				}
			}
		});
		
		JButton right = new JButton("Stop");
		right.setPreferredSize(new Dimension(80,25));
		add(right);
		right.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(loop != null){
					loop.setAlive(false);
				}
			}
		});

		
		status = new JTextField(5);
		add(status);
		status.setText("Idle");
		status.setEditable(false);
	}
	
	public void setStatus(String status){
		this.status.setText(status);
	}
	
	public void addMate(String mate){
		// All old labels are taken off first and re-added after the list changes, so the newest
		// pair ends up last.
		for(JLabel l : labels){remove(l);}
		JLabel l = new JLabel(mate);
		
		SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd HH:mm:ss");
	    Calendar c = Calendar.getInstance();
	    String strDate = sdfDate.format(c.getTime());
		JLabel time = new JLabel(strDate);
		time.setPreferredSize(new Dimension(500,20));
		mates.add(mate);
		labels.add(time);
		labels.add(l);
		// labels holds one time label and one mate label per mate, so dropping the oldest mate
		// drops two entries and keeps four mates shown.
		if(mates.size()>4){mates.remove(0);labels.remove(0);labels.remove(0);}
		for(JLabel lab : labels){add(lab);}
		validate();
		repaint();
	}
	
	private static class MessageLoop implements Runnable {
		String name;
		double timeNormal;
		double timeMate;
		/**
		 * The field is volatile so the worker's loop sees the Stop click made on the event thread.
		 */
		public volatile boolean alive = true;
		MateSetMaker maker;
		
		public void setAlive(boolean alive){
			this.alive = alive;
			maker.setStatus("Stopping");
		}
		
		MessageLoop(String name,double timeNormal,double timeMate,MateSetMaker maker){
			this.name = name;
			this.timeNormal = timeNormal;
			this.timeMate = timeMate;
			this.maker = maker;
			maker.setStatus("Running");
		}
		
		public void run() {
			Notebook n = new Notebook(name);

			// alive is checked only between games, so Stop takes effect after the current game
			// ends.
			while(alive){
				createMateSet(15,n);
			}

			n.savePositions();
			maker.setStatus("Idle");
		}
		
		public int createMateSet(int length, Notebook notebook){
			Chessboard board = Chessboard.getInitialBoard();
			notebook.resetHistory();
			// sequence grows by one each turn and is set on the board as movesLeft before each
			// search.
			int sequence = 1;
			boolean first = false;
			String previous = notebook.getPosition(board);
			for(int i = 0; i < length; i++){
				board.movesLeft = sequence;
				board.movesCalculated = 0;
				Heuristic heuristic = Heuristic.getGenericHeuristic();
				
				if(first) System.out.println(notebook.getPosition(board));
				ArrayList<Move> best = new TimedSearch().findMatesProcedure(board, heuristic, notebook, first,(int)(timeNormal*1000), (int)(timeMate*1000));
				
				// A null result ends the game: the position saved before the last search is stored
				// as the mate, and the opposite of board.color goes to the history and is
				// returned. If the first search gives null, that position is the initial one.
				if(best == null){
					maker.addMate(previous);
					notebook.addMate(previous);
					notebook.updateHistory(board.color*-1);
					return board.color*-1;
				}
				
				previous = notebook.mateAndSolution(board, best);
				for(Move move : best) board.makeMove(move);
				
				String position = notebook.getPosition(board);
				// first is true only when the new position was not yet in the notebook; it makes
				// the next turn print the position and is passed to the search.
				first = !notebook.hasPosition(position);
				notebook.addToHistory(position);
				board.color *= -1;
				sequence++;
			}
			
			// 0 means every turn was used without the search returning null.
			return 0;
		}
	}

}
