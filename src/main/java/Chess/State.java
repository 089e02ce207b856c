/*
 * Bundles one position snapshot (FEN text, board and bitboard objects, move lists and an index)
 * and prints it as index, moves, then FEN.
 */
package Chess;

import java.util.ArrayList;

class State {
    String FEN;
    Chessboard board;
    Bitboard bitboard;
    ArrayList<Move> moves;
    ArrayList<String> movesString;
    int index;

    public State(String FEN, Chessboard board, Bitboard bitboard, ArrayList<Move> moves, ArrayList<String> movesString,
            int index) {
        // The constructor keeps the passed references themselves, so later changes to those
        // objects show through this State.
        this.FEN = FEN;
        this.board = board;
        this.bitboard = bitboard;
        this.moves = moves;
        this.movesString = movesString;
        this.index = index;
    }

    @Override
    public String toString() {
        // The moves list prints through ArrayList's own toString, in square brackets with
        // comma-separated elements.
        return index + " " + moves + " " + FEN;
    }
}
