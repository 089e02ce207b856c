/*
 * Walks every session folder under ./MatesFound, writes a length for each game file in its
 * SimulatedGames folder to ./Mates/lengths, then prints how many games repeat an earlier game's
 * text and how many distinct games there are.
 */
package Chess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.HashSet;

/**
 * Writes the length of each found mate and counts duplicate mates.
 */
public class AverageLength {

	public static void main(String[] args) {
		try (PrintWriter writer = new PrintWriter(new File("./Mates/lengths"))) {
			HashSet<String> mates = new HashSet<String>();
			int duplicates = 0;
			File directory = new File("./MatesFound");

			// listFiles returns null when ./MatesFound is missing, and the resulting exception
			// lands in the catch below.
			File[] sessions = directory.listFiles();
			for (File session : sessions) {
				File simulated = new File(session.getAbsolutePath() + "/SimulatedGames");
				System.out.println(session.getAbsolutePath() + "/SimulatedGames");
				File[] games = simulated.listFiles();
				// plain files and sessions without simulated games hold no games
				if (games == null) continue;
				for (File game : games) {
					int lines = 0;
					String text = "";
					BufferedReader reader = new BufferedReader(new FileReader(game));
					String line = reader.readLine();
					while (line != null) {
						// Lines of length 0 or 1 are skipped, so they neither count toward the
						// length nor affect duplicate matching.
						if(line.length()>1) {
							lines++;
							text += line;
						}
						line = reader.readLine();
					}
					reader.close();
					// Half the counted lines, rounded down, e.g. 7 lines give 3.
					writer.println(lines/2);
					// Games are duplicates only if their joined lines match exactly.
					if(mates.contains(text))
						duplicates++;
					else
						mates.add(text);
				}
			}
			System.out.println(duplicates);
			System.out.println(mates.size());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
