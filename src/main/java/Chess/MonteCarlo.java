package Chess;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 
 * Implements two types of Monte Carlo searches. Both use a heuristic to evaluate positions, but neither search deeply. Best first monte generates a tree of moves where each node has an average score and a best score, and uses a greedy selection mixed with random choices as playout policy. UCT only expands a single leaf node before evaluation, but has a modified 'ucb' like selection policy. 
 *
 */
public class MonteCarlo {
	
	/**
	 * Hashes of boards created by generateChildren. It is reset at the start of naiveMonte and
	 * whenever its tree is rebuilt.
	 */
	static HashSet<Long> explored;
	
	// Generates a sequence using a greedy selection policy
	public static ArrayList<BitMove> naiveMonte(Bitboard bb, BitHeuristic bh, int duration){
		// Runs until duration ms have passed or root.highest reaches -bh.treshold. Every 10000
		// runs the tree is thrown away and rebuilt from bb. Afterwards the moves are read off
		// greedily with perMove 0.
		MonteNode root = new MonteNode(bb, null);
		explored = new HashSet<>();
		long time = System.currentTimeMillis();
		int count = 0;
		while(System.currentTimeMillis() < time + duration){
			generateRun(root, bh);
			count ++;
			if(root.highest >= -bh.treshold){
				break;
			}
			if(count%10000 == 0){
				root = new MonteNode(bb, null);
				explored = new HashSet<>();
			}
		}
		System.out.println("Made " + count + " runs");
		ArrayList<BitMove> moves = new ArrayList<>();
		// The root holds a null move and is skipped; the move of the final node is appended after
		// the loop. The readout stops at a node that was never expanded or has no children.
		while(!root.board.isOver() && root.children != null && root.children.size() > 0){
			if(root.move != null){
				moves.add(root.move);
			}
			
			root = getHeuristicBest(root, bh, 0);
			
		}
		if(root.move != null){
			moves.add(root.move);
		}
		return moves;
	}
	
	/* Generates a full run of the tree 
	 * Backtracks through the tree after evaluation
	*/
	public static void generateRun(MonteNode node, BitHeuristic bh){
		while(true){
			if(node.board.isOver()){
				propagate(node, bh);
				return;
			}
			if(node.children == null){
				node.generateChildren(bh, explored);
			}
			// Placeholder with score Integer.MIN_VALUE and no board. Any real child beats it, and
			// it is returned when there are no children.
			MonteNode highest = new MonteNode(Integer.MIN_VALUE);
			if(node.children.size() > 0){
				// 80% of steps take the child with the best heuristicScore (perMove 1); the other
				// 20% take a uniformly random child.
				if(Math.random() < .8){
					highest = getHeuristicBest(node, bh, 1);
				}else{
					highest = node.children.get((int)(Math.random()*node.children.size()));
				
				}
				
			}
			node = highest;
			
			// The placeholder node has no board, so a run without children ends here
			if(node.board == null){
				return;
			}
		}
	}
	
	/* 
	 * Moves back up the search tree incrementing reached, updating high score and adding to the accumulated scores. 
	 * We do not store values below this node since only one branch is extended fully in each run.
	 */
	public static void propagate(MonteNode node, BitHeuristic bh){
		// Negated so that a higher value is better, matching how highest is compared.
		double value = -bh.evaluate(node.board, node.board.side, null)[0];
		while(node != null){
			if(value > node.highest){
				node.highest = value;
			}
			node.score += value;
			node.reached++;
			
			node = node.parent;
		}
		
	}
	
	/* Get child with best average score */
	public static MonteNode getBestAvg(MonteNode node, double filler){
		MonteNode best = new MonteNode(Integer.MIN_VALUE);
		
		for(MonteNode child: node.children){
			// Ties replace the current best with probability 0.1, so equal children are not picked
			// uniformly.
			if(child.score(filler) > best.score(filler) || (child.score(filler) == best.score(filler) && Math.random() < .1)){
				best = child;
			}
		}
		return best;
	}
	
	public static MonteNode getBest(MonteNode node){
		MonteNode best = new MonteNode(Integer.MIN_VALUE);
		
		for(MonteNode child: node.children){
			if(child.highest > best.highest || (child.highest == best.highest && Math.random() < .1)){
				best = child;
			}
		}
		return best;
	}
	
	public static MonteNode getHeuristicBest(MonteNode node, BitHeuristic bh, double perMove){
		MonteNode best = new MonteNode(Integer.MIN_VALUE);
		
		for(MonteNode child: node.children){
			if(child.heuristicScore(perMove) > best.heuristicScore(perMove) || (child.heuristicScore(perMove) == best.heuristicScore(perMove) && Math.random() < .1)){
				best = child;
			}
		}
		return best;
	}
	
	
	public static int treeSize(MonteNode node){
		if(node.children == null){
			return 1;
		}
		int count = 1;
		for(MonteNode child: node.children){
			count += treeSize(child);
		}
		return count;
	}
	
	// Runs an iterative nested search
		static BitSequence iterativeNested(Bitboard position, int level, int time, BitHeuristic bh){
			long time1 = System.currentTimeMillis();
			BitSequence best = new BitSequence(new ArrayList<BitMove>(), Integer.MAX_VALUE);
			while(System.currentTimeMillis() < time1 + time){
				BitSequence s = nested(new Bitboard(position), level, time1+time, bh, best);
				if(s.evaluation < best.evaluation){
					best = s;
					System.out.println(best.evaluation +": " + best.moves);
					if(best.evaluation <= bh.treshold){
						break;
					}
				}
			}
			System.out.println(best.evaluation +": " + best.moves);
			if(best.evaluation > bh.treshold){
				return null;
			}
			return best;
		}
		
	// Basic nested search algorithm
	static BitSequence nested(Bitboard position, int level, long endTime, BitHeuristic bh, BitSequence best){
		BitSequence bestSeq = new BitSequence(new ArrayList<BitMove>(), Integer.MAX_VALUE);
		int i = 0;
		while(!position.isOver()){
			ArrayList<BitMove> moves = position.getMoves(position.side);
			for(BitMove m : moves){
				Bitboard b = new Bitboard(position);
				b.makeMove(m);
				BitSequence seq = null;
				if(level == 1){
					seq = sample(b, bh);
				}else{
					seq = nested(b, level-1, endTime, bh, bestSeq);
				}
				if(seq.evaluation < bestSeq.evaluation){
					bestSeq = substitute(bestSeq, seq, m, i);
				}
				if(bestSeq.evaluation <= bh.treshold || System.currentTimeMillis() > endTime){
					break;
				}
			}
			if(System.currentTimeMillis() > endTime || bestSeq.evaluation <= bh.treshold){
				break;
			}
			position.makeMove(bestSeq.moves.get(i));
			i++;
		}
		if(bestSeq.moves.size()==0){
			bestSeq.evaluation = bh.evaluate(position, position.side, null)[0];
		}
		return bestSeq;
	}
	
	// Substitutes a sequence as the tail of another sequence, after its first played moves. Mainly for keeping the general nested search general. 
	static BitSequence substitute(BitSequence longer, BitSequence shorter, BitMove m, int played){
		shorter.moves.add(0, m);
		if(longer.moves.size() > 0){
			for(int i = played-1; i >= 0; i--){
				shorter.moves.add(0, longer.moves.get(i));
			}
			return shorter;
		}
		return shorter;
	}
	
	/**
	 * Plays uniformly random moves on the given board itself until the game is over.
	 */
	static BitSequence sample(Bitboard position, BitHeuristic bh){
		ArrayList<BitMove> moves = new ArrayList<>();
		while(!position.isOver()){
			ArrayList<BitMove> possible = position.getMoves(position.side);
			BitMove move = possible.get((int)(Math.random()*(possible.size())));	
			moves.add(move);
			position.makeMove(move);
		}
		return new BitSequence(moves, bh.evaluate(position, position.side, null)[0]);
	}
	
	/**
	 * Keeps the playout with the lowest score; the moves stay null unless some score is below
	 * Integer.MAX_VALUE. Each playout runs on its own copy of the board.
	 */
	static BitSequence sampleTimes(Bitboard position, BitHeuristic bh, int times){
		BitSequence seq = new BitSequence(null, Integer.MAX_VALUE);
		for(int i = 0; i < times; i++){
			ArrayList<BitMove> moves = new ArrayList<>();
			Bitboard playout = new Bitboard(position);
			while(!playout.isOver()){
				ArrayList<BitMove> possible = playout.getMoves(playout.side);
				BitMove move = possible.get((int)(Math.random()*(possible.size())));	
				moves.add(move);
				playout.makeMove(move);
			}
			int score = bh.evaluate(playout, playout.side, null)[0];
			if(score < seq.evaluation){
				seq = new BitSequence(moves, score);
			}
		}
		return seq;
	}
	
	// Consists of the steps of traditional UCT
	public static void UCTSearch(Bitboard start, BitHeuristic bh, int time){
		MonteNode root = new MonteNode(start);
		long startTime = System.currentTimeMillis();
		// Runs up to 100000 iterations of selection/expansion, random playout and backup, for at
		// most time milliseconds.
		for(int i = 0; i < 100000 && System.currentTimeMillis() < startTime + time; i++){
			MonteNode n = treePolicy(root);
			double score = defaultPolicy(n, bh);
			backup(n, score);
		}
		System.out.println("Explored: " + root.reached);
		// Follows the child with the highest value down to a leaf and prints it.
		while(root.children.size() > 0){
			root = getBest(root);
		}
			System.out.println(root);
		
	}
	
	/* 
	 * Expands a single leaf node if the current node still has unexplored moves, otherwise descends using uct. 
	 */
	public static MonteNode treePolicy(MonteNode node){
		while(!node.board.isOver()){
			if(node.unexplored.size() > 0){
				return expand(node);
			}else{
				node = bestChild(node, 100);
			}
		}
		return node;
	}
	
	public static MonteNode bestChild(MonteNode node, double explorationConstant){
		MonteNode best = null;
		double highest = Integer.MIN_VALUE;
		for(MonteNode child: node.children){
			// Every child has reached of at least 1, because expand is always followed by backup
			// through it, so these divisions are by non-zero values.
			double average = child.score/child.reached;
			double inner = 2*Math.log(node.reached)/child.reached;
			double score = average+explorationConstant*Math.sqrt(inner);
			if(score > highest){
				highest = score;
				best = child;
			}
		}
		return best;
	}
	
	/*
	 *  Expands a single leaf node
	 */
	public static MonteNode expand(MonteNode node){
		// The chosen move is removed from unexplored, so each move is expanded at most once per
		// node.
		int index = (int)(Math.random()*node.unexplored.size());
		BitMove bm = node.unexplored.get(index);
		node.unexplored.remove(index);
		Bitboard cBoard = new Bitboard(node.board);
		cBoard.makeMove(bm);
		MonteNode child = new MonteNode(cBoard);
		child.move = bm;
		child.parent = node;
		node.children.add(child);
		return child;
	}
	
	public static double defaultPolicy(MonteNode node, BitHeuristic bh){
		Bitboard bb = new Bitboard(node.board);
		while(!bb.isOver()){
			ArrayList<BitMove> moves = bb.getMoves(bb.side);
			int r = (int) (Math.random()*moves.size());
			bb.makeMove(moves.get(r));
		}
		bh.setMode(BitHeuristic.GREED, bb);
		// Negated so that higher is better in node scores.
		return -bh.evaluate(bb, bb.side, null)[0];
	}
	
	public static void backup(MonteNode node, double score){
		while(node != null){
			node.reached++;
			node.score += score;
			if(score > node.highest){
				node.highest = score;
			}
			node = node.parent;
		}
		
	}
	
}
