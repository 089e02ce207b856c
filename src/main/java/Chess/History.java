/*
 * Holds game counts and scores them as (won+1)/(won+lost+2)-0.5, which is 0 when no games are
 * recorded.
 */
package Chess;

class History{
	int won=0;
	int lost=0;
	int played=0;
	History(int won,int lost,int played){
		this.won=won;
		this.lost=lost;
		this.played=played;
	}
	double returnEvaluaton(){
		return (double)(won+1)/(won+lost+2)-0.5;
	}
	int returnGames(){
		return played;
	}	
}
