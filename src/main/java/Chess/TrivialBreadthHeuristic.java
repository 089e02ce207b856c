/*
 * Scores a position as 20 minus the given number, or returns {-1,-2,-2} when the board records a
 * checkmate for either colour.
 */
package Chess;

import java.util.ArrayList;

class TrivialBreadthHeuristic extends HeuristicInterface{
    @Override
    public int[] evaluate(Chessboard board, int side, ArrayList<Square> pinned, int number, int movesAll, float part) {
        int res = -2;
        if(board.checkmate==Chessboard.WHITE) res = -1;
        if(board.checkmate==Chessboard.BLACK) res = -1;

        if(res == -2){
            return new int[]{20-number,0,0};
        }
        else return new int[]{-1,-2,-2};
    }
}
