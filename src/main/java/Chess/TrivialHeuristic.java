/*
 * Gives each position without checkmate a random score from 0 to 99, from Math.random times 100
 * truncated; a checkmate for either colour yields {-1,-2,-2}.
 */
package Chess;

import java.util.ArrayList;

public class TrivialHeuristic extends HeuristicInterface {

    @Override
    public int[] evaluate(Chessboard board, int side, ArrayList<Square> pinned,
                           int number, int movesAll, float part){
        int res = -2;
        if(board.checkmate==Chessboard.WHITE) res = -1;
        if(board.checkmate==Chessboard.BLACK) res = -1;

        if(res == -2){
            return new int[]{(int)(Math.random()*100),0,0};
        }
        else return new int[]{-1,-2,-2};
    }
}
