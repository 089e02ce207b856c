/*
 * Searches a Chessboard for a line of moves within a wall-clock budget, using several strategies:
 * heuristic-ordered depth-first search with a width limit, best-first search over a priority queue
 * of RankedBoard, Monte Carlo and UCT tree search, and nested random sampling. The fields are
 * shared state between these searches. endTime is the deadline the loops check. explored removes
 * duplicate positions, keyed by the Notebook position plus movesLeft. candidates and potentials
 * carry finished boards from one stage to the next. bestFirstSearchSecond must run with write set
 * to true before anticipate or anticipateBlank, because that call creates potentials; candidates
 * must be non-null before avoidMate sorts it.
 */
package Chess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.PriorityQueue;

public class TimedSearch {
	
	/**
	 * Deadline in epoch milliseconds. It is set by iterativeSearch, bestFirstSearch and
	 * bestFirstSearchSecond, and read by the depth searches. avoidMate keeps its own local
	 * deadline, but the bestFirstSearch calls it makes overwrite this field.
	 */
	public long endTime;
	/**
	 * Keys already visited in the current search. It is cleared for each deepening round in
	 * iterativeSearch, for each best-first call, and for each uctSearch round.
	 */
	public HashSet<String> explored;
	
	public long nodesReached;
	public long leafsReached;
	
	public int[] tiersReached;
	
	/**
	 * Survives across the deepening rounds of one iterativeSearch call, so each leaf position is
	 * copied into candidates once even though explored is cleared every round.
	 */
	public HashSet<String> globalExplored;
	/**
	 * Finished boards for avoidMate, which sorts them. They are filled by leaves of the depth
	 * searches, by anticipate, by anticipateBlank and by sample.
	 */
	public ArrayList<Chessboard> candidates;
	

	/**
	 * Finished boards (movesLeft 0) gathered by bestFirstSearchSecond when write is true; the
	 * anticipate methods sort them and move a prefix into candidates.
	 */
	public ArrayList<Chessboard> potentials;
	
	/**
	 * Scores every legal move by applying it, reading the heuristic total and undoing it, then
	 * sorts the moves. It recurses into the first limit moves until movesLeft reaches 0. The
	 * Result's moveList is built root-first by prepending the chosen move at each level on the way
	 * back up.
	 */
	public Result depthSearch(Chessboard state, int limit, Heuristic h, Notebook n) {
		ArrayList<Move> moves = Rules.getPossibleMoves(state);
		// moveList stays null unless some estimate replaces this default, and a null list is
		// passed up unchanged, so nothing gets prepended to it.
		Result best = new Result(new HeuristicLog(), null);
		Move bestMove = new Move(0, 0, 0, 0, 0, 0);
		for (Move move : moves) {
			// The occupant of the target square is saved before makeMove so that reverseMove can
			// restore a captured piece.
			int piece = state.board[move.to_x][move.to_y];
			state.makeMove(move);
			move.score = h.getHeuristic(state, n).total;
			state.reverseMove(move, piece);
		}
		// The Move ordering, using the scores set just above, decides which moves fall inside the
		// first limit entries.
		Collections.sort(moves);
		for (int i = 0; i < moves.size(); i++) {
			// Both the width limit and the deadline end the loop; on timeout, best is the best of
			// the moves searched so far.
			if (i >= limit || System.currentTimeMillis() > endTime) break;
			Move move = moves.get(i);
			int piece = state.board[move.to_x][move.to_y];
			state.makeMove(move);
			nodesReached++;
			// movesLeft is part of the key, so the same position with a different number of
			// remaining moves counts as a separate node.
			String key = n.getPosition(state) + state.movesLeft;
			Result estimate;
			// A position already reached this round gets a default log and a null moveList instead
			// of being searched again.
			if (explored.contains(key)) {
				estimate = new Result(new HeuristicLog(), null);
			}
			else {
				explored.add(key);
				if (state.movesLeft == 0) {
					leafsReached++;
					h.getHeuristic(state, n);
					// A leaf starts an empty list so that callers can prepend their moves to it.
					estimate = new Result(h.getHeuristic(state, n), new ArrayList<Move>());
					// add returns false for a key already recorded in this iterativeSearch run, so
					// each leaf board is copied into candidates only once, with its heuristic
					// total stored as the score.
					if (globalExplored.add(key)) {
						Chessboard newBoard = state.copy();
						newBoard.score = estimate.log.total;
						candidates.add(newBoard);
					}
				}
				else {
					estimate = depthSearch(state, limit, h, n);
				}
			}
			state.reverseMove(move, piece);
			// A tie replaces best with probability 1/moves.size(); with 20 moves, each tie has a
			// 5% chance.
			if ((estimate.log.total > best.log.total) || (estimate.log.total == best.log.total && Math.random() < 1 / (double) (moves.size()))) {
				best = estimate;
				bestMove = move;
			}
		}
		
		if (best.moveList != null) best.moveList.add(0, bestMove);				
		return best;
	}
	
	
	/**
	 * Same as depthSearch at the top level, except the moves are shuffled instead of scored. Any
	 * later move replaces best with a 10% chance even if its estimate is worse. The recursion
	 * below this level calls depthSearch, so only the first ply is randomised.
	 */
	public Result depthRandomSearch(Chessboard state, int limit, Heuristic h, Notebook n) {
		ArrayList<Move> moves = Rules.getPossibleMoves(state);
		Result best = new Result(new HeuristicLog(), null);
		Move bestMove = new Move(0, 0, 0, 0, 0, 0);
		
		Collections.shuffle(moves);

		for (int i = 0; i < moves.size(); i++) {
			if (i >= limit || System.currentTimeMillis() > endTime) break;
			Move move = moves.get(i);
			int piece = state.board[move.to_x][move.to_y];
			state.makeMove(move);
			nodesReached++;
			String key = n.getPosition(state) + state.movesLeft;
			Result estimate;
			if (explored.contains(key)) {
				estimate = new Result(new HeuristicLog(), null);
			}
			else {
				explored.add(key);
				if (state.movesLeft == 0) {
					leafsReached++;
					h.getHeuristic(state, n);
					estimate = new Result(h.getHeuristic(state, n), new ArrayList<Move>());
					if (globalExplored.add(key)) {
						Chessboard newBoard = state.copy();
						newBoard.score = estimate.log.total;
						candidates.add(newBoard);
					}
				}
				else {
					estimate = depthSearch(state, limit, h, n);
				}
			}
			state.reverseMove(move, piece);
			if ((estimate.log.total > best.log.total) || (Math.random() < 0.1)) {
				best = estimate;
				bestMove = move;
			}
		}
		
		if (best.moveList != null) best.moveList.add(0, bestMove);				
		return best;
	}
	
	/**
	 * Repeats the whole search with a growing width until the deadline or until the width exceeds
	 * 50, and keeps the Result with the highest log.total. explored is cleared every round, while
	 * candidates and globalExplored keep growing.
	 */
	public Result iterativeSearch(Chessboard state, int timeLimit, Notebook n, boolean random) {
		Result best = new Result(new HeuristicLog(), null);
		
		endTime = System.currentTimeMillis() + timeLimit;
		
		nodesReached = 0;
		leafsReached = 0;
		double limit = 2;
		candidates = new ArrayList<>();
		globalExplored = new HashSet<>();
		
		while (System.currentTimeMillis() < endTime) {
			explored = new HashSet<>();
			Result r;
			if (!random) r = depthSearch(state, (int) limit, Heuristic.getGenericHeuristic(), n);
			else r = depthRandomSearch(state, (int) limit, Heuristic.getGenericHeuristic(), n);
			if (r.log.total > best.log.total) {
				best = r;
			}
			// Multiplies the width by 4^(1/movesLeft), so it quadruples over movesLeft rounds.
			// With movesLeft 2 the limits run 2, 4, 8, 16, 32, then 64 ends the loop. With
			// movesLeft 0 the exponent is infinite, so the loop stops after one round.
			limit *= Math.pow(4, 1 / (double) state.movesLeft);
			if (limit > 50) break;
		}
		
		return best;
	}
	
	/**
	 * Expands boards in RankedBoard priority order. Each child is a fresh copy ranked by the given
	 * HeuristicInterface from the root's color. It returns the moves past the root's history for
	 * the first polled board whose rank[0] is negative, and null when the queue empties or time
	 * runs out.
	 */
	public ArrayList<Move> bestFirstSearch(Chessboard state, int timeLimit, HeuristicInterface heuristic) {
		PriorityQueue<RankedBoard> queue = new PriorityQueue<>();

		explored =  new HashSet<>();
		

		endTime = System.currentTimeMillis() + timeLimit;

		Notebook n = new Notebook();

		ArrayList<Move> moves = Rules.getPossibleMoves(state);
		tiersReached = new int[16];
		Heuristic h = new Heuristic();
		int currentHistory = state.gameHistory.size();
		h.getMatingHeuristic(state, state.color);
		// Pinned squares are computed once from the root and passed to every evaluate call.
		ArrayList<Square> pinned = h.kingPin(state);
		int part = 0;


		int movesExpanded = 0;
		
		for (Move move : moves) {

			Chessboard newState = state.copy();
			newState.makeMove(move);
			
			int[] rank = heuristic.evaluate(newState, state.color, pinned, newState.movesLeft, state.movesLeft, part);

			
			String key = n.getPosition(newState) + newState.movesLeft;
			if (!explored.contains(key)) {
				queue.add(new RankedBoard(newState, rank));
				explored.add(key);
			}
		}
	
		while (true) {
			RankedBoard rb = queue.poll();
			// The counter rises before the null check, so the final empty poll is counted as well.
			movesExpanded++;
			if (rb == null) break;
			
			if (System.currentTimeMillis() > endTime) break;
			// a negative rank marks a mating sequence
			if (rb.rank[0] < 0) {

				nodesReached += movesExpanded;
			
				ArrayList<Move> matingMoves = new ArrayList<>();
				// The mating line is read back from the board's own history: every move recorded
				// after the root's history length.
				for (int i = currentHistory; i < rb.board.gameHistory.size(); i++) {
					matingMoves.add(rb.board.gameHistory.get(i));
				}
				return matingMoves;
			}
			// A board with no moves left is dropped without being expanded.
			if (rb.board.movesLeft > 0) {
				moves = Rules.getPossibleMoves(rb.board);
				
				for (Move move : moves) {
					Chessboard newState = rb.board.copy();
					newState.makeMove(move);
					
					int[] rank = heuristic.evaluate(newState, state.color, pinned, newState.movesLeft, state.movesLeft, part);
					String key = n.getPosition(newState) + newState.movesLeft;
					if (!explored.contains(key)) {
						queue.add(new RankedBoard(newState, rank));
						explored.add(key);
					}
				}
			}
			
		}

		
		nodesReached += movesExpanded;
		
		return null;
	}
	
	/**
	 * Best-first search that runs until the queue empties or time ends. It tracks the lowest
	 * rank[0] among finished boards (movesLeft 0) as best, and among newly queued children as
	 * unfinished. It returns best's line if one exists. Otherwise it plays unfinished out greedily
	 * to the end, and returns null when neither exists. With write true, it resets and fills
	 * candidates and potentials and prints its result.
	 */
	public ArrayList<Move> bestFirstSearchSecond(Chessboard state, int timeLimit, Heuristic heuristic, boolean write, Notebook n) {
		PriorityQueue<RankedBoard> queue = new PriorityQueue<>();

		explored =  new HashSet<>();
		
		if (write) {
			candidates = new ArrayList<>();
			potentials = new ArrayList<>();
		}

		endTime = System.currentTimeMillis() + timeLimit;

		ArrayList<Move> moves = Rules.getPossibleMoves(state);

		int currentHistory = state.gameHistory.size();

		int movesExpanded = 0;
		
		for (Move move : moves) {

			Chessboard newState = state.copy();
			newState.makeMove(move);
			int[] rank = heuristic.evaluate(newState, state.color, null, newState.movesLeft, state.movesLeft, 0, n);
	
			
			String key = n.getPosition(newState) + newState.movesLeft;
			if (!explored.contains(key)) {
				queue.add(new RankedBoard(newState, rank));
				explored.add(key);
			}
		}

		// Sentinels with rank Integer.MAX_VALUE, so any real rank[0] is lower; a null board means
		// nothing has been found.
		RankedBoard best = new RankedBoard(null, new int[] {Integer.MAX_VALUE, 0, 0});
		RankedBoard unfinished = new RankedBoard(null, new int[] {Integer.MAX_VALUE, 0, 0});
		while (true) {
			RankedBoard rb = queue.poll();
			movesExpanded++;
			if (rb == null) break;
			
			if (System.currentTimeMillis() > endTime) break;
			if (rb.board.movesLeft > 0) {
			
				moves = Rules.getPossibleMoves(rb.board);
				
				for (Move move : moves) {
					Chessboard newState = rb.board.copy();
					newState.makeMove(move);
					
					int[] rank = heuristic.evaluate(newState, state.color, null, newState.movesLeft, state.movesLeft, 0, n);
			
					
					String key = n.getPosition(newState) + newState.movesLeft;
					if (!explored.contains(key)) {
						RankedBoard nrb = new RankedBoard(newState, rank);
						queue.add(nrb);
						// The score is the negated rank, so a lower rank gives a higher score for
						// later sorting. The root's immediate children never get this score.
						nrb.board.score = -nrb.rank[0];
						explored.add(key);
						
						// Only children queued during expansion are considered, so if the deadline
						// passes before the first expansion, unfinished stays empty and the method
						// returns null.
						if (nrb.rank[0] < unfinished.rank[0]) {
							unfinished = nrb;
						}
					}
				}
			}
			else {
				if (write) potentials.add(rb.board);
				if (rb.rank[0] < best.rank[0]) {
					best = rb;
				}
			}
			
		}

		nodesReached += movesExpanded;
		ArrayList<Move> matingMoves = new ArrayList<>();
		
		
		if (best.board != null) {
			
			for (int i = currentHistory; i < best.board.gameHistory.size(); i++) {
				matingMoves.add(best.board.gameHistory.get(i));
			}
			if (write) System.out.println(heuristic.getHeuristic(best.board, null).total + ": " + matingMoves);

		}
		else {
			if (unfinished.board == null) {
				return null;
			}
			// no finished line: play the best-looking move greedily until the game ends
			while (!unfinished.board.isOver()) {
				// Each legal move is scored by make, heuristic and reverse; after sorting, the
				// first move is played, and a board with no legal moves while not over returns
				// null.
				moves = Rules.getPossibleMoves(unfinished.board);
				for (Move move : moves) {
					int piece = unfinished.board.board[move.to_x][move.to_y];
					unfinished.board.makeMove(move);
					move.score = heuristic.getHeuristic(unfinished.board, n).total;
					unfinished.board.reverseMove(move, piece);
				}
				Collections.sort(moves);
				if (moves.size() > 0) unfinished.board.makeMove(moves.get(0));
				else return null;
			}
			for (int i = currentHistory; i < unfinished.board.gameHistory.size(); i++) {
				matingMoves.add(unfinished.board.gameHistory.get(i));
			}
			if (write) {
				System.out.println(heuristic.getHeuristic(unfinished.board, null).total + ": " + matingMoves + "  Desperate measures");
				potentials.add(unfinished.board);
			}
		}
	
		if (write) System.out.println("Expanded: " + movesExpanded);
		
		return matingMoves;
	}
	
	
	/**
	 * Tries candidates in sorted order. Each one is turned over to the opponent (color flipped,
	 * one more move) and checked with bestFirstSearch for the remaining time. The first candidate
	 * where no mate is found is accepted, and its moves past the root's history are returned. The
	 * result is null if every candidate tried allowed a mate or time ran out.
	 */
	public ArrayList<Move> avoidMate(Chessboard state, HeuristicInterface mater, int timeLimit) {

		Collections.sort(candidates);	
		int currentHistory = state.gameHistory.size();
		Chessboard b = null;		
		boolean found = false;
		int count = 0;
		long endTime = System.currentTimeMillis() + timeLimit;
		ArrayList<Move> moves = null;
		int tries = 0;
		for (int i = 0; i < candidates.size(); i++) {
			b = candidates.get(i);
			// The candidate board is changed in place, so its color and movesLeft stay altered
			// after this call.
			b.color = state.color * -1;
			b.movesLeft = state.movesLeft + 1;
			
			ArrayList<Move> matingMoves = bestFirstSearch(b, (int) (endTime - System.currentTimeMillis()), mater);
			if (matingMoves == null) {
				found = true;
				break;
			}
			else {
				System.out.println("Mate prevented");
				count++;
				if (System.currentTimeMillis() > endTime) break;
				
				// Skips a random number of later candidates. tries is 0 and then 1 on the first
				// two refutations, so skipping can begin on the third, with a skip of 0 or 1.
				i += (int) (Math.random() * tries);
				tries++;
			}	
		}
		matesPrevented = count;
		if (found) {
			moves = new ArrayList<>();
			for (int i = currentHistory; i < b.gameHistory.size(); i++) {
				moves.add(b.gameHistory.get(i));
			}
		} 
		return moves;
	}
	
	/**
	 * Resets candidates, then, if first is set, looks for a mate with CoveringHeuristic within
	 * timeMate. If that finds nothing, or first is false, it falls back to the randomised
	 * iterativeSearch, whose moveList may be null.
	 */
	public ArrayList<Move> findMatesProcedure(Chessboard state, Heuristic heuristic,
			Notebook n, boolean first, int timeNormal, int timeMate) {

		ArrayList<Move> moves = null;
		candidates = new ArrayList<>();
		if (first) {
			long time = System.currentTimeMillis();
			moves = bestFirstSearch(state, timeMate, new CoveringHeuristic());
			System.out.println("Time spent: " + (System.currentTimeMillis() - time) / 1000 + " sec");
		}
		
		if (moves == null) {
			Result r = iterativeSearch(state, timeNormal, n, true);
			moves = r.moveList;
		}

		return moves;
	}

	/**
	 * Sorts potentials and takes up to 50 of them. A board scored under 900 is handed to the
	 * opponent (color flipped, movesLeft + 1) for a time/50 bestFirstSearchSecond without writing.
	 * The reply is played on a copy, and the board's score becomes the negated heuristic total, or
	 * 0 when no reply is found. Boards at 900 or above are set to 1000. Each board is then added
	 * to candidates.
	 */
	public void anticipate(int time, int movesLeft, Heuristic h, Notebook note) {

		Collections.sort(potentials);	
		
		int size = Math.min(potentials.size(), 50);
		
		for (int i = 0; i < size; i++) {
			Chessboard b = potentials.get(i);
			if (b.score < 900) {
				Chessboard n = b.copy();
				n.color *= -1;
				n.movesLeft = movesLeft + 1;
				ArrayList<Move> moves = bestFirstSearchSecond(n, time / 50, h, false, note);
				
				if (moves != null) {
					for (Move m : moves) {
						n.makeMove(m);
					}
					b.score = -(h.getHeuristic(n, null).total);
				}
				else {
					b.score = 0;
				}
			}
			else {
				b.score = 1000;
				System.out.println("After mate found");
			}
			candidates.add(b);

		}
	}
	
	public void anticipateBlank(int time) {
		Collections.sort(potentials);

		// The count is capped by the time budget: time 2000 keeps at most the first 20 sorted
		// boards.
		int size = Math.min(potentials.size(), time / 100);
		
		for (int i = 0; i < size; i ++) {
			candidates.add(potentials.get(i));
		}
		
	}


	public int matesPrevented;
	
	/**
	 * Highest playout result in the current uctSearch round; defaultPolicy grafts a playout into
	 * the tree only if it ties or beats this value.
	 */
	public double maxFound;
	
	/**
	 * Repeats selection, a random playout and propagation until limit milliseconds pass, with
	 * nodes shared through a map keyed by position plus movesLeft. The returned list is null in
	 * every case; positive playout scores are printed.
	 */
	public ArrayList<Move> MonteCarloTree(Chessboard state, int limit) {
		HashMap<String, MonteLog> map = new HashMap<>();

		Notebook n = new Notebook();
		MonteLog start = new MonteLog(state, 0, 0);
		
		map.put(n.getPosition(state) + state.movesLeft, start);
		
		long time = System.currentTimeMillis();
		int played = 0;
		
		double best = 0;
		while (System.currentTimeMillis() < time + limit) {
			played++;
			ArrayList<MonteLog> selected = monteSelection(start, map, n, played);
			
			double score = monteExpansion(selected.get(selected.size() - 1));
			montePropagation(selected, score);
		
			
			if (score > best) {
				best = score;
			}
			if (score > 0) {
				System.out.println(score);
			}
		}

		return null;
	}
	
	/**
	 * Descends from ml, giving each child an average plus three times sqrt(ln played / child
	 * games). An unseen child scores -0.5 + 3·sqrt(ln played). With played 10, an unseen child
	 * scores about 4.05, while a seen one with sum 2 over 4 games scores about 2.78, so the unseen
	 * one wins. The returned path leaves out ml itself.
	 */
	public ArrayList<MonteLog> monteSelection(MonteLog ml, HashMap<String, MonteLog> map, Notebook n, int played) {

		if (ml.board.movesLeft > 0) {
			
			ArrayList<Move> moves = Rules.getPossibleMoves(ml.board);
			
			MonteLog best = null;
			double max = -1;
			String bestKey = null;
			
			for (Move move : moves) {
				Chessboard newState = ml.board.copy();
				newState.makeMove(move);
				String key = n.getPosition(newState) + newState.movesLeft;
				double score = 0;
				
				if (map.containsKey(key)) {
					MonteLog m = map.get(key);
					
					double average = m.sum / (float) m.played;
					double exploration = Math.sqrt(Math.log(played) / m.played);
					score = average + 3 * exploration;
					if (score > max) {
						best = m;
						max = score;
						// A visited child that wins clears the key, so only a winning unseen child
						// gets stored and ends the path.
						bestKey = null;
					}
				}
				else {
					MonteLog m = new MonteLog(newState, 0, 0);
					double exploration = Math.sqrt(Math.log(played));
					score = -0.5 + 3 * exploration;

					if (score > max) {
						best = m;
						max = score;
						bestKey = key;
					}
					
				}					
			}
			
			if (bestKey != null) {
				map.put(bestKey, best);
				ArrayList<MonteLog> l = new ArrayList<>();
				l.add(best);
				return l;
			}
			else {
				ArrayList<MonteLog> l = monteSelection(best, map, n, played);
				l.add(0, best);
				return l;
			}
			
		}
		return new ArrayList<>();
	}
	
	/**
	 * Plays uniformly random moves on copies until movesLeft reaches 0 and returns the generic
	 * heuristic total; none of the visited boards are stored.
	 */
	public double monteExpansion(MonteLog ml) {
		if (ml.board.movesLeft > 0) {
			ArrayList<Move> moves = Rules.getPossibleMoves(ml.board);
			Collections.shuffle(moves);
			Move move = moves.get(0);
			Chessboard newState = ml.board.copy();
			newState.makeMove(move);
			MonteLog m = new MonteLog(newState, 0, 0);
			return monteExpansion(m);
		}
		else {
			return Heuristic.getGenericHeuristic().getHeuristic(ml.board, null).total;
		}
	}
	
	/**
	 * The start node is never in the list, so only nodes below it gain games and score.
	 */
	public void montePropagation(ArrayList<MonteLog> log, double score) {
		for (MonteLog l : log) {
			l.played++;
			l.sum += score;
		}
	}
	
	/**
	 * Runs ten independent rounds of delay/10 milliseconds each; delay 5000 gives 500 ms per
	 * round. Each round builds a fresh tree, then reads off a line by following maxChild until the
	 * game is over. The final state is scored as its heuristic total times its color, and the line
	 * from the highest-scoring round is returned.
	 */
	ArrayList<Move> uctSearch(Chessboard board, int delay, double C) {
		double gmax = Integer.MIN_VALUE;
		ArrayList<Move> gmoves = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			Node root = new Node(board);
			
			long time = System.currentTimeMillis();		  
			maxFound = Integer.MIN_VALUE;
	
			Notebook note = new Notebook();
			explored = new HashSet<>();
			
			int played = 0;
			
			while (System.currentTimeMillis() < time + delay / 10) {
				played++;
				

				Node v = treePolicy(root, C, note);

				if (v != null) {
					double result = defaultPolicy(v.state, v);
					backup(v, result);
				}
			}
			ArrayList<Move> moves = new ArrayList<>();
			Node n = root;
			while (!n.state.isOver()) {
				n = maxChild(n);
				moves.add(n.action);
			}
			double score = Heuristic.getGenericHeuristic().getHeuristic(n.state, null).total * n.state.color;
			if (score > gmax) {
				gmax = score;
				gmoves = moves;
				System.out.println(gmax);
				System.out.println(moves);
				System.out.println(n);
				System.out.println();
			}
		}
		return gmoves;
	}
	
	/**
	 * Returns a finished node, or expands one random untried move, or descends through bestChild.
	 * C is cWeight/√2, about 0.707 for a weight of 1. The result is null if a fully tried node has
	 * no children.
	 */
	Node treePolicy(Node v, double cWeight, Notebook note) {
		double C = 1 / Math.sqrt(2) * cWeight;
		while (true) {
			if (v.state.isOver()) {
				break;
			}
			if (v.untried.size() > 0) {
				Move move = v.untried.get((int) (Math.random() * v.untried.size()));
				return v.generateChild(move, note, explored, true);
			}
			else {
				v = bestChild(v, C);
				if (v == null) return v;
			}
		}
		return v;
	}
	
	Node bestChild(Node v, double C) {
		Node best = null;
		double bestScore = Integer.MIN_VALUE;
		
		for (Node n : v.childs) {
			double exploitation = 0;
			if (n.gamesPlayed > 0) {
				exploitation = (n.score / n.gamesPlayed);
			}
			// A child with no games gets an infinite exploration term once the parent has more
			// than one game, so such children are tried first.
			double exploration = C * Math.sqrt((2 * Math.log(v.gamesPlayed)) / n.gamesPlayed);
			double score = exploitation + exploration; 
			if (score > bestScore) {
				bestScore = score;
				best = n;
			}
		}
		
		return best;
		
	}
	
	/**
	 * Picks the child with the highest single result seen beneath it, not the highest average.
	 */
	Node maxChild(Node v) {
		Node best = null;
		double bestScore = Integer.MIN_VALUE;
		
		for (Node n : v.childs) {
			
			if (n.best > bestScore) {
				bestScore = n.best;
				best = n;
			}
		}
		
		return best;
	}
	
	
	/**
	 * Plays random moves on a copy until the game ends and scores the result as the heuristic
	 * total times the final color. A result that reaches maxFound is grafted as a chain of
	 * children, each credited once with that result. The caller's backup then credits the start
	 * node and its ancestors.
	 */
	double defaultPolicy(Chessboard g, Node parent) {
		Chessboard sim = g.copy();
		ArrayList<Move> chain = new ArrayList<>();
		while (true) {
			
			if (sim.isOver()) break;
			ArrayList<Move> moves = Rules.getPossibleMoves(sim);
			
			int r = (int) (Math.random() *moves.size());
			Move move = moves.get(r);
			
			chain.add(move);
			sim.makeMove(move);
		}
		double result = Heuristic.getGenericHeuristic().getHeuristic(sim, null).total * sim.color;
		// a new best playout is added to the tree along its whole move chain
		if (result >= maxFound) {
			maxFound = result;
			for (Move m : chain) {
				parent = parent.generateChild(m, null, explored, false);
				parent.gamesPlayed++;
				parent.score += result;
				if (result > parent.best) parent.best = result;
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Follows parent links up to the root, adding one game and the score to each node and raising
	 * its best value where needed.
	 */
	void backup(Node n, double score) {
		while (n != null) {
			n.gamesPlayed++;
			n.score += score;
			if (score > n.best) n.best = score;
			n = n.parent;
		}
	}

	/**
	 * Runs nested searches from fresh copies until the time is spent and keeps the highest
	 * evaluation. candidates is reset here because sample adds every board it scores.
	 */
	Sequence iterativeNested(Chessboard position, int level, int time) {
		candidates = new ArrayList<>();
		long time1 = System.currentTimeMillis();
		Sequence best = new Sequence(null, Integer.MIN_VALUE);
		while (System.currentTimeMillis() < time1 + time) {
			Sequence s = nested(position.copy(), level, time1 + time, 1, new Heuristic().kingPin(position));
			if (s.evaluation > best.evaluation) {
				best = s;
			}
		}
		System.out.println(best.evaluation + ": " + best.moves);
		return best;
	}
	
	/**
	 * Each step scores every legal move with a random sample at level 1, or with a nested search
	 * one level lower, and keeps the best continuation found so far. It then plays the next move
	 * of that line. It stops when the game is over or the score turns positive; move scans also
	 * stop on a positive score or at the deadline.
	 */
	Sequence nested(Chessboard position, int level, long endTime, int turns, ArrayList<Square> squares) {
		double bestScore = Integer.MIN_VALUE;
		ArrayList<Move> bestSequence = new ArrayList<>();
		
		int i = 0;
		// Captured once at entry, so every sample call gets the starting count rather than the
		// count left after moves already played.
		int movesLeft = position.movesLeft;
		while (true) {
			if (position.isOver()) {
				break;
			}
			
			Move bestMove = null;
			double moveScore = Integer.MIN_VALUE;
			ArrayList<Move> moveSequence = null;
			if (level == 1) {
				ArrayList<Move> moves = Rules.getPossibleMoves(position);
				
				for (Move m : moves) {
					
					Chessboard b = position.copy();
					b.makeMove(m);
					Sequence seq = sample(b, movesLeft, turns, squares);
					double score = seq.evaluation;
					if (score > moveScore) {
						moveScore = score;
						moveSequence = seq.moves;
						bestMove = m;
					}
					if (moveScore > 0) break;
					if (System.currentTimeMillis() > endTime) break;
				}
			
			}
			else {
				ArrayList<Move> moves = Rules.getPossibleMoves(position);
				for (Move m : moves) {
					Chessboard b = position.copy();
					b.makeMove(m);
					Sequence seq = nested(b, level - 1, endTime, turns, squares);
					double score = seq.evaluation;
					if (score > moveScore) {
						moveScore = score;
						moveSequence = seq.moves;
						bestMove = m;
					}
					if (moveScore > 0) break;
					if (System.currentTimeMillis() > endTime) break;
				}
			}

			if (moveScore > bestScore) {
				bestScore = moveScore;   
				// replace everything after the moves already played with the new best line
				int number = bestSequence.size() - i;
				for (int ii = 0; ii < number; ii++) { 
					bestSequence.remove(bestSequence.size() - 1);
				}
				bestSequence.add(bestMove);
				bestSequence.addAll(moveSequence);
			}
			if (bestScore > 0) break;
			Move best = bestSequence.get(i);
			position.makeMove(best);
			i++;			
		}
		// A position already over on entry has no sequence, so it is scored directly by the
		// negated CoveringPromotionPinned rank.
		if (bestSequence.size() == 0) {
			bestScore = -(double) new CoveringPromotionPinned().evaluate(position, position.color, squares, 0, 0, 0)[0];
		}
		return new Sequence(bestSequence, bestScore);
	}
	
	/**
	 * Plays random moves until the game is over, once for each turn. After each turn the color
	 * flips and movesLeft goes up by one, so with turns = 1 the final board is set up for the
	 * opponent's reply. The board is changed in place, added to candidates, and scored with its
	 * negated rank[0] from mode 0.
	 */
	Sequence sample(Chessboard position, int movesLeft, int turns, ArrayList<Square> squares) {
		ArrayList<Move> moves = new ArrayList<>();
		while (turns > 0) {	
			while (!position.isOver()) {
				ArrayList<Move> possible = Rules.getPossibleMoves(position);
				Move move = possible.get((int) (Math.random() * possible.size()));
				moves.add(move);
				position.makeMove(move);
			}
			turns--;
			position.color *= -1;
			movesLeft++;
			position.movesLeft = movesLeft;
		}

		candidates.add(position);
		CoveringPromotionPinned h = new CoveringPromotionPinned();
		h.mode = 0;
		Double score = -(double) h.evaluate(position, position.color, squares, 0, 0, 0)[0];
		position.score = score;
		return new Sequence(moves, score);
	}
}
