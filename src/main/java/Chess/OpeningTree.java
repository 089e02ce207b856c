package Chess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class OpeningTree implements Comparable<OpeningTree>{
	
	//nodes to which this note links
	ArrayList<OpeningTree> childs;
	//parent
	OpeningTree parent;
	//list of moves
	String moveList;
	//number of blache wins
	int winBlack;
	//number of white wins
	int winWhite;
	//number of games played from this position
	int played;
	//color of the side
	int side;
	//evaluation of the whole position
	double evaluation;
	
	static OpeningTree createTree(Notebook n){
		Chessboard board=Chessboard.getInitialBoard();
		OpeningTree tree=new OpeningTree();
		// A limit of 3 recurses through limits 3, 2, 1 and 0, so the tree is four levels of turns
		// below the root.
		createTreeNode(3,n, board,1,tree);
		return tree;
	}
	
	static void createTreeNode(int limit,Notebook n, Chessboard board,int movesLeft,OpeningTree tree){
		if(limit<0)return;
		ArrayList<ArrayList<Move>> movesStack=new ArrayList<ArrayList<Move>>();
		// Each entry is one whole turn: a sequence of moves played until movesLeft reaches 0.
		getMoveStack(board,new ArrayList<Move>(),movesStack,new HashSet<String>(),n);
		//make every possible move and create a node for it
		for(ArrayList<Move> moves:movesStack){
			Chessboard copy=board.copy();
			String list="";
			for(Move move:moves){
				copy.makeMove(move);
				list+=" "+move;
			}
			String key=n.getPosition(copy);
			double eval=n.getEvaluation(key);
			History h=n.positions.get(key);
			int played=0;
			if(h!=null)played=h.lost+h.won;
			// side is the color that played this turn, taken before the copy is flipped.
			OpeningTree node=new OpeningTree(tree,list,eval,played,board.color);
			tree.childs.add(node);
			//create node for other color
			copy.color*=-1;
			copy.movesLeft=movesLeft+1;
			createTreeNode(limit-1,n,copy,movesLeft+1,node);
		}
		//sort tree nodes
		Collections.sort(tree.childs);
	}
	
	//create stack of possivle moves
	static void getMoveStack(Chessboard board,ArrayList<Move> moveList, ArrayList<ArrayList<Move>> movesStack,Set<String> positions,Notebook n) {
		ArrayList<Move> moves = Rules.getPossibleMoves(board);
		for (int i=0;i<moves.size();i++){
			Move move=moves.get(i);
			// The target square is saved before the move so reverseMove can restore a captured
			// piece. The board is changed in place and must come back unchanged.
			int piece=board.board[move.to_x][move.to_y];
			board.makeMove(move);
			String key=n.getPosition(board);
			moveList.add(move);
			if(board.movesLeft==0)movesStack.add(new ArrayList<Move>(moveList));
			else getMoveStack(board,moveList,movesStack,positions,n);
			moveList.remove(move);
			positions.add(key);
			board.reverseMove(move,piece);
		}
	}
	
	@Override
	public String toString(){
		// Evaluation is truncated to two decimals, e.g. 0.456 prints 0.45.
		return moveList+": "+(int)(evaluation*100)/100.0+" ("+played+")";
	}
	
	//initialize
	OpeningTree(){
		childs=new ArrayList<OpeningTree>();
	}
	OpeningTree(OpeningTree tree,String list,double evaluation,int played,int side){
		childs=new ArrayList<OpeningTree>();
		parent=tree;
		this.moveList=list;
		this.evaluation=evaluation;
		this.played=played;
		this.side=side;
	}
	
	//compare two notes
	@Override
	public int compareTo(OpeningTree ot){
		// Nodes with played games sort first. Black prefers lower evaluation, white higher, and
		// ties go to more games.
		if(ot.played==0&&played!=0)return -1;
		if(played==0&&ot.played!=0)return 1;
		if(side==Chessboard.BLACK){
			if(evaluation>ot.evaluation)return 1;
			if(evaluation<ot.evaluation)return -1;
			return ot.played-played;
		}
		if(evaluation>ot.evaluation)return -1;
		if(evaluation<ot.evaluation)return 1;
		return ot.played-played;
	} 
	
}
