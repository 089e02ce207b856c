/*
 * Rates side's attack on the enemy king as one integer in the first slot of a three-slot array,
 * with the other two slots set to 0. Covered squares around that king are counted as in the
 * covering score, with enemy-occupied neighbours weighted by half. Twice that count is subtracted
 * from 70, the nearest pawn's promotion distance is added and twice the queen count is subtracted.
 * The inherited mode decides how movesLeft enters, and a recorded checkmate returns {-1, -2, -2}
 * instead.
 */
package Chess;

import java.util.ArrayList;

class CoveringPromotion extends HeuristicInterface{
	public int[] evaluate(Chessboard board, int side, ArrayList<Square> pinned, int movesLeft, int movesAll, float part){
		
		int value = -2;
		if(board.checkmate == Chessboard.WHITE){
			value = -1;
		}
		if(board.checkmate == Chessboard.BLACK){
			value = -1;
		}
		
		if(value == -2){
			
			//Covering
			int king_x = 0;
			int king_y = 0;
			// Stays 6 when side has no pawns; a pawn on its start rank, 6 rows from the goal,
			// counts as 5 because of the double step.
			int pawnDistance = 6;
			int queens = 0;
			for(int i = 7; i >= 0; i--){
				for(int j = 0; j < 8; j++){
					if(board.board[i][j] == Chessboard.PAWN*side){
						int destiny = 7;
						if(side == Chessboard.BLACK){
							destiny = 0;
						}
						int distance = Math.abs(i - destiny);
						if(distance == 6){
							distance = 5;
						}
						pawnDistance = Math.min(distance, pawnDistance);
					}
					if(board.board[i][j] == Chessboard.QUEEN*side){
						queens++;
					}
					if(board.board[i][j]==Chessboard.KING*side*(-1)){
						king_x = i;
						king_y = j;
					}
				}
			}
			
			
			ArrayList<Square> squares = new ArrayList<Square>();
			for(int dir[] : new int [][] { {1, 1}, {-1,1}, {-1, -1}, {1, -1}, {1, 0}, {0, 1}, {-1, 0}, {0,-1}}) {
				int x = king_x + dir[0];
				int y = king_y + dir[1];
				
				
				if(x < 0 || y < 0){
					continue;
				}
				if(x >= 8 || y >= 8){
					continue;
				}
				
				
				if(board.board[x][y]*side >= 0){
					squares.add(new Square(x, y, 1)); //empty square or same color
				}else{
					squares.add(new Square(x, y, 0.5)); //enemy piece
				}
			}
			// Adding the king square caps covered at 9, so the covering term removes at most 18.
			squares.add(new Square(king_x,king_y, 1));
			double covered = 0;
			for(Square square : squares){
				if(Rules.isCovered(board.board, square.x, square.y, side)){
					covered += square.value;
				}
			}
			
			if(mode == 0){
				return new int[]{(int)(70 - covered * 2 + pawnDistance - queens * 2), 0, 0}; 
			}else if(mode == 1){
				return new int[]{(int)(70 - covered * 2 + pawnDistance - queens * 2) - movesLeft, 0, 0}; 
			}else{
				// movesLeft is scaled by movesAll to at most 8 when movesLeft ≤ movesAll, and the
				// result is multiplied by ten; e.g. covered 4, pawnDistance 3, no queens and 5 of
				// 10 moves left give (70 - 8 + 3 - 4) * 10 = 610.
				return new int[]{(int)((70 - covered * 2 + pawnDistance - queens * 2 - movesLeft * (1.0/movesAll)*8) * 10), 0, 0};
			}
		}
		return new int[]{-1, -2, -2};
	}
}
