/*
 * Packs a move into square indices 0–63 (rank*8 + file) plus integer piece, color and flag fields,
 * and converts lists between this form and Move objects on a Chessboard. Conversion to BitMove
 * reads the moving and captured pieces from the board before the move is played, so getBitMoves
 * converts each move first and then plays it. Conversion back splits each index with /8 and %8.
 * compareTo orders by score so that sorting puts the highest score first.
 */
package Chess;

import java.util.ArrayList;

public class BitMove implements Comparable<BitMove> {
	int from, to;
	int piece;
	int color;
	int captured;
	int promote;
	int check;
	int castle;
	boolean moveReversed;
	double score;
	
	/**
	 * Leaves every move field at 0; only score carries a value.
	 */
	public BitMove(int score){
		this.score = score;
	}
	
	public BitMove(int from, int to, int piece, int color, int captured){
		this.from = from;
		this.to = to;
		this.piece = piece;
		this.color = color;
		this.captured = captured;
		this.promote = 0;
		this.castle = 0;
		this.check = 0;
		this.moveReversed = false;
	}
	
	public BitMove(int from, int to, int piece, int color, int captured, int promote, int castle){
		this.from = from;
		this.to = to;
		this.piece = piece;
		this.color = color;
		this.captured = captured;
		this.promote = promote;
		this.castle = castle;
		this.check = 0;
		this.moveReversed = false;
	}
	
	/**
	 * Returns null for null input. Index 12 becomes row 1, column 4 (12/8, 12%8). Promote codes go
	 * back through bitToPiece, so they come out unsigned.
	 */
	public static ArrayList<Move> getMoves(ArrayList<BitMove> bitMoves){
		if(bitMoves == null) return null;
		ArrayList<Move> moves = new ArrayList<Move>();
		for(BitMove move : bitMoves){
			moves.add(new Move(move.from/8,move.from%8,move.to/8,move.to%8,move.check,bitToPiece(move.promote),move.castle,null));
		}
		return moves;
	}
	
	/**
	 * Mutates cb: each move is converted against the current position and then played on it. The
	 * list must therefore be in playing order, and cb ends at the final position.
	 */
	public static ArrayList<BitMove> getBitMoves(ArrayList<Move> bitMoves, Chessboard cb){
		ArrayList<BitMove> moves = new ArrayList<BitMove>();
		for(Move move : bitMoves){
			moves.add(BitMove.getBitMove(move, cb));
			cb.makeMove(move);
		}
		return moves;
	}
	
	public static BitMove getBitMove(Move move, Chessboard cb){
		int piece = pieceToBit(cb.board[move.from_x][move.from_y]);
		int captured = pieceToBit(cb.board[move.to_x][move.to_y]);
		// WHITE maps to 0 and any other value maps to 1.
		int color = colorToBit(cb.color);
		return new BitMove(move.from_x*8+move.from_y,move.to_x*8+move.to_y,piece,color,captured,pieceToBit(move.promotion), move.castle);
	}
	
	public static int colorToBit(int color){
		if(color == Chessboard.WHITE) return 0;
		return 1;
	}
	// The bit encoding swaps the bishop and knight codes
	public static int bitToPiece(int bit){
		bit = Math.abs(bit);
		if(bit == 2){
			bit = 3;
		}else if(bit == 3){
			bit = 2;
		}
		return bit;
	}
	/**
	 * Same mapping as bitToPiece, so the two undo each other on unsigned codes; for example,
	 * KNIGHT_B (-3) becomes 2 and loses its sign.
	 */
	public static int pieceToBit(int bit){
		bit = Math.abs(bit);
		if(bit == 2){
			bit = 3;
		}else if(bit == 3){
			bit = 2;
		}
		return bit;
	}
	
	/**
	 * Index 12 prints as e2: the file letter comes from 12%8=4 and the rank from 12/8+1=2.
	 */
	public String toString(){
		String cols[] = {"a","b","c","d","e","f","g","h"};
		String note = cols[from%8]+(from/8+1);
		note = note+"-";
		note = note+cols[to%8]+(to/8+1);
		return note;
	}

	@Override
	public int compareTo(BitMove c) {
	    if(c.score-score == 0)
	        return 0;
	    else if(c.score-score >0)
	        return 1;
	    else
	        return -1;
	}
	
}
