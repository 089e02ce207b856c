/*
 * Scores how close one side's pieces are to hemming in the opposing king. Both evaluate methods
 * find the kings and build a list of Square targets from the opposing king's square and its
 * on-board neighbours. They then visit every own piece, and the matching path method appends a
 * rough move-count estimate to each target's pathLengths. evaluate drops the targets that
 * Rules.isCovered reports for side and returns how many remain; evaluate2 keeps all targets and
 * sums their three shortest estimates weighted by each target's value. A checkmate on the board
 * short-circuits both to -1 in the first slot.
 */
package Chess;

import java.util.ArrayList;
import java.util.Collections;

public class GhostHeuristic extends HeuristicInterface {
	
	@Override
	public int[] evaluate(Chessboard board, int side, ArrayList<Square> pinned, int number, int movesAll, float part) {
		// The slots stay at -2 unless computed; a checkmate of either colour sets only the first
		// slot to -1.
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
			for(int i=7;i>=0;i--){
				for(int j=0;j<8;j++){
					// Piece codes are signed by colour through side, so KING*side*-1 is the
					// opposing king and KING*side is this side's own.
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

			ArrayList<Square> squares = new ArrayList<Square>();
			int[][] directions = new int[][]{
				{1,1}, {-1,1}, {-1,-1}, {1,-1}, {1,0}, {0,1}, {-1,0}, {0,-1}
			};
			
			for(int[] direction:directions){
				int x = king_x+direction[0];
				int y = king_y+direction[1];
				if(x>=0 && y>=0 && x<8 && y<8){
					// Target weight is 1 when the neighbour is empty or holds a piece of side, and
					// 0.5 when it holds an opposing piece.
					if(board.board[x][y]*side>=0)
						squares.add(new Square(x,y,1));
					else
						squares.add(new Square(x,y,0.5));
				}
			}
			squares.add(new Square(king_x,king_y,1));	
			double covered=0;
			for(int i=0; i<squares.size(); i++){
				Square s = squares.get(i);
				if(Rules.isCovered(board.board, s.x, s.y, side)){
					// Removing shifts later elements left, so i steps back to recheck the same
					// index; e.g. removing the first of three targets leaves i at 0 for the former
					// second.
					squares.remove(s);
					i--;
				}
			}
			for(int i=7;i>=0;i--){
				for(int j=0;j<8;j++){
					for(Square s:squares){
						//evaluate the path to square s
						if(board.board[i][j]==Chessboard.ROOK*side){
							rookPath(i,j,s,board,0);
						}
						if(board.board[i][j]==Chessboard.PAWN*side){
							pawnPromotionPath(i,j,s,board);
						}
						if(board.board[i][j]==Chessboard.KING*side){
							kingPath(i,j,s,board);
						}
						if(board.board[i][j]==Chessboard.BISHOP*side){
							bishopPath(i,j,s,board,0);
						}
						if(board.board[i][j]==Chessboard.QUEEN*side){
							queenPath(i,j,s,board,0);
						}
						if(board.board[i][j]==Chessboard.KNIGHT*side){
							knightPath(i,j,s,board);
						}
					}		
				}
			}
			int sum=0;
			int second_sum=0;
			int third_sum=0;
			for(Square s:squares){
				Collections.sort(s.pathLengths);
				sum+=1;
			}
			// value is the count of targets left, e.g. 4 for a cornered king (3 neighbours plus
			// its own square) with none covered; the other two slots end as 0.
			value=sum;
			value2=second_sum;
			value3=third_sum;
		}
       		
		return new int[]{value,value2,value3};
	}
	
	public int[] evaluate2(Chessboard board, int side, ArrayList<Square> pinned, int number, int movesAll, float part) {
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
			for(int i=7;i>=0;i--){
				for(int j=0;j<8;j++){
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

			ArrayList<Square> squares = new ArrayList<Square>();
			int[][] directions = new int[][]{
				{1,1}, {-1,1}, {-1,-1}, {1,-1}, {1,0}, {0,1}, {-1,0}, {0,-1}
			};
			
			for(int[] direction:directions){
				int x = king_x+direction[0];
				int y = king_y+direction[1];
				if(x>=0 && y>=0 && x<8 && y<8){
					if(board.board[x][y]*side>=0)
						squares.add(new Square(x,y,1));
					else
						squares.add(new Square(x,y,0.5));
				}
			}
			squares.add(new Square(king_x,king_y,1));
			for(int i=7;i>=0;i--){
				for(int j=0;j<8;j++){
					for(Square s:squares){
						//evaluate the path to square s
						if(board.board[i][j]==Chessboard.ROOK*side){
							rookPath(i,j,s,board,0);
						}
						if(board.board[i][j]==Chessboard.PAWN*side){
							pawnPromotionPath(i,j,s,board);
						}
						if(board.board[i][j]==Chessboard.KING*side){
							kingPath(i,j,s,board);
						}
						if(board.board[i][j]==Chessboard.BISHOP*side){
							bishopPath(i,j,s,board,0);
						}
						if(board.board[i][j]==Chessboard.QUEEN*side){
							queenPath(i,j,s,board,0);
						}
						if(board.board[i][j]==Chessboard.KNIGHT*side){
							knightPath(i,j,s,board);
						}
					}		
				}
			}
			double sum=0;
			double second_sum=0;
			double third_sum=0;
			// Every square has at least three path lengths, as Square starts with three of 1000.
			for(Square s:squares){
				Collections.sort(s.pathLengths);
				// The sums are doubles, so 0 + 1*0.5 makes 0.5.
				sum += s.pathLengths.get(0)*s.value;
				second_sum += s.pathLengths.get(1)*s.value;
				third_sum += s.pathLengths.get(2)*s.value;
			}
			// Offsets by 15 - number, then truncates toward zero; e.g. sum 4.5 with number 3 gives
			// (int)16.5 = 16.
			value=(int)(sum+15-number);
			value2=(int)(second_sum+15-number);
			value3=(int)(third_sum+15-number);
		}
       		
		return new int[]{value,value2,value3};
	}

	/**
	 * The promotion row comes from the pawn's own colour. A pawn six rows away is counted as 5,
	 * so it adds 6.
	 */
	public void pawnPromotionPath(int x, int y, Square s, Chessboard b){
		// pawnPath may add its own entry first, so one pawn can contribute two estimates.
		pawnPath(x,y,s,b);
		int destiny=7;
		if(b.board[x][y]==Chessboard.PAWN_B) destiny=0;
		int length = Math.abs(destiny-x);
		if(length==6) length=5;
		s.pathLengths.add(length+1);		
	}
	
	/**
	 * A distance of 0 from KnightPattern.distance is not recorded.
	 */
	public void knightPath(int x, int y, Square s, Chessboard b){
		int length = KnightPattern.distance(x,y,s.x,s.y);
		if(length!=0)
			s.pathLengths.add(length);
	}
	
	/**
	 * Adds two entries, one diagonal and one straight, so the smaller comes first after sorting.
	 */
	public void queenPath(int x, int y, Square s, Chessboard b,int extraLength){
		bishopPath(x,y,s,b,extraLength);
		rookPath(x,y,s,b,extraLength);
	}
	
	/**
	 * One move on a shared diagonal, otherwise 3, plus extraLength; e.g. (0,0) to (3,3) adds 1 and
	 * (0,0) to (3,4) adds 3. Nothing is added when the piece already stands on the target.
	 */
	public void bishopPath(int x, int y, Square s, Chessboard b,int extraLength){
		int length=1;
		int distance_x = Math.abs(x-s.x);
		int distance_y = Math.abs(y-s.y);
		if(distance_x!=distance_y)
			length=3;
		if(distance_x!=0 || distance_y!=0)
			s.pathLengths.add(length+extraLength);
	}
	
	/**
	 * Chebyshev distance, e.g. (0,0) to (2,5) adds 5; skipped when the king stands on the target.
	 */
	public void kingPath(int x, int y, Square s, Chessboard b){
		int distance_x = Math.abs(x-s.x);
		int distance_y = Math.abs(y-s.y);
		int length = Math.max(distance_x,distance_y);
		if(distance_x!=0 || distance_y!=0)
			s.pathLengths.add(length);
	}
	
	public void pawnPath(int x, int y, Square s, Chessboard b){
		int side = b.board[x][y];
		// Only counts when s lies ahead in the pawn's direction (by its colour) on an adjacent
		// column, adding the row distance.
		if(x*side<s.x*side && (y==s.y+1 || y==s.y-1)){
			int length = Math.abs(x-s.x);
			s.pathLengths.add(length);
		}
	}
	
	/**
	 * One move on a shared row or column, else 3, plus extraLength; e.g. (0,0) to (0,6) adds 1 and
	 * (0,0) to (2,6) adds 3.
	 */
	public void rookPath(int x, int y, Square s, Chessboard b,int extraLength){
		if(x==s.x&&y==s.y) return;
		int length = 3;
		if(x==s.x || y==s.y)  length=1;
		s.pathLengths.add(length+extraLength);
	}

}
