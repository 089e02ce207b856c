/*
 * Holds one node of a game-search tree. Each node owns a board position, the move that reached it,
 * its children and the legal moves not yet expanded. generateChild grows the tree one move at a
 * time and can skip positions already seen.
 */
package Chess;

import java.util.ArrayList;
import java.util.HashSet;

class Node{
	Node parent;
	ArrayList<Node> childs;
	int gamesPlayed;
	double score,best;
	Chessboard state;
	Move action;
	ArrayList<Move> untried;

	//initialize
	Node(Chessboard g){
		state=g;
		score=0;
		gamesPlayed=0;
		childs=new ArrayList<Node>();
		parent=null;
		action=null;
		untried=Rules.getPossibleMoves(state);
	}
	
	//return the number of nodes in the subtree
	int size(){
		int size=1;
		for(Node child:childs)
			size+=child.size();
		return size;
	}
	
	//String readable node
	public String toString(){
		return "Played: " + gamesPlayed + "   Best: " + best + "\n" + state.toString();
	}
	
	//genearate a new child form a move
	Node generateChild(Move move,Notebook note,HashSet<String> explored,boolean check){
		Chessboard g=state.copy(); 
		g.makeMove(move);
		Node child=new Node(g);
		child.parent=this;
		child.action=move;
		untried.remove(move);
		// With check on, a repeated position key returns null and attaches nothing, though the
		// move has already been removed from untried.
		if(check){
			String pos=note.getPosition(child.state);
			if(explored.contains(pos))return null;
			explored.add(pos);
			childs.add(child);
			return child;
		}
		childs.add(child);
		return child;
	}
}
