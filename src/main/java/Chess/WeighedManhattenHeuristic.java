/*
 * Scores a position for side by summing the Manhattan distances from its rooks, bishops, queens,
 * knights and king to the opposing king. It can blend in the move number, the nearest pawn's
 * distance to its last rank, the queen count and the distance from its own king to the pinned
 * squares. The inherited mode field picks the blend, and a checkmate for either colour yields
 * {-1,-2,-2}.
 */
package Chess;

import java.util.ArrayList;

class WeighedManhattenHeuristic extends HeuristicInterface{


    @Override
    public int[] evaluate(Chessboard board, int side, ArrayList<Square> pinned,
                          int number, int movesAll, float part){
        int res = -2;
        if(board.checkmate==Chessboard.WHITE) res = -1;
        if(board.checkmate==Chessboard.BLACK) res = -1;

        if(res == -2){
            int distance = 0;

            int king_x=0;
            int king_y=0;
            int kingMy_x=0;
            int kingMy_y=0;

            for(int i=7; i>=0; i--){
                for(int j=0; j<8; j++){
                    if(board.board[i][j] == Chessboard.KING*side*-1) {
                        king_x=i;
                        king_y=j;
                    }
                }
            }

            // Starts at 6 so the min below only lowers it when a pawn of side is found; with no
            // pawns it stays 6.
            int pawnDistance = 6;
            int queens = 0;

            for(int i=7; i>=0; i--){
                for(int j=0; j<8; j++){
                    if(board.board[i][j] == Chessboard.PAWN*side) {
                        int destiny = 7;
                        if(side==Chessboard.BLACK)
                            destiny = 0;
                        // Example: a black pawn with destiny 0 on row 1 gives distanceP 1.
                        int distanceP = Math.abs(i-destiny);
                        // a pawn on its starting rank can advance two squares at once
                        if(distanceP==6) distanceP=5;
                        pawnDistance = Math.min(distanceP, pawnDistance);
                    }

                    if(board.board[i][j] == Chessboard.QUEEN*side) {
                        queens++;
                    }

                    if(board.board[i][j] == Chessboard.KING*side*-1) {
                        king_x=i;
                        king_y=j;
                    }

                    if(board.board[i][j] == Chessboard.KING*side) {
                        kingMy_x=i;
                        kingMy_y=j;
                    }
                }
            }

            // Starts at 10, so an empty pinned list leaves 10; otherwise it becomes the smallest
            // Manhattan distance from a pinned square to this side's king.
            int king_distance = 10;

            for(Square s: pinned){
                king_distance = Math.min(Math.abs(s.x-kingMy_x) + Math.abs(s.y-kingMy_y),
                        king_distance);
            }

            // Pawns are left out of this sum; each other piece of side adds its distance to the
            // opposing king with weight 1.
            for(int i=7; i>=0; i--){
                for(int j=0; j<8; j++){
                    if(board.board[i][j] == Chessboard.ROOK*side)
                        distance+=1*(Math.abs(i-king_x)+Math.abs(j-king_y));
                    if(board.board[i][j] == Chessboard.KING*side)
                        distance+=1*(Math.abs(i-king_x)+Math.abs(j-king_y));
                    if(board.board[i][j] == Chessboard.BISHOP*side)
                        distance+=1*(Math.abs(i-king_x)+Math.abs(j-king_y));
                    if(board.board[i][j] == Chessboard.QUEEN*side)
                        distance+=1*(Math.abs(i-king_x)+Math.abs(j-king_y));
                    if(board.board[i][j] == Chessboard.KNIGHT*side)
                        distance+=1*(Math.abs(i-king_x)+Math.abs(j-king_y));
                }
            }

            // Example for mode 1: distance 20, number 7 and movesAll 14 give 10*(20-7)*1.5 = 195;
            // results below 1 are raised to 1.
            if(mode==0)
                return new int[]{distance,0,0};
            else if(mode==1)
                return new int[]{ (int)Math.max(1,10*(distance+(-14*number)/((float)movesAll))*1.5),0,0};
            else return new int[]{ (int)Math.max(1,10*(distance+1.5*(king_distance+pawnDistance-5*queens-(14*number)/((float)movesAll)))),0,0};
        }
        else return new int[]{-1,-2,-2};
    }
}
