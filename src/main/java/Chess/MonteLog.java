/*
 * Holds a chess position with a summed result and a play count, and toString shows their average
 * above the board.
 */
package Chess;

class MonteLog{
	Chessboard board;
	double sum;
	int played;
	
	public MonteLog(Chessboard position, double wins, int played){
		this.board = position;
		this.sum = wins;
		this.played = played;
	}
	
	@Override
	public String toString(){
		return sum/played + " \n" + board.toString();
		
	}
	
}
