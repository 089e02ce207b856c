/*
 * A toy game for training the learner: a token on cells 0 to 6 moves one cell left or right for
 * five turns, adding the value of each cell it enters to the score. Every state is the array
 * {position, score, turns left}, and transition appends it to history. Moves are chosen by a
 * linear evaluation of nine features against weights. newGame resets the state and starts a fresh
 * history holding the start state, and the constructor calls it.
 */
package Chess;

import java.util.ArrayList;

class SimpleGame{
    int score;
    int position;
    int left;
    int[] value;
    double[] weights;
    ArrayList<int[]> history;
    SimpleGame(){
        // Cell values: only cells 4, 5 and 6 score, worth 1, 2 and 3.
        value=new int[]{0,0,0,0,1,2,3};
        // Nine weights to match features: seven one-hot cells, then turns left and score.
        weights=new double[]{1,1,1,1,-1,-1,-1,-1,-1};
        newGame();
    }
    void newGame() {
        score=0;
        position=3;
        left=5;
        history=new ArrayList<int[]>();
        history.add(new int[] {position,score,left});
    }
    /**
     * One-hot position in entries 0 to 6, then turns left and score; e.g. {5,3,2} gives
     * [0,0,0,0,0,1,0,2,3].
     */
    int[] features(int[] pos) {
        int[] f=new int[]{0,0,0,0,0,0,0,pos[2],pos[1]};
        f[pos[0]]=1;
        return f;
    }
    boolean isOver() {
        return left<=0;
    }
    /**
     * Each neighboring cell is an option with its value added and one turn used; cells 0 and 6
     * have only one option.
     */
    ArrayList<int[]> options(){
        ArrayList<int[]> o=new ArrayList<int[]>();
        if(position!=0) {
            o.add(new int[] {position-1,score+value[position-1],left-1});
        }if(position!=6) {
            o.add(new int[] {position+1,score+value[position+1],left-1});
        }
        return o;
    }
    public void transition(int[] state) {
       score=state[1];
       position=state[0];
       left=state[2];
       history.add(state);
    }
    void randomPlay() {
        while(!isOver()) {
            ArrayList<int[]> options=options();
            int r=(int) (Math.random()*options.size());
            System.out.println(r);
            this.transition(options.get(r));
        }
    }
    double evaluate(int[] pos) {
        int[] vec=features(pos);
        double score=0;
        for(int i=0;i<vec.length;i++) {
            score+=vec[i]*weights[i];
        }
        return score;
    }
    void nearBestPlay() {
        while(!isOver()) {
            ArrayList<int[]> options=options();
            // Ties keep the first option, which is the left move when both exist.
            double best=Integer.MIN_VALUE;
            int[] bestO=null;
            for(int[] o:options) {
                double eval=evaluate(o);
                if(eval>best) {
                    best=eval;
                    bestO=o;
                }
            }
            // With probability 0.1 a uniformly random option replaces the greedy one, so training
            // explores.
            if(Math.random()<0.1) {
                int r=(int) (Math.random()*options.size());
                bestO=options.get(r);
            }
            this.transition(bestO);
            
        }
    }
    void bestPlay() {
        while(!isOver()) {
            ArrayList<int[]> options=options();
            double best=Integer.MIN_VALUE;
            int[] bestO=null;
            for(int[] o:options) {
                double eval=evaluate(o);
                if(eval>best) {
                    best=eval;
                    bestO=o;
                }
            }
            this.transition(bestO);
        }
    }
}
