/*
 * Holds a chess position as 64-bit sets, one bit per square at 8*rank+file with rank 0 holding
 * white's back row, and supplies move generation, make/unmake, and attack and reach queries. The
 * live state is pieces[color][type] plus the color, full and empty sets and a Zobrist hash.
 * makeMove and unmakeMove update all of these by XOR, so replaying moves through unmakeMove in
 * reverse order restores the board. A turn gives a side movesLeft moves, and nextTurn raises the
 * allowance by one and passes play to the other side. getMoves builds moves from the shift, fill
 * and occlusion helpers, then filters each by making it, testing king attacks with isCovered and
 * unmaking it.
 */
package Chess;

import java.util.ArrayList;

/**
 * Compares by score in descending order, so an ascending sort puts the highest-scored board first.
 */
public class Bitboard implements Comparable<Bitboard>{
    /**
     * Every square except file 0; ANDed after eastward shifts so bits that wrap from file 7 into
     * file 0 of the next rank are dropped. notHFile below does the same for westward shifts.
     */
    private final long notAFile = 0xfefefefefefefefeL;
    private final long notHFile = 0x7f7f7f7f7f7f7f7fL;
    //8 bits; 64 bitboards; right to left, up to down; 
    //rank = division
    //file = modulus
    private final long k1 = 0x5555555555555555L;
    /**
     * With k1 above, these are the popCountSWAR masks: alternating single bits, bit pairs,
     * nibbles, and one bit per byte, which sums the byte counts by multiplication.
     */
    private final long k2 = 0x3333333333333333L;
    private final long k4 = 0x0f0f0f0f0f0f0f0fL;
    private final long kf = 0x0101010101010101L;
    //De Bruijn lookup table used by bitScanForward
    private final int[] index64 = {
        0, 47,  1, 56, 48, 27,  2, 60,
       57, 49, 41, 37, 28, 16,  3, 61,
       54, 58, 35, 52, 50, 42, 21, 44,
       38, 32, 29, 23, 17, 11,  4, 62,
       46, 55, 26, 59, 40, 36, 15, 53,
       34, 51, 20, 43, 31, 22, 10, 45,
       25, 39, 14, 33, 19, 30,  9, 24,
       13, 18,  8, 12,  7,  6,  5, 63
    };


    /**
     * makeMove keeps color, full and empty current, but the named white and black fields keep
     * their construction values until update() runs. The sliding attacks read empty, so it must
     * match pieces after every change.
     */
    public long empty, full, white, black;
    /**
     * In this class these per-type fields are read only while a constructor builds pieces; later
     * moves change pieces, not these fields.
     */
    public long bishop, rook, knight, king, queen,  pawn;
    public long bishopB, rookB, knightB, kingB, queenB,  pawnB;
    /**
     * Indexed pieces[color][type]: color 0 is white and 1 black; type 1 pawn, 2 knight, 3 bishop,
     * 4 rook, 5 queen, 6 king. Index 0 stays 0 so type codes index the array directly.
     */
    public long[][] pieces;
    /**
     * color[0] and color[1] are each side's occupied squares, kept current by quietMove and
     * captureMove.
     */
    public long[] color;
    /**
     * Material points by type index; the king scores 0, so material ignores it.
     */
    public int values[] = {0,1,3,3,5,9,0};

    /**
     * movesLeft counts the moves remaining in the current turn, movesTotal is that turn's
     * allowance, and side is whose turn it is (0 white).
     */
    public int movesLeft = 1, movesTotal = 8, side = 0;
    /**
     * Set by makeMove to the move's check flag, negated for black moves, and reset to 0 by
     * unmakeMove.
     */
    int check;

    /**
     * Supplies the keys. hash is XORed with one key per piece, square and colour and one per
     * movesLeft value, so applying the same edit twice cancels it.
     */
    ZobristHashing zh;
    long hash;
    /**
     * Moves applied by makeMove, in order. unmakeMove drops the last entry, so undos must come in
     * reverse order of makes.
     */
    ArrayList<BitMove> gameHistory = new ArrayList<>();
    public double score;
    /**
     * Castling flags: each becomes true once the piece starting on square a1 (0), h1 (7), a8 (56),
     * h8 (63), e1 (4) or e8 (60) has moved. getCastles refuses castling once the needed flag is
     * set.
     */
    boolean a1,a8,h1,h8,e1,e8;

    /**
     * Manual check: prints a few sets and the squares a lone white bishop on square 60, then 61,
     * can reach, then runs one heuristic evaluation of Chessboard's initial layout.
     */
    public static void main(String[] args){
        Bitboard b = new Bitboard();

        // 2+8+4 sets bits 1, 2 and 3, which display shows on the bottom printed row.
        b.display(2L + 8L + 4L);
        b.display(1L);
        b.pieces[0][3] = 1L<<60;
        b.display(b.bishopReaches(0));
        b.pieces[0][3] = 1L<<61;
        b.display(b.pieces[0][3]);
        b.display(b.bishopReaches(0));

        Bitboard bb = new Bitboard(Chessboard.getInitialBoard());
        BitHeuristic bh = new BitHeuristic(BitHeuristic.GREED_END, bb);
        bh.evaluate(bb, 0, null);
    }

    /**
     * Builds the standard start: white on bits 0-15, black on bits 48-63, queens on file 3 and
     * kings on file 4, no castling flag set, white to move with one move.
     */
    public Bitboard(){
        zh = new ZobristHashing();
        hash = zh.initial;
        movesLeft = 1;
        // Overrides the field initializer of 8, so the first turn allows a single move.
        movesTotal = 1;
        side = 0;
        a1 = false;
        a8 = false;
        h1 = false;
        h8 = false;
        e1 = false;
        e8 = false;
        
        bishopB = (1L << 58) | (1L << 61);
        knightB = (1L << 57) + (1L << 62);
        rookB = (1L << 56) + (1L << 63);
        queenB = (1L << 59);
        kingB = (1L<<60);
        pawnB = (1L<<48) + (1L<<49) + (1L<<50) + (1L<<51) + (1L<<52) + (1L<<53) + (1L<<54) + (1L<<55);
        
        bishop = (1L << 2) | (1L << 5);
        knight = (1L << 1) + (1L << 6);
        rook = (1L << 7) + (1L << 0);
        queen = (1L << 3);
        king = (1L<<4);
        pawn = (1L<<8) + (1L<<9) + (1L<<10) + (1L<<11) + (1L<<12) + (1L<<13) + (1L<<14) + (1L<<15);


        // The derived sets must be built after every type set is filled; color takes copies of
        // white and black, and later moves change color[] rather than these fields.
        white = bishop | rook | knight | king | queen | pawn;
        black = bishopB | rookB | knightB | kingB | queenB | pawnB;
        full = white | black;
        empty = ~ full;
        color = new long[]{white, black};
        pieces = new long[][] {{0, pawn, knight, bishop, rook, queen, king},
                   {0, pawnB, knightB, bishopB, rookB, queenB, kingB}};

        
        
    }
    /**
     * Copies a board for independent use. Type sets come from bb.pieces, its live state, rather
     * than its named fields, and the derived sets are rebuilt. The history is a new list holding
     * the same BitMove objects, the key source zh is shared, and check and score start at their
     * defaults.
     */
    public Bitboard(Bitboard bb){
        zh = bb.zh;
        hash = bb.hash;
        movesLeft = bb.movesLeft;
        movesTotal = bb.movesTotal;
        side = bb.side;
        gameHistory = new ArrayList<>(bb.gameHistory);
        
        bishopB = bb.pieces[1][3];
        knightB = bb.pieces[1][2];
        rookB = bb.pieces[1][4];
        queenB = bb.pieces[1][5];
        kingB = bb.pieces[1][6];
        pawnB = bb.pieces[1][1];
        bishop = bb.pieces[0][3];
        knight = bb.pieces[0][2];
        rook = bb.pieces[0][4];
        queen = bb.pieces[0][5];
        king = bb.pieces[0][6];
        pawn = bb.pieces[0][1];
        a1 = bb.a1;
        a8 = bb.a8;
        h1 = bb.h1;
        h8 = bb.h8;
        e1 = bb.e1;
        e8 = bb.e8;

        white = bishop | rook | knight | king | queen | pawn;
        black = bishopB | rookB | knightB | kingB | queenB | pawnB;
        full = white | black;
        empty = ~ full;
        color = new long[]{white, black};
        pieces = new long[][] {{0, pawn, knight, bishop, rook, queen, king},
                   {0, pawnB, knightB, bishopB, rookB, queenB, kingB}};
    }
    /**
     * Converts a Chessboard: each board[i][j] code sets bit 8*i+j of the matching type set, so row
     * i becomes rank i; for example board[0][4] goes to bit 4. The hash starts at zh.initial
     * rather than being derived from the placed pieces, and movesTotal takes the Chessboard's
     * movesLeft.
     */
    public Bitboard(Chessboard bb){
        zh = new ZobristHashing();
        hash = zh.initial;
        movesLeft = bb.movesLeft;
        movesTotal = bb.movesLeft;
        side = 0;
        // Only Chessboard.BLACK maps to side 1; any other colour value means white.
        if (bb.color == Chessboard.BLACK) side = 1;
        gameHistory = new ArrayList<>();
        
        pawn = 0;
        queen = 0;
        king = 0;
        knight = 0;
        rook = 0;
        bishop = 0;
        pawnB = 0;
        queenB = 0;
        kingB = 0;
        knightB = 0;
        rookB = 0;
        bishopB = 0;

        // Each square is tested against all twelve codes; a square matching none, such as an empty
        // one, leaves every set unchanged.
        for (int i = 0; i < 8; i++){
            for (int j = 0; j < 8; j++){
                if (bb.board[i][j] == Chessboard.PAWN)
                    pawn |= (1L<<((8*i)+j));
                if (bb.board[i][j] == Chessboard.KING)
                    king |= (1L<<((8*i)+j));
                if (bb.board[i][j] == Chessboard.BISHOP)
                    bishop |= (1L<<((8*i)+j));
                if (bb.board[i][j] == Chessboard.KNIGHT)
                    knight |= (1L<<((8*i)+j));
                if (bb.board[i][j] == Chessboard.QUEEN)
                    queen |= (1L<<((8*i)+j));
                if (bb.board[i][j] == Chessboard.ROOK)
                    rook |= (1L<<((8*i)+j));
                //black
                if (bb.board[i][j] == Chessboard.PAWN_B)
                        pawnB |= (1L<<((8*i)+j));
                if (bb.board[i][j] == Chessboard.KING_B)
                        kingB |= (1L<<((8*i)+j));
                if (bb.board[i][j] == Chessboard.BISHOP_B)
                        bishopB |= (1L<<((8*i)+j));
                if (bb.board[i][j] == Chessboard.KNIGHT_B)
                        knightB |= (1L<<((8*i)+j));
                if (bb.board[i][j] == Chessboard.ROOK_B)
                        rookB |= (1L<<((8*i)+j));
                if (bb.board[i][j] == Chessboard.QUEEN_B)
                        queenB |= (1L<<((8*i)+j));
            }
        }
        a1 = bb.a1;
        a8 = bb.a8;
        h1 = bb.h1;
        h8 = bb.h8;
        e1 = bb.e1;
        e8 = bb.e8;

        white = bishop | rook | knight | king | queen | pawn;
        black = bishopB | rookB | knightB | kingB | queenB | pawnB;
        full = white | black;
        empty = ~ full;
        color = new long[]{white, black};
        pieces = new long[][] {{0, pawn, knight, bishop, rook, queen, king},
                   {0, pawnB, knightB, bishopB, rookB, queenB, kingB}};
    }

    /**
     * Rebuilds a Chessboard from pieces. It copies side, movesLeft and the castling flags, and
     * replaces the board array with a fresh zeroed one before writing back every set bit as a
     * piece code.
     */
    public Chessboard chessboard(){
        Chessboard cb = Chessboard.getInitialBoard();
        cb.movesLeft = this.movesLeft;
        cb.color = Chessboard.WHITE;
        if (side == 1) cb.color = Chessboard.BLACK;
        cb.board = new int[8][8];

        // Maps type index to Chessboard codes: knight (2) becomes 3 and bishop (3) becomes 2, the
        // other types keep their index, and black codes are negated.
        int[][] piece = new int[][] {{0, 1, 3, 2, 4, 5, 6},
                {0, -1, -3, -2, -4, -5, -6}};
        for (int i = 0; i < 2; i++){
            for (int j = 0; j < 7; j++){
                // x &= x - 1 clears the lowest set bit on each pass, so each piece is visited
                // once. idx/8 is the row and idx%8 the column; idx 60 goes to board[7][4].
                for (long x = pieces[i][j] ; x != 0; x&= x - 1){
                    int idx = bitScanForward(x);
                    cb.board[idx/8][idx%8] = piece[i][j];
                }
            }
        }
        cb.a1 = a1;
        cb.a8 = a8;
        cb.h1 = h1;
        cb.h8 = h8;
        cb.e1 = e1;
        cb.e8 = e8;
        return cb;

    }
    /**
     * Resets the counters, side and hash to their starting values but leaves pieces and castling
     * flags as they are.
     */
    public void newGame(){
        hash = zh.initial;
        movesTotal = 1;
        movesLeft = 1;
        side = 0;
    }
    /**
     * Starts the next turn with one more move than the last: movesTotal 3 becomes 4, with
     * movesLeft 4. The hash removes the key for movesLeft 0, so it stays consistent only when
     * called after the turn's moves are used up.
     */
    public void nextTurn(){
        movesTotal++;
        movesLeft = movesTotal;
        side = (side + 1) % 2;
        hash ^= zh.getMovesValue(0);
        hash ^= zh.getMovesValue(movesLeft);
    }
    
    @Override
    public String toString(){
        return chessboard().toString();
    }

    /**
     * Recomputes the side and occupancy sets from pieces. It is needed after pieces is edited
     * directly, because the attack generators read empty and color. It also replaces the color
     * array.
     */
    public void update(){
        white = pieces[0][1] | pieces[0][2] | pieces[0][3] | pieces[0][4] |
                pieces[0][5] | pieces[0][6];
        black = pieces[1][1] | pieces[1][2] | pieces[1][3] | pieces[1][4] |
                pieces[1][5] | pieces[1][6];
        full = white | black;
        empty = ~ full;
        color = new long[]{white, black};

    }
    /**
     * A turn is over once makeMove has used every allowed move.
     */
    public boolean isOver(){
        return movesLeft <= 0;
    }
    
    /**
     * Counts the last-rank squares a side's pawns can reach within six steps. Shifting white's
     * path set right by 56 keeps only rank 7; shifting black's left by 56 keeps only rank 0, moved
     * into the top byte.
     */
    public int promotionSquares(int color){
        if (color == 0)
            return popCount(pawnPathsWhite() >>> 56);
        else
            return popCount(pawnPathsBlack() << 56);
    }
    /**
     * Returns the steps white's pawns need until any path reaches rank 7, testing after each of
     * min(6, movesLeft)+1 passes, or 7 if none does. Paths grow on a fixed board: a push needs a
     * square that is empty now, and a capture needs a black piece there now. For example, a pawn
     * on bit 50 with bit 58 empty reaches rank 7 on the first pass and returns 1. The parameter
     * shadows the field of the same name.
     */
    public int pawnPathsLengthWhite(int movesLeft){
        long x = pieces[0][1];
        long attack;
        long move;
        // Squares diagonally below the black king; a white pawn there would attack the king, so
        // paths may not start on or pass through them.
        long no_king = ~(soWeOne(pieces[1][6]) | soEaOne(pieces[1][6]));
        x &= no_king;

        for (int i = 0; i <= Math.min(6,movesLeft); i++){
            attack = noEaOne(x) | noWeOne(x);
            move = nortOne(x);
            x = (x | (move & empty) | (attack & color[1])) & no_king;
            // ~0x00ffffffffffffff keeps only bits 56-63, the last rank.
            if ((x & ~(0xffffffffffffffl)) != 0)
                return i + 1;
        }
        return 7;
    }
    /**
     * Union of all squares white pawns can reach in six push-or-capture steps, under the same
     * fixed-board and king rules as pawnPathsLengthWhite. Starting squares that are not excluded
     * stay in the result.
     */
    public long pawnPathsWhite(){
        long x = pieces[0][1];
        long attack;
        long move;
        long no_king = ~(soWeOne(pieces[1][6]) | soEaOne(pieces[1][6]));
        x &= no_king;
        for (int i = 0; i < 6; i++){
            attack = noEaOne(x) | noWeOne(x);
            move = nortOne(x);
            x = (x | (move & empty) | (attack & color[1])) & no_king;
        }
        return x;
    }
    /**
     * Mirror of pawnPathsLengthWhite for black. Paths move south, captures land on white pieces,
     * squares diagonally above the white king are excluded, and success means any bit in 0-7.
     */
    public int pawnPathsLengthBlack(int movesLeft){
        long x = pieces[1][1];
        long attack;
        long move;
        long no_king = ~(noWeOne(pieces[0][6]) | noEaOne(pieces[0][6]));
        x &= no_king;
        int i=0;

        for (i = 0; i <= Math.min(6,movesLeft); i++){
            attack = soEaOne(x) | soWeOne(x);
            move = soutOne(x);
            x = (x | (move & empty) | (attack & color[0])) & no_king;
            if ((x & (0xffl)) != 0)
                return i + 1;
        }
        return 7;
    }
    /**
     * Mirror of pawnPathsWhite for black: paths move south onto empty squares or white pieces,
     * avoiding squares that would attack the white king.
     */
    public long pawnPathsBlack(){
        long x = pieces[1][1];
        long attack;
        long move;
        long no_king = ~(noWeOne(pieces[0][6]) | noEaOne(pieces[0][6]));
        x &= no_king;
        for (int i = 0; i < 6; i++){
            attack = soEaOne(x) | soWeOne(x);
            move = soutOne(x);
            x = (x | (move & empty) | (attack & color[0])) & no_king;
        }
        return x;
    }
    /**
     * Applies move and records what unmakeMove needs. The first move from a flagged square sets
     * that flag and marks moveReversed, so undo clears only flags this move set. For castling, the
     * king travels by the normal move and a second quiet move shifts the rook: castle 2 moves the
     * a-file rook (0 to 3 or 56 to 59), castle 1 the h-file rook.
     */
    public void makeMove(BitMove move){
        if (move.from == 0 && !a1){
            a1 = true;
            move.moveReversed = true;
        }
        if (move.from == 7 && !h1){
            h1 = true;
            move.moveReversed = true;
        }
        if (move.from == 56 && !a8){
            a8 = true;
            move.moveReversed = true;
        }
        if (move.from == 63 && !h8){
            h8 = true;
            move.moveReversed = true;
        }
        if (move.from == 4 && !e1){
            e1 = true;
            move.moveReversed = true;
        }
        if (move.from == 4 && !e1){
            e1 = true;
            move.moveReversed = true;
        }
        if (move.from == 60 && !e8){
            e8 = true;
            move.moveReversed = true;
        }
        
        // A capture must also remove the taken piece and keep the destination occupied, so it uses
        // its own path.
        if (move.captured == 0)
            quietMove(move);
        else
            captureMove(move);
        if (move.castle == 2){
            if (move.from == 4){
                a1 = true;
                quietMove(new BitMove(0,3,4,0,0));
            }
            if (move.from == 60){
                a8 = true;
                quietMove(new BitMove(56,59,4,1,0));
            }
        }
        if (move.castle == 1){
            if (move.from == 4){
                h1 = true;
                quietMove(new BitMove(7,5,4,0,0));
            }
            if (move.from == 60){
                h8 = true;
                quietMove(new BitMove(63,61,4,1,0));
            }
        }
        // The key for the old count goes out and the key for the new count comes in.
        hash ^= zh.getMovesValue(movesLeft);
        movesLeft--;
        hash ^= zh.getMovesValue(movesLeft);

        // check keeps the move's flag signed by side: positive after a white move, negative after
        // a black one.
        check = move.check;
        if (move.color == 1)
            check = -move.check;
        
        gameHistory.add(move);
    }
    /**
     * Undoes move, which must be the most recent move made. quietMove and captureMove only XOR, so
     * replaying the same BitMove restores pieces, occupancy and hash. A promotion is undone the
     * same way: the pawn is toggled back onto to, then removed together with the promoted piece.
     * Flags are cleared only where makeMove set moveReversed, and the castling rook is moved back
     * from its landing square.
     */
    public void unmakeMove(BitMove move){
        if (move.from == 0 && move.moveReversed)
            a1 = false;
        if (move.from == 7 && move.moveReversed)
            h1 = false;
        if (move.from == 56 && move.moveReversed)
            a8 = false;
        if (move.from == 63 && move.moveReversed)
            h8 = false;
        if (move.from == 4 && move.moveReversed)
            e1 = false;
        if (move.from == 60 && move.moveReversed)
            e8 = false;

        if (move.captured == 0)
            quietMove(move);
        else
            captureMove(move);
        if (move.castle == 2){
            if (move.from == 4){
                a1 = false;
                quietMove(new BitMove(3,0,4,0,0));
            }
            if (move.from == 60){
                a8 = false;
                quietMove(new BitMove(59,56,4,1,0));
            }
        }
        if (move.castle == 1){
            if (move.from == 4){
                h1 = false;
                quietMove(new BitMove(5,7,4,0,0));
            }
            if (move.from == 60){
                h8 = false;
                quietMove(new BitMove(61,63,4,1,0));
            }
        }
        hash ^= zh.getMovesValue(movesLeft);
        movesLeft++;
        hash ^= zh.getMovesValue(movesLeft);

        // check is not restored to its earlier value; it returns to 0.
        check = 0;

        gameHistory.remove(gameHistory.size()-1);
    }
    /**
     * Moves a piece to an empty square: one XOR of both squares updates its type set, its side set
     * and both occupancy sets. For example, from 12 to 28 builds fromToBB with bits 12 and 28,
     * clearing one and setting the other. The piece's hash key moves the same way, and with
     * promote set the piece just placed on to is swapped for the promote type.
     */
    private void quietMove(BitMove move){
        long fromBB = 1L<<move.from;
        long toBB = 1L<<move.to;
        long fromToBB = fromBB ^ toBB;
        pieces[move.color][move.piece] ^= fromToBB;
        color[move.color] ^= fromToBB;
        full ^= fromToBB;
        empty ^= fromToBB;
        hash ^= zh.getValue(move.from, move.piece, move.color);
        hash ^= zh.getValue(move.to, move.piece, move.color);
        //handle promotion
        if (move.promote != 0){
            pieces[move.color][move.piece] ^= toBB;
            pieces[move.color][move.promote] ^= toBB;
            hash ^= zh.getValue(move.to, move.piece, move.color);
            hash ^= zh.getValue(move.to, move.promote, move.color);
        }
    }
    /**
     * Like quietMove, but it also removes the captured type of the other side from to. full and
     * empty toggle only at from, since to is occupied both before and after. captured must name
     * the type actually standing on to; otherwise the XOR would add a piece instead of removing
     * one.
     */
    private void captureMove(BitMove move){
        int colorB = (move.color + 1) % 2;
        long fromBB = 1L<<move.from;
        long toBB = 1L<<move.to;
        long fromToBB = fromBB ^ toBB;
        pieces[move.color][move.piece] ^= fromToBB;
        color[move.color] ^= fromToBB;
        pieces[colorB][move.captured] ^= toBB;
        color[colorB] ^= toBB;
        full ^= fromBB;
        empty ^= fromBB;
        hash ^= zh.getValue(move.from, move.piece, move.color);
        hash ^= zh.getValue(move.to, move.piece, move.color);
        hash ^= zh.getValue(move.to, move.captured, colorB);
        //handle promotion
        if (move.promote != 0){
            pieces[move.color][move.piece] ^= toBB;
            pieces[move.color][move.promote] ^= toBB;
            hash ^= zh.getValue(move.to, move.piece, move.color);
            hash ^= zh.getValue(move.to, move.promote, move.color);
        }
    }
    /**
     * Sums popCount times values over types 1 to 6; the start position gives 8*1 + 2*3 + 2*3 + 2*5
     * + 9 = 39 for either side.
     */
    public int material(int color){
        int count = 0;
        for (int i = 1 ; i < pieces[color].length; i++)
            count += popCount(pieces[color][i]) * values[i];
        return count;
    }
    //Brian Kernighan's way
    public int popCount(long x){
        int count = 0;
        while (x != 0){
            count++;
            x &= x - 1;
        }
        return count;
    }
    //SWAR
    private int popCountSWAR(long x){
        x -= (x >>> 1) & k1; //put count of each 2bits into those 2 bits
        x = (x & k2) + ((x >>> 2) & k2); //put count of each 4bits into those 4 bits
        x = (x + (x >>> 4)) & k4; //put count of each 8 bits into those 8 bits
        x = (x * kf) >>> 56; //returns left 8 bits of x + (x << 8) + (x << 16) + (x<<24)...
        return (int)x;
    }
    /**
     * True when the side's king is on its back row with one of its bishops directly in front of it.
     */
    public boolean bishopDefence(int side){
        // For white, soutOne moves each bishop down one rank: a bishop on bit 12 lands on bit 4
        // and matches a king there, while 0xff limits the test to rank 0.
        if (side == 0){ 
            if ((0xffl & pieces[side][6] & soutOne(pieces[side][3])) != 0)
                return true;
        }
        else{
            if ((0xff00000000000000l & pieces[side][6] & nortOne(pieces[side][3])) != 0)
                return true;
        }
        return false;
    }
    //Returns all the squares a bishop reaches on an empty board
    public long bishopReaches(int side){
        long bishop = pieces[side][3];
        long prev = 0;
        while (prev != bishop){
            prev = bishop;
            bishop |= bishopAttacksEmpty(bishop);
        }
        return bishop;
    }
    /**
     * Diagonal rays from each source bit to the board edge, sources included, with nothing
     * blocking.
     */
    public long bishopAttacksEmpty(long source){
        return noEaFill(source) | noWeFill(source) |
               soWeFill(source) | soEaFill(source);
    }
    //Returns all the squares a king reaches, avoiding covered squares and own pieces
    public long kingReaches(int side, long covered){
        long king = pieces[side][6];
        long prev = 0;
        while (prev != king){
            prev = king;
            king |= kingAttacks(king) & ~covered & ~color[side];
        }
        return king;
    }
    /**
     * Unlike kingReaches, each pass replaces the set, so the result holds the squares reachable in
     * exactly movesLeft steps, counting back-and-forth moves. The king's start square is allowed
     * although it holds an own piece, and movesLeft 0 returns the king set itself.
     */
    public long kingLands(int side, long covered, int movesLeft){
        long king = pieces[side][6];

        for (int i = 0; i < movesLeft; i++){
            king = kingAttacks(king) & ~covered & (~color[side] | pieces[side][6]);
        }
        return king;
    }
    /**
     * Returns 3 if path touches center, else 2 if it touches third, else 1 if it touches second,
     * else 0, using the same masks as kingAtBorder. side is not read.
     */
    public int kingToBorder(int side, long path){
        int distance = 3;
        long second = 35538699412471296l;
        long third = 66125924401152l;
        long center = 103481868288l;
        if ((path & center) == 0){
            distance--;
            if ((path & third) == 0){
                distance--;
                if((path & second) == 0){
                    distance--;
                }
            }
        }
        return distance;
    }
    /**
     * Same ladder as kingToBorder, with its own three masks; side is not read.
     */
    public int kingToHBorder(int side, long path){
        int distance = 3;
        long second = 0x4242424242424242l;
        long third = 0x2424242424242424l;
        long center = 0x1818181818181818l;
        if ((path & center) == 0){
            distance--;
            if ((path & third) == 0){
                distance--;
                if((path & second) == 0){
                    distance--;
                }
            }
        }
        return distance;
    }
    /**
     * Same ladder as kingToBorder, with its own three masks; side is not read.
     */
    public int kingToVBorder(int side, long path){
        int distance = 3;
        long second = 71776119061282560l;
        long third = 280375481794560l;
        long center = 1099494850560l;
        if ((path & center) == 0){
            distance--;
            if ((path & third) == 0){
                distance--;
                if((path & second) == 0){
                    distance--;
                }
            }
        }
        return distance;
    }
    //Returns the innermost ring the piece set touches (0 = outer border, 3 = center)
    public int kingAtBorder(long piece){
        long outer = 0xff818181818181ffl;
        long second = 35538699412471296l;
        long third = 66125924401152l;
        long center = 103481868288l;
        if ((piece & center) != 0){
            return 3;
        }
        if ((piece & third) != 0){
            return 2;
        }
        if ((piece & second) != 0){
            return 1;
        }
        if ((piece & outer) != 0){
            return 0;
        }
        return 0;
    }

    //returns the number/index of the least significant 1 bit
    public int bitScanForward( long bb ) {
        long debruijn64 = 285870213051386505l;
        return index64[(int)(((bb ^ (bb-1)) * debruijn64) >>> 58)];
    }
    /**
     * Prints the set as an 8x8 grid with rank 7 on top and file 0 on the left: mask walks down
     * from bit 63, and each row is built from file 7 to file 0 and then reversed. A set bit prints
     * as 1 because its masked value is not "0"; bit 63 still works, since its masked value is
     * negative.
     */
    public void display(long bits){
        long mask = 0x8000000000000000l;
        for (int i = 0; i < 8; i++){
                String line = "";
                for (int j = 0; j < 8; j++){
                    String s = (mask & bits) + "";
                    if (!s.equals("0"))
                        s = "1";
                    line += s + " ";
                    mask = mask >>> 1;
                    
                }
                System.out.println(new StringBuilder(line).reverse().toString());
            }
            System.out.println();
    }
    /**
     * A side's front fill runs in its forward direction and its rear fill the opposite way; both
     * include the pawn squares.
     */
    private long wFrontFill(long wpawns){
        return nortFill(wpawns);
    }
    private long wRearFill(long wpawns){
        return soutFill(wpawns);
    }
    private long bFrontFill(long bpawns){
        return soutFill(bpawns);
    }
    private long bRearFill(long bpawns){
        return nortFill(bpawns);
    }
    /**
     * Spans shift the fill one more rank so they exclude the pawn squares; bRearSpans equals
     * wFrontSpans because both run north.
     */
    long wFrontSpans(long wpawns) { return nortOne(nortFill(wpawns)); }
    long bRearSpans (long bpawns) { return nortOne(nortFill(bpawns)); }
    long bFrontSpans(long bpawns) { return soutOne(soutFill(bpawns)); }
    long wRearSpans (long wpawns) { return soutOne(soutFill(wpawns)); }
    private long flipVertical(long x){
        long k2 = 0x0000FFFF0000FFFFL;
        x = ((x >>>  8) &  k1)
              | ((x &  k1) <<  8);
        x = ((x >>> 16) &  k2) 
              | ((x &  k2) << 16);
        x = ((x >>> 32)   ) 
              |  (x        << 32);
        return x;
    }
    /**
     * Reverses file order within each rank by swapping adjacent bits, then bit pairs, then nibbles
     * of every byte, using the class masks k1, k2 and k4.
     */
    private long mirrorHorizontal(long x){
        x = ((x >>> 1) & k1) +  2*(x & k1);
        x = ((x >>> 2) & k2) +  4*(x & k2);
        x = ((x >>> 4) & k4) + 16*(x & k4);
        return x;
    }
    /**
     * Transposes the board about the diagonal through bits 0 and 63 with three delta swaps of
     * distance 28, 14 and 7; the local masks shadow the fields of the same names.
     */
    private long flipDiagA1H8(long x){
        long k1 = 0x5500550055005500L;
        long k2 = 0x3333000033330000L;
        long k4 = 0x0f0f0f0f00000000L;
        long t = k4 & (x ^ (x << 28));
        x ^=       t ^ (t >>> 28) ;
        t = k2 & (x ^ (x << 14));
        x ^=       t ^ (t >>> 14) ;
        t  = k1 & (x ^ (x <<  7));
        x ^=       t ^ (t >>>  7) ;
        return x;
    }
    /**
     * Flips about the other long diagonal in three stages with shifts of 36, 18 and 9 and its own
     * masks.
     */
    private long flipDiagA8H1(long x){
        long k1 = 0xaa00aa00aa00aa00L;
        long k2 = 0xcccc0000cccc0000L;
        long k4 = 0xf0f0f0f00f0f0f0fL;
        long t = x ^ (x << 36) ; 
        x ^= k4 & (t ^ (x >>> 36));
        t  = k2 & (x ^ (x << 18)) ; 
        x ^=       t ^ (t >>> 18) ; 
        t  = k1 & (x ^ (x <<  9)) ; 
        x ^=       t ^ (t >>>  9) ; 
        return x;
    }

    // all bits above the square, square bit not included.
    private long upperBits(long square){
        return -2L << square;
    }
    /**
     * Bits below square; square 3 gives 0b111.
     */
    private long lowerBits(long square){
        return (1L << square) - 1;
    }
    /**
     * In two's complement, -x flips every bit above the lowest set one, so the AND keeps only that
     * bit; 0b1100 gives 0b100.
     */
    private long lsb(long x){
        return x & (-x);
    }
    private long resetLSB(long x){
        return x & (x-1);
    }
    /**
     * Bits strictly above the lowest set bit: 0b1100 gives every bit from 3 upward, and 0 gives 0.
     */
    private long aboveLSB(long x){
        return x ^ -x;
    } 
    /**
     * 0b1100 gives 0b111.
     */
    private long belowLSB_including(long x){
        return x ^ (x-1);
    }
    /**
     * 0b1100 gives 0b11; 0 gives all ones.
     */
    private long belowLSB(long x){
        return ~x & (x-1);
    }
    /**
     * Delta swap of the n-bit fields starting at bits i and j. The XOR of the two fields, masked
     * to n bits, is XORed back into both positions, which exchanges the fields when they don't
     * overlap.
     */
    private long swapNBits(long b, int i, int j, int n){
        long m = (1 << n) - 1;
        long x = ((b >>> i) ^ (b >>> j)) & m;
        return b ^ (x << i) ^ (x << j);
    }
    /**
     * One-step shifts: the file mask drops bits that would wrap across the board edge, so eastOne
     * of bit 7 gives bit 8, which notAFile clears. North and south need no mask, since bits leave
     * the long at the top or bottom.
     */
    public long eastOne(long l){
        return (l << 1) & (notAFile);
    }
    public long noEaOne(long l){
        return (l << 9) & (notAFile);
    }
    /**
     * South-east is an unsigned shift right by 7: bit 8 moves to bit 1.
     */
    public long soEaOne(long l){
        return (l >>> 7) & (notAFile);
    }
    public long westOne(long l){
        return (l >>> 1) & (notHFile);
    }
    public long soWeOne(long l){
        return (l >>> 9) & (notHFile);
    }
    public long noWeOne(long l){
        return (l << 7) & (notHFile);
    }
    public long nortOne(long l){
        return l << 8;
    }
    public long soutOne(long l){
        return l >>> 8;
    }
    /**
     * Positive s shifts left toward rank 7; negative s shifts unsigned right by -s.
     */
    public long genShift(long l, int s){
        return s > 0 ? l << s : l >>> -s;
    }
    
    //all masks shold be direction of key to king
    public long rookPinned(long gen, long no_king, long pro){
        long north = (nortOccl(gen, pro) & ~nortOccl(gen, no_king)) & (no_king & nortOne(no_king));
        long south = (soutOccl(gen, pro) & ~soutOccl(gen, no_king)) & (no_king & soutOne(no_king));
        long east = (eastOccl(gen, pro) & ~eastOccl(gen, no_king)) & (no_king & eastOne(no_king));
        long west = (westOccl(gen, pro) & ~westOccl(gen, no_king)) & (no_king & westOne(no_king));
        return north | south | east | west;
    }
    /**
     * Diagonal counterpart of rookPinned, built the same way for each of the four directions.
     */
    public long bishopPinned(long gen, long no_king, long pro){
        long noEa = (noEaOccl(gen, pro) & ~noEaOccl(gen, no_king)) & (no_king & noEaOne(no_king));
        long soEa = (soEaOccl(gen, pro) & ~soEaOccl(gen, no_king)) & (no_king & soEaOne(no_king));
        long noWe = (noWeOccl(gen, pro) & ~noWeOccl(gen, no_king)) & (no_king & noWeOne(no_king));
        long soWe = (soWeOccl(gen, pro) & ~soWeOccl(gen, no_king)) & (no_king & soWeOne(no_king));
        return noEa | soEa | noWe | soWe;          
    }

    /**
     * Spreads every bit down its file: shifts of 8, 16 and 32 each double the distance covered, so
     * three steps reach all seven ranks below.
     */
    long soutFill( long gen )    { // Kogge-Stone
        gen |= gen >>>  8;
        gen |= gen >>> 16;
        gen |= gen >>> 32;
        return gen;
    }
    long nortFill( long gen )    { // Kogge-Stone
        gen |= gen <<  8;
        gen |= gen << 16;
        gen |= gen << 32;
        return gen;
    }
    /**
     * pr0, pr1 and pr2 mark squares that can receive a bit shifted 1, 2 and 4 files east without
     * wrapping. Each mask is the previous one ANDed with itself shifted, so a bit's path stays on
     * its rank.
     */
    long eastFill(     long gen)  { 
        long pr0 = notAFile;
        long pr1 = pr0 & pr0 <<  1; 
        long pr2 = pr1 & pr1 <<  2; 
        gen |= pr0 & (gen <<  1); 
        gen |= pr1 & (gen <<  2); 
        gen |= pr2 & (gen <<  4);
        return gen;
    }
    /**
     * Same scheme along the north-east diagonal with steps 9, 18 and 36.
     */
    long noEaFill(     long gen)  { 
        long pr0 = notAFile;
        long pr1 = pr0 & pr0 <<  9; 
        long pr2 = pr1 & pr1 <<  18; 
        gen |= pr0 & (gen <<  9); 
        gen |= pr1 & (gen <<  18); 
        gen |= pr2 & (gen <<  36);
        return gen;
    }
    /**
     * Same scheme south-east with right shifts of 7, 14 and 28.
     */
    long soEaFill(     long gen)  { 
        long pr0 = notAFile;
        long pr1 = pr0 & pr0 >>>  7; 
        long pr2 = pr1 & pr1 >>>  14; 
        gen |= pr0 & (gen >>>  7); 
        gen |= pr1 & (gen >>>  14); 
        gen |= pr2 & (gen >>> 28);
        return gen;
    }
    /**
     * Westward version, using notHFile and right shifts of 1, 2 and 4.
     */
    long westFill(     long gen)  { 
        long pr0 = notHFile;
        long pr1 = pr0 & pr0 >>>  1; 
        long pr2 = pr1 & pr1 >>>  2; 
        gen |= pr0 & (gen >>>  1); 
        gen |= pr1 & (gen >>>  2); 
        gen |= pr2 & (gen >>> 4);
        return gen;
    }
    /**
     * South-west version with right shifts of 9, 18 and 36.
     */
    long soWeFill(     long gen)  { 
        long pr0 = notHFile;
        long pr1 = pr0 & pr0 >>>  9; 
        long pr2 = pr1 & pr1 >>>  18; 
        gen |= pr0 & (gen >>>  9); 
        gen |= pr1 & (gen >>>  18); 
        gen |= pr2 & (gen >>> 36);
        return gen;
    }
    /**
     * North-west version with left shifts of 7, 14 and 28.
     */
    long noWeFill(     long gen)  { 
        long pr0 = notHFile;
        long pr1 = pr0 & pr0 <<  7; 
        long pr2 = pr1 & pr1 <<  14; 
        gen |= pr0 & (gen <<  7); 
        gen |= pr1 & (gen <<  14); 
        gen |= pr2 & (gen <<  28);
        return gen;
    }
    //Obstruction algorithm; sliders case by case:
    private long soutOccl (long gen, long pro) {  // passive = no sliders
        // gen spreads only onto squares in pro, and each stage shrinks pro to squares whose whole
        // stretch back toward gen lies in pro, so a blocker stops the fill. The result is gen plus
        // the empty run beyond it, excluding the blocker.
        gen |= pro & (gen >>>  8);
        pro &= (pro >>>  8); 
        gen |= pro & (gen >>> 16);
        pro &= (pro >>> 16); 
        gen |= pro & (gen >>> 32);
        return gen;
    }
    private long nortOccl (long gen, long pro) {
        gen |= pro & (gen <<  8);
        pro &= (pro <<  8); 
        gen |= pro & (gen << 16);
        pro &= (pro << 16); 
        gen |= pro & (gen << 32);
        return gen;
    }
    private long eastOccl (long gen, long pro) {
        // Masking pro with notAFile first stops a fill that leaves file 7 from landing on file 0
        // of the next rank; the later pro stages inherit that mask.
        pro &= notAFile; 
        gen |= pro & (gen <<  1);
        pro &= (pro <<  1); 
        gen |= pro & (gen <<  2);
        pro &= (pro <<  2); 
        gen |= pro & (gen <<  4);
        return gen;
    }
    private long noEaOccl (long gen, long pro) {
        pro &= notAFile; 
        gen |= pro & (gen <<  9);
        pro &= (pro <<  9); 
        gen |= pro & (gen << 18);
        pro &= (pro << 18); 
        gen |= pro & (gen << 36);
        return gen;
    }
    private long soEaOccl (long gen, long pro) {
        pro &= notAFile; 
        gen |= pro & (gen >>>  7);
        pro &= (pro >>>  7); 
        gen |= pro & (gen >>> 14);
        pro &= (pro >>> 14); 
        gen |= pro & (gen >>> 28);
        return gen;
    }
    private long westOccl (long gen, long pro) {
        pro &= notHFile; 
        gen |= pro & (gen >>>  1);
        pro &= (pro >>>  1); 
        gen |= pro & (gen >>>  2);
        pro &= (pro >>>  2); 
        gen |= pro & (gen >>>  4);
        return gen;
    }
    private long soWeOccl (long gen, long pro) {
        pro &= notHFile; 
        gen |= pro & (gen >>>  9);
        pro &= (pro >>>  9); 
        gen |= pro & (gen >>> 18);
        pro &= (pro >>> 18); 
        gen |= pro & (gen >>> 36);
        return gen;
    }
    private long noWeOccl (long gen, long pro) {
        pro &= notHFile; 
        gen |= pro & (gen <<  7);
        pro &= (pro <<  7); 
        gen |= pro & (gen << 14);
        pro &= (pro << 14); 
        gen |= pro & (gen << 28);
        return gen;
    }

    //Attacked squares, including the first blocker
    //based on occlusion > shift
    private long soutAttacks (long rooks, long empty) {
        // One more shift after the occluded fill adds the first blocker, which may be an own
        // piece; callers mask the result with empty or enemy sets.
        return soutOne (soutOccl (rooks, empty));
    }
    private long nortAttacks (long rooks, long empty) {
        return nortOne (nortOccl (rooks, empty));
    }
    private long eastAttacks (long rooks, long empty) {
        return eastOne (eastOccl (rooks, empty));
    }
    private long noEaAttacks (long bishops, long empty) {
        return noEaOne (noEaOccl (bishops, empty));
    }
    private long soEaAttacks (long bishops, long empty) {
        return soEaOne (soEaOccl (bishops, empty));
    }
    private long westAttacks (long rooks, long empty) {
        return westOne (westOccl (rooks, empty));
    }
    private long soWeAttacks (long bishops, long empty) {
        return soWeOne (soWeOccl (bishops, empty));
    }
    private long noWeAttacks (long bishops, long empty) {
        return noWeOne (noWeOccl (bishops, empty));
    }
    //Final attacks
    //each accepts a single rook or bishop, not a set
    public long rookAttacks (long rooks) {
        return soutAttacks (rooks, empty) | eastAttacks (rooks, empty) |
                    nortAttacks (rooks, empty) | westAttacks (rooks, empty) ;
    }
    public long bishopAttacks (long rooks) {
        return soEaAttacks (rooks, empty) | soWeAttacks (rooks, empty) |
                    noWeAttacks (rooks, empty) | noEaAttacks (rooks, empty) ;
    }
    public long queenAttacks(long queen){
        return rookAttacks(queen) | bishopAttacks(queen);
    }
    /**
     * Returns {pushes, captures} for the given side; push targets are not tested for emptiness
     * here, and getMoves masks them with empty. A double push keeps only landings on rank 3 for
     * white or rank 4 for black, and nortOne(empty) or soutOne(empty) requires the square passed
     * over to be empty. For example, a white pawn on bit 12 pushes to 20 and, if 20 is empty, also
     * to 28.
     */
    long[] pawnAttacks( long pawn, int color ) {
        if (color == 0){
            long move = nortOne (pawn);
            move |= (((pawn << 16) & 0xff000000l) & (nortOne(empty)));
            long attack = noEaOne(pawn) | noWeOne(pawn);
            return new long[]{move, attack};
        }
        long move = soutOne(pawn);
        move |= (((pawn >>> 16) & 0xff00000000l) & (soutOne(empty)));
        long attack = soEaOne(pawn) | soWeOne(pawn);
        return new long[]{move, attack};
    }
    long knightAttacks(long bb) {
        // l1 and r1 shift one file west or east and l2 and r2 two files, masking out bits that
        // wrapped. The one-file shifts then move two ranks (16 bits) and the two-file shifts one
        // rank (8 bits), giving all eight jumps.
        long l1 = (bb >>>  1) & 0x7f7f7f7f7f7f7f7fl;
        long l2 = (bb >>>  2) & 0x3f3f3f3f3f3f3f3fl;
        long r1 = (bb <<  1) & 0xfefefefefefefefel;
        long r2 = (bb <<  2) & 0xfcfcfcfcfcfcfcfcl;
        long h1 = l1 | r1;
        long h2 = l2 | r2;
        return (h1<<16) | (h1>>>16) | (h2<<8) | (h2>>>8);
    }
    /**
     * Grows b1 by knight jumps until it meets b2. Each pass holds the squares reachable in exactly
     * d jumps, so d is the least jump count, and equal squares return 0. Both sets must be
     * nonzero, or the loop does not end.
     */
    int calcKnightDistance(long b1, long b2) {
        int d=0;
        while ((b1 & b2) == 0 ) {
            b1 = knightAttacks(b1); 
            d++;
        }
        return d;
    }
    int knightDistance(int from, int to) {
        return calcKnightDistance( 1L << from, 1L << to);
    }
    /**
     * East and west first, then north and south of the widened set, gives all eight neighbours
     * with few shifts; the king squares themselves are left out. Bit 0 gives bits 1, 8 and 9.
     */
    long kingAttacks(long kingSet) {
        long attacks = eastOne(kingSet) | westOne(kingSet); 
        kingSet |= attacks; 
        attacks |= nortOne(kingSet) | soutOne(kingSet);
        return attacks;
    }
    /**
     * Tests whether color attacks any square of piece by generating each type's pattern backward
     * from piece: a knight jump from piece that lands on a knight of color means that knight
     * attacks piece. Pawns use the other side's capture pattern, since an attacking pawn sits
     * diagonally behind its target. Queens match either slider pattern.
     */
    public boolean isCovered(long piece, int color){
        if ((kingAttacks(piece) & pieces[color][6]) != 0)
            return true;
        if ((knightAttacks(piece) & pieces[color][2]) != 0)
            return true;
        if ((pawnAttacks(piece, (color + 1) % 2)[1] & pieces[color][1]) != 0)
            return true;
        long rookAttacks = rookAttacks(piece);
        long bishopAttacks = bishopAttacks(piece);
        if ((rookAttacks & pieces[color][4]) != 0)
            return true;
        if ((bishopAttacks & pieces[color][3]) != 0)
            return true;
        if (((rookAttacks | bishopAttacks) & pieces[color][5]) != 0)
            return true;
        return false;
    }
    /**
     * Same tests as isCovered, but counts matching attackers; a queen on both a line and a
     * diagonal counts once because the two patterns are ORed first.
     */
    public int coveredNum(long piece, int color){
        int number = 0;
        number += popCount(kingAttacks(piece) & pieces[color][6]);
        number += popCount(knightAttacks(piece) & pieces[color][2]);
        number += popCount(pawnAttacks(piece, (color + 1) % 2)[1]
                             & pieces[color][1]);
        long rookAttacks = rookAttacks(piece);
        long bishopAttacks = bishopAttacks(piece);
        number += popCount(rookAttacks & pieces[color][4]);
        number += popCount(bishopAttacks & pieces[color][3]);
        number += popCount((rookAttacks | bishopAttacks) & pieces[color][5]);
        return number;
    }
    /**
     * Generates each type's moves square by square: quiet moves onto empty squares, captures of
     * types 1 to 5 (a king is never captured), castles from the king, and four moves per move for
     * pawns about to promote.
     */
    public ArrayList<BitMove> getMoves(int color){
        ArrayList<BitMove> moves = new ArrayList<>();
        long x;
        for (x = pieces[color][6] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            // x & 1L << idx parses as x & (1L << idx), isolating the square just found.
            long attacks = kingAttacks(x & 1L << idx);
            getIntersectMoves(idx, 6, color, attacks, empty, 0, false, moves);
            getCaptureMoves(idx, 6, color, attacks, false, moves);
            getCastles(idx, moves);
        }
        for (x = pieces[color][2] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long attacks = knightAttacks(x & 1L << idx);
            getIntersectMoves(idx, 2, color, attacks, empty, 0, false, moves);
            getCaptureMoves(idx, 2, color, attacks, false, moves);
        }
        for (x = pieces[color][4] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long attacks = rookAttacks(x & 1L << idx);
            getIntersectMoves(idx, 4, color, attacks, empty, 0, false, moves);
            getCaptureMoves(idx, 4, color, attacks, false, moves);
        }
        for (x = pieces[color][3] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long attacks = bishopAttacks(x & 1L << idx);
            getIntersectMoves(idx, 3, color, attacks, empty, 0, false, moves);
            getCaptureMoves(idx, 3, color, attacks, false, moves);
        }
        for (x = pieces[color][5] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long attacks = queenAttacks(x & 1L << idx);
            getIntersectMoves(idx, 5, color, attacks, empty, 0, false, moves);
            getCaptureMoves(idx, 5, color, attacks, false, moves);
        }
        for (x= pieces[color][1] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long[] attacks = pawnAttacks(x & 1L << idx, color);
            boolean promote=false;
            // White pawns on bits 48-55 and black pawns on bits 8-15 promote on any move.
            if (color == 0 && idx >= 48 && idx <= 55)
                promote = true;
            if (color == 1 && idx >= 8 && idx <= 15)
                promote = true;
            // Pushes are masked with empty; captures go through getCaptureMoves, which masks with
            // the enemy type sets.
            getIntersectMoves(idx, 1, color, attacks[0], empty, 0, promote, moves);
            getCaptureMoves(idx, 1, color, attacks[1], promote, moves);
        }
        // Each move is made, judged and unmade. A move leaving color's king attacked is removed. A
        // move attacking the enemy king is removed unless it used the turn's last move, that is,
        // movesLeft is 0 after makeMove. A kept checking move gets check 1, or 2 when a recursive
        // getMoves finds the opponent has no reply.
        int colorB = (color + 1) % 2;
        for (int i = 0; i < moves.size() && i >= 0; i++){
            BitMove m = moves.get(i);
            makeMove(m);
            if (isCovered(pieces[color][6], colorB)){
                // remove(m) followed by --i keeps the next move from being skipped; unmakeMove
                // still runs on m after removal.
                moves.remove(m);
                --i;
            }
            else if(isCovered(pieces[colorB][6], color)){
                if (movesLeft != 0){
                    moves.remove(m);
                    --i;
                }
                else {
                    m.check = 1;
                    if (getMoves(colorB).size() == 0){
                        m.check = 2;
                    }
                }
            }
            unmakeMove(m);
        }
        return moves;
    }

    /**
     * Adds one move per bit of attacks & mask, or four with promote types 2 to 5 when promotion is
     * set. captured is stored as given, so callers pass the type standing on those squares.
     */
    public void getIntersectMoves(int from, int piece, int color, long attacks, long mask, int captured, boolean promotion, ArrayList<BitMove> list){
        for (long x = attacks & mask; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            if (promotion){
                for (int i = 2 ; i <= 5; i++)
                    list.add(new BitMove(from, idx,piece,color,captured,i,0));
            }
            else
                list.add(new BitMove(from,idx,piece,color,captured));
        }
    }
    /**
     * Walks enemy types 1 to 5 and adds moves onto each type's squares with that type as captured,
     * so every capture records the piece that captureMove must remove and restore.
     */
    public void getCaptureMoves(int from, int piece, int color, long attacks, boolean promotion, ArrayList<BitMove> list){
        int colorB = (color + 1) % 2;
        for (int i = 1 ; i < 6; i++){
            if ((attacks & pieces[colorB][i]) != 0){
                getIntersectMoves(from, piece, color, attacks, pieces[colorB][i],
                        i, promotion, list);
            }
        }
    }
    /**
     * Only a king on bit 4 or 60 whose start flag is clear can castle. Short castling needs a rook
     * on bit 7, bits 5-6 empty, and bits 4-6 not attacked by black; long castling needs a rook on
     * bit 0, bits 1-3 empty, and bits 2-4 not attacked. Black uses the same squares plus 56;
     * castle 1 marks short, 2 long.
     */
    public void getCastles(int idx, ArrayList<BitMove> list){
        if (idx == 4 ){
            if (!e1){
                if (!h1 && (0x80l & pieces[0][4]) != 0
                        && (full & 0x60l) == 0
                        && !isCovered(0x70l, 1)){
                    list.add(new BitMove(4, 6, 6, 0,0,0,1));
                }
                if (!a1 && (1l & pieces[0][4]) != 0
                        && (full & 0xel) == 0
                        && !isCovered(0x1cl, 1))
                    list.add(new BitMove(4, 2, 6, 0,0,0,2));
            }
        }
        if (idx == 60){
            if (!e8){
                if (!h8 && (0x8000000000000000l & pieces[1][4]) != 0
                        && (full & 0x6000000000000000l) == 0
                        && !isCovered(0x7000000000000000l, 0)){
                    list.add(new BitMove(60, 62, 6, 1,0,0,1));
                }
                if (!a8 && (0x100000000000000l & pieces[1][4]) != 0
                        && (full & 0xe00000000000000l) == 0
                        && !isCovered(0x1c00000000000000l, 0))
                    list.add(new BitMove(60, 58, 6, 1,0,0,2));
            }
        }
    }

    //returns 0 if parameter is 0
    public int getSquareDistance(int color, long x){
        // For each type of color, applies that type's pattern outward from x again and again until
        // it hits a piece of that type, and keeps the smallest step count; a piece attacking x
        // directly counts 0. Each search stops at the best count so far, starting at 15, so a
        // missing type cannot loop forever and the result never exceeds 15.
        if (x == 0)
            return 0;
        int distance = 15;
        int steps;

        long target = pieces[color][5];
        long from = queenAttacks(x);
        steps = 0;
        
        while ((from & target) == 0 && steps < distance){
            from = queenAttacks(from);
            steps++;
        }
        distance = Math.min(distance, steps);

        target = pieces[color][4];
        from = rookAttacks(x);
        steps = 0;
        
        while ((from & target) == 0 && steps < distance){
            from = rookAttacks(from);
            steps++;
        }
        distance = Math.min(distance, steps);

        target = pieces[color][3];
        from = bishopAttacks(x);
        steps = 0;
        
        while ((from & target) == 0 && steps < distance){
            from = bishopAttacks(from);
            steps++;
        }
        distance = Math.min(distance, steps);

        target = pieces[color][6];
        from = kingAttacks(x);
        steps = 0;
        
        while ((from & target) == 0 && steps < distance){
            from = kingAttacks(from);
            steps++;
        }
        distance = Math.min(distance, steps);

        target = pieces[color][2];
        from = knightAttacks(x);
        steps = 0;
        
        while ((from & target) == 0 && steps < distance){
            from = knightAttacks(from);
            steps++;
        }
        distance = Math.min(distance, steps);

        target = pieces[color][1];
        // The pawn search runs backward, using the other side's pushes and captures, because a
        // pawn heading for x moves opposite to the search.
        long[] pfrom = pawnAttacks(x, (color+1)%2);
        from = pfrom[0] | pfrom[1];
        steps = 0;
        
        while ((from & target) == 0 && steps < distance){
            pfrom = pawnAttacks(from, (color+1)%2);
            from = pfrom[0] | pfrom[1];
            steps++;
        }
        distance = Math.min(distance, steps);
            return distance;
    }
    /**
     * Sums, over each king, knight, rook, bishop and queen of color, the extra pattern expansions
     * needed before its set touches target; a piece attacking target directly adds 0, and pawns
     * are not counted. These loops have no step limit, so target must be nonzero and reachable by
     * every such piece.
     */
    public int getGhostDistance(int color,long target){
        int distance = 0;
        int steps;
        long x = 0;

        for (x = pieces[color][6] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long from = kingAttacks(1L << idx);
            steps = 0;
            
            while ((from & target) == 0){
                from = kingAttacks(from);
                steps++;
            }
            distance += steps;
        }
        
        for (x = pieces[color][2] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long from = knightAttacks(1L << idx);
            steps = 0;
            
            while ((from & target) == 0){
                from = knightAttacks(from);
                steps++;
            }
            distance += steps;
        }
        
        for (x = pieces[color][4] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long from = rookAttacks(1L << idx);
            steps = 0;
            
            while ((from & target) == 0){
                from = rookAttacks(from);
                steps++;
            }
            distance += steps;
        }
        
        for (x = pieces[color][3] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long from = bishopAttacks(1L << idx);
            steps = 0;
            
            while ((from & target) == 0){
                from = bishopAttacks(from);
                steps++;
            }
            distance += steps;
        }
        
        for (x = pieces[color][5] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long from = queenAttacks(1L << idx);
            steps = 0;
            
            while ((from & target) == 0){
                from = queenAttacks(from);
                steps++;
            }
            distance += steps;
        }
        
        return distance;
    }
    /**
     * Union of the squares color attacks, pawns counting only their capture squares. The enemy
     * king is toggled into empty for the duration, so slider rays pass through it and squares
     * behind the king on an attacking line count as covered. The second toggle must run to restore
     * empty.
     */
    public long allCovered(int color){
        long covered = 0;
        long x = 0;
        empty ^= pieces[(color+1)%2][6];
        for (x = pieces[color][6] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long from = kingAttacks(1L << idx);
            covered |= from;
        }
        for (x = pieces[color][2] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long from = knightAttacks(1L << idx);
            covered |= from;
        }
        for (x = pieces[color][4] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long from = rookAttacks(1L << idx);
            covered |= from;
        }
        for (x = pieces[color][3] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long from = bishopAttacks(1L << idx);
            covered |= from;
        }
        for (x = pieces[color][5] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long from = queenAttacks(1L << idx);
            covered |= from;
        }
        for (x = pieces[color][1] ; x != 0; x&= x - 1){
            int idx = bitScanForward(x);
            long[] attacks = pawnAttacks(x & 1L << idx, color);
            covered |= attacks[1];
        }
        empty ^= pieces[(color+1)%2][6];
        return covered;
    }
    @Override
    public int compareTo(Bitboard c){
        if (c.score - this.score == 0)
            return 0;
        else if (c.score - this.score > 0)
            return 1;
        else return -1;
    }
}
