/*
 * Appends borderless, transparent text fields to a left-aligned flow panel and tracks them in
 * labels, so they can be removed later, either all at once or from a given position onward.
 */
package Chess;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class Log extends JPanel {
	ArrayList<JTextField> labels;
	Font font;
	Border border;
	
	Log(){
		labels = new ArrayList<JTextField>();
		font = new Font("Courier", Font.BOLD,12);
		border = BorderFactory.createEmptyBorder();
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setBorder(new EmptyBorder(10,10,10,10));
		
		// This empty first field is never added to labels, so neither clear method removes it.
		JTextField label = new JTextField("");
		
		label.setFont(font);
		label.setOpaque(false);
		label.setBorder(border);
		add(label);
	}
	
	public void addLabel(String text){
		JTextField label = new JTextField(text);
		label.setOpaque(false);
		label.setBorder(BorderFactory.createEmptyBorder());
		label.setPreferredSize(new Dimension(180,15));
		Font font = new Font("Courier", Font.BOLD,12);
		label.setFont(font);
		add(label);
		labels.add(label);
		
		repaint();
		validate();
	}
	
	public void addLabel(String text, boolean size){
		JTextField label = new JTextField(text);
		label.setFont(font);
		label.setOpaque(false);
		label.setBorder(border);
		// Width follows the text at 10 pixels per character, e.g. 20 for "e4".
		label.setPreferredSize(new Dimension(10*text.length(),15));
		add(label);
		labels.add(label);
		
		repaint();
		validate();
	}
	
	public void clear(){
		for(JTextField l : labels){remove(l);}
		labels.clear();
	}
	
	/**
	 * Removes the labels from index from onward from the panel, then pops the same count off the
	 * end of the list; e.g. 5 labels with from 2 removes the last 3, and a from beyond the size
	 * removes nothing.
	 */
	public void clear(int from){
		for(int i = from; i < labels.size(); i++) remove(labels.get(i));	
		int size = labels.size();
		for(int i = 0; i < size-from; i++) labels.remove(labels.size()-1);
	}
}
