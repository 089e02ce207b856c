/*
 * Holds a move list together with the evaluation it leads to.
 */
package Chess;

import java.util.ArrayList;

class BitSequence{
	double evaluation;
	ArrayList<BitMove> moves;
	
	BitSequence(ArrayList<BitMove> moves, double evaluation){
		this.moves = moves;
		this.evaluation = evaluation;
	}
}
