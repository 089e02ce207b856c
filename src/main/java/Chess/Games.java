/*
 * Runs chess experiments around a mating search: self-play matches between mating heuristics,
 * timing runs over collected mate positions, a tally of stored match results, and a replay of
 * recorded games checked against the search. main either opens the interactive board or calls one
 * of the public no-argument methods by name through reflection. The self-play methods share
 * Notebook objects across games: each game resets their history, and each round saves their
 * positions. The two mate testers load position/solution pairs from MatesCollected/mates4 to
 * mates12 and sort search times into a per-second histogram. Results go to files under
 * SimulatedGames, Score and Results, and to standard output.
 */
package Chess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class Games
{
	//simulates games of one mater against another
	//lengthMax is the maximum number of moves played; if no side wins by then the game is a draw
	//white and black are the maters playing the respective colors
	public static int simulationGame(int lengthMax, HeuristicInterface white, HeuristicInterface black, Notebook nb1, Notebook nb2, int[] time)
	{
		// Returns 1 or -1 for the winning colour, or 0 for a draw at lengthMax turns or on any
		// exception. Each turn the side to move gets one move list, which is played in full before
		// the colour flips. The game ends early only when neither search returns moves for the
		// side to move.
		try
		{
			Chessboard cb = Chessboard.getInitialBoard();
			nb1.resetHistory();
			nb2.resetHistory();
			
			int moveNumber=1;
			// The file name joins time[1]/1000, characters six to ten of each player's qualified
			// class name, and the last eight clock digits followed by the space kept by the
			// nine-character substring; a missing ./SimulatedGames folder throws here and the game
			// returns 0.
			String name=System.currentTimeMillis()+" ";
			name=name.substring(name.length()-9);
			name=time[1]/1000+"_"+white.getClass().getName().substring(6,11)+"_"+black.getClass().getName().substring(6,11)+"_"+name;
			PrintWriter writer=new PrintWriter(new BufferedWriter(new FileWriter("./SimulatedGames/"+name)));
			
			int z=0;
			for(; z<lengthMax; z++)
			{
				// movesLeft is set to the turn number, counting from 1, and movesCalculated is
				// cleared before every search.
				cb.movesLeft=moveNumber;
				cb.movesCalculated=0;
				
				// Each turn writes a position line and then a move line, so the file alternates
				// between the two.
				writer.println(nb1.cipherFEN(cb));
				
				// The mater and notebook follow the colour to move, so white always uses nb1 and
				// black nb2.
				HeuristicInterface mater=white;
				Notebook noter=nb1;
				if(cb.color==Chessboard.BLACK)
				{
					mater=black;
					noter=nb2;
				}

				long timeBegin=System.currentTimeMillis();
				
				// The side's own mater looks for a mate first; the engine plays otherwise.
				ArrayList<Move> moves=new TimedSearch().bestFirstSearch(cb, time[0], mater);
				if(moves==null)
					moves=BitMove.getMoves(new Astar().mateBeforeGreed(new Bitboard(cb), time, null, new Settings(BitHeuristic.MATE, 1, 0, 0), new ReinforcementLearning()));
				if(moves==null)
					break;
				
				for(Move m : moves)
				{
					// Each move is bound to the live board before it is printed and played, so
					// later moves in the list see the earlier ones applied.
					m.board=cb;
					writer.print(m+" ");
					cb.makeMove(m);
				}
				writer.println();
				
				moveNumber++;
				
				// Both notebooks record every position, whichever side moved.
				nb1.addToHistory(nb1.getPosition(cb));
				nb2.addToHistory(nb2.getPosition(cb));
				
				// The colour flips once per turn, after the whole list, so a list of several moves
				// still counts as one turn.
				cb.color*=-1;
			}
			
			//no side won within the move limit
			if(z>=lengthMax)
			{
				// A draw closes the file but skips addGameLength and updateHistory, so the
				// notebooks record lengths and outcomes only for decided games.
				writer.close();
				return 0;
			}
			
			// moveNumber equals the number of the turn on which both searches failed; for example,
			// three completed turns and then a failure give 4.
			nb1.addGameLength(moveNumber);
			nb2.addGameLength(moveNumber);
			// cb.color still belongs to the side that found no moves, so its negation is the side
			// that moved last, and that side is passed as the winner.
			nb1.updateHistory(-1*cb.color);
			nb2.updateHistory(-1*cb.color);
			
			writer.close();
			return -1*cb.color;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Plays round-robin rounds among five maters without end, and appends the running totals to
	 * Score after each round. Each pair meets twice with the colours swapped. Only an exception
	 * escaping a round ends the loop.
	 */
	public static void simulationMaker(int[] time)
	{		
		try
		{
			HeuristicInterface mater1=new TrivialDepthHeuristic();
			HeuristicInterface mater2=new WeighedManhattenHeuristic();
			HeuristicInterface mater3=new GhostSquareHeuristic();
			HeuristicInterface mater4=new FinalHeuristic();
			HeuristicInterface mater5=new CoveringPromotionPinned();
			
			HeuristicInterface[] maters=new HeuristicInterface[]{mater1, mater2, mater3, mater4, mater5};
			mater1.mode=2;
			mater2.mode=2;
			mater3.mode=2;
			mater4.mode=2;
			mater5.mode=2;
			
			// Notebook k belongs to mater k, so both arrays must keep the same order, because
			// games receive them by the same index.
			Notebook[] noters=new Notebook[]
			{new Notebook("N_Trivial"), new Notebook("N_Manhattan"), new Notebook("N_Ghost"), new Notebook("N_Final"), new Notebook("N_Covering")};
			
			int[] score=new int[5];
			
			int[] scoreWhiteWin=new int[5];
			int[] scoreWhiteLose=new int[5];
			int[] scoreWhiteDraw=new int[5];
			int[] scoreBlackWin=new int[5];
			int[] scoreBlackLose=new int[5];
			int[] scoreBlackDraw=new int[5];
			
			// Each pair adds two games to both players, so every round gives each player 8 more,
			// two against each of four opponents.
			int[] played=new int[5];
			
			boolean loop=true;
			while(loop)
			{
				int[] roundWhiteWin=new int[5];
				int[] roundWhiteLose=new int[5];
				int[] roundWhiteDraw=new int[5];
				int[] roundBlackWin=new int[5];
				int[] roundBlackLose=new int[5];
				int[] roundBlackDraw=new int[5];		
				
				for(int i=0; i<maters.length; i++)
					for(int j=i+1; j<maters.length; j++)
					{
						System.out.println("Playing "+i+" vs "+j);
						// 14 is the turn limit. A result of 1 is tallied as a white win and -1 as
						// a black win; any other value, errors included, counts as a draw.
						int result1=simulationGame(14,maters[i],maters[j],noters[i],noters[j], time);
						System.out.println("Playing "+j+" vs "+i);
						int result2=simulationGame(14,maters[j],maters[i],noters[j],noters[i], time);
						
						if(result1==1)
						{
							roundWhiteWin[i]++;
							roundBlackLose[j]++;
						}
						else if(result1==-1)
						{
							roundWhiteLose[i]++;
							roundBlackWin[j]++;
						}
						else
						{
							roundWhiteDraw[i]++;
							roundBlackDraw[j]++;
						}
						
						if(result2==1)
						{
							roundWhiteWin[j]++;
							roundBlackLose[i]++;
						}
						else if(result2==-1)
						{
							roundWhiteLose[j]++;
							roundBlackWin[i]++;
						}
						else
						{
							roundWhiteDraw[j]++;
							roundBlackDraw[i]++;
						}
						played[i]+=2;
						played[j]+=2;
					}
				
				// Round counts fold into running totals, so Score lines show totals since the
				// start, not per round.
				for(int i=0; i<roundWhiteWin.length; i++)
				{
					scoreWhiteWin[i]+=roundWhiteWin[i];
					scoreWhiteLose[i]+=roundWhiteLose[i];
					scoreWhiteDraw[i]+=roundWhiteDraw[i];
					scoreBlackWin[i]+=roundBlackWin[i];
					scoreBlackLose[i]+=roundBlackLose[i];
					scoreBlackDraw[i]+=roundBlackDraw[i];
				}
				
				// Score is opened in append mode, so each round adds five more lines, as white and
				// black win/loss/draw with the average game length.
				PrintWriter writer=new PrintWriter(new BufferedWriter(new FileWriter("Score", true)));
				for(int i=0; i<score.length; i++)
				{
					writer.format("Player %d   White: %d/%d/%d   Black: %d/%d/%d   Average length: %2.1f\n", i,
							scoreWhiteWin[i], scoreWhiteLose[i], scoreWhiteDraw[i], 
							scoreBlackWin[i], scoreBlackLose[i], scoreBlackDraw[i],
							noters[i].getAverageMoves());
				}
				writer.close();
				
				// Notebooks save their positions once per round, after the scores are written.
				for(Notebook n : noters)
					n.savePositions();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Times one search per collected mate position, at most 100 per set. It prints the average
	 * time, the maximum time and a per-second histogram for each set.
	 */
	public static void mateTester()
	{
		// Set i holds the positions from file mates(i+4), so the nine sets cover files 4 to 12.
		HashMap<String, String>[] mates=new HashMap[9];
		for(int i=0; i<mates.length; i++)
			mates[i]=new HashMap<String, String>();
		
		try
		{
			// A missing or unreadable file stops loading at that file; later sets stay empty and
			// timing still runs on the sets already loaded.
			for(int i=4; i<=12; i++)
			{
				BufferedReader reader=new BufferedReader(new FileReader(new File("MatesCollected/mates"+i)));
				
				String line=reader.readLine();
				boolean solution=false;
				String mate="";
				// Lines alternate between a position and its solution. Reading stops at end of
				// file or at the first empty line, a trailing position with no solution is
				// dropped, and a repeated position keeps its last solution.
				while(line!=null && line.length()>0)
				{
					if(!solution)
						mate=line;
					else
						mates[i-4].put(mate, line);
					
					solution=!solution;
					line=reader.readLine();		
				}
				
				reader.close();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// counts[i] is the seconds histogram for set i, with columns 0 to 69; row 9 adds up all
		// sets.
		int[][] counts=new int[10][70];
		Notebook n=new Notebook();
		
		for(int i=0; i<=8; i++)
		{
			int index=0;
			long times=0, max=0;
			float explored=0;
			
			for(String FEN : mates[i].keySet())
			{
				// HashMap iteration order decides which 100 positions of a larger set are timed.
				if(index>=100)
					break;
				index++;
				Chessboard b=n.decipherFEN(FEN);
				Bitboard bb=new Bitboard(b);
				
				TimedSearch ts=new TimedSearch();
				ts.nodesReached=0;
				
				long time=System.currentTimeMillis();
				BitHeuristic bf=new BitHeuristic(BitHeuristic.MATE_GHOST, bb);
				new Astar().bestFirstSearch(bb, 65000, false, bf, null);
				long difference=System.currentTimeMillis()-time;
				
				// Integer division floors to whole seconds, so 2350 ms lands in column 2 of both
				// the set's row and row 9.
				int t=(int)(difference/1000L);
				counts[i][t]++;
				counts[9][t]++;
				
				times+=difference;
				explored+=(float)difference/ts.nodesReached;
				if(difference>max)
					max=difference;
			}
			// An empty set leaves index at 0; its average is then written as 0.
			System.out.format("%2d: Average - %5d    Max - %5d   Nodes - %f %n",(i+4),times/Math.max(index, 1),max,explored/index);
		}
		
		// Prints the histogram, one row per set and then the combined row.
		for(int i=0; i<counts.length; i++)
		{
			for(int j=0; j<counts[0].length; j++)
				System.out.print(counts[i][j]+" ");
			System.out.println();
		}
		System.out.println("Finished");
	}
	
	/**
	 * Does the same loading and timing as mateTester for each of twelve heuristic configurations
	 * in turn. Each configuration writes its averages and histogram to its own file.
	 */
	public static void mateTester2()
	{
		HashMap<String, String>[] mates=new HashMap[9];
		for(int i=0; i<mates.length; i++)
			mates[i]=new HashMap<String, String>();
		
		try
		{
			for(int i=4; i<=12; i++)
			{
				BufferedReader reader=new BufferedReader(new FileReader(new File("MatesCollected/mates"+i)));
				
				String line=reader.readLine();
				boolean solution=false;
				String mate="";
				while(line!=null && line.length()>0)
				{
					if(!solution)
						mate=line;
					else
						mates[i-4].put(mate, line);
					
					solution=!solution;
					line=reader.readLine();		
				}
				
				reader.close();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// The index in this list is the h used in the Result_h file name.
		ArrayList<BitHeuristic> heuristics=new ArrayList<BitHeuristic>();
		heuristics.add(new BitHeuristic(BitHeuristic.MATE, 0));
		heuristics.add(new BitHeuristic(BitHeuristic.MATE, 1));
		heuristics.add(new BitHeuristic(BitHeuristic.MATE, 2));
		heuristics.add(new BitHeuristic(BitHeuristic.MATE, 3));
		heuristics.add(new BitHeuristic(BitHeuristic.MATE_MANHATTAN, 0));
		heuristics.add(new BitHeuristic(BitHeuristic.MATE_SQUARES, 0));
		heuristics.add(new BitHeuristic(BitHeuristic.MATE_GHOST, 0));
		heuristics.add(new BitHeuristic(BitHeuristic.MATE_SQUARE_COVERING, 0));
		heuristics.add(new BitHeuristic(BitHeuristic.MATE_MANHATTAN, 1));
		heuristics.add(new BitHeuristic(BitHeuristic.MATE_SQUARES, 1));
		heuristics.add(new BitHeuristic(BitHeuristic.MATE_GHOST, 1));
		heuristics.add(new BitHeuristic(BitHeuristic.MATE_BASELINE, 0));
		
		for(int h=0; h<heuristics.size(); h++)
		{
			System.out.println("Heuristic: "+h);
			// Result_h gets nine averages in milliseconds, one per set, then the ten histogram
			// rows. ./Results must exist; an exception skips only the rest of this heuristic.
			try(PrintWriter writer=new PrintWriter(new File("./Results/Result_"+h)))
			{
				int[][] counts=new int[10][70];
				Notebook n=new Notebook();
				
				for(int i=0; i<=8; i++)
				{
					int index=0;
					long times=0, max=0;
					
					for(String FEN : mates[i].keySet())
					{
						if(index>=100)
							break;
						index++;
						Chessboard b=n.decipherFEN(FEN);
						Bitboard bb=new Bitboard(b);
						
						long time=System.currentTimeMillis();
						BitHeuristic bf=heuristics.get(h);
						// Each heuristic object is reused for every position; update rebinds it to
						// the new board before the search.
						bf.update(bb);
						new Astar().bestFirstSearch(bb, 65000, false, bf, null);
						long difference=System.currentTimeMillis()-time;
						
						int t=(int)(difference/1000L);
						counts[i][t]++;
						counts[9][t]++;
						
						times+=difference;
						if(difference>max)
							max=difference;
					}
					System.out.println((i+4)+": "+(times/Math.max(index, 1)));
					writer.println(times/Math.max(index, 1));
				}
				
				for(int i=0; i<counts.length; i++)
				{
					for(int j=0; j<counts[0].length; j++)
						writer.print(counts[i][j]+" ");
					writer.println();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Gathers nine heuristic terms for the side to move, returned in the order coveredD, covered,
	 * ghost, square, ray, manhattan, pawn, king, piece.
	 */
	public static int[] heuristicStats(Bitboard b, BitHeuristic bf)
	{
		int coveredD=bf.coveredDuplicate(b, b.side);
		int covered=bf.coveredSingle(b, b.side);
		int ghost=bf.ghostDistance(b, b.side);
		int square=bf.squareDistance(b, b.side);
		int ray=bf.rayCount(b, b.side);
		int manhattan=bf.manhattanDistance(b, b.side);
		int pawn=bf.pawnDistance(b, b.side);
		int king=bf.kingDistance(b, b.side);
		int piece=bf.pieceCount(b, b.side);
		
		return new int[]{coveredD, covered, ghost, square, ray, manhattan, pawn, king, piece};
	}
	
	/**
	 * Opens a window holding the interactive Panel; main runs this when given no arguments.
	 */
	public static void userGame()
	{
		Okno window=new Okno("",400,80,980,700);
		Panel panel=new Panel();
		window.add(panel);
		window.setVisible(true);
	}
	
	/**
	 * This and the next two methods each open a window around one tool component.
	 */
	public static void mateSetGUI()
	{
		MateSetMaker m=new MateSetMaker();
		Okno window=new Okno("",500,80,750,300);
		window.add(m);
		window.setVisible(true);
	}
	
	public static void mateSetTester()
	{
		MateSetTester m=new MateSetTester();
		Okno window=new Okno("",500,80,400,150);
		window.add(m);
		window.setVisible(true);
	}
	
	public static void mateGameTester()
	{
		MateGameTester m=new MateGameTester();
		Okno window=new Okno("",500,80,400,150);
		window.add(m);
		window.setVisible(true);
	}
	
	/**
	 * Runs one UCT search from the initial position with movesLeft 5, a greedy heuristic and 1000
	 * as its last argument. The search result is not used.
	 */
	public static void monteTester()
	{
		Chessboard cb=Chessboard.getInitialBoard();
		cb.movesLeft=5;
		
		MonteCarlo.UCTSearch(new Bitboard(cb), new BitHeuristic(BitHeuristic.GREED, new Bitboard()), 1000);
	}
	
	/**
	 * Reads lines of the form "first second result" and prints integer win, loss and draw
	 * percentages for each player, first for games where it is listed first and then for games
	 * where it is listed second.
	 */
	public static void processResults()
	{
		HashMap<String, Integer[]> map=new HashMap<String, Integer[]>();
		try(BufferedReader reader=new BufferedReader(new FileReader("./BattleResults/heuristic30b.txt")))
		{
			String line=reader.readLine();
			while(line!=null)
			{
				// A line with fewer than three fields throws, and the catch then ends the whole
				// run without printing.
				String[] it=line.split(" ");
				if(it[0].equals(it[1]))
				{
					line=reader.readLine();
					continue;
				}
				// Slots 0 to 2 count a player's wins, losses and draws when it is listed first,
				// and slots 3 to 5 the same when it is listed second. A result of 1 is a win for
				// the first name, so it fills slot 0 of the first player and slot 4 of the second.
				if(!map.containsKey(it[0]))
					map.put(it[0], new Integer[]{0,0,0,0,0,0});
				if(!map.containsKey(it[1]))
					map.put(it[1], new Integer[]{0,0,0,0,0,0});
				Integer[] r1=map.get(it[0]);
				Integer[] r2=map.get(it[1]);
				if(Integer.valueOf(it[2])==1)
				{
					r1[0]=r1[0]+1;
					r2[4]=r2[4]+1;
				}
				// Results other than 1, -1 and 0 change no counter.
				if(Integer.valueOf(it[2])==-1)
				{
					r1[1]=r1[1]+1;
					r2[3]=r2[3]+1;
				}
				if(Integer.valueOf(it[2])==0)
				{
					r1[2]=r1[2]+1;
					r2[5]=r2[5]+1;
				}
				line=reader.readLine();
			}
			
			for(String s : map.keySet())
			{
				Integer[] r1=map.get(s);
				int playedWhite=Math.max(1, r1[1]+r1[0]+r1[2]);
				int playedBlack=Math.max(1, r1[3]+r1[4]+r1[5]);				
				// Integer percentages, e.g. 7 wins of 20 gives 35. A player who never had one
				// colour gets 0 0 0 for it.
				System.out.printf("%10s  %2d  %d %d\n",s,r1[0]*100/playedWhite, r1[1]*100/playedWhite, r1[2]*100/playedWhite);
				System.out.printf("%10s  %2d  %d %d\n","",r1[3]*100/playedBlack, r1[4]*100/playedBlack, r1[5]*100/playedBlack);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Times 100000 heuristic evaluations of the initial position and prints the elapsed
	 * milliseconds.
	 */
	public static void speedTest()
	{
		Chessboard b=Chessboard.getInitialBoard();
		long t1=System.currentTimeMillis();
		Heuristic h=Heuristic.getGenericHeuristic();
		for(int i=0; i<100000; i++)
		{
			h.getHeuristic(b, null);
		}
		System.out.println(System.currentTimeMillis()-t1);
	}
	
	/**
	 * Builds and prints test positions, then runs one bitboard search from a fresh Bitboard and
	 * prints the time and the moves found.
	 */
	public static void bitTester()
	{
		Chessboard cb=Chessboard.getInitialBoard();
		cb.board[7][3]=Chessboard.QUEEN;
		cb.board[7][0]=cb.board[7][1]=cb.board[7][2]=0;
		cb.board[6][1]=cb.board[1][3]=0;
		
		System.out.println(cb);
		
		cb.movesLeft=0;
		cb.color=Chessboard.WHITE;
		
		Bitboard b2=new Bitboard(cb);
		b2.movesTotal=9;	
		
		// The whole board is replaced by an 8x8 literal indexed [x][y], as in prbase, and
		// movesLeft and color are set to match before b3 copies it.
		cb.board=new int[][]
		{
				{0,5,2,0,6,0,3,4},
				{0,0,1,1,0,1,0,1},
				{0,0,0,0,0,0,0,0},
				{0,0,0,0,0,0,0,0},
				{0,0,0,0,0,0,0,0},
				{0,0,0,0,-1,0,0,0},
				{-1,0,0,-6,0,0,0,-1},
				{2,-3,0,0,0,-2,-3,0}
		};
		cb.movesLeft=8;
		cb.color=Chessboard.BLACK;
		
		Bitboard b3=new Bitboard(cb);

		Bitboard b=new Bitboard();
		b.movesTotal=4;
		b.movesLeft=4;
		b.side=0;
		
		System.out.println(b);

		BitHeuristic bh=new BitHeuristic(BitHeuristic.MATE_SQUARES, b);
		
		long time=System.currentTimeMillis();
		int times=1000000;
		
		int diff=(int)(System.currentTimeMillis()-time);
		System.out.println(diff);
		System.out.println((((double)diff)/times));
		
		time=System.currentTimeMillis();
		
		// Searches from b with limit 40000; a null result prints only the time.
		ArrayList<BitMove> moves=new Astar().bestFirstSearch(b, 40000, true, bh, null);
		System.out.println("Time: "+(int)(System.currentTimeMillis()-time));
		
		if(moves!=null)
			for(BitMove m : moves)
				System.out.println(m);
	}
	
	/**
	 * Maps the file letters a to h to 0 to 7; anything else, capitals included, gives -1.
	 */
	public static int lettToNumber(char c)
	{
		if(c=='a') return 0;
		else if(c=='b') return 1;
		else if(c=='c') return 2;
		else if(c=='d') return 3;
		else if(c=='e') return 4;
		else if(c=='f') return 5;
		else if(c=='g') return 6;
		else if(c=='h') return 7;
		else return -1;
	}
	
	/**
	 * Maps piece letters to board codes. Any other character, including a pawn's file letter,
	 * gives -1, which prbase reads as a pawn move.
	 */
	public static int pieceToNum(char c)
	{
		if(c=='A') return Chessboard.BISHOP;
		else if(c=='C') return Chessboard.KNIGHT;
		else if(c=='T') return Chessboard.ROOK;
		else if(c=='D') return Chessboard.QUEEN;
		else if(c=='R') return Chessboard.KING;
		else return -1;
	}
	
	/**
	 * Returns the move length without check and mate signs, so "Tae1+" gives 4; prbase uses this
	 * to tell moves with a source hint from plain ones.
	 */
	public static int baseLength(String s)
	{
		return s.replace("#", "").replace("+", "").length();
	}
	
	//replays the games in ./prbase and compares the mates played with the mates found by the search
	public static void prbase()
	{
		try
		{
			// Each line holds a move number and then moves, separated by commas or periods; a move
			// number of 1 starts a new game.
			BufferedReader reader=new BufferedReader(new FileReader("./prbase"));
			
			String line=reader.readLine();
			// sequence counts the lines replayed in the current game, gameMate is the sequence of
			// the line ending in #, and programMate is the first sequence after which the search
			// found a mate; -1 means none yet.
			int sequence=1;
			Chessboard cb=Chessboard.getInitialBoard();
			int gameNumber=0;
			boolean foundAll=true;
			int gameMate=-1;
			boolean noteMate=false;
			int programMate=-1;
			int games=0;
			int invalidgames=0;
			int matesMissed=0;
			int notesMissed=0;
			int programMissed=0;
			
			// lines keeps every raw line of the current game, skipped ones included, so that a
			// reported game can be printed whole.
			ArrayList<String> lines=new ArrayList<String>();
			
			while(line!=null)
			{		
				lines.add(line);
				
				String[] splitted=line.split(",|\\.");
				
				// A first field whose first three characters equal this fixed marker sets noteMate
				// for the current game; the flag is cleared when the next game starts.
				if(splitted[0].trim().length()>3 && splitted[0].trim().substring(0, 3).equals("C'\u0160"))
					noteMate=true;
				
				int moveNum=-1;
				try
				{
					// Only lines whose first field is a number from 1 to 50 are replayed; the rest
					// are kept in lines and skipped.
					moveNum=Integer.valueOf(splitted[0].trim());
					
					if(moveNum<=0 || moveNum>50)
						throw new Exception();
				}
				catch(Exception ex)
				{
					line=reader.readLine();
					continue;
				}

				try
				{
					if(moveNum==1)
					{
						// The previous game is tallied when the next one starts, and only if it
						// replayed at least one line.
						if(sequence>1)
						{
							games++;
							if(programMate==-1)
								invalidgames++;
							// A mate that the search found before the game's own mate, or in a
							// game that had none, counts as missed by the players. Unless the
							// marker was seen, it also counts as a missed note and the game is
							// printed.
							if(programMate>0 && (programMate<gameMate || gameMate<0))
							{
								matesMissed++;
								if(!noteMate)
								{
									notesMissed++;
									for(int j=0; j<lines.size(); j++)
										System.out.println(lines.get(j));
								}
							}
							if(programMate==-1 && gameMate>0)
							{
								programMissed++;
								for(int j=0; j<lines.size(); j++)
									System.out.println(lines.get(j));
							}
							System.out.println(games+" "+invalidgames+" "+matesMissed+" "+notesMissed+" "+programMissed);
						}
						cb=Chessboard.getInitialBoard();
						cb.movesLeft=1;
						sequence=1;
						gameNumber++;
						foundAll=true;
						gameMate=-1;
						noteMate=false;
						programMate=-1;
						lines.clear();
						lines.add(line);
						System.out.println("Game: "+gameNumber);
					}
					
					// The # check runs before this line's moves are replayed, so gameMate takes
					// the line's own sequence number, and only while every earlier move has
					// matched.
					if(splitted[splitted.length-1].charAt(splitted[splitted.length-1].length()-1)=='#' && foundAll)
						gameMate=sequence;
					
					for(int i=1; i<splitted.length; i++)
					{
						char piece=splitted[i].charAt(0);
						int from_x=-1, to_x=-1, from_y=-1, to_y=-1;
						int pieceF=-1, promote=-1;
						int castle=-1;
						
						ArrayList<Move> moves=Rules.getPossibleMoves(cb);
						
						pieceF=pieceToNum(piece);					
						
						if(splitted[i].equals("OO"))
							castle=Chessboard.CASTLE_SHORT;
						else if(splitted[i].equals("OOO"))
							castle=Chessboard.CASTLE_LONG;
						//castling
						else if(pieceF==-1)
						{
							// For example, "e:d5" gives from_y 4 and to_y 3, and to_x is the
							// rank's character code minus 48 minus 1, here 4.
							if(splitted[i].charAt(1)==':')//pawn capture
							{
								from_y=lettToNumber(piece);
								to_y=lettToNumber(splitted[i].charAt(2));
								to_x=-48+Integer.valueOf(splitted[i].charAt(3))-1;
								
								if(splitted[i].length()>4 && splitted[i].charAt(4)=='=')
									promote=pieceToNum(splitted[i].charAt(5));
							}
							else//pawn move
							{
								// A pawn push keeps its file; its source rank stays -1.
								to_y=lettToNumber(piece);
								from_y=to_y;
								
								to_x=-48+Integer.valueOf(splitted[i].charAt(1))-1;
								
								if(splitted[i].length()>2 && splitted[i].charAt(2)=='=')
									promote=pieceToNum(splitted[i].charAt(3));
							}
						}
						//pawn rule
						else if(pieceF!=-1)
						{
							int j=0;
							
							// This branch handles piece moves without a capture. For example,
							// "Tae1" has base length 4, so 'a' becomes from_y 0 and j shifts the
							// target, which gives to_y 4 and to_x 0.
							if(splitted[i].charAt(1)!=':' && (baseLength(splitted[i])!=5 || splitted[i].charAt(2)!=':'))
							{
								if(baseLength(splitted[i])==4)
								{
									// A code above 60 is a letter, since digit codes run from 48
									// to 57, so it gives a file; otherwise it is a rank, where '1'
									// (code 49) gives 0.
									if(Integer.valueOf(splitted[i].charAt(1))>60)
										from_y=lettToNumber(splitted[i].charAt(1));
									else
										from_x=Integer.valueOf(splitted[i].charAt(1))-49;
									
									j++;
								}
								
								to_y=lettToNumber(splitted[i].charAt(1+j));
								to_x=Integer.valueOf(splitted[i].charAt(2+j))-49;
							}
							else
							{
								// This branch handles captures: "T:e1" reads its target from
								// positions 2 and 3, and "Ta:e1" first takes file 0 from position
								// 1 and then reads the target from positions 3 and 4.
								if(baseLength(splitted[i])==5)
								{
									if(Integer.valueOf(splitted[i].charAt(1))>60)
										from_y=lettToNumber(splitted[i].charAt(1));
									else
										from_x=Integer.valueOf(splitted[i].charAt(1))-49;
									
									j++;
								}
								
								to_y=lettToNumber(splitted[i].charAt(2+j));
								to_x=Integer.valueOf(splitted[i].charAt(3+j))-49;
							}
						}
						
						boolean found=false;
						// Fields left at -1 act as wildcards, and only the first legal move that
						// fits them is played. A pawn push has no source rank, so its file alone
						// narrows the choice, and a move without piece letter is a pawn's.
						for(Move m : moves)
							if(!found && (from_x==-1 || m.from_x==from_x) && (from_y==-1 || m.from_y==from_y) &&
									(to_x==-1 || m.to_x==to_x) && (to_y==-1 || m.to_y==to_y) && 
									(castle!=-1 || cb.board[m.from_x][m.from_y]==(pieceF==-1 ? Chessboard.PAWN : pieceF)*cb.color) && 
									(promote==-1 || promote==m.promotion) &&
									(castle==-1 || castle==m.castle)
									)
							{
								found=true;
								cb.makeMove(m);
							}
						// Once a move fails to match, foundAll stays false until the next game,
						// which turns off both the # check and the mate search for the rest of
						// that game.
						if(!found)
							foundAll=false;
					}
					
					// The colour flips once per line, after all of its moves.
					sequence++;
					cb.movesLeft=sequence;
					cb.color*=-1;
					
					if(foundAll)
					{
						// Searches the replayed position with limit 10000; only the first success
						// is kept in programMate, while every success is printed.
						Bitboard bb=new Bitboard(cb);
						ArrayList<BitMove> mating=new Astar().bestFirstSearch(bb, 10000, false, new BitHeuristic(BitHeuristic.MATE, bb), null);
						if(mating!=null)
						{
							if(programMate==-1)
								programMate=sequence;
							System.out.println("Mate found: "+sequence+"  "+mating);
						}
					}
				}
				catch(Exception ex)
				{
					//a line that cannot be parsed ends the replay of its game, as a move not found does
					foundAll=false;
				}
				line=reader.readLine();
			}
			
			reader.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	public static void main(String[] args) throws Exception
	{		
		// With arguments, args[0] must name a public static method of this class that takes no
		// parameters; it is invoked on null, and the other arguments are ignored.
		if(args.length==0)
			userGame();
		else
			Games.class.getMethod(args[0]).invoke(null);
	}
}
