/*
 * Learns linear evaluation weights by temporal-difference learning, where each later difference is
 * scaled by a lambda-decayed factor. updateChess replays a finished game's moves onto a fresh
 * Bitboard. It samples a seven-entry material feature vector at a widening series of move indices
 * and passes the samples and the game result to updateWeights, which adjusts the weights in one
 * batch step. The static update applies the same rule to a SimpleGame's history and weights. main
 * trains a SimpleGame for 1000 epsilon-greedy episodes, then plays one greedy game and prints its
 * score, states and weights.
 */
package Chess;

import java.util.ArrayList;

public class ReinforcementLearning {
    /**
     * Step size applied to the summed weight change after a whole game.
     */
    static double alpha=0.01;
    /**
     * Decay for later differences: a difference j-i steps ahead is scaled by lambda^(j-i), e.g.
     * 0.9^2 = 0.81 two steps ahead.
     */
    static double lambda=0.9;
    /**
     * One weight per entry of pieceCount's vector, in the same order; evaluate pairs them by
     * index.
     */
    double[] weights={0.1,0.1,0.1,0.1,0.1,0.1,0.1};
    ReinforcementLearning() {
        
    }
    public void updateChess(Bitboard game,int result) {
        
        ArrayList<Integer[]> gameStates=new ArrayList<Integer[]>();
        int turn=1;
        int border=1;
        Bitboard bb=new Bitboard();
        for(int i=0;i<game.gameHistory.size();i++) {
            // border grows by the new turn each time it is reached, so checks fall at 1, 3, 6, 10,
            // 15, 21, 28 and only odd turns keep a sample, giving states at 1, 6, 15, 28. Each
            // sample is taken before move i is applied.
            if(i==border) {
                if(turn%2==1) {
                    gameStates.add(pieceCount(bb));
                }
                turn++;
                border+=turn;
            }
            bb.movesLeft=1;
            bb.makeMove(game.gameHistory.get(i));
        }
        // Weights change only after all states are collected, so every evaluate call inside
        // updateWeights uses the weights from before this game.
        updateWeights(gameStates,result);
        for(int i=0;i<weights.length;i++) {
            System.out.print(weights[i]+" ");
        }
        System.out.println();
    }
    /**
     * For each state i except the last, acc = sum over j>=i of lambda^(j-i)·(J(j+1)-J(j)). Because
     * evaluate is linear, the state's features are its gradient, so val gains f·acc. With fewer
     * than two states the loops do nothing and the weights stay unchanged. Example with three
     * states and result 1: for i=0, acc=(J1-J0)+0.9·(1-J1).
     */
    public void updateWeights(ArrayList<Integer[]> gameStates,int result) {
        double[] val={0,0,0,0,0,0,0};
        for(int i=0;i<gameStates.size()-1;i++) {
            Integer[] f=gameStates.get(i);
            double acc=0;
            for(int j=i;j<gameStates.size()-1;j++) {
               double Jt=evaluate(gameStates.get(j));
               double Jt2=evaluate(gameStates.get(j+1));
               // The final transition targets the game result instead of the last state's
               // evaluation.
               if(j+2==gameStates.size()) {
                   Jt2=result;
               }
               double l= Math.pow(lambda,j-i);
               acc+=l*(Jt2-Jt);
            }
            for(int k=0;k<f.length;k++) {
                val[k]+=f[k]*acc;
            }
        }
        for(int i=0;i<val.length;i++) {
            weights[i]+=alpha*val[i];
        }

    }
    /**
     * Linear score: the dot product of vec and weights; vec needs at least weights.length entries.
     */
    public double evaluate(Integer[] vec) {
        double score=0;
        for(int i=0;i<weights.length;i++) {
            score+=vec[i]*weights[i];
        }
        return score;
    }
    /**
     * Replays the game as updateChess does, printing the moves grouped between the same border
     * indices and the board at every border, on odd and even turns alike; the pieceCount result is
     * discarded.
     */
    public void gameLookUp(Bitboard game) {
        int turn=1;
        int border=1;
        Bitboard bb=new Bitboard();
        for(int i=0;i<game.gameHistory.size();i++) {
            if(i==border) {
                System.out.println();
                pieceCount(bb);
                System.out.println(bb);
                turn++;
                border+=turn;
            }
            System.out.print(game.gameHistory.get(i)+" ");
            bb.movesLeft=1;
            bb.makeMove(game.gameHistory.get(i));
        }
    }
    /**
     * Material balance as side 0 minus side 1 for piece rows 1 to 5 of bb.pieces, plus the
     * difference of promotionSquares. canPromote is -1 when only side 0 reports zero promotion
     * squares, +1 when only side 1 does, and 0 when both or neither do.
     */
    public Integer[] pieceCount(Bitboard bb) {
        int pawns=bb.popCount(bb.pieces[0][1])-bb.popCount(bb.pieces[1][1]);
        int knights=bb.popCount(bb.pieces[0][2])-bb.popCount(bb.pieces[1][2]);
        int bishops=bb.popCount(bb.pieces[0][3])-bb.popCount(bb.pieces[1][3]);
        int rooks=bb.popCount(bb.pieces[0][4])-bb.popCount(bb.pieces[1][4]);
        int queens=bb.popCount(bb.pieces[0][5])-bb.popCount(bb.pieces[1][5]);
        int promotePawns=bb.promotionSquares(0)-bb.promotionSquares(1);
        int canPromote=0;
        if(bb.promotionSquares(0)==0) {
            canPromote--;
        }
        if(bb.promotionSquares(1)==0) {
            canPromote++;
        }
        
        return new Integer[]{pawns,knights,bishops,rooks,queens,promotePawns,canPromote};
    }
    //simple
    public static void update(SimpleGame sg) {
        double[] val={0,0,0,0,0,0,0,0,0};
        for(int i=0;i<sg.history.size()-1;i++) {
            int[] f=sg.features(sg.history.get(i));
            double acc=0;
            for(int j=i;j<sg.history.size()-1;j++) {
               double Jt=sg.evaluate(sg.history.get(j));
               double Jt2=sg.evaluate(sg.history.get(j+1));
               if(j+2==sg.history.size()) {
                   Jt2=sg.history.get(j+1)[1];
               }
               double l= Math.pow(lambda,j-i);
               acc+=l*(Jt2-Jt);

            }
            for(int k=0;k<f.length;k++) {
                val[k]+=f[k]*acc;
            }
        }
        for(int i=0;i<val.length;i++) {
            sg.weights[i]+=alpha*val[i];
        }
        
    }
    public static void main(String[] args) {
        SimpleGame s=new SimpleGame();
        // Each episode plays epsilon-greedily, learns from its history, then resets; the order
        // matters because newGame discards the history.
        for(int i=0;i<1000;i++) {
            s.nearBestPlay();
            update(s);
            s.newGame();
        }
        // A final greedy game with the learned weights; each history state is printed as position,
        // score and turns left.
        s.bestPlay();
        System.out.println(s.score);
        for(int[] h:s.history) {
            for(int i=0;i<h.length;i++) {
                System.out.print(h[i]+" ");
            }
            System.out.println();
        }
        for(int i=0;i<s.weights.length;i++) {
            System.out.println(s.weights[i]);
        }
    }
}
