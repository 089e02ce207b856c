/*
 * Pairs a candidate move list with its HeuristicLog and an optional node index, ordered by the
 * log's total.
 */
package Chess;

import java.util.ArrayList;

class Result implements Comparable<Result>{
    
    ArrayList<Move> moveList;
    HeuristicLog log;
    int nodeIndex;
    Result(HeuristicLog log,ArrayList<Move> moveList,int nodeIndex){
        this.log=log;
        this.moveList=moveList;
        this.nodeIndex=nodeIndex;
    }
    Result(HeuristicLog log,ArrayList<Move> moveList){
        this.log=log;
        this.moveList=moveList;
    }
    @Override
    public int compareTo(Result c) {
        if(c.log.total-this.log.total==0) {
            return 0;
        }else if(c.log.total-this.log.total>0) {
            return 1;
        }else
            return -1;
    }
    
}
