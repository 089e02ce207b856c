package Chess;

/**
 * Represents a move in a chess game.
 * 
 *
 */
public class Move implements Comparable<Move>{
	static boolean algebraic = true;
	Chessboard board;
	int from_x;
	int from_y;
	int to_x;
	int to_y;
	int checkmate; // 0 - no checkmate, 1 - check, 2 - checkmate
	int promotion;
	double score;
	boolean reverseMoved;
	int castle = 0; // 0 - no castle, 1 - O-O white or black, 2, O-O-O white or black
	
	/**
	 * Constructor for Move
	 * @param from_x indicates "rank" moved from
	 * @param from_y indicates "file" moved from
	 * @param to_x indicates "rank" moved to
	 * @param to_y indicates "file" moved to
	 * @param checkmate indicates if the move results in check or checkmate
	 * @param promotion indicates a promotion, 2 -> bishop, 3 -> knight, 4 -> rook, 5-> queen.
	 */
	public Move(int from_x, int from_y, int to_x, int to_y, int checkmate, int promotion){
		this.from_x = from_x;
		this.from_y = from_y;
		this.to_x = to_x;
		this.to_y = to_y;
		this.checkmate = checkmate;
		this.promotion = promotion;
		// Without a board the initial position is used, and toString reads the moving piece from
		// it.
		this.board = Chessboard.getInitialBoard();
	}
	
	/**
	 * Constructor with starting position
	 * @param from_x indicates "rank" moved from
	 * @param from_y indicates "file" moved from
	 * @param to_x indicates "rank" moved to
	 * @param to_y indicates "file" moved to
	 * @param checkmate indicates if the move results in check or checkmate
	 * @param promotion indicates a promotion, 2 -> bishop, 3 -> knight, 4 -> rook, 5-> queen.
	 * @param board is the starting position from which the move starts
	 */
	public Move(int from_x, int from_y, int to_x, int to_y, int checkmate, int promotion, Chessboard board){
		this.from_x = from_x;
		this.from_y = from_y;
		this.to_x = to_x;
		this.to_y = to_y;
		this.checkmate = checkmate;
		this.promotion = promotion;
		this.board = board;
		if(board == null){
			this.board = Chessboard.getInitialBoard();
		}
	}
	
	public Move(int from_x, int from_y, int to_x, int to_y, int checkmate, int promotion, int castle, Chessboard board){
		this(from_x, from_y, to_x, to_y, checkmate, promotion, board);
		this.castle = castle;
	}
	
	@Override
	public String toString(){
		String note = "";
		//Algebraic description
		if(algebraic){
			
			//Determine which type of piece it was, without disambiguation
			switch(board.board[from_x][from_y]){
				case Chessboard.KING_B: note += "K"; break;
				case Chessboard.QUEEN_B: note+="Q"; break;
				case Chessboard.ROOK_B: note+="R"; break;
				case Chessboard.KNIGHT_B: note+="N"; break;
				case Chessboard.BISHOP_B: note+="B"; break;
				case Chessboard.PAWN_B: note+=""; break;
				case Chessboard.PAWN: note+=""; break;
				case Chessboard.BISHOP: note+="B"; break;
				case Chessboard.KNIGHT: note+="N"; break;
				case Chessboard.ROOK: note+="R"; break;
				case Chessboard.QUEEN: note+="Q"; break;
				case Chessboard.KING: note+="K"; break;
			}
			
			String[] letters = {"a", "b", "c", "d", "e", "f", "g", "h"};
			// If the position it tries to move to isn't empty, then it is a capture.
			if(board.board[to_x][to_y] != 0){
				//For pawns you have to indicate from which file it went.
				if(board.board[from_x][from_y] == Chessboard.PAWN || board.board[from_x][from_y] == Chessboard.PAWN_B){
					note += letters[from_y];
				}
				note+="x";
			}
			// to_x is the rank index and to_y the file index: to_x 3, to_y 4 gives "e4".
			note += letters[to_y] + (to_x+1);
			if(promotion == Chessboard.QUEEN){
				note+="=Q";
			}
			if(promotion == Chessboard.ROOK){
				note+="=R";
			}
			if(promotion == Chessboard.BISHOP){
				note+="=B";
			}
			if(promotion == Chessboard.KNIGHT){
				note+="=N";
			}
			// Castling replaces the whole note; the check or mate suffix is still added after it.
			if(castle == Chessboard.CASTLE_SHORT){
				note = "O-O";
			}
			if(castle == Chessboard.CASTLE_LONG){
				note = "O-O-O";
			}
			if(checkmate == Chessboard.CHECK){
				note += "+";
			}
			if(checkmate == Chessboard.CHECKMATE){
				note +="#";
			}
		}
		// Only coordinates
		else{
			String[] letters = {"a", "b", "c", "d", "e", "f", "g", "h"};
			note+= letters[from_y] + (from_x+1);
			note+= "-";
			note+= letters[to_y] + (to_x+1);
		}
		return note;
	}

	@Override
	public int compareTo(Move other) {
		// Reversed order: a move with a higher score compares as smaller, so sorting puts it
		// first.
		if(other.score - this.score == 0){
			return 0;
		}
		if(other.score - this.score > 0){
			return 1;
		}
		return -1;
		
	}
}
