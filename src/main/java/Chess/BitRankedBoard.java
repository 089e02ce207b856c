/*
 * Pairs a Bitboard with a three-part rank and orders boards ascending by rank[0], then rank[1],
 * then rank[2].
 */
package Chess;

class BitRankedBoard implements Comparable<BitRankedBoard>{
	Bitboard board;
	int rank[];

	public BitRankedBoard(Bitboard board, int[] rank) {
		this.board = board;
		this.rank = rank;
	}
    public String toString(){
        return rank[0]+" "+rank[1]+" "+rank[2]+"\n"+board.toString();
    }

    @Override
    public int compareTo(BitRankedBoard b) {
    	// rank must hold at least three entries; for example, {2,5,1} sorts before {2,6,0} because
    	// rank[1] decides.
    	if(rank[0] != b.rank[0]) return rank[0]-b.rank[0];
    	if(rank[1] != b.rank[1]) return rank[1]-b.rank[1];
    	return rank[2]-b.rank[2];
    }
}
