/*
 * Offline tools for greed test positions. collectPositions samples FEN lines from random game
 * files into one file per move number. testPositions reads those files back, runs a best-first
 * search under the GREED heuristic on each position, and prints the average heuristic gain per
 * file.
 */
package Chess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;

public class GreedPositions {
	
	public static void main(String[] args) {
		testPositions();
	}
	
	public static void testPositions() {
		
		try {
			for(int l=4; l<=10; l++){
				BufferedReader reader = new BufferedReader(new FileReader("./GreedBoards/greed"+l));
				String line = reader.readLine();
				int i = 1;
				int time = 500, greed = 0;
				
				// i starts at 1 and grows once per solved position, so i - 1 positions are solved;
				// with none solved the divisor stays 1.
				while(line!=null && line.length()>0 && i<=100){
					Notebook n = new Notebook("neki");
					Chessboard b = n.decipherFEN(line);
					Bitboard bb = new Bitboard(b);
					BitHeuristic bh = new BitHeuristic(BitHeuristic.GREED, bb);
					// Positions with no legal moves, or where the search returns null, are skipped
					// without counting.
					if(Rules.getPossibleMoves(b).size()>0){
						ArrayList<BitMove> moves = new Astar().bestFirstSearch(bb, time, false, bh,null);
						if(moves!=null){
							// Scores are scaled by 10 and truncated before and after the found
							// moves are played; the difference adds to greed.
							int before = (int)(bh.heuristic(bb, bb.side, null)*10);
							for(BitMove move : moves){
								bb.makeMove(move);
							}
							int after = (int)(bh.heuristic(bb, bb.side, null)*10);
							greed += after-before;
							i++;
						}
					}
					line = reader.readLine();
				}
				// Integer division truncates, e.g. greed 25 over 4 solved positions prints 6.
				System.out.println(greed/Math.max(i-1, 1));
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
			
	public static void collectPositions(int required) {

		try {
			HashSet<String> positions = new HashSet<String>();
			File directory = new File("./GreedGames");
			File[] subs = directory.listFiles();
			
			PrintWriter[] writers = new PrintWriter[9];
			for(int i=4; i<=12; i++){
				writers[i-4] = new PrintWriter(new File("./GreedBoards/greed"+i));
			}
			
			// The HashSet stops any line from being written twice across all files; game files are
			// picked at random, possibly more than once.
			while(required>0){
				File f = subs[(int)(Math.random()*subs.length)];
				BufferedReader reader = new BufferedReader(new FileReader(f));
				String line = reader.readLine();
				boolean pos = true;
				while(line!=null && line.length()>0){
					if(pos){ //white to move
						// The third space-separated field is taken as the move number; only unseen
						// lines with a move of 4 to 12 are kept, in the file for that number.
						int move = Integer.valueOf(line.split(" ")[2]);
						if(move>=4&&move<=12&&!positions.contains(line)){
							positions.add(line);
							writers[move-4].println(line);
							--required;
						}
					}
					if(required==0) break;
					pos = !pos;
					line = reader.readLine();
				}
				reader.close();
			}
			
			for(int i=4; i<=12; i++){
				writers[i-4].close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
