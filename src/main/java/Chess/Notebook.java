/*
 * Records, for each position key, how many games were won, lost and played after passing through
 * it, loads and saves that table as a text file, and collects mate positions into a second file.
 * Keys come from cipherFEN, which encodes the piece placement, the side to move and movesLeft;
 * decipherFEN and getBoardFromFEN turn a key back into a board. Positions appended to history by
 * addToHistory are all credited with one result by updateHistory until resetHistory starts a new
 * list. Each constructor loads the table at once, so the file name is set before loadPositions
 * runs.
 */
package Chess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class Notebook {
	
	//stores all expored positons
	//key = FEN, value = history
	HashMap<String, History> positions;
	//remembers all positions from a game in the order they occured
	ArrayList<String> history;
	//positions where a meat occurs
	ArrayList<String> matesFound;
	
	//names of notebook and mates
	String name = "OpeningBook.txt";
	String mates = "Mates.txt";
	//number of moves per game
	ArrayList<Integer> gameLengths;
	
	//initailize (optional name given)
	Notebook(){
		history = new ArrayList<String>();
		matesFound = new ArrayList<String>();
		gameLengths = new ArrayList<Integer>();
		loadPositions();
	}
	/**
	 * A custom name also sets the mates file by prefixing "Mates_", so "Test.txt" writes its mates
	 * to "Mates_Test.txt".
	 */
	Notebook(String name){
		history = new ArrayList<String>();
		matesFound = new ArrayList<String>();
		gameLengths = new ArrayList<Integer>();
		this.name = name;
		mates="Mates_"+name;
		loadPositions();
	}
	Notebook(String name,String mates){
		history = new ArrayList<String>();
		matesFound = new ArrayList<String>();
		gameLengths=new ArrayList<Integer>();
		this.name=name;
		this.mates=mates;
		loadPositions();
	}
	
	//add length to the list
	public void addGameLength(int len){
		gameLengths.add(len);
	}
	
	//get avergae number of moves per game
	public double getAverageMoves(){
		double sum=0;
		for(Integer l:gameLengths)sum+=l;
		// With no lengths recorded this divides 0 by 0 and returns NaN.
		return sum/gameLengths.size();
	}

	//add mate to the list
	public void addMate(String mate){
		matesFound.add(mate);
		// Every hundredth mate triggers a backup: at 200 mates the file is "Backup_2_" followed by
		// the mates file name. Any failure there is swallowed, so recording continues.
		if(matesFound.size()%100==0){
			try{
				saveMates("Backup_"+matesFound.size()/100+"_"+mates);
			}
			catch(Exception e){}
		}
	}
	
	//get population
	public int getGameNumber(String position){
		if(positions.containsKey(position))return positions.get(position).returnGames();
		return 0;
	}
	
	//get evaluation
	public double getEvaluation(String position){
		if(positions.containsKey(position))return positions.get(position).returnEvaluaton();
		return 0;
	}
	
	//Has position
	public boolean hasPosition(String position){
		return positions.containsKey(position);
	}
	
	//save positions to FEN
	public void savePositions(){
    	try{
    		// Each entry becomes one line "key, won, lost, played", the same ", "-separated layout
    		// that loadPositions parses back.
    		PrintWriter writer=new PrintWriter(new File(name));
    		for(String key:positions.keySet()){
    			History h=positions.get(key);
    			writer.println(key+", "+h.won+", "+h.lost+", "+h.played);
    		}
    		writer.close();
    		// Mates are written only after the positions file is closed; an exception from either
    		// step is printed and ends the save.
    		saveMates(mates);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
	}
	
	//sve mates to file
	public void saveMates(String name) throws IOException{
		// The writer opens in append mode, so the file keeps its earlier contents and every mate
		// in the list is added after them.
		PrintWriter writer=new PrintWriter(new BufferedWriter(new FileWriter(name,true)));
		for(String mate:matesFound)writer.println(mate);
		writer.close();
	}
	
	//load posiions from FEN file
	public void loadPositions(){
		// The map is replaced before reading, so a missing or unreadable file leaves an empty
		// table rather than an error; a bad number also stops the read but keeps the lines already
		// parsed.
		positions=new HashMap<String, History>();
    	try{
    		BufferedReader reader=new BufferedReader(new FileReader(name));
    		String line=reader.readLine();
    		while(line!=null){
    			String[] tokens=line.split(", ");
    			// Lines with fewer than four fields are skipped.
    			if(tokens.length>=4){
    				String position=tokens[0];
    				int won=Integer.valueOf(tokens[1]);
    				int lost=Integer.valueOf(tokens[2]);
    				int played=Integer.valueOf(tokens[3]);
    				positions.put(position,new History(won,lost,played));
    			}
    			line=reader.readLine();
    		}
    		reader.close();
    	}
    	catch(Exception e){
    	}
	}
	
	//update position
	public void updatePosition(String position, int score){
		// score is compared to the side constants: WHITE counts as a win, BLACK as a loss, and any
		// other value only raises played.
		if(positions.containsKey(position)){
			if(score==Chessboard.WHITE)positions.get(position).won++;
			if(score==Chessboard.BLACK)positions.get(position).lost++;
			positions.get(position).played++;
		}
		else{
			// A new entry starts with played already at 1 for this result.
			History h=new History(0,0,1);
			if(score==Chessboard.WHITE)h.won++;
			if(score==Chessboard.BLACK)h.lost++;
			positions.put(position,h);
		}
	}
	
	//add position to history
	public void addToHistory(String position){
		history.add(position);
	}
	
	//update the positions in the history
	public void updateHistory(int score){
		// Each listed position gets the same result, and a position listed twice is counted twice.
		for(String s:history)updatePosition(s,score);
	}
	
	//reset the history
	public void resetHistory(){
		history=new ArrayList<String>();
	}
	
	//get the position of the board
	public String getPosition(Chessboard board){
		return cipherFEN(board);
	}
	
	//get the board
	public Chessboard getBoard(String position){
		// This reads a different encoding from cipherFEN: one integer per square in row-major
		// order from board[0][0]. A '-' is held until the next character, so "-3" becomes -3, and
		// other fields keep the initial board's values.
		Chessboard board=Chessboard.getInitialBoard(); 
		int j=0;
		//loop through all characters in the position
		String number="";
		for(int i=0;i<position.length();i++){
			number+=position.charAt(i);
			if(!number.equals("-")){
				int piece=Integer.valueOf(number);
				board.board[j/8][j%8]=piece;
				number="";
				j++;
			}
		}
		return board;
	}
	
	//clear notebook
	public void clearNotebook(){
		positions.clear();
	}
	
	//display positions
	public void displayPositons(int number){
		for(String key:positions.keySet()){
			History h=positions.get(key);
			// Only positions with at least number decisive results (wins plus losses) are printed;
			// played is ignored here.
			if(h.won+h.lost>=number){
				System.out.println("Won: "+h.won);
				System.out.println("Lost: "+h.lost);
				System.out.println(decipherFEN(key));
				System.out.println();
			}
		}
	}
	
	//return a string representation of the mate/stalemate + solution
	public String mateAndSolution(Chessboard board,ArrayList<Move> moves){
		String s=cipherFEN(board);
		s+="\n ";
		// Moves are replayed on a copy: each move's board field is set to that copy as it stands
		// before the move, then the move is printed and played.
		Chessboard played=board.copy();
		for(Move move:moves){
			move.board=played;
			s+=move.toString()+" ";
			played.makeMove(move);
		}
		return s;
	}
	
	//get FEN from a board
	public String cipherFEN(Chessboard board){
		String FEN=getFENFromBoard(board.board);
		// The key is the placement, a space, w or b for the side to move, a space and movesLeft;
		// an empty board with white to move and 2 left gives "8/8/8/8/8/8/8/8 w 2".
		if(board.color==Chessboard.WHITE)FEN+=" w";
		else FEN+=" b";
		FEN+=" "+board.movesLeft;
		return FEN;
	}
	
    //create FEN from the game
    public String getFENFromBoard(int[][] board){
		String FEN="";
    	// Ranks run from row 7 down to row 0, so row 7 comes first, as getBoardFromFEN expects
    	// when it reads back.
    	for(int i=7;i>=0;i--){
    		for(int j=0;j<8;j++){
    			if(board[i][j]==Chessboard.PAWN)FEN+="P";
    			if(board[i][j]==Chessboard.KNIGHT)FEN+="N";
    			if(board[i][j]==Chessboard.BISHOP)FEN+="B";
    			if(board[i][j]==Chessboard.ROOK)FEN+="R";
    			if(board[i][j]==Chessboard.QUEEN)FEN+="Q";
    			if(board[i][j]==Chessboard.KING)FEN+="K";
    			if(board[i][j]==Chessboard.PAWN_B)FEN+="p";
    			if(board[i][j]==Chessboard.KNIGHT_B)FEN+="n";
    			if(board[i][j]==Chessboard.BISHOP_B)FEN+="b";
    			if(board[i][j]==Chessboard.ROOK_B)FEN+="r";
    			if(board[i][j]==Chessboard.QUEEN_B)FEN+="q";
    			if(board[i][j]==Chessboard.KING_B)FEN+="k";
    			if(board[i][j]==0){
    				// An empty square either raises a trailing digit by one or starts a new count
    				// of 1. Because a '/' ends the count, each rank counts alone: empty, empty,
    				// KING, then five empty gives "2K5". Square values matching no constant add
    				// nothing.
    				if(FEN.length()==0)FEN+="1";
    				else{
	    				char c=FEN.charAt(FEN.length()-1);
	    				if(c=='1'||c=='2'||c=='3'||c=='4'||c=='5'||c=='6'||c=='7'||c=='8'){
	    					int count=Integer.valueOf(""+c)+1;
	    					FEN=FEN.substring(0,FEN.length()-1)+count;
	    				}
	    				else FEN+="1";
    				}
    			}
    		}
    		if(i!=0)FEN+="/";
    	}
		return FEN;
    }
    
    //create board from FEN
    public Chessboard decipherFEN(String FEN){
    	Chessboard board=Chessboard.getInitialBoard(); 
    	// The key needs three space-separated fields. The board starts as the initial board, so
    	// every field other than placement, color and movesLeft keeps its initial value.
    	String[] tokens=FEN.split(" ");
    	int[][] chessboard=getBoardFromFEN(tokens[0]);
    	board.board=chessboard;
    	//color
    	board.color=Chessboard.WHITE;
    	if(tokens[1].equals("b"))board.color=Chessboard.BLACK;
    	board.movesLeft=Integer.valueOf(tokens[2]);
    	return board;
    }
    
    //get board from FEN
	public int[][] getBoardFromFEN(String FEN){
		int[][] chessboard=new int[8][8];
		int count=0;
		// count is the index of the next square, mapped to row 7-count/8 and column count%8, so
		// the first rank read lands in row 7.
		for(int i=0;i<FEN.length();i++){
			if(FEN.charAt(i)=='P')chessboard[7-count/8][count%8]=Chessboard.PAWN;
			else if(FEN.charAt(i)=='R')chessboard[7-count/8][count%8]=Chessboard.ROOK;
			else if(FEN.charAt(i)=='N')chessboard[7-count/8][count%8]=Chessboard.KNIGHT;
			else if(FEN.charAt(i)=='B')chessboard[7-count/8][count%8]=Chessboard.BISHOP;
			else if(FEN.charAt(i)=='Q')chessboard[7-count/8][count%8]=Chessboard.QUEEN;
			else if(FEN.charAt(i)=='K')chessboard[7-count/8][count%8]=Chessboard.KING;
			else if(FEN.charAt(i)=='p')chessboard[7-count/8][count%8]=Chessboard.PAWN_B;
			else if(FEN.charAt(i)=='r')chessboard[7-count/8][count%8]=Chessboard.ROOK_B;
			else if(FEN.charAt(i)=='n')chessboard[7-count/8][count%8]=Chessboard.KNIGHT_B;
			else if(FEN.charAt(i)=='b')chessboard[7-count/8][count%8]=Chessboard.BISHOP_B;
			else if(FEN.charAt(i)=='q')chessboard[7-count/8][count%8]=Chessboard.QUEEN_B;
			else if(FEN.charAt(i)=='k')chessboard[7-count/8][count%8]=Chessboard.KING_B;
			else{
				if(FEN.charAt(i)=='/'){
					// The decrement here and the increment at the loop end cancel, so a '/' does
					// not advance the square index.
					count--;
				}
				else{
					// A digit writes that many empty squares, and the extra decrement offsets the
					// loop-end increment; "3k4" puts KING_B at row 7, column 3.
					int spaces=Integer.valueOf(FEN.charAt(i)+"");
					for(int j=0;j<spaces;j++){
						chessboard[7-count/8][count%8]=0;
						count++;
					}
					count--;
				}
			}
			count++;
		}
		return chessboard;
	}

}
