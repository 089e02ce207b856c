/*
 * Holds a position as an 8×8 int array indexed [rank][file], with rank 0 as White's back row,
 * positive codes for White and negative codes for Black. It also tracks the side to move, a move
 * budget and a result field. makeMove and reverseMove must be paired in last-in-first-out order.
 * makeMove appends to arrows and gameHistory and sets flags for the corner and king squares;
 * reverseMove pops those lists and clears only the flags that the move itself set. copy gives an
 * independent board for search, and compareTo sorts boards by descending score.
 */
package Chess;

import java.util.ArrayList;
import java.util.Arrays;

public class Chessboard implements Comparable<Chessboard> {

	static final int PAWN = 1;
	static final int BISHOP = 2;
	static final int KNIGHT = 3;
	static final int ROOK = 4;
	static final int QUEEN = 5;
	static final int KING = 6;
	
	static final int PAWN_B = -1;
	static final int BISHOP_B = -2;
	static final int KNIGHT_B = -3;
	static final int ROOK_B = -4;
	static final int QUEEN_B = -5;
	static final int KING_B = -6;
	
	static final int EMPTY = 0;
	
	static final int WHITE = 1;
	static final int BLACK = -1;
	
	static final int NONE = 0;
	static final int CHECK = 1;
	/**
	 * These values go in Move.checkmate; the checkmate field instead holds the color of the side
	 * that delivered mate.
	 */
	static final int CHECKMATE = 2;
	
	static final int CASTLE_SHORT = 1;
	static final int CASTLE_LONG = 2;
	
	int board[][];
	int checkmate;
	int check;
	int color;
	/**
	 * Decremented by makeMove and restored by reverseMove; isOver reports true once it reaches 0
	 * or below.
	 */
	int movesLeft;
	int movesCalculated;
	ArrayList<Move> arrows = new ArrayList<Move>();
	ArrayList<Move> markings = new ArrayList<Move>();
	ArrayList<Move> gameHistory = new ArrayList<Move>();
	double score;
	/**
	 * Each flag records that a move has started from the square of that name, for example e1 for
	 * White's king square; castling also sets or clears the rook's flag.
	 */
	boolean a1 = false, a8 =false, h1 = false, h8 = false,e1 = false, e8 = false;
	ArrayList<Square> squares;
	ArrayList<Integer[]> danger;
	
	public Chessboard(int[][] board, int checkemate, int color, int movesLeft, int movesCalculated) {
		this.board = board;
		this.checkmate = checkemate;
		this.color = color;
		this.movesLeft = movesLeft;
		this.movesCalculated = movesCalculated;
		this.gameHistory = new ArrayList<Move>();
	}
	
	public static Chessboard getInitialBoard(){
		int initialBoard[][] = {{ROOK, KNIGHT, BISHOP, QUEEN, KING, BISHOP, KNIGHT, ROOK},
				{PAWN,PAWN,PAWN,PAWN,PAWN,PAWN,PAWN,PAWN},
				new int[8], new int[8], new int[8], new int[8],
				{PAWN_B,PAWN_B,PAWN_B,PAWN_B,PAWN_B,PAWN_B,PAWN_B,PAWN_B},
				{ROOK_B, KNIGHT_B, BISHOP_B, QUEEN_B, KING_B, BISHOP_B, KNIGHT_B, ROOK_B}
				};
		// Starts with movesLeft at 1, so isOver turns true after a single makeMove unless the
		// caller changes it.
		return new Chessboard(initialBoard, 0, WHITE, 1, 0);
	}
	
	/**
	 * Rank 8 is printed first, so White appears at the bottom. Empty squares and unknown codes
	 * print as '.'.
	 */
	public String toString(){
		String display = "";
		for(int i = 7; i >= 0; i--){
			display = display + (i+1)+"| ";
			for(int j = 0; j < 8; j++){
				switch(board[i][j]){
				case PAWN: display = display+"P"; break;
				case KNIGHT: display = display+"N"; break;
				case BISHOP: display = display+"B"; break;
				case ROOK: display = display+"R"; break;
				case QUEEN: display = display+"Q"; break;
				case KING: display = display+"K"; break;
				case PAWN_B: display = display+"p"; break;
				case KNIGHT_B: display = display+"n"; break;
				case BISHOP_B: display = display+"b"; break;
				case ROOK_B: display = display+"r"; break;
				case QUEEN_B: display = display+"q"; break;
				case KING_B: display = display+"k"; break;
				default: display= display+"."; break;
				}
				display = display+" ";
			}
			display = display + "\n";
		}
		display = display +"   ---------------\n";
		display = display+"   a b c d e f g h\n";
		display = display+"\n";
		return display;
	}
	
	/**
	 * Must run before makeMove, because it reads the moving piece on the from-square and marks a
	 * capture when the to-square is occupied. For example, a knight taking on f3 prints Nxf3 and a
	 * pawn move prints just e4.
	 */
	void displayMove(Move move){
		String note ="";
		switch(board[move.from_x][move.from_y]){
		case PAWN: note = note+""; break;
		case KNIGHT: note = note+"N"; break;
		case BISHOP: note = note+"B"; break;
		case ROOK: note = note+"R"; break;
		case QUEEN: note = note+"Q"; break;
		case KING: note= note+"K"; break;
		case PAWN_B: note= note+""; break;
		case KNIGHT_B: note = note+"N"; break;
		case BISHOP_B: note = note+"B"; break;
		case ROOK_B: note = note+"R"; break;
		case QUEEN_B: note = note+"Q"; break;
		case KING_B: note = note+"K"; break;
		}
		String cols[]= {"a","b","c","d","e","f","g","h"};
		if(board[move.to_x][move.to_y] != Chessboard.EMPTY){
			note=note+"x";
		}
		note = note + cols[move.to_y]+""+(move.to_x+1);
		System.out.println(note);
	}
	
	/**
	 * Maps 'a' through 'g' to 0..6; any other character, including 'h' and uppercase letters,
	 * gives 7.
	 */
	public static int transformLetter(char s){
		if(s == 'a'){
			return 0;
		}
		if(s == 'b'){
			return 1;
		}
		if(s == 'c'){
			return 2;
		}
		if(s == 'd'){
			return 3;
		}
		if(s == 'e'){
			return 4;
		}
		if(s == 'f'){
			return 5;
		}
		if(s == 'g'){
			return 6;
		}
		return 7;
	}
	
	/**
	 * The first move from a flagged square sets its flag and marks move.reverseMoved. Undoing that
	 * move later clears the flag, while undoing a later move from the same square does not.
	 */
	void makeMove(Move move){
		if(move.from_y == 0 && move.from_x == 0 && !a1){ a1 = true; move.reverseMoved = true;}
		if(move.from_y == 7 && move.from_x == 0 && !h1){ h1 = true; move.reverseMoved = true;}
		if(move.from_y == 0 && move.from_x == 7 && !a8){ a8 = true; move.reverseMoved = true;}
		if(move.from_y == 7 && move.from_x == 7 && !h8){ h8 = true; move.reverseMoved = true;}
		if(move.from_y == 4 && move.from_x == 0 && !e1){ e1 = true; move.reverseMoved = true;}
		if(move.from_y == 4 && move.from_x == 7 && !e8){ e8 = true; move.reverseMoved = true;}
		// Castling moves only the rook here, from file 0 to 3 for long and from 7 to 5 for short.
		// The king travels through the ordinary from/to copy below.
		if(move.castle  == Chessboard.CASTLE_LONG){
			board[move.from_x][3] = this.board[move.from_x][0];
			board[move.from_x][0] = Chessboard.EMPTY;
			if(move.from_x==0) a1=true;
			if(move.from_x==7) a8=true;
		}
		if(move.castle  == Chessboard.CASTLE_SHORT){
			board[move.from_x][5] = this.board[move.from_x][7];
			board[move.from_x][7] = Chessboard.EMPTY;
			if(move.from_x==0) h1=true;
			if(move.from_x==7) h8=true;
		}

		this.arrows.add(move);
		this.board[move.to_x][move.to_y] = board[move.from_x][move.from_y];
		board[move.from_x][move.from_y] = Chessboard.EMPTY;
		movesLeft--;
		
		if(move.checkmate == Chessboard.CHECKMATE){
			checkmate = color;
		}
		
		// Applied after the copy, so the sign comes from the piece now on the to-square: a black
		// pawn (-1) promoting with QUEEN gives 5*(-1/1) = -5.
		if(move.promotion != Chessboard.NONE){
			board[move.to_x][move.to_y]= move.promotion*(this.board[move.to_x][move.to_y]/Math.abs(this.board[move.to_x][move.to_y]));
		}
		
		this.gameHistory.add(move);
	}

	/**
	 * piece is the value that stood on the to-square before the move, EMPTY if none, and is put
	 * back there. Must undo the most recent makeMove, since it drops the last entry of arrows and
	 * gameHistory.
	 */
	void reverseMove(Move move, int piece){
		// Undoing a castle clears the rook's corner flag whether or not it was set before.
		if(move.castle  == Chessboard.CASTLE_LONG){
			board[move.from_x][0] = this.board[move.from_x][3];
			board[move.from_x][3] = Chessboard.EMPTY;
			if(move.from_x==0) a1=false;
			if(move.from_x==7) a8=false;
		}
		if(move.castle  == Chessboard.CASTLE_SHORT){
			board[move.from_x][7] = this.board[move.from_x][5];
			board[move.from_x][5] = Chessboard.EMPTY;
			if(move.from_x==0) h1=false;
			if(move.from_x==7) h8=false;
		}
		
		if(move.from_y == 0 && move.from_x == 0 && move.reverseMoved){ a1 = false;}
		if(move.from_y == 7 && move.from_x == 0 && move.reverseMoved){ h1 = false;}
		if(move.from_y == 0 && move.from_x == 7 && move.reverseMoved){ a8 = false;}
		if(move.from_y == 7 && move.from_x == 7 && move.reverseMoved){ h8 = false;}
		if(move.from_y == 4 && move.from_x == 0 && move.reverseMoved){ e1 = false;}
		if(move.from_y == 4 && move.from_x == 7 && move.reverseMoved){ e8 = false;}
		
		arrows.remove(arrows.size()-1);
		
		this.board[move.from_x][move.from_y] = this.board[move.to_x][move.to_y];
		board[move.to_x][move.to_y] = piece;
		
		if(move.promotion != Chessboard.NONE){
			// Rebuilds a pawn with the moved piece's sign; for example, -5 comes back as -1.
			board[move.from_x][move.from_y]= PAWN*(this.board[move.from_x][move.from_y]/Math.abs(this.board[move.from_x][move.from_y]));
		}
		movesLeft++;
		// Any undo clears checkmate, whichever move is reversed.
		checkmate = Chessboard.NONE;
		gameHistory.remove(gameHistory.size()-1);
	}
	
	public boolean isOver() {
		if(movesLeft <= 0) return true;
		return false;
	}
	
	/**
	 * Board rows are copied element by element. gameHistory and squares go into new lists that
	 * hold the same Move and Square objects. arrows and markings start empty, while danger and
	 * score keep their defaults.
	 */
	Chessboard copy() {
		int[][] nv = new int[board.length][board[0].length];

	    for (int i = 0; i < nv.length; i++) {
	        nv[i] = Arrays.copyOf(this.board[i], this.board[i].length);
	    }
		Chessboard b = new Chessboard(nv, this.checkmate, this.color, this.movesLeft, this.movesCalculated);
		b.gameHistory = new ArrayList<Move>(this.gameHistory);
		if(this.squares != null) b.squares = new ArrayList<Square>(this.squares);
		b.a1 = this.a1; b.a8 = this.a8; b.e1 = this.e1; b.e8 = this.e8; b.h1 = this.h1; b.h8 = this.h8;
		return b;
	}
	@Override
    public int compareTo(Chessboard c) {
        if(c.score-score == 0)
            return 0;
        else if(c.score-score >0)
            return 1;
        else
            return -1;
    }

}
