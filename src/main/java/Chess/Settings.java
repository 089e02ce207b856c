/*
 * Bundles four integer options, for mating heuristic, algorithm, piece value and variation,
 * exactly as passed to the constructor.
 */
package Chess;

class Settings{
    int matingHeuristic;
    int algorithm;
    int pieceValue;
    int variation;
    public Settings(int matingHeuristic,int algorithm,int pieceValue,int variation){
        this.variation=variation;
        this.matingHeuristic=matingHeuristic;
        this.algorithm=algorithm;
        this.pieceValue=pieceValue;
    }
}
