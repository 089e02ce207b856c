/*
 * Scores a position by how close one side's pieces are to the opposing king, summing Manhattan
 * distances; a checkmate for either colour returns -1 with -2 markers instead.
 */
package Chess;

import java.util.ArrayList;

public class ManhattenHeuristic extends HeuristicInterface{

	@Override
	public int[] evaluate(Chessboard board, int side, ArrayList<Square> pinned, int number, int movesAll, float part) {
		int value=-2;
		if(board.checkmate==Chessboard.WHITE) value=-1;
		if(board.checkmate==Chessboard.BLACK) value=-1;
		if (value==-2){
			int distance=0;
			int king_x=0;
			int king_y=0;
			for(int i=7;i>=0;i--){
				for(int j=0;j<8;j++){
					if(board.board[i][j]==Chessboard.KING*side*-1){
						king_x=i;
						king_y=j;
					}
				}
			}
			for(int i=7;i>=0;i--){
				for(int j=0;j<8;j++){
					if(board.board[i][j]*side>0){
						distance+=Math.abs(i-king_x)+Math.abs(j-king_y);
					}
				}
			}
			// Each unit of number lowers the score by 3, with a floor of 1; e.g. distance 20 with
			// number 3 gives 11.
			return new int[]{Math.max(1,distance-number*3),0,0};			
		}
		return new int[]{value,-2,-2};
	}
}
