/*
 * Holds a move list together with the evaluation it was given.
 */
package Chess;

import java.util.ArrayList;

class Sequence{
    ArrayList<Move> moves;
    double evaluation;
    Sequence(ArrayList<Move> moves,double evaluation)
    {
        this.moves=moves;
        this.evaluation=evaluation;
    }
}
