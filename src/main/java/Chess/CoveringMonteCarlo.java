/*
 * Scores how well side covers the enemy king and its neighbours, as a plain double with no mode or
 * move terms. A checkmate recorded for either colour gives -1; otherwise it sums the weights of
 * the king's square and its on-board neighbours that Rules.isCovered reports for side.
 */
package Chess;

import java.util.ArrayList;

class CoveringMonteCarlo{
	public double evaluate(Chessboard board, int side){
		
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
			for(int i = 7; i >= 0; i--){
				for(int j = 0; j < 8; j++){
					// If more than one square matched, the scan keeps the last one, which is the
					// lowest row; with no match the king is taken to be at (0,0).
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
			// The king square also counts 1, so the total is at most 9, or 4 for a king in a
			// corner.
			squares.add(new Square(king_x,king_y, 1));
			double covered = 0;
			for(Square square : squares){
				if(Rules.isCovered(board.board, square.x, square.y, side)){
					covered += square.value;
				}
			}
			return covered;
		}
		
		return -1;
		
		
	}
}
