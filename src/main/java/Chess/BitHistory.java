package Chess;

/**
 * An object that is used in a notebook to save away extra
 * information related to particular positions.
 */

class BitHistory {
    int won = 0;
    int lost = 0;
    int played = 0;

    BitHistory(int won, int lost, int played) {
        this.won = won;
        this.lost = lost;
        this.played = played;
    }

    /**
     * Smoothed win share minus 0.5, in (-0.5, 0.5). No games gives 0, and 3 won with 1 lost gives
     * 4/6 - 0.5 ≈ 0.17.
     */
    double returnEvaluaton() {
        return ((double)(won + 1) / (won + lost + 2) - 0.5);
    }

    int returnGames() {
        return played;
    }
}
