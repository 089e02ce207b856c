/*
 * Scores a position with the given number itself, so larger numbers score higher; a checkmate for
 * either colour yields {-1,-2,-2} instead.
 */
package Chess;

import java.util.ArrayList;

class TrivialDepthHeuristic extends HeuristicInterface{
    @Override
    public int[] evaluate(Chessboard board, int side, ArrayList<Square> pinned, int number, int movesAll, float part) {
        int res = -2;
        if(board.checkmate==Chessboard.WHITE) res = -1;
        if(board.checkmate==Chessboard.BLACK) res = -1;

        if(res == -2){
            return new int[]{number,0,0};
        }
        else return new int[]{-1,-2,-2};
    }
}
