/*
 * Scores side's attacking potential against the opposing king as a weighted sum of per-piece
 * closeness estimates to that king's square. One board scan records the nearest pawn's promotion
 * distance, this side's queen count and both kings. A second scan adds each own piece's estimate
 * times its weight. The mode field then picks how that sum is combined with the move budget, the
 * king-to-pinned distance, and the queen and pawn terms.
 */
package Chess;

import java.util.ArrayList;

class GhostSquareHeuristic extends HeuristicInterface{

	@Override 
	public int[] evaluate(Chessboard board, int side, ArrayList<Square> pinned,int number,int movesAll, float part) {
		int value = -2;
		int value2=-2;
		int value3=-2;
		if(board.checkmate==Chessboard.WHITE){
			value=-1;
		}
		if(board.checkmate==Chessboard.BLACK){
			value=-1;
		}
		if(value==-2){
			//extract 2 kings
			int king_x=-1, king_y=-1, king_xMy=-1, king_yMy=-1;
			int pawnDistance = 6;
			int queens = 0;
			for(int i=7;i>=0;i--){
				for(int j=0;j<8;j++){
					if(board.board[i][j]==Chessboard.PAWN*side){
						int destiny=7;
						if(side==Chessboard.BLACK) destiny=0;
						int distanceP = Math.abs(i-destiny);
						if(distanceP==6) distanceP=5;
						// Starts at 6 and keeps the minimum, so with no pawns it stays 6; a pawn
						// six rows out counts as 5.
						pawnDistance = Math.min(distanceP,pawnDistance);
					}
					if(board.board[i][j]==Chessboard.QUEEN*side){
						queens++;
					}
					if(board.board[i][j]==Chessboard.KING*side*-1){
						king_x=i;
						king_y=j;
					}
					if(board.board[i][j]==Chessboard.KING*side){
						king_xMy=i;
						king_yMy=j;
					}
				}
			}
			double sum=0;
			for(int i=7;i>=0;i--){
				for(int j=0;j<8;j++){
					// Weights: rook 5, pawn 1, king 2, bishop 4, queen 6, knight 3.
					if(board.board[i][j]==Chessboard.ROOK*side){
						sum += 5*rookPath(i,j,king_x,king_y);
					}
					if(board.board[i][j]==Chessboard.PAWN*side){
						sum += pawnPromotionPath(i,j,king_x,king_y,side);
					}
					if(board.board[i][j]==Chessboard.KING*side){
						sum += 2*kingPath(i,j,king_x,king_y);
					}
					if(board.board[i][j]==Chessboard.BISHOP*side){
						sum += 4*bishopPath(i,j,king_x,king_y);
					}
					if(board.board[i][j]==Chessboard.QUEEN*side){
						sum += 6*queenPath(i,j,king_x,king_y);
					}
					if(board.board[i][j]==Chessboard.KNIGHT*side){
						sum += 3*knightPath(i,j,king_x,king_y);
					}
				}		
			}
			
			int king_distance = 10;
			// Manhattan distance from the own king to the nearest pinned square; an empty list
			// leaves 10.
			for (Square s : pinned) {
				king_distance = Math.min(Math.abs(s.x-king_xMy)+Math.abs(s.y-king_yMy),king_distance);
			}
			
			if(mode == 0) value=(int)(sum);
			// e.g. sum 20, number 7 and movesAll 14 give (20 - 3.5) * 10 = 165. A mode outside 0
			// to 2 leaves value at -2.
			if(mode == 1) value=(int)((sum-(float)(7*number)/movesAll)*10);
			if(mode == 2) value=(int)((sum-(float)(7*number)/movesAll+king_distance-2*queens+pawnDistance)*10);
		}
       		
		return new int[]{value,value2,value3};
	}
	
	public int pawnPromotionPath(int x, int y, int king_x, int king_y, int color){
		int d1 = pawnPath(x,y,king_x,king_y,color);
		int destiny=7;
		if(color==Chessboard.BLACK) destiny=0;
		int length = Math.abs(destiny-x);
		if(length==6) length=5;
		// e.g. a White pawn on row 1: |7-1| = 6 counts as 5, plus 2 gives 7, unless pawnPath is
		// lower.
		int d2 =  length+2;
		return Math.min(d1,d2);
	}
	public int knightPath(int x, int y, int king_x, int king_y){
		// Keeps the best non-zero knight distance to the king square or any of its neighbours; it
		// stays 10 if every distance is 0.
		int length = 10;
		int[][] directions = new int[][]{
			{1,1}, {-1,1}, {-1,-1}, {1,-1}, {1,0}, {0,1}, {-1,0}, {0,-1}, {0,0}
		};
		for(int[] direction:directions){
			int l = KnightPattern.distance(x, y, king_x+direction[0], king_y+direction[1]);
			if(l < length && l != 0)
				length = l;
		}
		return length; 
	}
	
	public int queenPath(int x, int y, int king_x, int king_y){
		int d1 = bishopPath(x,y,king_x,king_y);
		int d2 = rookPath(x,y,king_x,king_y);
		return Math.min(d1,d2);
	}
	
	public int bishopPath(int x, int y, int king_x, int king_y){
		int distance_x = Math.abs(x-king_x);
		int distance_y = Math.abs(y-king_y);
		// Returns 1 when the row and column offsets differ by at most 2, else 2; e.g. dx 5 and dy
		// 1 give 2.
		if(Math.abs(distance_x-distance_y)<=2)
			return 1;
		return 2;
	}
	
	public int kingPath(int x, int y, int king_x, int king_y){
		int distance_x = Math.abs(x-king_x);
		int distance_y = Math.abs(y-king_y);
		int length = Math.max(distance_x,distance_y);
		// A piece adjacent to the king gives 0.
		return length-1;
	}
	
	public int pawnPath(int x, int y, int king_x, int king_y, int color){
		int side = color;
		// Counts only when the king lies ahead of the pawn by colour and within two columns;
		// otherwise returns 10.
		if(x*side<king_x*side && y>=king_y-2 && y<=king_y+2){
			int length = Math.abs(x-king_x);
			return length-1;
		}
		return 10;
	}
	
	public int rookPath(int x, int y, int king_x, int king_y){
		int distance_x = Math.abs(x-king_x);
		int distance_y = Math.abs(y-king_y);
		int length = Math.min(distance_x,distance_y);
		return length<=1 ? 1 : 2;
	}

}
