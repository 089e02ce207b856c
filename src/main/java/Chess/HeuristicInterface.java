/*
 * Base for evaluators; subclasses override evaluate, the default returns null, and mode picks a
 * variant.
 */
package Chess;

import java.util.ArrayList;

public abstract class HeuristicInterface {
	int mode;
	public int[] evaluate(Chessboard board, int side, ArrayList<Square> pinned, int movesLeft, int movesOriginal, float part) {
		return null;
	}
}
