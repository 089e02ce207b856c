/*
 * Scores a position by how much of the area around the opponent's king the side covers, according
 * to Rules.isCovered. A board already marked as mated for either color returns {-1,-2,-2} without
 * looking at the pieces. Otherwise it finds the opposing king, weights the neighbouring squares
 * and the king's own square, sums the weights of the covered ones and turns the total into a score
 * depending on mode.
 */
package Chess;

import java.util.ArrayList;

public class CoveringHeuristic extends HeuristicInterface{
	
	@Override
	public int[] evaluate(Chessboard board_test,int side, ArrayList<Square> pinned,int movesLeft, int movesAll, float part) {
		int value = -2;
		if(board_test.checkmate == Chessboard.WHITE){
			value = -1;
		}
		if(board_test.checkmate == Chessboard.BLACK){
			value = -1;
		}
		if(value == -2){
			int king_x = 0, king_y = 0;
			for(int i = 7; i >= 0; i--){
				for(int j = 0; j < 8; j++){
					// KING*side*-1 is the opponent's king; if none is found, the search stays at
					// square 0,0.
					if(board_test.board[i][j]== Chessboard.KING*side*-1){
						king_x = i;
						king_y = j;
					}
				}
			}
			ArrayList<Square> squares = new ArrayList<Square>();
			int[][] directions = {{1,1},{-1,1},{-1,-1},{1,-1},{1,0},{0,1},{-1,0},{0,-1}};
			for(int direction[] : directions){
				int x = king_x+direction[0], y = king_y+direction[1];
				if(x >= 0 && y >= 0 && x < 8 && y < 8){
					// Empty squares and squares holding the side's own pieces weigh 1, and squares
					// with the opponent's pieces weigh 0.5. With the king square included, covered
					// ranges from 0 to 9.
					if(board_test.board[x][y]*side >= 0){
						squares.add(new Square(x,y,1));
					}else{
						squares.add(new Square(x,y,0.5));
					}
				}
			}	
			squares.add(new Square(king_x,king_y,1));
			double covered = 0;
				for(Square square : squares){
					if(Rules.isCovered(board_test.board, square.x, square.y, side)){
						covered = covered + square.value;
					} 
				}
			if(mode == 0){
				return new int[] { (int)(70-covered*2),0,0};
			}
			if(mode == 1){
				return new int[] { (int)(70-covered*2)-movesLeft,0,0};
			}
			// For example, covered 4.5, movesLeft 2 and movesAll 4 give (70 - 9 - 4) * 10 = 570,
			// where mode 0 would give 61 and mode 1 would give 59.
			return new int[] { (int)((70-covered*2-movesLeft*(1.0/movesAll)*8)*10),0,0};
		}
		return new int[]{-1,-2,-2};
	}
}
