/*
 * Maps position keys to lists of alternative opening move sequences read from the file "openings".
 * getMoves picks one sequence at random for a board, keyed in Notebook's cipherFEN format.
 */
package Chess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

public class OpeningBook {
	
	//store all openings
	HashMap<String,ArrayList<ArrayList<Move>>> openings;
	
	//initialize
	OpeningBook(){
		openings=new HashMap<String, ArrayList<ArrayList<Move>>>();
		load("openings");
	}
	
	//load openings
	public void load(String filename){
		try(BufferedReader reader=new BufferedReader(new FileReader(filename))){
			String line=reader.readLine();
			while(line!=null){
				String[] tokens=line.split(" ");
				// The first three tokens rebuild the key's placement, side and movesLeft; lines
				// sharing a key add alternatives under it.
				String key=tokens[0]+" "+tokens[1]+" "+tokens[2];
				ArrayList<Move> moves=new ArrayList<Move>();
				for(int i=3;i<tokens.length;i++){
					String[] sub=tokens[i].split("-");
					// For a move like e2-e4, from_x is 1 and to_x is 3 (each digit minus one), and
					// the columns come from transformLetter.
					int from_x=Integer.valueOf(sub[0].substring(1,2))-1;
					int from_y=Chessboard.transformLetter(sub[0].charAt(0));
					int to_x=Integer.valueOf(sub[1].substring(1,2))-1;
					int to_y=Chessboard.transformLetter(sub[1].charAt(0));
					Move m=new Move(from_x,from_y,to_x,to_y,0,0);
					moves.add(m);
				}
				if(!openings.containsKey(key))openings.put(key,new ArrayList<ArrayList<Move>>());
				openings.get(key).add(moves);
				line=reader.readLine();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//get moves from opening
	ArrayList<Move> getMoves(Chessboard board){
		// A Notebook is built here only for cipherFEN, and its constructor also tries to load the
		// file "prazen". With no match and movesLeft 2, the key "- b 2" is used instead.
		ArrayList<ArrayList<Move>> moves=openings.get(new Notebook("prazen").cipherFEN(board));
		if(moves==null&&board.movesLeft==2)moves=openings.get("- b 2");
		//choose random opening line
		int r=(int)(Math.random()*moves.size());
		return moves.get(r);
	}
	
}
