/*
 * Holds the results of a run: three timings, counters for mating, searching and prevented-mate
 * moves, a HeuristicLog and a move list.
 */
package Chess;

import java.util.ArrayList;

class Statistics {
    long time1, time2, time3;
    int matingMoves;
    int serchingMoves;
    int matingMovesFirst;
    int matesPrevented;
    HeuristicLog heuristic;
    ArrayList<Move> moves;

    public Statistics(long time1, long time2, long time3,
            int matingMovesFirst, int matingMoves, int serchingMoves, int matesPrevented,
            HeuristicLog heuristic, ArrayList<Move> moves) {

        this.matingMoves = matingMoves;
        this.serchingMoves = serchingMoves;
        this.matesPrevented = matesPrevented;
        this.heuristic = heuristic;
        this.moves = moves;
        this.matingMovesFirst = matingMovesFirst;
        this.time1 = time1;
        this.time2 = time2;
        this.time3 = time3;
    }

    /**
     * Timings and counters keep Java's default of zero here, and a new HeuristicLog is created so
     * the field is not left null.
     */
    public Statistics(ArrayList<Move> moves) {
        this.moves = moves;
        heuristic = new HeuristicLog();
    }
}
