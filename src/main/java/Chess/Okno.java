package Chess;

import javax.swing.JFrame;

/**
 * Window that holds one panel of the program; closing it ends the program.
 */
public class Okno extends JFrame {
	
	private static final long serialVersionUID = 1L;

	public Okno(String title, int x, int y, int width, int height){
		super(title);
		setBounds(x, y, width, height);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
