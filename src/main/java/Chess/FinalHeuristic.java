/*
 * Estimates how many moves side's pieces need to reach the enemy king's square and each of its
 * on-board neighbours. The per-piece path methods build route lists and hand them to updatePaths,
 * which adds one move for every occupied square on the route and appends the total to that
 * target's pathLengths. evaluate sorts each list and sums the shortest, second and third lengths,
 * weighted by the square's value, into three scores shaped by the inherited mode. Pawns also get
 * routes through promotion, which reuse queenPath with the promotion moves as extra length.
 */
package Chess;

import java.util.ArrayList;
import java.util.Collections;

public class FinalHeuristic extends HeuristicInterface{
	/**
	 * Returns {value, value2, value3}; a recorded checkmate gives {-1, -2, -2}, and a mode other
	 * than 0, 1 or 2 leaves all three at -2.
	 */
	public int[] evaluate(Chessboard board, int side, ArrayList<Square> pinned, int number, int movesAll, float part){
		
		int value = -2;
		int value2 = -2;
		int value3 = -2;
		if(board.checkmate == Chessboard.WHITE){
			value = -1;
		}
		if(board.checkmate == Chessboard.BLACK){
			value = -1;
		}
		
		if(value == -2){
			
			//Covering
			int king_x = -1;
			int king_y = -1;
			int king_xMy = -1;
			int king_yMy = -1;
			int pawnDistance = 6;
			int queens = 0;
			for(int i = 7; i >= 0; i--){
				for(int j = 0; j < 8; j++){
					if(board.board[i][j] == Chessboard.PAWN*side){
						int destiny = 7;
						if(side == Chessboard.BLACK){
							destiny = 0;
						}
						int distanceP = Math.abs(i - destiny);
						if(distanceP == 6){
							distanceP = 5;
						}
						pawnDistance = Math.min(distanceP, pawnDistance);
					}
					if(board.board[i][j] == Chessboard.QUEEN*side){
						queens++;
					}
					if(board.board[i][j]==Chessboard.KING*side*(-1)){
						king_x = i;
						king_y = j;
					}
					if(board.board[i][j]==Chessboard.KING*side){
						king_xMy = i;
						king_yMy = j;
					}
				}
			}
			
			// Manhattan distance from side's own king to the nearest pinned square, or 10 when
			// pinned is empty; only mode 2 uses it.
			int distance = 10;
			for(Square s : pinned){
				distance = Math.min(distance, Math.abs(s.x - king_xMy) + Math.abs(s.y - king_yMy));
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
			if(king_x == -1){
				System.out.println("Whaaat");
			}
			squares.add(new Square(king_x,king_y, 1));
			// Every own piece is tried against every target square and appends each route it
			// finds, so a list can hold many lengths.
			for(int i = 7; i >= 0; i--){
				for(int j = 0; j < 8; j++){
					for(Square square : squares){
						if(board.board[i][j]==Chessboard.ROOK*side){
							rookPath(i, j, square, board, 0, false);
						}
						if(board.board[i][j]==Chessboard.PAWN*side){
							pawnPromotionPath(i, j, square, board, false);
						}
						if(board.board[i][j]==Chessboard.KING*side){
							kingPath(i, j, square, board, false);
						}
						if(board.board[i][j]==Chessboard.BISHOP*side){
							bishopPath(i, j, square, board, 0, false);
						}
						if(board.board[i][j]==Chessboard.QUEEN*side){
							queenPath(i, j, square, board, 0, false);
						}
						if(board.board[i][j]==Chessboard.KNIGHT*side){
							knightPath(i, j, square, board, false);
						}
					}	
				}
			}
			
			int relevantSum = 0;
			double sum = 0;
			double second_sum = 0;
			double third_sum = 0;
			for(Square square: squares){
				// After sorting, get(0) is the fewest moves any route needs for that square, and
				// get(1) and get(2) are the next ones.
				Collections.sort(square.pathLengths);
				
				// get(2) needs at least three recorded lengths per square; Square starts with three
				// of 1000. The sums are doubles, so 3 plus 5 * 0.5 makes 5.5.
				sum += square.pathLengths.get(0) * square.value;
				second_sum += square.pathLengths.get(1) * square.value;
				third_sum += square.pathLengths.get(2) * square.value;
				
				if(square.value == 1){
					relevantSum += square.pathLengths.get(0);
				}

			}
			
			if(mode == 0){
				value = (int) sum;
				value2 = (int) second_sum;
				value3 = (int) third_sum;
			}
			if(mode == 1){
				// The move share is a float, so number 3 with movesAll 7 subtracts exactly 3; with
				// sum 5.5 this gives (11 + 15 - 3) * 10 = 230.
				value = (int) ((2*sum + 15 - (float)(7*number)/movesAll) * 10);
				value2 = (int) (2*second_sum + 15 -number);
				value3 = (int) (2*third_sum + 15 -number);
				
			}
			if(mode == 2){
				// e.g. sum 10, number 2 of 14, distance 3, pawnDistance 4 and one queen give (20 +
				// 15 - 1 + 3 + 4 - 3) * 10 = 380.
				value = (int) ((2*sum + 15 - (float)(7*number)/movesAll + distance + pawnDistance - 3*queens) * 10);
				value2 = (int) (2*second_sum + 15 -number);
				value3 = (int) (2*third_sum + 15 -number);
			}
		}
		return new int[] {value, value2, value3};
	}
	
	public void updatePaths(ArrayList<Integer[]> path, int pathLength, Square square, Chessboard board, int x, int y){
		// The cost is the given move count plus one for each non-empty square on the route,
		// including the target when the route lists it; e.g. a two-leg rook route with one piece
		// in the way and an empty target records 3.
		int length = pathLength;
		for(int i = 0; i < path.size(); i++){
			Integer[] s = path.get(i);
			if(board.board[s[0]][s[1]] != 0){
				length++;
			}
		}
		square.pathLengths.add(length);
	}
	
	public void contribution(int length, int index, Integer[] from, Integer[] to){
		System.out.println("(" + from[0] + "," + from[1] + ") is contributing length to (" + to[0] + "," + to[1] + "), index: " + index);
		
	}
	
	/**
	 * Direction comes from the pawn's own colour. Queen routes then start from the promotion
	 * square in the same column, after the moves to get there, a start-rank pawn counted as 5
	 * moves because of the double step.
	 */
	public void pawnPromotionPath(int x, int y, Square square, Chessboard board, boolean canTake){
		pawnPath(x, y, square, board, canTake);
		
		int destiny = 7;
		if(board.board[x][y] == Chessboard.PAWN_B){
			destiny = 0;
		}
	
		// e.g. a pawn 3 rows from its goal adds 3 to every queen route, so a rook line from the
		// promotion square to a target in another row and column costs 3 + 2 plus blockers.
		int length = Math.abs(destiny - x);
		if(length == 6){
			length = 5;
		}
		queenPath(destiny, y, square, board, length, canTake);
	}
	
	public void knightPath(int x, int y, Square square, Chessboard board, boolean canTake){
		ArrayList<Integer[]> path = new ArrayList<Integer[]>();
		// The route list stays empty, so no blockers are counted and the recorded value is the
		// knight distance alone, plus one with canTake.
		int length = KnightPattern.distance(x, y, square.x, square.y);
		if(canTake){
			length += 1;
		}
		if(length == 0 && !canTake){
			//path == 0
		}else{
			updatePaths(path, length, square, board, x, y);
		}
	}

	
	public void queenPath(int x, int y, Square square, Chessboard board, int extraLength, boolean canTake){
		bishopPath(x, y, square, board, extraLength, canTake);
		rookPath(x,y,square,board, extraLength, canTake);
	}
	
	public void bishopPath(int x, int y, Square square, Chessboard board, int extraLength, boolean canTake){
		
		// A bishop already on the target records extraLength only when canTake is set.
		if(x == square.x && y == square.y){
			if(canTake){
				updatePaths(new ArrayList<Integer[]>(), extraLength, square, board, x, y);
			}
		}else{
		
			// A bishop cannot reach a square of the other colour, so nothing is recorded.
			if((x + y) % 2 != (square.x + square.y) % 2){
				//impossible
			}else{
				int [] vec1 = {1,1};
				int [] vec2 = {1,-1};
	
				// Splits the offset into m1 steps along (1,1) and m2 steps along (1,-1), since dx
				// = m1 + m2 and dy = m1 - m2; e.g. from (0,0) to (2,4), m1 = 3 and m2 = -1, so the
				// second leg flips to (-1,1) and runs once.
				int m1 = (square.x + square.y - x - y)/2;
				int m2 = (square.x - x - m1);
				if(m1 < 0){
					vec1 = new int[] {-1,-1};
					m1 *= -1; 
				}
				if(m2 < 0){
					vec2 = new int[] {-1,1};
					m2 *= -1;
				}
				
				// The base cost is the number of non-empty legs: 1 on a shared diagonal, 2
				// otherwise.
				int length = 2;
				if(m1 == 0){
					length--;
				}
				if(m2 == 0){
					length--;
				}
				
				// The route that takes the m1 leg first is kept only if its turning square lies on
				// the board; both axes are checked against the row count.
				if(x + m1*vec1[0] >= board.board.length || x + m1*vec1[0] < 0){
					// corner off the board
				}else if (y + m1*vec1[1] >= board.board.length || y + m1*vec1[1] < 0) {
					// corner off the board
				}else{
				
					ArrayList<Integer[]> path1 = new ArrayList<Integer[]>(); //start with m1
					int xt = x;
					int yt = y;
					for(int i = 0; i < m1; i++){
						xt += vec1[0];
						yt += vec1[1];
						path1.add(new Integer[]{xt, yt});
					}
					for(int i = 0; i < m2; i++){//add m2
						xt += vec2[0];
						yt += vec2[1];
						path1.add(new Integer[]{xt, yt});
					}
					
					updatePaths(path1, length + extraLength, square, board, x, y);
				}
				// The m2-first route is a separate option only when both legs exist.
				if(length > 1){
					if(x + m2*vec2[0] >= board.board.length || x + m2*vec2[0] < 0){
						// corner off the board
					}else if (y + m2*vec2[1] >= board.board.length || y + m2*vec2[1] < 0)  {
						// corner off the board
					}else{
						ArrayList<Integer[]> path1 = new ArrayList<Integer[]>(); //start with m2
						int xt = x;
						int yt = y;
						for(int i = 0; i < m2; i++){
							xt += vec2[0];
							yt += vec2[1];
							path1.add(new Integer[]{xt, yt});
						}
						for(int i = 0; i < m1; i++){//add m1
							xt += vec1[0];
							yt += vec1[1];
							path1.add(new Integer[]{xt, yt});
						}
						updatePaths(path1, length + extraLength, square, board, x, y);
					}
				}
			}
			
		}
	}
	
	public void kingPath(int x, int y, Square square, Chessboard board, boolean canTake){
		
		int ox = x;
		int oy = y;
		
		ArrayList<Integer[]> path = new ArrayList<Integer[]>();
		
		int directionX = 1;
		int directionY = 1;
		if(square.x >= x){
			directionX = 1;
		}else{
			directionX = -1;
		}
		if(square.y >= y){
			directionY = 1;
		}else{
			directionY = -1;
		}
		
		// Each step moves one row and one column toward the target until that axis matches, so the
		// route length is the larger of the two differences; e.g. (0,0) to (3,1) passes (1,1),
		// (2,1) and (3,1). A king already on the target records 0.
		while(x != square.x || y != square.y){
			int i = 0;
			int j = 0;
				
			if(x*directionX < square.x*directionX){
				i = directionX; 
			}
			
			
			if(y*directionY < square.y*directionY){
				j = directionY; 
			}
			
						
			
			x+=i;
			y+=j;
			path.add(new Integer[]{x, y});
		}
		updatePaths(path, path.size(), square, board, ox, oy);
	}

	public void pawnPath(int x, int y, Square square, Chessboard board, boolean canTake){//Stop at the square (inclusive)
		//Pawn moves forward while checking for collisions, saving all the squares it has passed or still can reach (until the square)
		//Before promotion
		
		int side = board.board[x][y];
		
		int ox = x;
		int oy = y;
		
		// The target must be ahead of the pawn by its colour and in an adjacent column, so it is
		// reached only by a capture at the end.
		if(x*side < square.x*side){ //Otherwise square behind pawn
			if(y == square.y + 1 || y == square.y - 1){ //Must be either one to the left or the right

				ArrayList<Integer[]> path = new ArrayList<Integer[]>();
				boolean collide = false;
				// The squares straight ahead up to the row before the target must all be empty;
				// one occupied square drops the whole route instead of adding to its cost.
				for(int i = x + side; i*side <=  square.x*side - 1; i+=side){
					path.add(new Integer[]{i,y});
					if(board.board[i][y] != 0){
						collide = true;
					}
				}
				// e.g. a pawn stepping one row at a time from row 1 to a target on row 4 in the
				// next column lists two forward squares plus the target, costing 3, or 4 if the
				// target holds a piece.
				path.add(new Integer[]{square.x,square.y});
				
				if(!collide){
					updatePaths(path, path.size(), square, board, ox, oy);
				}
			}
			
			
		}
		// A pawn on the target records 0 only when canTake is set.
		if(canTake && ox == square.x && oy == square.y){
			updatePaths(new ArrayList<Integer[]>(), 0, square, board, ox, oy);
		}
		
	}
	
	public void rookPath(int x, int y, Square square, Chessboard board, int extraLength, boolean canTake){
		
		int ox = x;
		int oy = y;
		
				
		if(x == square.x && y == square.y){
			//No need for anything 
		}else{
						
			int pathLength = 2;
			if(x == square.x){
				pathLength--;
			}
			if(y == square.y){
				pathLength--;
			}
			
			ArrayList<Integer[]> path1 = new ArrayList<Integer[]>();
			ArrayList<Integer[]> path2 = new ArrayList<Integer[]>();

			//path1 moves along x first, path2 along y first
			
			
			
			
			int i = x;
			int j = y;
			int directionX = 1;
			if(square.x < i){
				directionX = -1;
			}
			
			int directionY = 1;
			if(square.y < j){
				directionY = -1;
			}
			
			if(x!=square.x){
				// The loop ends one past the target row, so i steps back and the column leg then
				// runs along the target row.
				for(i = x + directionX; i*directionX <= square.x*directionX; i+=directionX){
					path1.add(new Integer[]{i, j});
				}
				i-=directionX;
			}
			if(y!=square.y){
				for(j = y + directionY; j*directionY <= square.y*directionY; j+=directionY){
					path1.add(new Integer[]{i, j});
				}
			}
			
			i = x;
			j = y;
			// path2 takes the column leg first; e.g. a rook moving from (0,0) to (2,3) gives path1
			// (1,0),(2,0),(2,1),(2,2),(2,3) and path2 (0,1),(0,2),(0,3),(1,3),(2,3), each costing
			// 2 plus its occupied squares.
			if(y!=square.y){
				for(j = y + directionY; j*directionY <= square.y*directionY; j+=directionY){
					path2.add(new Integer[]{i, j});
				}
				j-=directionY;
			}
			if(x!=square.x){
				for(i = x + directionX; i*directionX <= square.x*directionX; i+=directionX){
					path2.add(new Integer[]{i, j});
				}
			}

			
			
			
			
			updatePaths(path1, pathLength + extraLength, square, board, ox, oy);
			// With a single leg both lists are the same, so only path1 is recorded.
			if(pathLength > 1){
				updatePaths(path2, pathLength + extraLength, square, board, ox, oy);
			}
			
		}
		if(canTake && x == square.x && y == square.y){
			updatePaths(new ArrayList<Integer[]>(), extraLength, square, board, ox, oy);
		}
		
	}
}
