/*
 * Chooses a move sequence for the side to move by running best-first searches over Bitboard
 * positions ranked by a BitHeuristic, where a lower rank[0] counts as better and reaching
 * bh.treshold ends a search early. mateBeforeGreed drives everything: it first looks for a forced
 * mate, then runs a greedy search picked by sett.algorithm, then asks avoidMate to replace the
 * chosen line if the opponent can mate from it. The candidates and potentials fields carry boards
 * between these steps. A write=true bestFirstSearch must fill potentials before anticipate or
 * fakeAnticipate turn them into candidates for avoidMate. The public terminated flag, once true,
 * makes each search return null.
 */
package Chess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.PriorityQueue;

public class Astar {
    /**
     * Boards handed to avoidMate: refilled from potentials by anticipate or fakeAnticipate, or
     * replaced outright by the tieredSearch result in mateBeforeGreed.
     */
    public ArrayList<Bitboard> candidates;
    /**
     * Finished lines from the last write=true bestFirstSearch, kept in Bitboard order and capped
     * at 10000 by addToSortedList.
     */
    public ArrayList<Bitboard> potentials;
    /**
     * Set once an interrupt is seen or set from outside; the search loops check it after each poll
     * and return null while it is true.
     */
    public boolean terminated = false;

    /**
     * Same search as bestFirstSearch but with no queue cap and no interrupt check, and it returns
     * every finished board reached rather than the moves to the best one. The local candidates
     * list shadows the field, so the field is left untouched.
     */
    public ArrayList<Bitboard> bestFirstSearchCandidates(Bitboard state, int timeLimit, boolean write, BitHeuristic bh, BitNotebook bitbook) {
        PriorityQueue<BitRankedBoard> queue = new PriorityQueue<BitRankedBoard>();
        Long key;
        HashSet<Long> explored = new HashSet<Long>();
        int skipped = 0;
        ArrayList<Bitboard> candidates = new ArrayList<Bitboard>();
        long endTime = System.currentTimeMillis() + timeLimit;
        ArrayList<BitMove> moves;
        BitRankedBoard rb;
        BitRankedBoard best;
        BitRankedBoard unfinished;
        Bitboard newState;
        int[] rank;
        BitRankedBoard nrb;
        int movesExpanded;
        // Root children are queued without an explored check, and their hashes are recorded so
        // later expansions skip those positions.
        moves = state.getMoves(state.side);
        movesExpanded = 0;
        for (BitMove move : moves) {
            newState = new Bitboard(state);
            newState.makeMove(move);
            rank = bh.evaluate(newState, newState.side, bitbook);
            key = newState.hash;
            queue.add(new BitRankedBoard(newState, rank));

            explored.add(key);
        }
        // A null board with rank MAX_VALUE means nothing found yet, so any real rank[0] replaces
        // it on the first comparison.
        best = new BitRankedBoard(null, new int[]{Integer.MAX_VALUE, 0, 0});
        unfinished = new BitRankedBoard(null, new int[]{Integer.MAX_VALUE, 0, 0});
        while (true) {
            rb = queue.poll();
            movesExpanded++;
            if (rb == null)
                break;
            if (System.currentTimeMillis() > endTime)
                break;
            // Boards with movesLeft still positive are expanded; the rest count as finished lines
            // and are collected instead.
            if (rb.board.movesLeft > 0) {
                moves = rb.board.getMoves(rb.board.side);
                for (BitMove move : moves) {
                    newState = new Bitboard(rb.board);
                    newState.makeMove(move);
                    key = newState.hash;
                    // Positions are deduplicated by hash across the whole search, so a position
                    // reached by two move orders is evaluated and queued once.
                    if (!explored.contains(key)) {
                        rank = bh.evaluate(newState, newState.side, bitbook);
                        nrb = new BitRankedBoard(newState, rank);
                        queue.add(nrb);
                        // Stores the rank as a score with the sign flipped, e.g. rank 120 gives
                        // score -120; tieredSearch later compares this score against -treshold.
                        nrb.board.score = -rank[0];
                        explored.add(key);
                        if (nrb.rank[0] < unfinished.rank[0])
                            unfinished = nrb;

                    } else {
                        skipped++;
                    }
                }
            } else {
                candidates.add(rb.board);
                if (rb.rank[0] < best.rank[0])
                    best = rb;

                // A finished line at or under the threshold is good enough, so the search stops
                // even if time remains.
                if (best.rank[0] <= bh.treshold)
                    break;
            }
        }
        // No finished line was reached in time; with shouldFinish the best-ranked unexpanded board
        // is played out greedily until the game is over, otherwise the search fails with null.
        if (best.board == null) {
            if (bh.shouldFinish && unfinished.board != null) {
                while (!unfinished.board.isOver()) {
                    moves = unfinished.board.getMoves(unfinished.board.side);
                    for (BitMove move : moves) {
                        unfinished.board.makeMove(move);
                        // Each move is tried, scored as the negated evaluation for the side then
                        // to move, and undone, so the board is back to its state before the loop
                        // when the moves are sorted.
                        move.score = -bh.evaluate(unfinished.board, unfinished.board.side, bitbook)[0];
                        unfinished.board.unmakeMove(move);
                    }
                    Collections.sort(moves);
                    if (moves.size() > 0)
                        unfinished.board.makeMove(moves.get(0));
                    else
                        return null;
                }
                candidates.add(unfinished.board);
            } else
                return null;
        }
        // Boards are returned only if finishing was requested or a finished line reached the
        // threshold.
        if (bh.shouldFinish || best.rank[0] <= bh.treshold) {
            return candidates;
        } else
            return null;
    }

    /**
     * Keeps the queue at 10000 entries by dropping its head, the least element in its ordering,
     * after each add that overflows it.
     */
    public void addToQueue(PriorityQueue<Bitboard> queue, Bitboard board) {
        queue.add(board);
        if (queue.size() > 10000)
            queue.poll();
    }

    public void addToSortedList(ArrayList<Bitboard> list, Bitboard board, int limit) {
        // Requires the list to already be in Bitboard order; a miss returns -(insertion point)-1,
        // which ~ turns back into the insertion point, e.g. -3 becomes 2.
        int index = Collections.binarySearch(list, board);
        if (index < 0)
            index = ~index;
        list.add(index, board);
        // Trimming from the end keeps the limit smallest boards in order.
        if (list.size() > limit)
            list.remove(list.size() - 1);
    }

    /**
     * Best-first search from state that returns the moves from state to the best finished line, or
     * null when none reaches the threshold and shouldFinish is off. With write set it also
     * rebuilds the candidates and potentials fields; with write off those fields are left
     * untouched, which lets anticipate iterate potentials while calling this method.
     */
    public ArrayList<BitMove> bestFirstSearch(Bitboard state, int timeLimit, boolean write, BitHeuristic bh, BitNotebook bitbook) {
        PriorityQueue<BitRankedBoard> queue = new PriorityQueue<BitRankedBoard>();
        Long key;
        int maxPriority = Integer.MIN_VALUE;
        HashSet<Long> explored = new HashSet<Long>();
        int skipped = 0;
        if (write) {
            candidates = new ArrayList<Bitboard>();
            potentials = new ArrayList<Bitboard>();
        }
        long endTime = System.currentTimeMillis() + timeLimit;
        ArrayList<BitMove> moves;
        BitRankedBoard rb;
        BitRankedBoard best;
        BitRankedBoard unfinished;
        ArrayList<BitMove> bestMoves;
        Bitboard newState;
        int[] rank;
        BitRankedBoard nrb;
        int movesExpanded;

        moves = state.getMoves(state.side);
        // Moves already in the history before the search are cut off later, so only the moves
        // found by this search are returned.
        int currentHistory = state.gameHistory.size();
        movesExpanded = 0;
        for (BitMove move : moves) {
            newState = new Bitboard(state);
            newState.makeMove(move);
            rank = bh.evaluate(newState, newState.side, bitbook);
            key = newState.hash;
            queue.add(new BitRankedBoard(newState, rank));
            explored.add(key);
        }
        best = new BitRankedBoard(null, new int[]{Integer.MAX_VALUE, 0, 0});
        unfinished = new BitRankedBoard(null, new int[]{Integer.MAX_VALUE, 0, 0});

        try {
            while (true) {
                rb = queue.poll();
                movesExpanded++;
                // Thread.interrupted clears the thread's interrupt flag, so terminated keeps the
                // stop visible to later checks in mateBeforeGreed and avoidMate.
                if (Thread.interrupted() || terminated) {
                    terminated = true;
                    return null;
                }
                if (rb == null)
                    break;
                if (System.currentTimeMillis() > endTime)
                    break;
                if (rb.board.movesLeft > 0) {
                    moves = rb.board.getMoves(rb.board.side);
                    for (BitMove move : moves) {
                        newState = new Bitboard(rb.board);
                        newState.makeMove(move);
                        key = newState.hash;
                        if (!explored.contains(key)) {
                            rank = bh.evaluate(newState, newState.side, bitbook);
                            nrb = new BitRankedBoard(newState, rank);
                            // While the queue has room, maxPriority tracks the worst rank seen;
                            // after 500000 entries a new board is queued only if it ranks below
                            // that, e.g. with maxPriority 40 a rank of 30 is queued and 50 is
                            // dropped.
                            if (queue.size() < 500000 && nrb.rank[0] > maxPriority) {
                                maxPriority = nrb.rank[0];
                            }
                            // once the queue is full, only boards better than the worst seen are kept
                            if (queue.size() < 500000 || nrb.rank[0] < maxPriority)
                                queue.add(nrb);

                            nrb.board.score = -rank[0];
                            explored.add(key);
                            if (nrb.rank[0] < unfinished.rank[0])
                                unfinished = nrb;

                        } else {
                            skipped++;
                        }
                    }
                } else {
                    if (write) {

                        // Finished lines are kept in potentials for anticipate and fakeAnticipate
                        // to use after this search returns.
                        addToSortedList(potentials, rb.board, 10000);
                    }
                    if (rb.rank[0] < best.rank[0])
                        best = rb;

                    if (best.rank[0] <= bh.treshold)
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure during the search ends it, but whatever best or unfinished line was
            // found so far is still used below.
            queue.clear();
            e.printStackTrace();
        }
        bestMoves = new ArrayList<BitMove>();

        if (best.board == null) {
            if (bh.shouldFinish && unfinished.board != null) {
                while (!unfinished.board.isOver()) {
                    moves = unfinished.board.getMoves(unfinished.board.side);
                    for (BitMove move : moves) {
                        unfinished.board.makeMove(move);
                        move.score = -bh.evaluate(unfinished.board, unfinished.board.side, bitbook)[0];
                        unfinished.board.unmakeMove(move);
                    }
                    Collections.sort(moves);
                    if (moves.size() > 0) {
                        unfinished.board.makeMove(moves.get(0));
                    } else
                        return null;
                }
                // The returned moves are the tail of the history past the root, e.g. a root
                // history of 20 and a line history of 23 gives 3 moves.
                for (int i = currentHistory; i < unfinished.board.gameHistory.size(); i++) {
                    bestMoves.add(unfinished.board.gameHistory.get(i));
                }
                if (write) {
                    addToSortedList(potentials, unfinished.board, 10000);
                }
            } else
                return null;
        } else {

            for (int i = currentHistory; i < best.board.gameHistory.size(); i++) {
                bestMoves.add(best.board.gameHistory.get(i));
            }
        }
        // In the unfinished branch best.rank[0] is still MAX_VALUE, so only shouldFinish lets
        // those moves through.
        if (bh.shouldFinish || best.rank[0] <= bh.treshold) {
            return bestMoves;
        } else
            return null;
    }

    /**
     * Entry point for choosing a move; timeLimit[0] is the budget for the mate search,
     * timeLimit[1] for the greedy search and timeLimit[2] for avoidMate.
     */
    public ArrayList<BitMove> mateBeforeGreed(Bitboard state, int[] timeLimit, BitNotebook bitbook, Settings sett, ReinforcementLearning rl) {
        int size1;
        int size2;
        int time1;
        int timeD;
        int time2;
        int time3;
        ArrayList<BitMove> moves;
        BitHeuristic bh = new BitHeuristic(sett.matingHeuristic, state);
        moves = bestFirstSearch(state, timeLimit[0], false, bh, bitbook);
        if (moves == null) {
            // Only when movesLeft is 2 or less and equals movesTotal does it fall through to the
            // opening book instead of a greedy search.
            if (state.movesLeft > 2 || state.movesTotal != state.movesLeft) {
                if (Thread.interrupted() || terminated) {
                    terminated = true;
                    return null;
                }
                bh.setMode(BitHeuristic.GREED, state);
                bh.variation = sett.variation;
                bh.pieces = rl.weights;
                // Algorithm 0 spends the whole greedy budget searching and then copies every
                // potential into candidates unchecked.
                if (sett.algorithm == 0) {
                    moves = bestFirstSearch(state, timeLimit[1], true, bh, bitbook);
                    fakeAnticipate(timeLimit[1] / 2, bh, bitbook);
                }
                // Algorithm 1 splits the greedy budget in half between the search and anticipate,
                // which rescores potentials before they become candidates.
                if (sett.algorithm == 1) {
                    moves = bestFirstSearch(state, timeLimit[1] / 2, true, bh, bitbook);
                    anticipate(timeLimit[1] / 2, bh, bitbook, sett);
                }
                if (sett.algorithm == 2) {
                    // Algorithm 2 runs one tier: with timeLimit[1] of 10000, time1 is 5000 for the
                    // top search and time2 is 100 for each of up to 50 opponent replies.
                    size1 = 50;
                    time1 = timeLimit[1] / 2;
                    time2 = time1 / size1;
                    candidates = tieredSearch(state, 1, new int[]{time2, time1}, new int[]{size1}, bitbook, sett);
                    if (candidates != null && candidates.size() > 0) {
                        moves = new ArrayList<>();
                        // The line taken is the first tieredSearch result, so moves stays as the
                        // failed mate result, null, if that list is null or empty.
                        for (int i = state.gameHistory.size(); i < candidates.get(0).gameHistory.size(); i++) {
                            moves.add(candidates.get(0).gameHistory.get(i));
                        }
                    }
                }if (sett.algorithm == 3) {
                    size1 = 40;
                    size2 = 15;
                    time1 = timeLimit[1] / 6;
                    // Algorithm 3 runs two tiers: with timeLimit[1] of 12000, time1 is 2000, timeD
                    // is 2490, time2 is 62 and time3 is 12, passed as times {12, 62, 2000} with
                    // sizes {15, 40}.
                    timeD = (int) ((timeLimit[1] * 0.83) / 4.0);
                    time2 = timeD / size1;
                    time3 = (int) ((timeLimit[1] * 0.83 * 0.75) / (size1 * size2));
                    candidates = tieredSearch(state, 2, new int[]{time3, time2, time1}, new int[]{size2, size1}, bitbook, sett);
                    if (candidates != null && candidates.size() > 0) {
                        moves = new ArrayList<>();
                        for (int i = state.gameHistory.size(); i < candidates.get(0).gameHistory.size(); i++) {
                            moves.add(candidates.get(0).gameHistory.get(i));
                        }
                    }
                }
                if (Thread.interrupted() || terminated) {
                    terminated = true;
                    return null;
                }
                // avoidMate scans the candidates field filled above; a non-null result replaces
                // the chosen moves.
                ArrayList<BitMove> betterMove = avoidMate(state, bh, timeLimit[2], sett);
                if (betterMove != null) {
                    moves = betterMove;
                }
                if (Thread.interrupted() || terminated) {
                    terminated = true;
                    return null;
                }
            } else {
                if (Thread.interrupted() || terminated) {
                    terminated = true;
                    return null;
                }
                // The book's moves come as chessboard moves and are converted to BitMoves against
                // the same board.
                OpeningBook o = new OpeningBook();
                moves = BitMove.getBitMoves(o.getMoves(state.chessboard()), state.chessboard());
            }
        }
        return moves;
    }

    /**
     * Copies every potential into candidates in potentials order, without spending time or using
     * the heuristic.
     */
    public void fakeAnticipate(int time, BitHeuristic h, BitNotebook bitbook) {
        for (Bitboard bp : potentials) {
            candidates.add(bp);
        }
    }

    /**
     * Rescores potentials in order within time ms and appends each one reached to candidates: a
     * line the opponent can mate from gets -1000, a score of 900 or more gets 1000, otherwise the
     * greedy evaluation after the opponent's best reply, or 0 if none is found.
     */
    public void anticipate(int time, BitHeuristic h, BitNotebook bitbook, Settings sett) {
        Collections.sort(potentials);
        Bitboard b;
        Bitboard n;
        BitHeuristic bh;
        ArrayList<BitMove> mate;
        ArrayList<BitMove> moves;
        int size = 50;

        int matePrevented = 0;
        long start = System.currentTimeMillis();
        // The budget is checked before each board, so a single board can run past it.
        for (int i = 0; System.currentTimeMillis() < start + time && i < potentials.size(); i++) {
            b = potentials.get(i);
            if (b.score < 900) {
                n = new Bitboard(b);
                // Hands the move to the opponent and gives it one more move than this line used,
                // with a full movesLeft budget for its reply.
                n.side = (n.side + 1) % 2;
                n.movesTotal = b.movesTotal + 1;
                n.movesLeft = n.movesTotal;
                bh = new BitHeuristic(sett.matingHeuristic, n);
                // Each board gets time/size split into thirds, e.g. time 5000 and size 50 give 33
                // ms for the mate search and 66 ms for the greedy reply.
                mate = bestFirstSearch(n, (int) ((time / size) * 0.33), false, bh, bitbook);
                if (mate != null) {
                    matePrevented++;
                    b.score = -1000;
                } else {
                    moves = bestFirstSearch(n, (int) ((time / size) * 0.66), false, h, bitbook);
                    if(moves!=null) {
                        for (BitMove m : moves) {
                            n.makeMove(m);
                        }
                        b.score = h.evaluate(n, n.side, bitbook)[0];
                    } else {
                        b.score=0;
                    }
                }
            } else {
                b.score = 1000;
            }
            candidates.add(b);
        }
    }

    /**
     * Recursive search that alternates sides by level: at each level a mate search gets 30% of
     * times[level] and a greedy candidate search 70%. Above level 0 each candidate is rescored by
     * recursing for the opponent one level down. Returns boards sorted in Bitboard order, a single
     * mated board, an empty list or null.
     */
    public ArrayList<Bitboard> tieredSearch(Bitboard bb, int level, int[] times, int[] sizes, BitNotebook bitbook, Settings sett) {
        boolean write = false;
        BitHeuristic bh = new BitHeuristic(sett.matingHeuristic, bb);
        // A found mate wins outright, so it skips the greedy search and returns one board scored
        // 1000.
        ArrayList<BitMove> mate = bestFirstSearch(bb, (int) (times[level] * 0.3), false, bh, bitbook);
        if (mate == null) {
            BitHeuristic h = new BitHeuristic(BitHeuristic.GREED, bb);
            h.variation = sett.variation;
            ArrayList<Bitboard> candidates = bestFirstSearchCandidates(bb, (int) (times[level] * 0.7), false, h, bitbook);
            if (candidates == null) {
                return null;
            }
            Collections.sort(candidates);
            if (level == 0) {
                Bitboard best = candidates.get(0);
                if (write) {
                    for (int j = 0; j < 3 - level; j++) {
                        System.out.print("    ");
                    }
                    for (int j = best.gameHistory.size() - best.movesTotal; j < best.gameHistory.size(); j++) {
                        System.out.print(best.gameHistory.get(j) + " ");
                    }
                    System.out.println();
                }
                return candidates;
            } else {
                int factor = 1;
                int time = 0;
                // The child budget is the total of all lower tiers, e.g. sizes {15, 40} and times
                // {12, 62, 2000} at level 2 give 40*62 + 600*12 = 9680 ms.
                for (int i = level - 1; i >= 0; i--) {
                    factor *= sizes[i];
                    time += factor * times[i];
                }
                long start = System.currentTimeMillis();
                Bitboard b;
                ArrayList<Bitboard> checked = new ArrayList<>();
                for (int i = 0; System.currentTimeMillis() < start + time && i < candidates.size(); i++) {
                    b = candidates.get(i);
                    if (write) {
                        for (int j = 0; j < 3 - level; j++) {
                            System.out.print("    ");
                        }
                        for (int j = b.gameHistory.size() - b.movesTotal; j < b.gameHistory.size(); j++) {
                            System.out.print(b.gameHistory.get(j) + " ");
                        }
                        System.out.println();
                    }
                    // A score below -h.treshold means the line's rank is still above the
                    // threshold, so the opponent's reply is searched; a line at or under the
                    // threshold stops the loop.
                    if (b.score < -h.treshold) {
                        Bitboard n = new Bitboard(b);
                        n.side = (n.side + 1) % 2;
                        n.movesTotal = b.movesTotal + 1;
                        n.movesLeft = n.movesTotal;
                        ArrayList<Bitboard> result = tieredSearch(n, level - 1, times, sizes, bitbook, sett);
                        if (result != null && result.size() > 0) {
                            Bitboard best = result.get(0);
                            // The opponent's best score is negated for this side, e.g. a reply
                            // scoring 200 leaves this line at -200; no reply result scores 0.
                            b.score = -best.score;
                            if (write) {
                                for (int j = 0; j < 3 - level; j++) {
                                    System.out.print("    ");
                                }
                                System.out.println(best.score);
                                System.out.println();
                            }

                        } else {
                            b.score=0;
                        }
                        checked.add(b);
                    } else {
                        b.score=1000;
                        return new ArrayList<>();
                    }
                }
                Collections.sort(checked);
                return checked;
            }
        } else {
            // The mate line is replayed on a copy so the returned board carries the full history
            // for callers to extract moves from.
            Bitboard b = new Bitboard(bb);
            for (BitMove m : mate) {
                b.makeMove(m);
            }
            if (write) {
                for (int j = 0; j < 3 - level; j++) {
                    System.out.print("    ");
                }
                for (BitMove m : mate) {
                    System.out.print(m + " ");
                }
                System.out.println();
            }
            b.score=1000;
            ArrayList<Bitboard> result = new ArrayList<>();
            result.add(b);
            return result;
        }

    }

    /**
     * Walks candidates in sorted order and returns the moves to the first one from which the
     * opponent finds no mate within the remaining time. Returns null when candidates is null,
     * every candidate tried is refuted or the time runs out.
     */
    public ArrayList<BitMove> avoidMate(Bitboard state, BitHeuristic bh, int timeLimit, Settings sett) {
        if (candidates != null) {
            Collections.sort(candidates);
            int currentHistory = state.gameHistory.size();
            boolean found = false;
            ArrayList<BitMove> matingMoves;
            int count = 0;
            long endTime = System.currentTimeMillis() + timeLimit;
            ArrayList<BitMove> moves = null;
            Bitboard b = null;
            for (int i = 0; i < candidates.size(); i++) {
                if (Thread.interrupted() || terminated) {
                    terminated = true;
                    return null;
                }
                b = candidates.get(i);
                // The candidate boards are changed in place to hand the move to the opponent, so
                // they keep the flipped side after this call.
                b.side = (b.side + 1) % 2;
                b.movesTotal = b.movesTotal + 1;
                b.movesLeft = b.movesTotal;
                bh.setMode(sett.matingHeuristic, b);
                // Each search gets only the time still left before endTime, so later candidates
                // get less.
                matingMoves = bestFirstSearch(b, (int) (endTime - System.currentTimeMillis()), false, bh, null);
                if (matingMoves == null) {
                    found = true;
                    break;
                }
                count++;
                if (System.currentTimeMillis() > endTime)
                    break;
            }
            // count is the number of candidates from which the opponent found a mate.
            System.out.println("Mates prevented: " + count);
            if (found) {
                moves = new ArrayList<>();
                for (int i = currentHistory; i < b.gameHistory.size(); i++) {
                    moves.add(b.gameHistory.get(i));
                }
                return moves;
            }
        }
        return null;
    }
}
