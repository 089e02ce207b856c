/*
 * Keeps per-position win, loss and game counts in a map that is loaded from and saved to a text
 * file with lines of the form "key, won, lost, played". During a game, positions are appended with
 * addToHistory. Once the result is known, updateHistory credits it to every recorded position, and
 * resetHistory starts the list for the next game. Game lengths are kept separately to give an
 * average. The map reaches the file only when savePositions is called.
 */
package Chess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class BitNotebook {
	/**
	 * Keyed by a long position code and filled by loadPositions, which both constructors call.
	 */
	HashMap<Long, BitHistory> positions;
	ArrayList<Long> history;
	String name = "BitBook.txt";
	ArrayList<Integer> gameLengths;
	BitNotebook(){
		history = new ArrayList<Long>();
		gameLengths = new ArrayList<Integer>();
		loadPositions();
	}
	BitNotebook(String name){
		history = new ArrayList<Long>();
		gameLengths = new ArrayList<Integer>();
		this.name=name;
		loadPositions();
	}
	
	public void addGameLength(int len){
		gameLengths.add(len);
	}
	
	/**
	 * Returns NaN when no length has been added, since 0/0 in double arithmetic is NaN.
	 */
	public double getAverageMoves(){
		double sum=0;
		for(Integer l:gameLengths){
			sum=sum+l;
		}
		return sum/gameLengths.size();
	}
	
	public int getGameNumber(Long position){
		if(positions.containsKey(position)){
			return positions.get(position).returnGames();
		}
		return 0;
	}
	
	public double getEvaluation(Long position){
		if(positions.containsKey(position)){
			return positions.get(position).returnEvaluaton();
		}
		return 0;
	}
	
	public boolean hasPosition(Long position){
		return positions.containsKey(position);
	}
	
	/**
	 * Overwrites the file with the whole map, in HashMap iteration order. Write errors are
	 * printed, not thrown.
	 */
	public void savePositions(){
		try {
			PrintWriter writer = new PrintWriter(new File(name));
			for(Long key : positions.keySet()){
				BitHistory h = positions.get(key);
				writer.println(key + ", "+ h.won+", "+h.lost+", "+h.played);
			}
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the map before reading. A missing or unreadable file therefore leaves it empty, and
	 * a failure partway through keeps the lines read so far. Lines with fewer than four
	 * comma-space tokens are skipped.
	 */
	public void loadPositions(){
		positions = new HashMap<Long, BitHistory>();
		try (BufferedReader reader = new BufferedReader(new FileReader(name))) {
			String line = reader.readLine();
			while(line!=null){
				String tokens[] = line.split(", ");
				if(tokens.length>= 4){
					Long position = Long.valueOf(tokens[0]);
					int won = Integer.valueOf(tokens[1]);
					int lost = Integer.valueOf(tokens[2]);
					int played = Integer.valueOf(tokens[3]);
					positions.put(position, new BitHistory(won,lost,played));
				}
				line = reader.readLine();
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * A score of WHITE counts a win and BLACK counts a loss; any other value, such as 0, only adds
	 * a played game. A new position starts with played at 1.
	 */
	public void updatePosition(Long position, int score){
		if(positions.containsKey(position)){
			if(score==Chessboard.WHITE){
				positions.get(position).won++;
			}
			if(score==Chessboard.BLACK){
				positions.get(position).lost++;
			}
			positions.get(position).played++;
		}else{
			BitHistory h = new BitHistory(0,0,1);
			if(score==Chessboard.WHITE){
				h.won++;
			}
			if(score==Chessboard.BLACK){
				h.lost++;
			}
			positions.put(position, h);
		}
	}
	
	public void addToHistory(Long position){
		history.add(position);
	}
	
	/**
	 * A position that appears twice in history is credited twice.
	 */
	public void updateHistory(int score){
		for(Long s : history){
			updatePosition(s, score);
		}
	}
	
	public void resetHistory(){
		history = new ArrayList<Long>();
	}
	
	/**
	 * Empties only the in-memory map; the file is unchanged until savePositions runs.
	 */
	public void clearNotebook(){
		positions.clear();
	}
}
