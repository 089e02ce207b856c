/*
 * Scores chess positions and holds a set of tunable weights that can be randomized, blended and
 * mutated, with instances ordered by score. evaluate either hands off to one of two endgame
 * scorers, both keyed to the queenSquare and kingSquares fields, or to getHeuristic. getHeuristic
 * sums material, pawn advancement and promotion routes, attacked squares, king placement and
 * space, a notebook term and mobility into a HeuristicLog. getGreedyHeuristic and
 * getMatingHeuristic instead estimate how many moves one side's pieces need to reach target
 * squares. They do this through the *Path helpers, which all end in updatePaths and share the
 * pieceDanger and pieceDangerLog fields. Weights come from the random constructor, the generic
 * preset or the averaging constructor; mutate nudges them, and compareTo sorts by the score field.
 */
package Chess;

import java.util.ArrayList;
import java.util.Collections;

public class Heuristic extends HeuristicInterface implements Comparable<Heuristic> {
    /**
     * Integer material weights. getHeuristic adds them for white pieces and subtracts them for
     * black ones, and getGreedyHeuristic uses them as the value of each capturable target.
     */
    int pawnValue;
    int knightValue;
    int bishopValue;
    int rookValue;
    int queenValue;
    /**
     * Weight for the side to move's own promotion route; promotionThreat is the weight for the
     * opponent's route. getHeuristic picks the sign of each from board.color.
     */
    double promotionPossibility = 2;
    double promotionThreat = 5;
    /**
     * Added for a white king off row 0 and subtracted for a black king off row 7.
     */
    double offBackRank = 1;
    /**
     * Weight per row of pawn advance; for example, a white pawn on row 6 gives (6 - 1) * 0.4 =
     * 2.0.
     */
    double pawnPromotionValue = 0.4;
    /**
     * Weight per empty square next to a king; moveCountValue below is the weight per move of
     * white's mobility lead.
     */
    double kingSpaceValue = 0;
    double moveCountValue = 0;
    /**
     * Scales the random notebook term that getHeuristic adds at the end of the search depth.
     */
    double notebookValue = 10;
    double expectedValue = 0.8;
    /**
     * Weight per unit of closeness for each attacked square listed in board.danger.
     */
    double dangerValue = 0.2;
    double checkValue = 3;
    /**
     * Gates the mobility term, which generates the full move list for both colors on every
     * getHeuristic call.
     */
    boolean useDevelopement = true;
    boolean useMater = false;
    boolean useCounterMater = false;
    boolean useLookAhead = false;
    /**
     * When either flag is set, evaluate skips the general heuristic; queenEnding is checked first,
     * so it wins if both are set.
     */
    boolean queenEnding = false;
    boolean rookEnding = false;

    /**
     * Preset weights: pawn 1, knight 3, bishop 3, rook 5 and queen 9, king space 0.3, mobility 0.1
     * and notebook 15; useMater and useCounterMater are on and useLookAhead is off.
     */
    public static Heuristic getGenericHeuristic() {
        return new Heuristic(1, 3, 3, 5, 9, 0.3, 0.1, 15, true, true, false);
    }

    /**
     * Only result[0] carries a score; the other two slots stay 0. The endgame flags divert the
     * whole evaluation to a specialized scorer.
     */
    public int[] evaluate(Chessboard board, int side, ArrayList<Square> pinned, int movesLeft, int movesOriginal, float part, Notebook n) {
        if(queenEnding){
            return queenEndgame(board);
        }
        if(rookEnding){
            return rookEndgame(board);
        }
        int[] result = new int[3];
        // The search-depth term adds up to 7 for an unspent budget before scaling. For example, a
        // total of 2.5 with 2 of 4 moves left gives (2.5 + 3.5) * 10 = 60, returned as -60.
        result[0] = -(int) ((getHeuristic(board, n).total + (double) (7 * movesLeft) / movesOriginal) * 10);
        return result;
    }

    /**
     * Rewards the side to move for having its queen on queenSquare and its king near the closest
     * square in kingSquares, and returns the negated score. Both fields must be set before this
     * runs, since they are read without a null check.
     */
    public int[] queenEndgame(Chessboard board){
        int score = 0;
        //locate the king of the side to move
        int king_x = -1;
        int king_y = -1;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (board.board[i][j] != 0) {
                    // The product with board.color equals KING only for the mover's king; if none
                    // is found, the coordinates stay at -1 and distances are measured from off the
                    // board.
                    if (board.board[i][j] * board.color == Chessboard.KING) {
                        king_x = i;
                        king_y = j;
                    }
                }
            }
        }
        // 9.0 caps the distance term; the longest diagonal on the board is about 9.9.
        double min = 9.0;
        if(board.board[queenSquare[0]][queenSquare[1]] == Chessboard.QUEEN*board.color){
            score += 50;
        }
        //closest distance from the king to any key square
        for (Integer[] s: kingSquares) {
            int dx = s[0] - king_x;
            int dy = s[1] - king_y;
            min = Math.min(min, Math.sqrt(dx * dx + dy * dy));
        }
        // score is an int, so the compound assignment truncates. A nearest square at distance
        // sqrt(2) adds (9 - 1.414) * 5 = 37.9, so 50 becomes 87.
        score += (9.0 - min) * 5;
        int[] result = new int[3];
        result[0] = -score;
        return result;
    }

    /**
     * Rewards the side to move for keeping its other pieces on the king's side of the rook's row,
     * for a covered rook on row queenSquare[0], and for king proximity to kingSquares. Only the
     * last king and rook met in the scan are used.
     */
    public int[] rookEndgame(Chessboard board){
        int score = 0;
        //locate the king and rook of the side to move
        int king_x = -1;
        int king_y = -1;
        int rook_x = -1;
        int rook_y = -1;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (board.board[i][j] != 0) {
                    if (board.board[i][j] * board.color == Chessboard.KING) {
                        king_x = i;
                        king_y = j;
                    }
                    if (board.board[i][j] * board.color == Chessboard.ROOK) {
                        rook_x = i;
                        rook_y = j;
                    }
                }
            }
        }
        // Only the sign matters: it is positive when the king's row is above the rook's. If the
        // two share a row, direction is 0 and the per-piece bonus never fires.
        int direction = king_x-rook_x;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (board.board[i][j] != 0) {
                    // The mover's king also passes this test. With the king on row 2 and the rook
                    // on row 4, the king gives (2 - 4) * -2 = 4 > 0 and earns 20 itself, as does a
                    // pawn on row 1.
                    if (board.board[i][j] * board.color != Chessboard.ROOK && board.board[i][j] * board.color > 0) {
                        //own piece lies beyond the rook's rank, on the king's side
                        if((i-rook_x)*direction>0){
                            score += 20;
                        }
                    }
                }
            }
        }
        double min = 9.0;
        
        // Only the rook's row is compared with queenSquare; the column is not checked, and
        // Rules.isCovered decides the rest.
        if(rook_x == queenSquare[0] && Rules.isCovered(board.board, rook_x, rook_y, board.color)){
            score += 50;
        }
        //closest distance from the king to any key square
        for (Integer[] s: kingSquares) {
            int dx = s[0] - king_x;
            int dy = s[1] - king_y;
            min = Math.min(min, Math.sqrt(dx * dx + dy * dy));
        }
        score += (9.0 - min) * 5;
        int[] result = new int[3];
        result[0] = -score;
        return result;
    }

    /**
     * Builds a HeuristicLog whose components are written as white-minus-black amounts, and
     * finishes by letting the log combine them for the side to move.
     */
    public HeuristicLog getHeuristic(Chessboard board, Notebook notebook) {
        HeuristicLog value = new HeuristicLog(pawnValue, knightValue, bishopValue, rookValue, queenValue, pawnPromotionValue, kingSpaceValue, moveCountValue, notebookValue, checkValue);
        // board.checkmate multiplies the 1000, so its sign picks which side the term favors.
        if (board.checkmate != 0) {
            value.inCheckmate += 1000 * board.checkmate;
        }
        int king_w_x = -1;
        int king_w_y = -1;
        int king_b_x = -1;
        int king_b_y = -1;

        boolean whitePromotes = false;
        boolean blackPromotes = false;

        // Row i counts white pawn progress from row 1 and black pawn progress from row 6, so both
        // start at zero advance.
        for (int i = 7; i >= 0; i--) {
            for (int j = 0; j < 8; j++) {
                switch (board.board[i][j]) {
                case Chessboard.KING:
                    value.pieceValue += 100;
                    king_w_x = i;
                    king_w_y = j;
                    break;
                case Chessboard.PAWN:
                    value.pieceValue += pawnValue;
                    value.pawnExtraValue += (i - 1) * pawnPromotionValue;
                    // Passes 7 as the move budget, which is enough for any pawn to reach the last
                    // row, so only blocked routes fail.
                    whitePromotes = whitePromotes || canPromote(board.board, i, j, Chessboard.WHITE, 8 - 1);
                    break;
                case Chessboard.KNIGHT:
                    value.pieceValue += knightValue;
                    break;
                case Chessboard.BISHOP:
                    value.pieceValue += bishopValue;
                    break;
                case Chessboard.ROOK:
                    value.pieceValue += rookValue;
                    break;
                case Chessboard.QUEEN:
                    value.pieceValue += queenValue;
                    break;
                case Chessboard.KING_B:
                    // king value is set to 100
                    value.pieceValue -= 100;
                    king_b_x = i;
                    king_b_y = j;
                    break;
                case Chessboard.PAWN_B:
                    value.pieceValue -= pawnValue;
                    // A black pawn on row 1 subtracts (6 - 1) * 0.4 = 2.0, mirroring a white pawn
                    // on row 6.
                    value.pawnExtraValue -= (6 - i) * pawnPromotionValue;
                    blackPromotes = blackPromotes || canPromote(board.board, i, j, Chessboard.BLACK, 8 - 1);
                    break;
                case Chessboard.KNIGHT_B:
                    value.pieceValue -= knightValue;
                    break;
                case Chessboard.BISHOP_B:
                    value.pieceValue -= bishopValue;
                    break;
                case Chessboard.ROOK_B:
                    value.pieceValue -= rookValue;
                    break;
                case Chessboard.QUEEN_B:
                    value.pieceValue -= queenValue;
                    break;
                default:
                    break;
                }
            }
        }

        //considers any pieces are attacked by the enemy and computers the squares until they are attacked
        {
            float dangerRemoval = 0;
            // Each danger entry is {row, column, distance}; entries on squares holding an
            // opponent's piece (product with board.color below 0) are skipped.
            if(board.danger!=null)
            for(Integer[] d: board.danger){
                if(board.board[d[0]][d[1]]*board.color >= 0)
                {
                    // Closer threats weigh more: a distance of 3 adds (7 - 3) * 0.2 = 0.8, and
                    // distances of 7 or more add nothing.
                    dangerRemoval += Math.max(0,7-d[2]) * dangerValue;
                }
            }
            // The sum is signed by the side to move so that it stays in the white-minus-black
            // frame.
            value.dangerRemoval = board.color * dangerRemoval;
        }

        // Each color's route is weighted by who is to move. The opponent's route counts
        // promotionThreat (5) and the mover's own route counts promotionPossibility (2), each with
        // its color's sign.
        if (board.color == Chessboard.WHITE && blackPromotes) {
            value.pawnExtraValue -= promotionThreat;
        }

        if (board.color == Chessboard.WHITE && whitePromotes) {
            value.pawnExtraValue += promotionPossibility;
        }

        if (board.color == Chessboard.BLACK && whitePromotes) {
            value.pawnExtraValue += promotionThreat;
        }

        if (board.color == Chessboard.BLACK && blackPromotes) {
            value.pawnExtraValue -= promotionPossibility;
        }

        // A king that was not found leaves its row at -1, which also counts as off the back rank.
        if (king_w_x != 0) {
            value.kingSafety += offBackRank; // least on the second rank
        }
        if (king_b_x != 7) {
            value.kingSafety -= offBackRank;
        }

        // Only applied at the end of the search depth (movesLeft 0). The term grows with the
        // number of recorded games and is scaled by a random factor in [0, 1).
        if (notebook != null && board.movesLeft == 0) {
            String position = notebook.getPosition(board);
            int games = notebook.getGameNumber(position);
            // For example, an evaluation of 0.5 over 40 games with weight 10 and a random draw of
            // 0.5 gives 0.5 * 2 * 10 * 0.5 = 5.
            value.monteCarloValue += notebook.getEvaluation(position) * (games / 20.0) * notebookValue * Math.random();
        }

        int[][] whiteOffsets = { { -1, -1 }, { 1, 1 }, { -1, 1 }, { 1, -1 }, { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
        int spaceCounterW = 0;
        for (int[] c : whiteOffsets) {
            // Squares off the board are skipped, so a corner king has only three neighbors to
            // count.
            if (king_w_x + c[0] >= 0 && king_w_x + c[0] < board.board.length && king_w_y + c[1] >= 0
                    && king_w_y + c[1] < board.board[0].length) {
                if (board.board[king_w_x + c[0]][king_w_y + c[1]] == 0) {
                    spaceCounterW++;
                }
            }
        }
        value.kingSafety += spaceCounterW * kingSpaceValue;

        int[][] offsets = { { -1, -1 }, { 1, 1 }, { -1, 1 }, { 1, -1 }, { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
        int spaceCounterB = 0;
        for (int[] c : offsets) {
            if (king_b_x + c[0] >= 0 && king_b_x + c[0] < board.board.length && king_b_y + c[1] >= 0
                    && king_b_y + c[1] < board.board[0].length) {
                if (board.board[king_b_x + c[0]][king_b_y + c[1]] == 0) {
                    spaceCounterB++;
                }
            }
        }
        value.kingSafety -= spaceCounterB * kingSpaceValue;

        // board.color is overwritten to generate each side's moves and must be put back
        // afterwards, because getTotal below and the caller both read the side to move from the
        // board.
        if (useDevelopement) {
            int tempColor = board.color;
            board.color = Chessboard.WHITE;
            int movesW = Rules.getPossibleMoves(board, false).size();
            board.color = Chessboard.BLACK;
            int movesB = Rules.getPossibleMoves(board, false).size();
            value.developementValue += (movesW - movesB) * moveCountValue;
            board.color = tempColor;
        }

        // Runs after every component is filled in; its return value is not used here, while
        // evaluate reads the log's total field.
        value.getTotal(board.color);
        return value;
    }

    /**
     * Searches depth-first for a pawn route to the last row: a straight step onto an empty square,
     * or a diagonal step onto an opponent's piece. Captured pieces stay on the array, so every
     * step is judged against the current position. color doubles as the row step.
     */
    public boolean canPromote(int[][] board, int x, int y, int color, int movesLeft) {
        boolean promote = false;
        int destiny = 8 - 1;
        if (color == Chessboard.BLACK)
            destiny = 0;
        if (x == destiny) {
            return true;
        }
        // This prune also keeps x + color inside the board: a square that is not yet on the
        // destination row, but within reach, always has a next row toward the destination.
        if (Math.abs(x - destiny) > movesLeft) {
            return false;
        }
        if (movesLeft > 0) {
            // For example, a white pawn on row 5 with a budget of 7 steps to row 6 if it is empty,
            // then to row 7, which returns true.
            if (board[x + color][y] == 0) {
                promote = promote || canPromote(board, x + color, y, color, movesLeft - 1);
            }
            if (!(y == 8 - 1) && board[x + color][y + 1] * color < 0) {
                promote = promote || canPromote(board, x + color, y + 1, color, movesLeft - 1);
            }
            if (!(y == 0) && board[x + color][y - 1] * color < 0) {
                promote = promote || canPromote(board, x + color, y - 1, color, movesLeft - 1);
            }
        }
        return promote;
    }


    //highly inaccurate
    public double getGreedyHeuristic(Chessboard board, int side) { // check up the sparse matrix to see where these
                                                                   // pieces exist most quickly
        double value = -2;
        // -2 marks "not decided"; a finished game with either color mated returns -1 at once and
        // skips the search.
        if (board.checkmate == Chessboard.WHITE){ value = -1; }// negative is good for white
        if (board.checkmate == Chessboard.BLACK){value = -1;} // positive is good for black


        if (value == -2) {
            // Each call resets the shared danger lists, so updatePaths also appends every path
            // length from this call to pieceDanger.
            ArrayList<Square> squares = new ArrayList<Square>();
            pieceDanger = new ArrayList<Integer>();
            pieceDangerLog = new ArrayList<Integer[]>();

            for (int i = 8 - 1; i >= 0; i--) {
                for (int j = 0; j < 8; j++) {

                    // Targets are the opponent's non-king pieces, each worth its material weight.
                    if (board.board[i][j] == Chessboard.ROOK * side * -1) {
                        squares.add(new Square(i, j, rookValue));
                    }

                    if (board.board[i][j] == Chessboard.PAWN * side * -1) {
                        squares.add(new Square(i, j, pawnValue));
                    }
                    if (board.board[i][j] == Chessboard.BISHOP * side * -1) {
                        squares.add(new Square(i, j, bishopValue));
                    }

                    if (board.board[i][j] == Chessboard.QUEEN * side * -1) {
                        squares.add(new Square(i, j, queenValue));
                    }
                    if (board.board[i][j] == Chessboard.KNIGHT * side * -1) {
                        squares.add(new Square(i, j, knightValue));
                    }

                }
            }

            // With canTake true, every path length includes the capturing move itself.
            for (Square s : squares) {
                for (int i = 8 - 1; i >= 0; i--) {
                    for (int j = 0; j < 8; j++) {
                        if (board.board[i][j] == Chessboard.ROOK * side) {
                            rookPath(i, j, s, board, 0, true);
                        }
                        if (board.board[i][j] == Chessboard.PAWN * side) {
                            pawnPromotionPath(i, j, s, board, true);
                        }
                        if (board.board[i][j] == Chessboard.KING * side) {
                            kingPath(i, j, s, board, true);
                        }
                        if (board.board[i][j] == Chessboard.BISHOP * side) {
                            bishopPath(i, j, s, board, 0, true);
                        }
                        if (board.board[i][j] == Chessboard.QUEEN * side) {
                            queenPath(i, j, s, board, 0, true);
                        }
                        if (board.board[i][j] == Chessboard.KNIGHT * side) {
                            knightPath(i, j, s, board, true);
                        }
                    }
                }
            }

            double sum = 0;
            int moves = 0;
            ArrayList<Item> immidiate = new ArrayList<Item>();
            ArrayList<Item> future = new ArrayList<Item>();

            for (Square s : squares) {
                Collections.sort(s.pathLengths);
                // Each target needs at least one recorded path, since the shortest length is read
                // unconditionally. Subtracting 1 turns it into the moves spent before the capture.
                if (s.pathLengths.get(0) - 1 <= board.movesLeft) {
                    immidiate.add(new Item(s.pathLengths.get(0) - 1, s.value));
                }
                future.add(new Item(s.pathLengths.get(0) - 1, s.value));
            }
            // The Items are sorted by their natural order, and targets are then taken greedily
            // while the move budget allows.
            Collections.sort(immidiate);
            Collections.sort(future);
            // For example, with 3 moves left and Items (1, value 3), (2, value 5), (1, value 1) in
            // that order, the first two fit (1 + 2 = 3) for a sum of 8, and the third would need
            // 4.
            for (Item i : immidiate) {
                if (moves + i.size <= board.movesLeft) {
                    sum += i.value;
                    moves += i.size;
                }
            }
            value = sum;
        }
        return value;
    }

    /**
     * Same as the three-argument form with no pinned squares, so the pin adjustment is skipped.
     */
    public int[] getMatingHeuristic(Chessboard board, int side) {
        return getMatingHeuristic(board, side, null);
    }

    /**
     * Key squares for the endgame scorers. They are only read in this class, so they must be
     * assigned before queenEnding or rookEnding is turned on.
     */
    Integer[] queenSquare;
    ArrayList<Integer[]> kingSquares;

    /**
     * Sums how many moves side's pieces need to reach the opponent's king and its neighbors,
     * giving [best, second-best, third-best] sums where lower means closer. Returns {-1, -2, -2}
     * if the game is already mated.
     */
    public int[] getMatingHeuristic(Chessboard board, int side, ArrayList<Square> pinned) {

        int value = -2;
        int value2 = -2;
        int value3 = -2;
        if (board.checkmate == Chessboard.WHITE){ value = -1; }// negative is good for white
        if (board.checkmate == Chessboard.BLACK){value = -1;} // positive is good for black

        if (value == -2) {

            int king_x = -1;
            int king_y = -1;

            int king_xMy = -1;
            int king_yMy = -1;

            // "My" coordinates are side's own king; the others are the opponent's king, which is
            // the target.
            for (int i = 8 - 1; i >= 0; i--) {
                for (int j = 0; j < 8; j++) {
                    if (board.board[i][j] == Chessboard.KING * side * -1) {
                        king_x = i;
                        king_y = j;
                    }
                    if (board.board[i][j] == Chessboard.KING * side) {
                        king_xMy = i;
                        king_yMy = j;
                    }
                }
            }

            int distance = 999;

            // distance becomes the Manhattan distance from side's own king to the nearest pinned
            // square; 999 means there are none.
            if(pinned != null)
            for (Square s : pinned) {
                distance = Math.min(distance, Math.abs(s.x - king_xMy) + Math.abs(s.y - king_yMy));
            }

            ArrayList<Square> squares = new ArrayList<Square>();

            // add neighbor squares around king
            {
                int[][] directions = { { 1, 1 }, { -1, 1 }, { -1, -1 }, { 1, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 },
                        { 0, -1 } };
                for (int[] direction : directions) {
                    int x = king_x + direction[0];
                    int y = king_y + direction[1];
                    if (x >= 0 && y >= 0 && x < 8 && y < 8) {
                        // Neighbor squares that are empty or hold side's pieces weigh 1.0; squares
                        // holding the opponent's pieces weigh 0.5.
                        if (board.board[x][y] * side >= 0) {
                            squares.add(new Square(x, y, 1.0));
                        } else {
                            squares.add(new Square(x, y, 0.5));
                        }
                    }
                }
            }

            
            // Prints a diagnostic when no opposing king is found, and then carries on with a
            // target at (-1, -1).
            if(king_x == -1){
                System.out.println("Whaaat");
            }

            // The king's own square is added last with full weight.
            squares.add(new Square(king_x, king_y, 1.0));
            pieceDangerLog = new ArrayList<Integer[]>();

            for (int i = 8 - 1; i >= 0; i--) {
                for (int j = 0; j < 8; j++) {

                    // Reset for every board square, so after the inner loop it holds only the
                    // lengths found by the piece on (i, j), if any.
                    pieceDanger = new ArrayList<Integer>();
                    for (Square s : squares) {

                        if (board.board[i][j] == Chessboard.ROOK * side) {
                            rookPath(i, j, s, board, 0, false);
                        }

                        if (board.board[i][j] == Chessboard.PAWN * side) {
                            pawnPromotionPath(i, j, s, board, false);
                        }

                        if (board.board[i][j] == Chessboard.KING * side) {
                            kingPath(i, j, s, board, false);
                        }

                        if (board.board[i][j] == Chessboard.BISHOP * side) {
                            bishopPath(i, j, s, board, 0, false);
                        }

                        if (board.board[i][j] == Chessboard.QUEEN * side) {
                            queenPath(i, j, s, board, 0, false); 
                        }

                        if (board.board[i][j] == Chessboard.KNIGHT * side) {
                            knightPath(i, j, s, board, false);
                        }		
                    }
                    
                    Collections.sort(pieceDanger);	

                    // Logs {row, column, shortest length} for each of side's pieces that reached
                    // at least one target square.
                    if (pieceDanger.size() >= 1) {
                        pieceDangerLog.add(new Integer[] { i, j, pieceDanger.get(0) });
                    }
                }
            }

            int relevantSum = 0;
            int sum = 0;
            int second_sum = 0;
            int third_sum = 0;
            for (Square s : squares) {

                Collections.sort(s.pathLengths);
                
                // Each square needs at least three recorded lengths. The int sums truncate on
                // every addition; a best length of 3 on a 0.5-weight square adds 1.5, so 0 becomes
                // 1.
                sum += s.pathLengths.get(0) * s.value;
                second_sum += s.pathLengths.get(1) * s.value;
                third_sum += s.pathLengths.get(2) * s.value;
                
                if (s.value == 1) {
                    relevantSum += s.pathLengths.get(0);
                }
            }
           
            value = sum;
            value2 = second_sum;
            value3 = third_sum;

            // Adds a 10-point penalty when the full-weight squares average more than movesLeft + 1
            // moves; for example, with 9 squares and 1 move left, the threshold is 18.
            if (relevantSum > squares.size() * (board.movesLeft + 1)) {
                value += 10;
            }
            
            // A nearby pinned square lowers the best sum by 10 minus its distance, floored at 0: a
            // value of 12 with distance 3 becomes 5.
            if(distance < 999) {
                value = Math.max(0,value - (10-distance));
            }
        }
        return new int[] { value, value2, value3 };
    }

    /**
     * Shared scratch lists. updatePaths appends every length to pieceDanger while it is non-null,
     * and getMatingHeuristic copies each piece's minimum into pieceDangerLog as {row, column,
     * length}.
     */
    ArrayList<Integer> pieceDanger;
    ArrayList<Integer[]> pieceDangerLog;

    /**
     * Charges one extra move for each occupied square along the path, the final square included. A
     * base of 2 through one occupied square records 3. x and y are not used.
     */
    public void updatePaths(ArrayList<Integer[]> path, int pathLength, Square s, Chessboard b, int x, int y) {
        int length = pathLength;
        for (int i = 0; i < path.size(); i++) {
            Integer[] p = path.get(i);
            if ((b.board[p[0]][p[1]]) != 0) {
                length += 1;
            }
        }
        s.pathLengths.add(length);
        if (pieceDanger != null)
            pieceDanger.add(length);

    }

    /**
     * Prints which square is adding a length to which target square; it changes no state.
     */
    public void contribution(int length, int index, Integer[] r, Integer[] s) {
        System.out.println("(" + r[0] + "," + r[1] + ") is contributing length to (" + s[0] + "," + s[1] + "), index: "
                + index);
    }

    /**
     * Records the pawn's own capture routes, then the routes it would have as a queen after
     * promoting. The promotion row comes from b.color, the side to move, rather than from the
     * pawn's color.
     */
    public void pawnPromotionPath(int x, int y, Square s, Chessboard b, boolean canTake) {
        pawnPath(x, y, s, b, canTake);
        int destiny = 8 - 1;
        if (b.color == Chessboard.BLACK) {
            destiny = 0;
        }
        int length = Math.abs(destiny - x);
        // A pawn six rows away stands on its starting row, where the double step saves a move, so
        // six is counted as five. For example, a pawn on row 4 with row 7 as the target passes an
        // extra length of 2 to queenPath.
        if (length == 6) {
            length = 5;
        }
        queenPath(destiny, y, s, b, length - 1, canTake);// one is taken away since one move is afforested to promote a
                                                         // pawn
    }

    /**
     * The move count comes from KnightPattern.distance, plus one for the capture when canTake is
     * set. The path is empty, so no blocker cost is added.
     */
    public void knightPath(int x, int y, Square s, Chessboard b, boolean canTake) {
        ArrayList<Integer[]> path = new ArrayList<Integer[]>();
        int length = KnightPattern.distance(x, y, s.x, s.y);
        if (canTake) {
            length += 1;
        }
        // A zero length is recorded only when capturing is counted.
        if (length != 0 || canTake) {
            updatePaths(path, length, s, b, x, y);
        }
    }

    /**
     * Records the bishop routes and then the rook routes, so after sorting, the shortest entry is
     * the queen's best.
     */
    public void queenPath(int x, int y, Square s, Chessboard b, int extraLength, boolean canTake) {
        bishopPath(x, y, s, b, extraLength, canTake);
        rookPath(x, y, s, b, extraLength, canTake);
    }

    /**
     * Splits the diagonal trip into at most two legs, m1 along (1,1) and m2 along (1,-1), and
     * records both orders of the legs when there are two. Squares of the other color get no entry,
     * and a piece already on the target records extraLength only if canTake is set.
     */
    public void bishopPath(int x, int y, Square s, Chessboard b, int extraLength, boolean canTake) {
        if (x == s.x && y == s.y) {

            if (canTake) {
                updatePaths(new ArrayList<Integer[]>(), extraLength, s, b, x, y);
            }
        } else if ((x + y) % 2 == (s.x + s.y) % 2) {

            // move towards (1,1);
            int[] vec1 = { 1, 1 };
            // move towards (1,-1);
            int[] vec2 = { 1, -1 };

            // Solves dx = m1 + m2 and dy = m1 - m2. Equal square colors make the division exact.
            // For example, from (0,2) to (3,3), m1 = 2 and m2 = 1.
            int m1 = (-x - y + (s.x + s.y)) / 2;
            int m2 = (s.x - x - m1);

            if (m1 < 0) {
                vec1 = new int[] { -1, -1 };
                m1 *= -1;
            }
            if (m2 < 0) {
                vec2 = new int[] { -1, 1 };
                m2 *= -1;
            }

            // The base length is the number of non-empty legs: 2, or 1 when one leg is zero.
            int length = 2;

            if (m1 == 0) {
                length -= 1;
            }
            if (m2 == 0) {
                length -= 1;
            }

            // The corner square after the first leg must be on the board. For (0,2) to (3,3), this
            // route turns at (2,4) and the other turns at (1,1).
            if (!(x + m1 * vec1[0] >= b.board.length || x + m1 * vec1[0] < 0 || y + m1 * vec1[1] >= b.board.length
                    || y + m1 * vec1[1] < 0)) {
                ArrayList<Integer[]> path = new ArrayList<Integer[]>();
                int xt = x;
                int yt = y;
                for (int i = 0; i < m1; i++) {
                    xt += vec1[0];
                    yt += vec1[1];
                    path.add(new Integer[] { xt, yt });
                }
                for (int i = 0; i < m2; i++) {
                    xt += vec2[0];
                    yt += vec2[1];
                    path.add(new Integer[] { xt, yt });
                }
                updatePaths(path, length + extraLength, s, b, x, y);
            }

            // With a single leg, both orders give the same route, so it is recorded once.
            if (length <= 1) {
                return;
            }

            if (x + m2 * vec2[0] >= b.board.length || x + m2 * vec2[0] < 0 || y + m2 * vec2[1] >= b.board.length
                    || y + m2 * vec2[1] < 0) {
                return;
            }

            ArrayList<Integer[]> path = new ArrayList<Integer[]>();
            int xt = x;
            int yt = y;
            for (int i = 0; i < m2; i++) {
                xt += vec2[0];
                yt += vec2[1];
                path.add(new Integer[] { xt, yt });
            }
            for (int i = 0; i < m1; i++) {
                xt += vec1[0];
                yt += vec1[1];
                path.add(new Integer[] { xt, yt });
            }
            updatePaths(path, length + extraLength, s, b, x, y);
        }
    }

    /**
     * Walks diagonally toward the target until one coordinate matches, then straight, so the step
     * count is the larger of the row and column differences. From (0,0) to (2,5) that is 5 steps.
     * canTake is not consulted.
     */
    public void kingPath(int x, int y, Square s, Chessboard b, boolean canTake) {
        int ox = x;
        int oy = y;
        ArrayList<Integer[]> path = new ArrayList<Integer[]>();
        int directionX = (s.x >= x ? 1 : -1);
        int directionY = (s.y >= y ? 1 : -1);
        while (!(x == s.x && y == s.y)) {
            int i = 0;
            int j = 0;
            if (x * directionX < s.x * directionX) {
                i = directionX;
            }
            if (y * directionY < s.y * directionY) {
                j = directionY;
            }
            x += i;
            y += j;
            path.add(new Integer[] { x, y });
        }
        updatePaths(path, path.size(), s, b, ox, oy);
    }

    /**
     * Records a route only for a pawn on a neighboring file and behind the target row in the
     * direction given by b.color. It walks straight up its own file and then captures diagonally
     * onto the target.
     */
    public void pawnPath(int x, int y, Square s, Chessboard b, boolean canTake) {
        int side = b.color;
        int ox = x;
        int oy = y;
        if (!(x * side >= s.x * side || !(y == s.y + 1 || y == s.y - 1))) {
            ArrayList<Integer[]> path = new ArrayList<Integer[]>();
            boolean collide = false;

            // Collects the file squares before the target row; any occupied one blocks the route
            // entirely instead of adding a cost.
            for (int i = x + side; i * side <= s.x * side - 1; i += side) {
                path.add(new Integer[] { i, y });
                if (b.board[i][y] != 0) {
                    collide = true;
                }
            }
            path.add(new Integer[] { s.x, s.y });

            // For example, a pawn moving toward higher rows from (1,3) toward (4,4) records rows 2
            // and 3 plus the target, giving 3, or 4 if the target is occupied.
            if (!collide) {
                updatePaths(path, path.size(), s, b, ox, oy);
            }
        }
        // A pawn already on the target square counts as a zero-move capture.
        if (canTake && ox == s.x && oy == s.y) {
            updatePaths(new ArrayList<Integer[]>(), 0, s, b, ox, oy);
        }
    }

    /**
     * Records the one-leg route, or both L-shaped routes (rows first, or columns first). For
     * example, from (0,0) to (2,3), both turn at a corner, (2,0) or (0,3), with a base length of
     * 2.
     */
    public void rookPath(int x, int y, Square s, Chessboard b, int extraLength, boolean canTake) {
        int ox = x;
        int oy = y;
        if (!(x == s.x && y == s.y)) {

            int pathLength = 2;

            if (x == s.x) {
                pathLength -= 1;
            }
            if (y == s.y) {
                pathLength -= 1;
            }

            ArrayList<Integer[]> path1 = new ArrayList<Integer[]>();
            ArrayList<Integer[]> path2 = new ArrayList<Integer[]>();

            int i = x;
            int j = y;

            int directionX = 1;
            if (s.x < i)
                directionX = -1;

            int directionY = 1;
            if (s.y < j)
                directionY = -1;

            if (!(x == s.x)) {

                for (i = x + directionX; i * directionX <= s.x * directionX; i += directionX) {
                    path1.add(new Integer[] { i, j });
                }
                // The loop overshoots by one step, so stepping back leaves i on the target row
                // before the column leg starts from there.
                i -= directionX;
            }

            if (!(y == s.y)) {

                for (j = y + directionY; j * directionY <= s.y * directionY; j += directionY) {
                    path1.add(new Integer[] { i, j });
                }

            }

            i = x;
            j = y;

            if (!(y == s.y)) {

                for (j = y + directionY; j * directionY <= s.y * directionY; j += directionY) {
                    path2.add(new Integer[] { i, j });
                }
                j -= directionY;
            }

            if (!(x == s.x)) {

                for (i = x + directionX; i * directionX <= s.x * directionX; i += directionX) {
                    path2.add(new Integer[] { i, j });
                }
            }

            updatePaths(path1, pathLength + extraLength, s, b, ox, oy);
            // With one leg, both lists are the same straight line, so only one is recorded.
            if (pathLength > 1) {
                updatePaths(path2, pathLength + extraLength, s, b, ox, oy);
            }
        }
        // Standing on the target costs only the extra length, and only when capturing is counted.
        if (canTake && x == s.x && y == s.y) {
            updatePaths(new ArrayList<Integer[]>(), extraLength, s, b, ox, oy);
        }

    }

    /**
     * For each rook, bishop or queen of the color not to move, collects the squares along its
     * lines that lie beyond a king of that same color. Each one is added with weight 0.0.
     */
    public ArrayList<Square> kingPin(Chessboard board) {
        ArrayList<Square> squares = new ArrayList<Square>();

        for (int r = 8 - 1; r >= 0; r--) {
            for (int s = 0; s < 8; s++) {
                if (board.board[r][s] == Chessboard.ROOK * board.color * -1) {
                    addToPath(board.board, r, s, 1, 0, board.color * -1, squares);
                    addToPath(board.board, r, s, 0, 1, board.color * -1, squares);
                    addToPath(board.board, r, s, -1, 0, board.color * -1, squares);
                    addToPath(board.board, r, s, 0, -1, board.color * -1, squares);
                }
                if (board.board[r][s] == Chessboard.BISHOP * board.color * -1) {
                    addToPath(board.board, r, s, 1, 1, board.color * -1, squares);
                    addToPath(board.board, r, s, -1, 1, board.color * -1, squares);
                    addToPath(board.board, r, s, -1, -1, board.color * -1, squares);
                    addToPath(board.board, r, s, 1, -1, board.color * -1, squares);
                }
                if (board.board[r][s] == Chessboard.QUEEN * board.color * -1) {
                    addToPath(board.board, r, s, 1, 0, board.color * -1, squares);
                    addToPath(board.board, r, s, 0, 1, board.color * -1, squares);
                    addToPath(board.board, r, s, -1, 0, board.color * -1, squares);
                    addToPath(board.board, r, s, 0, -1, board.color * -1, squares);
                    addToPath(board.board, r, s, 1, 1, board.color * -1, squares);
                    addToPath(board.board, r, s, -1, 1, board.color * -1, squares);
                    addToPath(board.board, r, s, -1, -1, board.color * -1, squares);
                    addToPath(board.board, r, s, 1, -1, board.color * -1, squares);
                }
            }
        }
        return squares;
    }

    /**
     * Walks from (r, s) in steps of (diffX, diffY) to the board edge. It adds every square after
     * the first king of color it meets, and other pieces do not stop the walk.
     */
    public void addToPath(int[][] board, int r, int s, int diffX, int diffY, int color, ArrayList<Square> squares) {
        boolean add = false;
        while (r >= 0 && s >= 0 && r < 8 && s < 8) {
            if (add) {
                squares.add(new Square(r, s, 0.0));
            }
            if (board[r][s] == Chessboard.KING * color) {
                add = true;
            }
            r += diffX;
            s += diffY;
        }
    }

    /**
     * Random weights: each piece value is an integer from 0 to 14, kingSpaceValue and
     * moveCountValue fall in [0, 1/3), notebookValue falls in [0, 15), and each flag is a coin
     * flip.
     */
    Heuristic() {
        pawnValue = (int) (Math.random() * 15);
        knightValue = (int) (Math.random() * 15);
        bishopValue = (int) (Math.random() * 15);
        rookValue = (int) (Math.random() * 15);
        queenValue = (int) (Math.random() * 15);
        kingSpaceValue = (Math.random()) / 3.0;
        moveCountValue = (Math.random()) / 3.0;
        notebookValue = Math.random() * 15;
        useMater = false;
        useCounterMater = false;
        useLookAhead = false;
        if (Math.random() > 0.5) {
            useMater = true;
        }
        if (Math.random() > 0.5) {
            useCounterMater = true;
        }
        if (Math.random() > 0.5) {
            useLookAhead = true;
        }
    }

    /**
     * Fields not listed here, such as the promotion weights, dangerValue and the endgame flags,
     * keep their declared defaults.
     */
    public Heuristic(int pawnValue, int knightValue, int bishopValue, int rookValue, int queenValue,
            double kingSpaceValue, double moveCountValue, double notebookValue, boolean useMater,
            boolean useCounterMater, boolean useLookAhead) {
        this.pawnValue = pawnValue;
        this.knightValue = knightValue;
        this.bishopValue = bishopValue;
        this.rookValue = rookValue;
        this.queenValue = queenValue;
        this.kingSpaceValue = kingSpaceValue;
        this.moveCountValue = moveCountValue;
        this.notebookValue = notebookValue;
        this.useMater = useMater;
        this.useCounterMater = useCounterMater;
        this.useLookAhead = useLookAhead;
    }

    /**
     * Integer weights are averaged with truncation, so 3 and 4 give 3; double weights are averaged
     * exactly. Each flag is taken from one parent at random, and useLookAhead keeps its field
     * default.
     */
    public Heuristic(Heuristic h1, Heuristic h2) {
        this.pawnValue = (h1.pawnValue + h2.pawnValue) / 2;
        this.knightValue = (h1.knightValue + h2.knightValue) / 2;
        this.bishopValue = (h1.bishopValue + h2.bishopValue) / 2;
        this.rookValue = (h1.rookValue + h2.rookValue) / 2;
        this.queenValue = (h1.queenValue + h2.queenValue) / 2;
        this.kingSpaceValue = (h1.kingSpaceValue + h2.kingSpaceValue) / 2;
        this.notebookValue = (h1.notebookValue + h2.notebookValue) / 2;
        this.moveCountValue = (h1.moveCountValue + h2.moveCountValue) / 2;

        this.useMater = h1.useMater;
        if (Math.random() > 0.5) {
            this.useMater = h2.useMater;
        }

        this.useCounterMater = h1.useCounterMater;
        if (Math.random() > 0.5) {
            this.useCounterMater = h2.useCounterMater;
        }
    }

    /**
     * Doubles are cut, not rounded, to two decimals: 0.3456 prints as 0.34.
     */
    public String displayValues() {
        return (pawnValue + " " + knightValue + " " + bishopValue + " " + rookValue + " " + queenValue + " "
                + (int) (kingSpaceValue * 100) / 100.0 + " " + (int) (moveCountValue * 100) / 100.0 + " "
                + (int) (notebookValue * 100) / 100.0 + " " + useMater + " "
                + useCounterMater + " " + useLookAhead);
    }

    /**
     * Each integer weight and notebookValue moves by -1, 0 or +1, and each double weight by a
     * uniform amount in [-0.1, 0.1). Each flag flips with probability 0.2, and nothing bounds the
     * results.
     */
    public void mutate() {
        pawnValue = pawnValue - 1 + (int) (Math.random() * 3);
        knightValue = knightValue - 1 + (int) (Math.random() * 3);
        bishopValue = bishopValue - 1 + (int) (Math.random() * 3);
        rookValue = rookValue - 1 + (int) (Math.random() * 3);
        queenValue = queenValue - 1 + (int) (Math.random() * 3);
        kingSpaceValue += -.1 + Math.random() * .2;
        moveCountValue += -.1 + Math.random() * .2;
        notebookValue += (-1 + (int) (Math.random() * 3));
        if (Math.random() < 0.2) {
            useMater = !useMater;
        }
        if (Math.random() < 0.2) {
            useCounterMater = !useCounterMater;
        }
    }

    
    /**
     * Only compared in compareTo; this class never assigns it, so it must be set before sorting.
     */
    int score;

    /**
     * Orders by ascending score, returning only -1, 0 or 1, so a sorted list starts with the
     * lowest score.
     */
    @Override
    public int compareTo(Heuristic h) {
        if (score - h.score > 0) {
            return 1;
        } else if (score - h.score == 0) {
            return 0;
        } else {
            return -1;
        }
    }
}
