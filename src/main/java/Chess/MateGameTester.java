/*
 * A panel that runs one batch of game simulations on a background thread, using one of four time
 * settings picked with radio buttons. Start acts only while the status field reads Idle.
 * MessageLoop3 turns the chosen index into three millisecond limits and calls
 * Games.simulationMaker, then sets the status back to Idle.
 */
package Chess;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class MateGameTester extends JPanel{
	private static final long serialVersionUID = 1L;
	JTextField status;
	Thread thread;
	MessageLoop3 loop;
	ArrayList<String> mates;
	ArrayList<JRadioButton> buttons;
	ArrayList<JLabel> labels;
	
	MateGameTester(){
		JRadioButton a = new JRadioButton("0.5/1/1.5");
		a.setSelected(true);
		
		JRadioButton b = new JRadioButton("2/4/4");
		
		JRadioButton c = new JRadioButton("5/15/10");
		
		JRadioButton d = new JRadioButton("10/30/20");
		
		buttons = new ArrayList<JRadioButton>();
		buttons.add(a);
		buttons.add(b);
		buttons.add(c);
		buttons.add(d);
		
		ButtonGroup group = new ButtonGroup();
		group.add(a);
		group.add(b);
		group.add(c);
		group.add(d);
		
		add(a);
		add(b);
		add(c);
		add(d);
		
		JButton left = new JButton("Start");
		left.setPreferredSize(new Dimension(80,25));
		add(left);
		// The listener reads status only when the button is clicked, by which time the constructor
		// has created it below.
		left.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int selected = 0;
				// The loop keeps the last selected button; the button group allows just one
				// selection, so selected is 0 to 3.
				for(int i = 0; i < buttons.size(); i++) 
					if(buttons.get(i).isSelected())
						selected = i;
				
				if(status.getText().equals("Idle")){
					loop = new MessageLoop3(selected, MateGameTester.this);
					thread = new Thread(loop);
					thread.start();
				}
			}
		});
		
		status = new JTextField(20);
		add(status);
		status.setText("Idle");
		status.setEditable(false);
	}
	
	public void setStatus(String status){
		this.status.setText(status);
	}
	
	private static class MessageLoop3 implements Runnable {
		int selected;
		MateGameTester maker;

		MessageLoop3(int selected, MateGameTester maker) {
			this.selected = selected;
			this.maker = maker;
			// Status leaves Idle here, so further Start clicks start nothing until run ends.
			maker.setStatus(selected + ": ");
		}
		
		public void run(){
			// Each label in seconds maps to milliseconds, e.g. 2/4/4 gives 2000, 4000, 4000; an
			// index outside 0..3 keeps the first setting.
			int[] times = {500,1000,1500};
			if(selected == 0) times = new int[]{500,1000,1500};
			if(selected == 1) times = new int[]{2000,4000,4000};
			if(selected == 2) times = new int[]{5000,15000,10000};
			if(selected == 3) times = new int[]{10000,30000,20000};
			
			// This worker thread waits for the simulation to return, and Idle is set only
			// afterwards, so Start does nothing in the meantime.
			Games.simulationMaker(times);
			maker.setStatus("Idle");
		}
	}			
}
