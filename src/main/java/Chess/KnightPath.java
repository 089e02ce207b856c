/*
 * Solves two small puzzles. main reads one comma-separated line of integers from ./longString and
 * asks lokvanji for the best total starting at index 119 with jump length 120, memoising results
 * in the static map. knights separately finds the fewest knight moves on a fixed 8x8 field by
 * calling update until a full sweep changes nothing.
 */
package Chess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class KnightPath {
	static HashMap<String,Integer> paths;
	public static void main(String[] args) throws IOException{
		paths=new HashMap<String,Integer>();
		BufferedReader br=new BufferedReader(new FileReader("./longString"));
		String[] tokens=br.readLine().split(",");
		br.close();
		int[] listi=new int[tokens.length];
		for(int i=0;i<tokens.length;i++){
			listi[i]=Integer.valueOf(tokens[i]);
		}
		System.out.println(lokvanji(119,120,listi));
	}
	public static void knights(){
		// A cell of 1 is the start and -1 is blocked; only 0 cells can be entered.
		int[][] field= {{0,0,0,0,0,0,0,0},
						{0,0,0,0,0,0,0,-1},
						{-1,0,0,-1,-1,0,0,0},
						{-1,-1,0,0,0,0,0,0},
						{-1,0,0,0,0,-1,0,0},
						{0,1,0,0,-1,0,-1,0},
						{0,0,0,-1,0,-1,0,0},
						{0,0,0,0,0,0,0,0,}};
		// This local array hides the static memo map: 0 marks the start and -1 a cell not yet
		// reached.
		int[][] paths=new int[field.length][field.length];
		for(int i=0;i<paths.length;i++){
			for(int j=0;j<paths.length;j++){
				if(field[i][j]==1){
					paths[i][j]=0;
				}
				else{
					paths[i][j]=-1;
				}
			}
		}
		// Each sweep relaxes every reached cell once, so repeating until nothing changes leaves
		// the fewest moves, with -1 left on unreachable cells.
		while(update(field,paths)){
		}
		System.out.println(paths[7][7]);
		System.out.println(paths[1][2]);
		System.out.println(paths[7][1]);
	}
	public static boolean update(int[][] terrain,int[][] paths){
		int[][] moves= {{2,1},{2,-1},{-2,1},{-2,-1},{1,2},{1,-2},{-1,2},{-1,-2}};
		boolean change=false;
		for(int i=0;i<paths.length;i++){
			for(int j=0;j<paths.length;j++){
				for(int[] move:moves){
					int ni=i+move[0];
					int nj=j+move[1];
					// Relax only from a reached cell onto an in-bounds open cell, and only when
					// the target is unreached or one more move is shorter.
					if(paths[i][j]!=-1 && ni<terrain.length && ni>=0 && nj>=0 && nj<terrain.length &&terrain[ni][nj]==0 && (paths[i][j]+1<paths[ni][nj] || paths[ni][nj]==-1)){
						paths[ni][nj]=paths[i][j]+1;
						change=true;
					}
				}
			}
		}
		return change;
	}
	/**
	 * From index pos, reached with jump length k, the next jump may be k, k+1 or, when k>=2, k-1;
	 * the result adds listi[pos] to the best continuation, and an index past the end scores 0. The
	 * map key is "target-jump", e.g. pos 0 with k 1 looks up "1-1" and "2-2".
	 */
	public static int lokvanji(int pos,int k,int[] listi){
		if(pos>=listi.length){return 0;}
		int p1=-1;
		int p2=-1;
		int p3=-1;
		if(paths.containsKey((pos+k)+"-"+k)){
			p1=paths.get((pos+k)+"-"+k);
		}
		else{
			p1=lokvanji(pos+k,k,listi);
			paths.put((pos+k)+"-"+k,p1);
		}
		if(paths.containsKey((pos+k+1)+"-"+(k+1))){ 			
			p2=paths.get((pos+k+1)+"-"+(k+1));
		}
		else{
			p2=lokvanji(pos+k+1,k+1,listi);
			paths.put((pos+k+1)+"-"+(k+1),p2);
		}
		// A jump shorter than 1 is not allowed, so p3 keeps -1 when k is 1 or less.
		if(k>=2){ 
			if(paths.containsKey((pos+k-1)+"-"+(k-1))){
				p3=paths.get((pos+k-1)+"-"+(k-1));
			}
			else{
				p3=lokvanji(pos+k-1,k-1,listi);
				paths.put((pos+k-1)+"-"+(k-1),p3);
			}
		}
		return listi[pos]+Math.max(p1,Math.max(p2,p3));
	}
}
