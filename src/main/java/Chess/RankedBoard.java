package Chess;

//board with ranks
class RankedBoard implements Comparable<RankedBoard>{
	
	//instances of Chessboard and rank (accuracy, depth, score)
	Chessboard board;
	int[] rank;
	
	//initialize with a board and rank
	public RankedBoard(Chessboard board,int[] rank){
		this.board=board;
		this.rank=rank;
	}
	
	//String readable board
	public String toString(){
		return rank[0]+" "+rank[1]+" "+rank[2]+"\n"+board.toString();
	}
	
	//boards are compared, first by accuracy, then by depth then score
	public int compareTo(RankedBoard b){
		// Ascending order puts the lowest accuracy first, then the lowest depth, then the lowest
		// score.
		if(rank[0]!=b.rank[0])return rank[0]-b.rank[0];
		if(rank[1]!=b.rank[1])return rank[1]-b.rank[1];
		return rank[2]-b.rank[2];
	}

}
