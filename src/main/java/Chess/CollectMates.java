/*
 * Merges mate puzzles from every subfolder of ./Mates into one map, then writes them out both in
 * full and sampled by a number taken from each position line. Each file holds alternating lines, a
 * position and then its solution, read until the first empty line or the end of the file. A
 * position already in the map keeps its first solution and counts as a duplicate. The full set
 * goes to allMates3, and up to 100 pairs for each number from 4 to 12 go to files mates4 to
 * mates12.
 */
package Chess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.HashMap;

public class CollectMates {
	public static void main(String[] args){
		HashMap<String, String> mates = new HashMap<String, String>();
		int duplicates = 0;
		File directory = new File("./Mates");
		File[] folders = directory.listFiles();
		for(File folder : folders){
			File[] files = folder.listFiles();
			// plain files (e.g. earlier output) are not folders of mates
			if(files == null) continue;
			// Counts new mates over all files in the current folder, while duplicates runs across
			// the whole scan, so both printed figures are cumulative.
			int first = 0;
			for(File file : files){
				String line;
				int lines = 0;
				try {
					BufferedReader reader = new BufferedReader(new FileReader(file));
					line = reader.readLine();
					// Flips on each line: false means the line is a position, and true means it is
					// the solution to the previous line.
					boolean solution = false;
					String mate = "";
					while(line != null && line.length()>0){
						lines++;
						if(!solution){
							mate = line;
						}else{
							if(mates.containsKey(mate)){
								duplicates++;
							}else{
								mates.put(mate, line);
								first++;
							}
						}
						solution=!solution;
						line = reader.readLine();
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("Name: "+folder.getName()+" "+file.getName());
				System.out.println("Lines: "+lines);
				System.out.println("Mates found: "+first);
				System.out.println("Duplicates: "+duplicates);
				System.out.println(" ");
			}

		}
		System.out.println("Mates found: "+mates.size());
		System.out.println("Duplicates: "+duplicates);
		try {
			PrintWriter writer = new PrintWriter(new File("./Mates/allMates3"));
			PrintWriter[] writers = new PrintWriter[9];
			int[] counter = new int[9];
			for(int i = 0; i < 9; i++){
				writers[i] = new PrintWriter(new File("./Mates/mates"+(i+4)));
			}
			// Order follows HashMap iteration, not the order in which the files were read.
			for(String key : mates.keySet()){
				writer.println(key);
				writer.println(mates.get(key));
				String fen[] = key.split(" ");
				// The third space-separated field of the position line selects the bucket. A
				// non-integer throws and ends all writing through the catch below.
				int number = Integer.valueOf(fen[2]);
				if(number >= 4 && number <= 12 && counter[number-4] < 100)
					if(number == 12 || Math.random() < 0.2){
						writers[number-4].println(key);
						writers[number-4].println(mates.get(key));
						counter[number-4]++;
				}
			}
			for(int i = 0; i < 9; i++){
				writers[i].close();
			}
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
