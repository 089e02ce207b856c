/*
 * Scores chess positions stored in a Bitboard for a search that lives outside this class, using
 * one of several modes. setMode and its prepare methods first set up state for the position:
 * treshold, shouldFinish, the pinned square list, and the queenSquare and kingSquares targets.
 * They may also switch a GREED heuristic to QUEEN or ROOK. evaluate then sends each position to
 * the scoring method for the current mode and always returns a three-element array in which only
 * the first element is filled. The material scores are negated, and the mating scores return -1 on
 * a mate.
 */
package Chess;

import java.util.ArrayList;

public class BitHeuristic {
    /** All the different heuristic modes.
     * Take this into consideration when adding new heuristic functions. */
    
    public static final int MATE = 0;
    /**
     * Mode codes that setMode and evaluate compare against; setMode can itself move a GREED
     * heuristic into QUEEN or ROOK.
     */
    public static final int GREED = 1;
    public static final int GREED_END = 9;
    public static final int QUEEN = 2;
    public static final int ROOK = 3;
    public static final int MATE_MANHATTAN = 4;
    public static final int MATE_SQUARES = 5;
    public static final int MATE_GHOST = 6;
    public static final int MATE_BASELINE = 7;
    public static final int MATE_SQUARE_COVERING = 8;
    public static final int GREED_LEARN = 10;

    /**
     * Current mode code; prepareQueenEnding and prepareRookEnding may overwrite it.
     */
    int mode;
    int variation; // selects which evaluation terms are used
    /**
     * Set by setMode and the ending preparers: -900 for the greedy modes, -1 for the mating modes,
     * and -95 or -105 for the endings; it is not read inside this class.
     */
    int treshold;
    /**
     * True for the greedy modes and false for the mating modes; setMode leaves it unchanged for
     * any other mode.
     */
    boolean shouldFinish;
    /**
     * Weights read by greedLearn at indexes 0 to 6, so the array must hold at least seven values
     * before that mode is evaluated.
     */
    double[] pieces; // weights of pieces
    /**
     * Square indexes rebuilt by preparePinned; kingDistance returns 10 while the list is empty.
     */
    ArrayList<Integer> pinned = new ArrayList<>(); // used in mating heuristics

    // Used in specialised end games 
    long queenSquare;
    /**
     * kingSquares and queenSquare are target bitboards written by the ending preparers and read by
     * queenHeuristic and rookHeuristic.
     */
    long kingSquares;
    
    /**
     * Skips setMode, so treshold stays 0, shouldFinish stays false and pinned stays empty until
     * setMode or update runs.
     */
    public BitHeuristic(int mode, int variation) {
        this.mode = mode;
        this.variation = variation;
    }

    /**
     * Runs setMode before variation is set; none of the preparation steps read variation.
     */
    public BitHeuristic(int mode, Bitboard bb) {
        this.setMode(mode, bb);
        this.variation = 0;
    }

    /**
     * Redoes the preparation for the current mode; once GREED has become QUEEN or ROOK, no branch
     * of setMode matches and the fields stay as they are.
     */
    public void update(Bitboard bb) {
        this.setMode(this.mode, bb);
    }
    
    /**
     * The mode is stored before the branches, so the ending preparers called under GREED can
     * overwrite it.
     */
    public void setMode(int mode, Bitboard bb) {
        this.mode = mode;
        if(mode == GREED_END | mode == GREED_LEARN) {
            this.treshold = -900;
            this.shouldFinish = true;
        }
        // The queen check runs first. It needs exactly three pieces on the board, which leaves the
        // side to move two non-pawn pieces and so fails the rook check's need for more than two.
        if(mode == GREED) {
            this.treshold = -900;
            this.shouldFinish = true;
            this.prepareQueenEnding(bb);
            this.prepareRookEnding(bb);
        }
        // MATE_SQUARE_COVERING is missing from this list, so in that mode pinned stays as it was.
        if(mode == MATE | mode == MATE_MANHATTAN | mode == MATE_GHOST | mode == MATE_SQUARES | mode == MATE_BASELINE) {
            this.treshold = -1;
            this.shouldFinish = false;
            this.preparePinned(bb);
        }
    }

    /**
     * The dispatch is an if-chain on mode, so a mode code with no branch falls through to an
     * all-zero result.
     */
    public int[] evaluate(Bitboard bb, int side, BitNotebook bitbook) {
        if(mode == GREED) {
            // When either side is down to two or fewer non-pawn pieces, the end game score is used
            // unscaled instead of being multiplied by 10.
            if(this.onlyPawns(bb)) {
                return new int[] {-(int)this.endHeuristic(bb, side) + bb.movesLeft, 0, 0};                
            }   
            // Example: heuristic 2.5 with movesLeft 3 gives -(int)(5.5 * 10) = -55, so a better
            // position for side yields a lower number.
            return new int[] {-(int)((this.heuristic(bb, side, bitbook) + bb.movesLeft) * 10), 0, 0};
        }
        if(mode == GREED_END) {
            return new int[] {-(int)this.endHeuristic(bb, side) + bb.movesLeft, 0, 0};
        }
        if(mode == MATE) {
            return new int[] {this.heuristicCovering2(bb, side), 0, 0};
        }
        if(mode == QUEEN) {
            return this.queenHeuristic(bb);
        }
        if(mode == ROOK) {
            return this.rookHeuristic(bb);
        }
        if(mode == MATE_BASELINE) {
            return this.baseline(bb);
        }
        if(mode == MATE_MANHATTAN) {
            return this.manhattan(bb, side);
        }
        if(mode == MATE_SQUARES) {
            return this.square(bb, side);
        }
        if(mode == MATE_GHOST) {
            return this.ghost(bb, side);
        }
        if(mode == MATE_SQUARE_COVERING) {
            return this.squareCovering(bb, side);
        }
        if(mode == GREED_LEARN) {
            return this.greedLearn(bb, side);
        }
        return new int[3];
    }

    /**
     * Counts each colour's pieces outside set 1, the pawns; a king plus one other piece (two)
     * already returns true.
     */
    public boolean onlyPawns(Bitboard bb) {
        if(bb.popCount(bb.color[0] & ~bb.pieces[0][1]) <= 2) {
            return true;
        }
        if(bb.popCount(bb.color[1] & ~bb.pieces[1][1]) <= 2) {
            return true;
        }
        return false;
    }

    /**
     * Scores from color's point of view. Material difference, promotion terms and a bishop penalty
     * are scaled by 13, then king terms are added: the own king's border value when color has only
     * its king, otherwise a bonus for driving the enemy king and a penalty for loose pieces it can
     * reach.
     */
    public double endHeuristic(Bitboard bb, int color) {
        int sideB = (color + 1) % 2;
        double coloredValue = 0;
        double value = 0;

        long covered = bb.allCovered(color);
        long kingTargets = bb.kingReaches(sideB, covered);
        long kingLands = bb.kingLands(sideB, covered, bb.movesTotal + 1);

        // With no landing squares and no moves for the opponent, the position scores exactly 0.
        if(bb.popCount(kingLands) == 0 && bb.getMoves(sideB).size() == 0) {
            return 0;
        }

        value += bb.material(color);
        value -= bb.material(sideB);

        if(variation == 0 | variation == 1) {
            int pawnsWhite = bb.promotionSquares(0);
            int pawnsBlack = bb.promotionSquares(1);

            if(pawnsWhite == 0) coloredValue -= 6;
            if(pawnsBlack == 0) coloredValue += 6;
        }

        if(color == 1) coloredValue *= -1;
        value += coloredValue;
        value -= bb.popCount(bb.bishopReaches(sideB) & bb.color[color]) * 0.1;
        // Example: material +5 with no other terms gives 65; with landing squares and distToBorder
        // 2 it adds 30 - 10 = 20, for 85 before evaluate negates it.
        value = value * 13;

        if(bb.popCount(bb.color[color]) == 1) {
            value += bb.kingAtBorder(bb.pieces[color][6]);
        } else {
            long target = bb.pieces[sideB][6];
            long around = target | bb.nortOne(target) | bb.soutOne(target) | bb.eastOne(target) | bb.westOne(target) |
                          bb.noWeOne(target) | bb.noEaOne(target) | bb.soWeOne(target) | bb.soEaOne(target);
            long coveredAround = covered & around;
            int distToBorder = bb.kingToBorder(sideB, kingLands);
            long undefended = bb.color[color] & ~covered;
            long undefendedReach = undefended & kingTargets;
            
            // The border term rises from 30 when distToBorder is 0 and falls by 5 per step; it is
            // skipped when the enemy king has no landing squares.
            if(bb.popCount(kingLands) > 0) value += (30 - 5 * distToBorder);
            value -= 20 * bb.popCount(undefendedReach);
        }

        return value;
    }
    
    /**
     * Linear score from white-minus-black piece counts, weighted by pieces[0..4], plus promotion
     * terms weighted by pieces[5] and pieces[6], then turned to side's view and negated.
     */
    public int[] greedLearn(Bitboard bb, int side) {
        int pawns = bb.popCount(bb.pieces[0][1]) - bb.popCount(bb.pieces[1][1]);
        int knights = bb.popCount(bb.pieces[0][2]) - bb.popCount(bb.pieces[1][2]);
        int bishops = bb.popCount(bb.pieces[0][3]) - bb.popCount(bb.pieces[1][3]);
        int rooks = bb.popCount(bb.pieces[0][4]) - bb.popCount(bb.pieces[1][4]);
        int queens = bb.popCount(bb.pieces[0][5]) - bb.popCount(bb.pieces[1][5]);
        int pawnsWhite = bb.promotionSquares(0);
        int pawnsBlack = bb.promotionSquares(1);
        int canPromote = 0;
        double score = 0;

        // Example: one extra white knight with pieces[1] = 3 adds 3, which gives -300 for side 0
        // and 300 for side 1, give or take the noise.
        score += pawns * pieces[0];
        score += knights * pieces[1];
        score += bishops * pieces[2];
        score += rooks * pieces[3];
        score += queens * pieces[4];
        score += (pawnsWhite - pawnsBlack) * pieces[5];

        if(pawnsWhite == 0) canPromote--;
        if(pawnsBlack == 0) canPromote++;
        score += canPromote * pieces[6];

        // Noise in [-0.1, 0.1) becomes up to plus or minus 10 after the scaling by 100, which
        // separates equal positions.
        score += Math.random() * 0.2 - 0.1; // add randomness

        if(side == 1) score *= -1;

        return new int[] {-(int)(score*100), 0, 0};
    }

    /**
     * Returns a double from color's point of view. Own material counts positive; coloredValue
     * gathers white-positive terms that are flipped for black before being added.
     */
    public double heuristic(Bitboard bb, int color, BitNotebook bitbook) {
        double value = 0;
        int colorB = (color + 1) % 2;

        value += bb.material(color);
        value -= bb.material(colorB);
        value = value * 1.2;
        value -= bb.popCount(bb.bishopReaches(colorB) & bb.color[color]) * 0.2;

        int pawnsWhite = bb.promotionSquares(0);
        int pawnsBlack = bb.promotionSquares(1);
        int pawnsPathLenW = bb.pawnPathsLengthWhite(bb.movesTotal + 1);
        int pawnsPathLenB = bb.pawnPathsLengthBlack(bb.movesTotal + 1);
        // The masks select bit rows 1 (bits 8-15) and 6 (bits 48-55), so each count is 1 when that
        // king stands on that row and 0 otherwise.
        int kingRankWhite = bb.popCount(bb.pieces[0][6] & 0xff00L);
        int kingRankBlack = bb.popCount(bb.pieces[1][6] & 0xff000000000000L);
        int kingSpaceWhite = bb.popCount(bb.kingAttacks(bb.pieces[0][6]) & bb.empty);
        int kingSpaceBlack = bb.popCount(bb.kingAttacks(bb.pieces[1][6]) & bb.empty);

        int mate = 0;

        // A check value of plus or minus 2 weighs 1000 and plus or minus 1 weighs 1, both on the
        // white-positive scale.
        if(bb.check == 2) mate = 1000;
        if(bb.check == -2) mate = -1000;
        if(bb.check == 1) mate = 1;
        if(bb.check == -1) mate = -1;

        double coloredValue = 0;

        // Variation 0 uses both term groups, 1 only the pawn group and 2 only the king group. The
        // pawn group assigns rather than adds, which is harmless because coloredValue is still 0
        // here.
        if(variation == 0 | variation == 1) {
            if(bb.movesTotal >= 7) coloredValue = (pawnsWhite - pawnsBlack) * 0.4;
            coloredValue += (pawnsPathLenB - pawnsPathLenW) * 0.4;
    
            if(pawnsWhite == 0) coloredValue -= 6;
            if(pawnsBlack == 0) coloredValue += 6;
        }

        if(variation == 0 | variation == 2) {
            coloredValue += (kingRankWhite - kingRankBlack) * 0.8;
            coloredValue += (kingSpaceWhite - kingSpaceBlack) * 0.25;
    
            if(bb.bishopDefence(color)) value += 1.5;
            if(bb.bishopDefence(colorB)) value -= 1.5;
        }
        
        coloredValue += mate;
        // The notebook term is evaluation times games / 5 times 20 times a random factor in [0,
        // 1); for example evaluation 0.25 over 10 games adds up to 10.
        if(bitbook != null) {
            int games = bitbook.getGameNumber(bb.hash);
            coloredValue += bitbook.getEvaluation(bb.hash) * (games / 5.0) * 20 * Math.random();
        }
        if(color == 1) coloredValue *= -1;
        value += coloredValue;

        // Bonuses for an opponent with no pieces left in its two home-side row pairs: +3 for the
        // nearer pair of rows and +2 for the next pair (white looks at bits 0-31, black at bits
        // 32-63).
        if(color == 0) {
            if((bb.color[1] & 0xffffL) == 0) value += 3;
            if((bb.color[1] & 0xffff0000L) == 0) value += 2;
        }
        if(color == 1) {
            if((bb.color[0] & 0xffff000000000000L) == 0) value += 3;
            if((bb.color[0] & 0xffff00000000L) == 0) value += 2;
        }

        return value;
    }

    /**
     * A check value of plus or minus 2 is treated as mate, and plus or minus 1 is not.
     */
    public boolean isMate(Bitboard bb) {
        if(!(bb.check == 2) && !(bb.check == -2)) {
            return false;
        }
        return true;
    }

    /**
     * Rooks, bishops and knights count 1 each and queens count 2; pawns and the king are not
     * counted.
     */
    public int pieceCount(Bitboard bb, int side) {
        int count = bb.popCount(bb.pieces[side][4] | bb.pieces[side][3] | bb.pieces[side][2]);
        count += 2 * bb.popCount(bb.pieces[side][5]);
        return count;
    }

    public int pawnDistance(Bitboard bb, int side) {
        int pawnDistance = bb.pawnPathsLengthWhite(bb.movesLeft);
        if(side == 1) {
            pawnDistance = bb.pawnPathsLengthBlack(bb.movesLeft);
        }
        return pawnDistance;
    }

    /**
     * Manhattan distance from side's own king to the nearest pinned square, capped at 10. Example:
     * king at 12 (row 1, column 4) and pinned square 30 (row 3, column 6) give 2 + 2 = 4.
     */
    public int kingDistance(Bitboard bb, int side) {
        int king = bb.bitScanForward(bb.pieces[side][6]);
        int king_distance = 10;
        for(Integer s : pinned) {
            int x_p = s / 8;
            int y_p = s % 8;
            int king_x = king / 8;
            int king_y = king % 8;
            king_distance = Math.min(Math.abs(x_p - king_x) + Math.abs(y_p - king_y), king_distance);
        }
        return king_distance;
    }

    /**
     * Sums coveredNum over the enemy king's square and its eight neighbours, so a square covered
     * several times counts several times, unlike coveredSingle.
     */
    public int coveredDuplicate(Bitboard bb, int side) {
        int sideB = (side + 1) % 2;
        long target = bb.pieces[sideB][6];
        long[] squares = new long[] {target, bb.nortOne(target), bb.soutOne(target), bb.eastOne(target), bb.westOne(target),
                                     bb.noWeOne(target), bb.noEaOne(target), bb.soWeOne(target), bb.soEaOne(target)};
        int covered = 0;
        for(long square : squares) {
            covered += bb.coveredNum(square, side);
        }
        return covered;
    }

    /**
     * Counts each of the same nine squares at most once, giving a value from 0 to 9.
     */
    public int coveredSingle(Bitboard bb, int side) {
        int sideB = (side + 1) % 2;
        long target = bb.pieces[sideB][6];
        long[] squares = new long[] {target, bb.nortOne(target), bb.soutOne(target), bb.eastOne(target), bb.westOne(target),
                                     bb.noWeOne(target), bb.noEaOne(target), bb.soWeOne(target), bb.soEaOne(target)};
        int covered = 0;
        for(long square : squares) {
            if (bb.isCovered(square, side)) covered++;
        }
        return covered;
    }

    /**
     * Counts side's sliders that stand on the enemy king's lines: rooks on rank and file fills,
     * bishops on diagonal fills, queens on either.
     */
    public int rayCount(Bitboard bb, int side) {
        // Also counts queens (awkward) 
        long king = bb.pieces[(side + 1) % 2][6];
        long rook = bb.soutFill(king) | bb.nortFill(king) | bb.westFill(king) | bb.eastFill(king);
        long bishop = bb.soEaFill(king) | bb.noEaFill(king) | bb.soWeFill(king) | bb.noWeFill(king);
        int count = bb.popCount(rook & bb.pieces[side][4]);
        count += bb.popCount(bishop & bb.pieces[side][3]);
        count += bb.popCount((rook | bishop) & bb.pieces[side][5]);
        return count;
    }

    public int squareDistance(Bitboard bb, int side) {
        int sideB = (side + 1) % 2;
        long target = bb.pieces[sideB][6];
        long[] squares = new long[] {target, bb.nortOne(target), bb.soutOne(target), bb.eastOne(target), bb.westOne(target),
                                     bb.noWeOne(target), bb.noEaOne(target), bb.soWeOne(target), bb.soEaOne(target)};
        int distance = 0;
        for(long square : squares) {
            distance += bb.getSquareDistance(side, square);
        }
        return distance;
    }

    public int ghostDistance(Bitboard bb, int side) {
        int sideB = (side + 1) % 2;
        long target = bb.pieces[sideB][6];
        long around = target | bb.nortOne(target) | bb.soutOne(target) | bb.eastOne(target) | bb.westOne(target) |
                          bb.noWeOne(target) | bb.noEaOne(target) | bb.soWeOne(target) | bb.soEaOne(target);

        return bb.getGhostDistance(side, around);
    }

    /**
     * Sums the Manhattan distances from every piece of side, its king included, to the enemy king.
     */
    public int manhattanDistance(Bitboard bb, int side) {
        int king = bb.bitScanForward(bb.pieces[(side + 1) % 2][6]);
        int king_x = king / 8;
        int king_y = king % 8;
        
        int distance = 0;

        // x &= x - 1 clears the lowest set bit on each pass, so the loop visits each occupied
        // square once.
        for (long x = bb.color[side]; x != 0; x &= (x - 1)) {
            int idx = bb.bitScanForward(x);
            int x_p = idx / 8;
            int y_p = idx % 8;
            distance += Math.abs(x_p - king_x) + Math.abs(y_p - king_y);
        }

        return distance;
    }

    /**
     * Lower is better. A mate returns -1 and the usual results are scaled by 10; the variation
     * test comes before the variation 1 test, so variation 0 only uses the move-ratio term before
     * move 14.
     */
    public int heuristicCovering2(Bitboard bb, int side) {
        if(this.isMate(bb)) return -1;
        if(variation == 0 && bb.movesTotal < 14) {
            return (int)((140 - coveredDuplicate(bb, side) * 2 + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side) * 4 - ((double)bb.movesLeft/bb.movesTotal) * 14) * 10);
        } else if(variation == 1 | bb.movesTotal >= 14) {
            return (140 - coveredDuplicate(bb, side) * 2 + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side) * 4) * 10;
        } else if(variation == 2) {
            return (int)((140 - coveredDuplicate(bb, side) * 2 + pawnDistance(bb, side) - pieceCount(bb, side) * 4 - ((double)bb.movesLeft/bb.movesTotal) * 14) * 10);
        } else if(variation == 3){
            return (int)((140 - coveredDuplicate(bb, side) * 2 - ((double)bb.movesLeft/bb.movesTotal) * 14) * 10);
        }
        return 0;
    }

    /**
     * Older form of the covering score: base 70, a queen-only penalty and a move ratio weighted 8,
     * with pinned distance measured from side's own king.
     */
    public int heuristicCovering(Bitboard bb, int side) {
        if(bb.check == 2 | bb.check == -2) {
            return -1;
        }

        int sideB = (side + 1) % 2;
        int king = bb.bitScanForward(bb.pieces[side][6]);
        int queens = bb.popCount(bb.pieces[side][5]);
        int pawnDistance = bb.pawnPathsLengthWhite(bb.movesLeft);

        if(side == 1) {
            pawnDistance = bb.pawnPathsLengthBlack(bb.movesLeft);
        }

        int king_distance = 10;
        
        for(Integer s : pinned) {
            int x_p = s / 8;
            int y_p = s % 8;
            int king_x = king / 8;
            int king_y = king % 8;
            king_distance = Math.min(Math.abs(x_p - king_x) + Math.abs(y_p - king_y), king_distance);                
        }

        long target = bb.pieces[sideB][6];
        long[] squares = new long[] {target, bb.nortOne(target), bb.soutOne(target), bb.eastOne(target), bb.westOne(target),
                                     bb.noWeOne(target), bb.noEaOne(target), bb.soWeOne(target), bb.soEaOne(target)};
        double covered = 0;
        for(long square : squares) {
            covered += bb.coveredNum(square, side);
        }

        return (int)((70 - covered * 2.0 + king_distance + pawnDistance - queens * 4 - bb.movesLeft * (1.0/bb.movesTotal) * 8) * 10);
    }
    
    /**
     * Mate gives -1; otherwise 20 plus twice the summed piece-to-king distance plus pinned and
     * pawn distances, minus the piece count, all times 10.
     */
    public int[] manhattan(Bitboard bb, int side) {
        if(bb.check == 2 | bb.check == -2) {
            return new int[] {-1, 0, 0};
        }

        int distance = manhattanDistance(bb, side);

        // Only variation 0 subtracts the time term 16 * movesLeft / movesTotal.
        if(variation == 0) {
            return new int[] {(int)((20 + 2 * distance + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side) - ((double)(bb.movesLeft * 16)/bb.movesTotal)) * 10), 0, 0};
        }

        return new int[] {(20 + 2 * distance + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side)) * 10, 0, 0};
    }

    /**
     * Same shape as manhattan, using ghostDistance to the nine squares around the enemy king, and
     * a time term weighted 5 in variation 0.
     */
    public int[] ghost(Bitboard bb, int side) {
        if(bb.check == 2 | bb.check == -2) {
            return new int[] {-1, 0, 0};
        }

        int distance = ghostDistance(bb, side);

        if(variation == 0) {
            return new int[] {(int)((20 + 2 * distance + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side) - ((double)(bb.movesLeft * 5)/bb.movesTotal)) * 10), 0, 0};
        }

        return new int[] {(20 + 2 * distance + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side)) * 10, 0, 0};
    }

    /**
     * Same shape, using squareDistance over the nine king-area squares. Variation 0 subtracts four
     * times the piece count and a time term weighted 10, while other variations subtract the piece
     * count once.
     */
    public int[] square(Bitboard bb, int side) {
        if(bb.check == 2 | bb.check == -2) {
            return new int[] {-1, 0, 0};
        }

        int distance = squareDistance(bb, side);

        if(variation == 0) {
            return new int[] {(int)((20 + 2 * distance + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side) * 4 - ((double)(bb.movesLeft * 10)/bb.movesTotal)) * 10), 0, 0};
        }

        return new int[] {(20 + 2 * distance + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side)) * 10, 0, 0};
    }

    /**
     * Starts from 150, adds squareDistance, subtracts duplicate coverage of the king area and
     * weights the time term by 16; variation is not consulted.
     */
    public int[] squareCovering(Bitboard bb, int side) {
        if(bb.check == 2 | bb.check == -2) {
            return new int[] {-1, 0, 0};
        }

        int distance = squareDistance(bb, side);

        return new int[] {(int)((150 + distance - coveredDuplicate(bb, side) + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side) * 4 - (bb.movesLeft * 16)/ (double) bb.movesTotal) * 10), 0, 0};
    }

    public int[] baseline(Bitboard bb) {
        // Scores a position only by the number of moves left.
        if(bb.check == 2 | bb.check == -2) {
            return new int[] {-1, 0, 0};
        }

        return new int[] {bb.movesLeft, 0, 0};        
    }

    /**
     * Applies only when exactly three pieces are on the board and the side to move has a queen. It
     * then switches to QUEEN and aims the queen one step from the enemy king toward the middle,
     * with the king target ring around that square.
     */
    public void prepareQueenEnding(Bitboard bb) {
        boolean queen = bb.pieces[bb.side][5] != 0;
        int count = bb.popCount(bb.full);

        if(count == 3 && queen) {
            this.mode = QUEEN;
            this.treshold = -95;
            int king = bb.bitScanForward(bb.pieces[(bb.side + 1) % 2][6]);
            int king_x = king / 8;
            int king_y = king % 8;

            // Rows and columns 0-3 step upward and 4-7 step downward, toward the middle.
            int dir_x = king_x <= 3 ? 1 : -1;
            int dir_y = king_y <= 3 ? 1 : -1;

            // On an edge, only the step away from that edge is kept; in a corner, the step off
            // its row.
            if(king_x == 0 || king_x == 7) dir_y = 0;
            else if(king_y == 0 || king_y == 7) dir_x = 0;

            // Example: enemy king at index 0 gives dir_x 1 and dir_y 0 (row 0 edge), so the queen
            // target is index 8.
            int queenIndex = (king_x + dir_x) * 8 + (king_y + dir_y) % 8;
            this.queenSquare = 1L << queenIndex;
            // ring of eight squares around a centre square
            this.kingSquares = 0b1110000010100000111L;
            // The ring's centre is bit 9, so the offset queenIndex - 9 is the distance from that
            // centre to the queen target; for index 8 the offset is -1.
            this.kingSquares = bb.genShift(this.kingSquares, queenIndex - 9);
        }
    }

    /**
     * Needs the side to move to have a rook and more than two non-pawn pieces, king included,
     * against a lone enemy king. It then switches to ROOK, stores the enemy king square in
     * queenSquare and sets the king target two rows toward the middle.
     */
    public void prepareRookEnding(Bitboard bb) {
        int sideB = (bb.side + 1) % 2;
        boolean rook = bb.pieces[bb.side][4] != 0;
        int pieces = bb.popCount(bb.color[bb.side]) - bb.popCount(bb.pieces[bb.side][1]);
        int piecesB = bb.popCount(bb.color[sideB]);

        if(pieces <= 2 || piecesB != 1 || rook == false) return;
        this.mode = ROOK;
        this.treshold = -105;
        long king = bb.pieces[(bb.side + 1) % 2][6];
        int king_idx = bb.bitScanForward(king);
        int dir_x = -1;
        if(king_idx / 8 <= 3) dir_x = 1;
        this.queenSquare = king;

        // A shift of 16 bits is two rows; for example, an enemy king at index 3 (row 0) gives a
        // target at index 19.
        if(dir_x == 1) this.kingSquares = king << 16;
        if(dir_x == - 1) this.kingSquares = king >> 16;
    }

    /**
     * Adds four terms and negates the total: 10 when no other own piece lies in the masked rows,
     * 30 when the lowest-index rook shares the enemy king's row, 20 when the rook is covered, and
     * a term that shrinks as the own king moves away from the target.
     */
    public int[] rookHeuristic(Bitboard bb) {
        int score = 0;

        int rook_idx = bb.bitScanForward(bb.pieces[bb.side][4]);
        int rook_x = rook_idx / 8;
        int kingB_x = bb.bitScanForward(bb.pieces[(bb.side + 1) % 2][6]) / 8;
        long rook = 1L << (rook_idx);

        int king = bb.bitScanForward(bb.pieces[bb.side][6]);
        int king_square = bb.bitScanForward(this.kingSquares);

        // Open ray
        long white = bb.color[bb.side] & ~rook;
        // For rook rows 4-7 the mask covers row rook_x - 1 and every row above it; for rows below
        // 4, the branch covers rows 0 to rook_x - 2, so row 3 keeps rows 0 and 1.
        long mask = 0xffffffffffffffffL << ((rook_x - 1) * 8);
        if(rook_x < 4) {
            // Two shifts, so that a rook on row 1 leaves no row instead of wrapping a shift of 64.
            mask = 0xffffffffffffffffL >>> 8 >>> ((8 - rook_x) * 8);
        }
        if((mask & white) == 0) score += 10;
        
        // Rook row
        if(rook_x == kingB_x) score += 30;

        // Rook covered
        if(bb.isCovered(rook, bb.side)) score += 20;

        // King distance
        int dx = king / 8 - king_square / 8;
        int dy = king % 8 - king_square % 8;        
        // Rounds the straight-line distance up; for example dx 3 and dy 4 give 5 and add (9 - 5) *
        // 5 = 20.
        int min = (int)Math.ceil(Math.sqrt(dx * dx + dy * dy));

        score += (9 - min) * 5;

        return new int[] {-score, 0, 0};
    }

    /**
     * Counts king steps on an empty board from the own king to the target ring and adds 50 when a
     * queen stands on queenSquare. For example, 3 steps with the queen in place give 30 + 50,
     * returned as -80.
     */
    public int[] queenHeuristic(Bitboard bb) {
        int score = 0;

        long king = bb.pieces[bb.side][6];

        int steps = 0;
        // Each pass widens the reached area by one king move. The loop only ends once kingSquares
        // has a bit the area can reach, so prepareQueenEnding must have set it.
        while((king & this.kingSquares) == 0) {
            king |= bb.nortOne(king) | bb.soutOne(king) | bb.eastOne(king) | bb.westOne(king) |
                    bb.noWeOne(king) | bb.noEaOne(king) | bb.soWeOne(king) | bb.soEaOne(king);
            steps++;
        }

        if ((this.queenSquare & bb.pieces[bb.side][5]) != 0) score += 50;

        score += ((9 - steps) * 5);

        return new int[] {-score, 0, 0};   
    }

    /**
     * Rebuilds pinned from scratch for the side not to move, passing its rook-like and bishop-like
     * sliders with its king as the blocker set, so entries from an earlier position do not carry
     * over.
     */
    public void preparePinned(Bitboard bb) {
        int side = (bb.side + 1) % 2;
        long king = bb.pieces[side][6];
        long rook = bb.rookPinned((bb.pieces[side][4] | bb.pieces[side][5]), 
                                        ~king, (bb.empty | king));
        long bishop = bb.bishopPinned((bb.pieces[side][3] | bb.pieces[side][5]),
                                            ~king, (bb.empty | king));

        long x = rook | bishop;
        this.pinned = new ArrayList<Integer>();
        // Each set bit of the combined mask is added once, in increasing square order.
        for (; x != 0; x &= (x - 1)) {
            int idx = bb.bitScanForward(x);
            this.pinned.add(idx);
        }
    }
}
