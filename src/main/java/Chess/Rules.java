/*
 * Generates chess moves for a Chessboard and tests whether squares are attacked. getPossibleMoves
 * scans every square for pieces of the side to move and gathers pseudo-legal moves from the
 * per-piece generators. When asked, it then plays each move on the shared state, drops those that
 * leave a king exposed, tags checks and checkmates, and reverses the move. Pieces carry the sign
 * of their color, so board value times color is positive for own pieces and negative for the
 * opponent's, and color also serves as the pawn's row step.
 */
package Chess;

import java.util.ArrayList;

public class Rules {
    /**
     * Legal moves only; entries may carry check or checkmate tags set by the filter.
     */
    public static ArrayList<Move> getPossibleMoves(Chessboard state){
        return getPossibleMoves(state,true);
    }
    /**
     * Only pieces of state.color are expanded: the plain codes for WHITE and the _B codes
     * otherwise.
     */
    public static ArrayList<Move> getPossibleMoves(Chessboard state,boolean onlyLegal) {
        ArrayList<Move> moves=new ArrayList<Move>();
        for(int i=0;i<8;i++) {
            for(int j=0;j<8;j++) {
                if(state.color==Chessboard.WHITE) {
                    switch (state.board[i][j]) {
                    case Chessboard.PAWN:moves.addAll(Rules.getPawnMoves(state.board, i, j, Chessboard.WHITE,state));
                        break;
                    case Chessboard.BISHOP:moves.addAll(Rules.getBishopMoves(state.board, i, j, Chessboard.WHITE,state));
                        break;
                    case Chessboard.KNIGHT:moves.addAll(Rules.getKnightMoves(state.board, i, j, Chessboard.WHITE,state));
                        break;
                    case Chessboard.ROOK:moves.addAll(Rules.getRookMoves(state.board, i, j, Chessboard.WHITE,state));
                    break;
                    case Chessboard.QUEEN:moves.addAll(Rules.getQueenMoves(state.board, i, j, Chessboard.WHITE,state));
                        break;
                    case Chessboard.KING:moves.addAll(Rules.getKingMoves(state.board, i, j, Chessboard.WHITE,state));
                        break;
                    default:
                        break;
                    }
                }else {
                    switch (state.board[i][j]) {
                    case Chessboard.PAWN_B:moves.addAll(Rules.getPawnMoves(state.board, i, j, Chessboard.BLACK,state));
                        break;
                    case Chessboard.BISHOP_B:moves.addAll(Rules.getBishopMoves(state.board, i, j, Chessboard.BLACK,state));
                        break;
                    case Chessboard.KNIGHT_B:moves.addAll(Rules.getKnightMoves(state.board, i, j, Chessboard.BLACK,state));
                        break;
                    case Chessboard.ROOK_B:moves.addAll(Rules.getRookMoves(state.board, i, j, Chessboard.BLACK,state));
                    break;
                    case Chessboard.QUEEN_B:moves.addAll(Rules.getQueenMoves(state.board, i, j, Chessboard.BLACK,state));
                        break;
                    case Chessboard.KING_B:moves.addAll(Rules.getKingMoves(state.board, i, j, Chessboard.BLACK,state));
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        // The filter mutates state: each move is made and then undone with reverseMove, so state
        // is back as it was for the next candidate and for the caller.
        if(onlyLegal) {
            for(int k=0;k<moves.size();k++) {
                boolean removed=false;
                if(k==-1) break; 
                Move move= moves.get(k);
                // The piece on the target square is saved before the move so reverseMove can put
                // it back.
                int piece=state.board[move.to_x][move.to_y];
                state.makeMove(move);
                for(int i=0;i<8;i++) {
                    for(int j=0;j<8;j++) {
                        if(removed==false) {
                            // A king of the sign of state.color that the opposite color covers
                            // rejects the move; removed prevents a second removal of the same move
                            // while the scan continues.
                            if(state.board[i][j]*state.color==Chessboard.KING&&Rules.isCovered(state.board, i, j, -state.color)){
                                moves.remove(k);
                                removed=true;
                                // Stepping k back keeps the element that slid into slot k from
                                // being skipped.
                                k--;
                            }
                            // An opposing-sign king covered by state.color: with movesLeft
                            // non-zero the move is dropped; otherwise it is tagged as check, and
                            // as checkmate if the other side then has no legal moves.
                            if(state.board[i][j]*state.color==-Chessboard.KING&&Rules.isCovered(state.board, i, j, state.color)){
                            if(state.movesLeft!=0) {
                                moves.remove(k);
                                removed=true;
                                k--;
                            }else {
                                move.checkmate=Chessboard.CHECK;
                                // Flipping color lets the recursive legal-move call generate for
                                // the other side; flipping back restores state before reverseMove.
                                state.color=state.color*-1;
                                if(Rules.getPossibleMoves(state).size()==0) {
                                    move.checkmate=Chessboard.CHECKMATE;
                                }
                                state.color=state.color*-1;
                            }
                            }
                        }
                    }
                }
                state.reverseMove(move, piece);
            }
        }
        return moves;
    }
    /**
     * Slides in the four orthogonal directions until the edge or an own piece. Empty squares are
     * added, and an enemy square is added as a capture that ends the ray. Example: a rook at (0,0)
     * with an enemy at (0,3) yields (0,1), (0,2) and (0,3) along that ray.
     */
    public static ArrayList<Move> getRookMoves(int[][] board,int i,int j,int color,Chessboard state){
        ArrayList<Move> moves=new ArrayList<Move>();
        int[][] directions=new int[][] {{1,0},{0,1},{-1,0},{0,-1}};
        for(int[] direction:directions) {
            int x=i;
            int y=j;
            while(true) {
                x+=direction[0];
                y+=direction[1];
                if(x<0||y<0||x>7||y>7||board[x][y]*color>0) {
                    break;
                }
                else if(board[x][y]==0) {
                    moves.add(new Move(i,j,x,y,0,0,state));
                }
                else if(board[x][y]*color<0) {
                    moves.add(new Move(i,j,x,y,0,0,state));
                    break;
                }else {
                    //same color pieces in the path
                    break;
                }
            }
        }
        return moves;
    }
    
    /**
     * Same sliding scheme as getRookMoves, along the four diagonals.
     */
    public static ArrayList<Move> getBishopMoves(int[][] board,int i,int j,int color,Chessboard state){
        ArrayList<Move> moves=new ArrayList<Move>();
        int[][] directions=new int[][] {{1,1},{-1,1},{-1,-1},{1,-1}};
        for(int[] direction:directions) {
            int x=i;
            int y=j;
            while(true) {
                x+=direction[0];
                y+=direction[1];
                if(x<0||y<0||x>7||y>7||board[x][y]*color>0) {
                    break;
                }
                else if(board[x][y]==0){
                    moves.add(new Move(i,j,x,y,0,0,state));
                }
                
                else if(board[x][y]*color<0){
                    moves.add(new Move(i,j,x,y,0,0,state));
                    break;
                }else {
                    //same color pieces in the path
                    break;
                }
            }
        }
        
        return moves;
    }
    
    /**
     * Rook rays followed by bishop rays; the two sets never share a square, so the list has no
     * duplicates.
     */
    public static ArrayList<Move> getQueenMoves(int[][] board,int i,int j,int color,Chessboard state){
        ArrayList<Move> moves=Rules.getRookMoves(board, i, j,color,state);
        moves.addAll(Rules.getBishopMoves(board, i, j,color,state));
        return moves;
    }
    
    /**
     * One step in each of eight directions onto empty or enemy squares, plus castling when the
     * king stands on column 4 of row 0 or row 7.
     */
    public static ArrayList<Move> getKingMoves(int[][] board,int i,int j,int color,Chessboard state){
        ArrayList<Move> moves=new ArrayList<Move>();
        int[][] directions=new int[][] {{1,1},{-1,1},{-1,-1},{1,-1},{1,0},{0,1},{-1,0},{0,-1}};
        for(int[] direction:directions) {
            int x=i+direction[0];
            int y=j+direction[1];
            if(x>=0&&y>=0&&x<8&&y<8&&(board[x][y]==0||board[x][y]*color<0)) {
                moves.add(new Move(i,j,x,y,0,0,state));
            }
        }
        if(i==0&&j==4) {
            // Long castling needs flags e1 and a1 both false, columns 1 to 3 empty, a piece on the
            // corner, and the king square and column 3 not covered by the opposite color; the
            // landing square is not tested here.
            if(state.e1==false&&state.a1==false) {
                if(board[0][1]==0&&board[0][2]==0&&board[0][3]==0&&board[0][0]!=0) {
                    if(Rules.isCovered(board, 0, 4, color*-1)==false&&Rules.isCovered(board, 0, 3, color*-1)==false) {
                        moves.add(new Move(i,j,i,j-2,0,0,Chessboard.CASTLE_LONG,state));
                    }
                }
            }
            // Short castling needs columns 5 and 6 empty, a piece on column 7, and columns 4 and 5
            // uncovered.
            if(state.e1==false&&state.h1==false) {
                if(board[0][5]==0&&board[0][6]==0&&board[0][7]!=0) {
                    if(Rules.isCovered(board, 0, 4, color*-1)==false&&Rules.isCovered(board, 0, 5, color*-1)==false) {
                        moves.add(new Move(i,j,i,j+2,0,0,Chessboard.CASTLE_SHORT,state));
                    }
                }
            }
        }
        // Row 7 repeats the same tests using the e8, a8 and h8 flags.
        if(i==7&&j==4) {
            if(state.e8==false&&state.a8==false) {
                if(board[7][1]==0&&board[7][2]==0&&board[7][3]==0&&board[7][0]!=0) {
                    if(Rules.isCovered(board, 7, 4, color*-1)==false&&Rules.isCovered(board, 7, 3, color*-1)==false) {
                        moves.add(new Move(i,j,i,j-2,0,0,Chessboard.CASTLE_LONG,state));
                    }
                }
            }
            if(state.e8==false&&state.h8==false) {
                if(board[7][5]==0&&board[7][6]==0&&board[7][7]!=0) {
                    if(Rules.isCovered(board, 7, 4, color*-1)==false&&Rules.isCovered(board, 7, 5, color*-1)==false) {
                        moves.add(new Move(i,j,i,j+2,0,0,Chessboard.CASTLE_SHORT,state));
                    }
                }
            }
        }
        return moves;
    }
    
    /**
     * Eight knight jumps, kept when they stay on the board and do not land on an own piece.
     */
    public static ArrayList<Move> getKnightMoves(int[][] board,int i,int j,int color,Chessboard state){
        ArrayList<Move> moves=new ArrayList<Move>();
        int[][] directions=new int[][] {{1,2},{2,1},{-1,2},{2,-1},{-1,-2},{-2,-1},{-2,1},{1,-2}};
        for(int[] direction:directions) {
            int x=i+direction[0];
            int y=j+direction[1];
            if(x>=0&&y>=0&&x<8&&y<8&&(board[x][y]==0||board[x][y]*color<0)) {
                moves.add(new Move(i,j,x,y,0,0,state));
            }
        }
        
        return moves;
    }
    
    /**
     * Pawns move by color along rows: forward is i+color, and the promotion row is 7 for WHITE and
     * 0 for BLACK.
     */
    public static ArrayList<Move> getPawnMoves(int[][] board,int i,int j,int color,Chessboard state){
        ArrayList<Move> moves=new ArrayList<Move>();
        if(i+color>=0&&i+color<8) {
            if(board[i+color*1][j]==0) {
                // A push onto the last row yields the promotions 5, 3, 2 and 4, as a capture does.
                if(i+color==0&&color==Chessboard.BLACK||i+color==7&&color==Chessboard.WHITE) {
                    moves.add(new Move(i,j,i+(color),j,0,Chessboard.QUEEN,state));
                    moves.add(new Move(i,j,i+(color),j,0,Chessboard.KNIGHT,state));
                    moves.add(new Move(i,j,i+(color),j,0,Chessboard.BISHOP,state));
                    moves.add(new Move(i,j,i+(color),j,0,Chessboard.ROOK,state));
                }else {
                    moves.add(new Move(i,j,i+(color),j,0,0,state));
                }
            }
        }
        // A double push from the start row (1 for WHITE, 6 for BLACK) needs both squares ahead
        // empty; from those rows two steps forward stays on the board, so no bounds check is
        // needed.
        if((i==1&&color==Chessboard.WHITE||i==6&&color==Chessboard.BLACK)&&board[i+color][j]==0) {
            if(board[i+color*2][j]==0) {
                moves.add(new Move(i,j,i+2*color,j,0,0,state));
            }
        }
        // Diagonal captures need an opposite-sign piece on the target, and the column guards keep
        // j±1 on the board. Reaching the promotion row yields the same four promotions as a push.
        if(i+color>=0&&i+color<8) {
        if(j!=7&&board[i+color][j+1]*color<0) {
            if(i+color==0&&color==Chessboard.BLACK||i+color==7&&color==Chessboard.WHITE) {
                moves.add(new Move(i,j,i+(color),j+1,0,Chessboard.QUEEN,state));
                moves.add(new Move(i,j,i+(color),j+1,0,Chessboard.KNIGHT,state));
                moves.add(new Move(i,j,i+(color),j+1,0,Chessboard.BISHOP,state));
                moves.add(new Move(i,j,i+(color),j+1,0,Chessboard.ROOK,state));
            }else {
                moves.add(new Move(i,j,i+(color),j+1,0,0,state));
            }
        }
        if(j!=0&&board[i+color][j-1]*color<0) {
            if(i+color==0&&color==Chessboard.BLACK||i+color==7&&color==Chessboard.WHITE) {
                moves.add(new Move(i,j,i+(color),j-1,0,Chessboard.QUEEN,state));
                moves.add(new Move(i,j,i+(color),j-1,0,Chessboard.KNIGHT,state));
                moves.add(new Move(i,j,i+(color),j-1,0,Chessboard.BISHOP,state));
                moves.add(new Move(i,j,i+(color),j-1,0,Chessboard.ROOK,state));
            }else {
                moves.add(new Move(i,j,i+(color),j-1,0,0,state));
            }
        }
        }
        return moves;
    }
    
    /**
     * True when any piece of color attacks (i,j): a king one step away, a knight a jump away, a
     * rook or queen first along an orthogonal ray, a bishop or queen first along a diagonal, or a
     * pawn of color on row i-color one column aside. Pawn and knight attacks count whether or not
     * the square is occupied.
     */
    public static boolean isCovered(int[][] board,int i,int j,int color) {
        boolean covered=false;

        int[][] directions=new int[][] {{1,1},{-1,1},{-1,-1},{1,-1},{1,0},{0,1},{-1,0},{0,-1}};
        for(int[] direction:directions) {
            int x=i+direction[0];
            int y=j+direction[1];
            if(x>=0&&y>=0&&x<8&&y<8&&(board[x][y]*color==Chessboard.KING)) {
                return true;
            }
        }
        directions=new int[][] {{1,2},{2,1},{-1,2},{2,-1},{-1,-2},{-2,-1},{-2,1},{1,-2}};
        for(int[] direction:directions) {
            int x=i+direction[0];
            int y=j+direction[1];
            if(x>=0&&y>=0&&x<8&&y<8&&(board[x][y]*color==Chessboard.KNIGHT)) {
                return true;
            }
        }
        directions=new int[][] {{1,0},{0,1},{-1,0},{0,-1}};
        for(int[] direction:directions) {
            int x=i;
            int y=j;
            while(true) {
                x+=direction[0];
                y+=direction[1];
                // A piece of the other sign shields (i,j) along this ray, and so does an own piece
                // of the wrong type further down.
                if(x<0||y<0||x>7||y>7||board[x][y]*color<0) {
                    break;
                }
                else if(board[x][y]*color==Chessboard.ROOK||board[x][y]*color==Chessboard.QUEEN) {
                    return true;
                }
                else if(board[x][y]*color>0) {
                    break;
                }
            }
        }
        directions=new int[][] {{1,1},{-1,1},{-1,-1},{1,-1}};
        for(int[] direction:directions) {
            int x=i;
            int y=j;
            while(true) {
                x+=direction[0];
                y+=direction[1];
                if(x<0||y<0||x>7||y>7||board[x][y]*color<0) {
                    break;
                }
                else if(board[x][y]*color==Chessboard.BISHOP||board[x][y]*color==Chessboard.QUEEN) {
                    return true;
                }
                else if(board[x][y]*color>0) {
                    break;
                }
            }
        }
        // A pawn of color attacks one row forward, so its attackers sit one row back at i-color;
        // e.g. with color +1 and target (4,4), pawns at (3,3) or (3,5) count.
        if(i-color>=0&&i-color<8) {
            if(j!=0&&board[(i-color)][j-1]*color==Chessboard.PAWN) {
                return true;
            }
            if(j!=7&&board[(i-color)][j+1]*color==Chessboard.PAWN) {
                return true;
            }
        }
        // No attacker found; covered is never set, so this returns false.
        return covered;
    }
}
