/*
 * Builds fixed 64-bit keys from a Random seeded with 1, so every instance gets the same table: one
 * per square and piece kind, 100 move-count keys and one initial key.
 */
package Chess;

import java.util.Random;

public class ZobristHashing {
    long[][] keys = new long[64][12];
    long[] movesLeft = new long[100];
    long initial;

    ZobristHashing(){
        Random r = new Random(1);
        for( int i=0; i<64; i++){
            for( int j=0; j<12; j++){
                keys[i][j] = (long)(r.nextDouble()*Long.MAX_VALUE);
            }
        }
        for( int i=0; i<100; i++) {
            movesLeft[i] = (long)(r.nextDouble()*Long.MAX_VALUE);
        }
        initial = (long)(r.nextDouble()*Long.MAX_VALUE);
    }

    public long getMovesValue(int left){
        // left from -1 to 98 maps onto indexes 0 to 99.
        return movesLeft[left+1];
    }

    public long getValue(int square, int piece, int color){
        // Pieces 1 to 6 map to 0 to 5, and color 1 shifts them to 6 to 11.
        int index = piece-1;
        if(color==1)
            index+=6;
        return keys[square][index];
    }
}
