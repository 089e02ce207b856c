/*
 * Records one evaluation broken into named component scores, together with piece and feature
 * weights.
 */
package Chess;

class HeuristicLog {

	int pawnValue, knightValue, bishopValue, rookValue, queenValue;
	double pawnPromotionValue, kingSpaceValue, moveCountValue, notebookValue, checkValue;
	double kingSafety = 0;
	double pieceValue = 0;
	double pawnExtraValue = 0;
	double developementValue = 0;
	double monteCarloValue = 0;
	double inCheck = 0;
	double inCheckmate = 0;
	double expected = 0;
	double dangerRemoval;
	double total;
	
	public HeuristicLog() {
		// total starts at the lowest int until getTotal computes it.
		this.total=Integer.MIN_VALUE;
	}
	
	public HeuristicLog(int pawnValue,int knightValue, int bishopValue,
			int rookValue, int queenValue, double pawnPromotionValue,
			double kingSpaceValue, double moveCountValue,
			double notebookValue, double checkValue) {
		this.pawnValue = pawnValue;
		this.knightValue = knightValue;
		this.bishopValue = bishopValue;
		this.rookValue = rookValue;
		this.queenValue = queenValue;
		this.pawnPromotionValue = pawnPromotionValue;
		this.kingSpaceValue = kingSpaceValue;
		this.moveCountValue = moveCountValue;
		this.notebookValue = notebookValue;
		this.checkValue = checkValue;
	}

	/**
	 * Sums the nine component fields, not the weights, and multiplies by color, so a color of -1
	 * flips the sign. dangerRemoval has no initializer and so starts at 0 like the others.
	 */
	public void getTotal(int color) {
		total = (pieceValue+pawnExtraValue+developementValue+monteCarloValue+inCheck+inCheckmate+kingSafety+expected+dangerRemoval)*color;
	}

}
