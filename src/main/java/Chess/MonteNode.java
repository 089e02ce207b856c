/*
 * Tree node for the Monte Carlo searches, holding a parent link, a child list, the move that led
 * here and the board. The single-board constructor serves UCT expansion by listing unexplored
 * moves. The board-and-move constructors copy the board and play the move, leave children null
 * until generateChildren runs, and may store a negated heuristic. heuristicScore counts that
 * heuristic as one extra sample: heuristic -5, score -15 and reached 2 give -20/3, about -6.67.
 */
package Chess;

import java.util.ArrayList;
import java.util.HashSet;

class MonteNode{
	MonteNode parent;
	ArrayList<MonteNode> children;
	ArrayList<BitMove> unexplored;
	BitMove move;
	Bitboard board;
	double score;
	int reached;
	double highest;
	double heuristic;
	
	MonteNode(Bitboard bb){
		score = 0;
		reached = 0;
		board = bb;
		unexplored = bb.getMoves(bb.side);
		children = new ArrayList<>();
		highest = Integer.MIN_VALUE;
	}
	
	
	MonteNode(Bitboard original,  BitMove move, BitHeuristic bh){
		this(original, move);
		heuristic = -bh.evaluate(board, board.side, null )[0];
	}
	
	MonteNode(Bitboard original,  BitMove move){
		this.move = move;
		Bitboard copy = new Bitboard(original);
		if(move != null){
			copy.makeMove(move);
		}
		board = copy;
		score = 0;
		reached = 0;
	}
	
	/**
	 * Placeholder with no board for best-child scans. Setting reached to 1 keeps both score and
	 * heuristicScore off the board branch.
	 */
	MonteNode(double score){
		this.score = score;
		this.reached = 1;
		this.highest = score;
		this.heuristic = score;
	}
	
	double score(double filler){
		if(reached > 0){
			return score/reached;
		}
		return filler;
	}
	
	double heuristicScore(double perMove){
		if(reached > 0){
			return (heuristic+score)/(reached+1);
		}
		return heuristic + perMove*board.movesLeft;
	}
	
	public void generateChildren(BitHeuristic bh, HashSet<Long> explored){
		children = new ArrayList<>();
		ArrayList<BitMove> moves = board.getMoves(board.side);
		for(BitMove move : moves){
			MonteNode child = new MonteNode(this.board, move, bh);
			child.parent = this;
			children.add(child);
			explored.add(child.board.hash);
		}
	}
	
	@Override
	public String toString(){
		String s = "Reached: " + reached + "\n}";
		s += "Score: " + score/reached + "\n";
		s += "Highest: " + highest + "\n";
		s += board.toString();
		return s;
	}
}
