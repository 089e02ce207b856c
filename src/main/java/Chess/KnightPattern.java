/*
 * Builds a table of knight-move counts from the centre of a 15x15 grid, so any offset of up to 7
 * squares in each direction can be looked up. distance loads the table lazily from
 * KnightPattern.txt, and loadPattern falls back to calculatePattern when reading fails;
 * calculatePattern recomputes the table and writes the file.
 */
package Chess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;

public class KnightPattern {
	static int[][] moves;
	
	static void calculatePattern(){
		moves = new int[15][15];
		for(int i = 0; i < moves.length; i++){
			for(int j = 0; j < moves.length; j++)
				moves[i][j] = 999;
		}
		
		// 999 marks unreached and the centre (7,7) is offset zero; sweeps try all eight moves from
		// each reached cell until none improves a count.
		moves[7][7] = 0;
		while(true){
			boolean change = false;
			for(int i = 0; i < moves.length; i++){
				for(int j = 0; j < moves.length; j++){
					if(moves[i][j] == 999) continue;
					int[][] directions = {{1,2},{2,1},{-1,2},{2,-1},{-1,-2},{-2,-1},{-2,1},{1,-2}};
					
					for(int[] direction : directions){
						int x = i+direction[0];
						int y = j+direction[1];
						if(x<0 || y<0 || x>=15 || y>=15)
						continue;
						
						if(moves[x][y] > moves[i][j]+1){
							moves[x][y] = moves[i][j]+1;
							change = true;
						}
					}
				}
			}

			if(change==false) break;
		}
		
		savePattern();
	}
	
	public static void savePattern(){
		try {
			PrintWriter writer = new PrintWriter(new File("KnightPattern.txt"));
			for(int i = 0; i < moves.length; i++){
				for(int j = 0; j < moves.length; j++){
					writer.print(moves[i][j] + " ");
				}
				writer.println();
			}
			
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void loadPattern(){
		moves = new int[15][15];
		
		try {
			BufferedReader reader = new BufferedReader(new FileReader("KnightPattern.txt"));
			String line = reader.readLine();
			int j = 0;
			while(line != null){
				String[] tokens = line.split(" ");
				// The token index is the first index and the line number the second; knight moves
				// are symmetric when the axes are swapped, so the table reads back with the same
				// values.
				for(int i = 0; i < tokens.length; i++)
					moves[i][j] = Integer.valueOf(tokens[i]);
				j++;
				line = reader.readLine();
			}
			
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			calculatePattern();
		}
	}

	public static int distance(int from_x, int from_y, int to_x, int to_y) {
		int diff_x = to_x-from_x;
		int diff_y = to_y-from_y;
		if (moves==null) loadPattern();
		try{
			// Offsets outside -7..7 throw ArrayIndexOutOfBoundsException and give 99; e.g. from
			// (0,0) to (1,2) reads moves[8][9], which is 1.
			return moves[7+diff_x][7+diff_y];
		}catch(Exception e){
			return 99;
		}
	}
}
