package fu.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * The class Log is used to create log files. All files created this way
 * are kept open until the program exits. To avoid problems please 
 * only use absolute path names.
 */
public class Log{

	/**
	 * Static and unsynchronized, so concurrent calls from several threads may race on the map;
	 * writers are never closed.
	 */
	private static HashMap<String,PrintWriter> outFileMap = new HashMap<String,PrintWriter>();

	/**
	 * This function is used to log a message to a file named 'path'.
	 * If the file does not exist it is created. Here you should only
	 * use absolute path names.
	 *
	 * @param path is the absolute path name of the log file.
	 * @param s is the message that should be written to the log.
	 */
	public static void log(String path, String s){
		// The path string is the key as given, so a relative and an absolute name for the same
		// file get two separate writers.
		PrintWriter out = outFileMap.get(path);
		if(out==null){
			try{
				out = new PrintWriter(path);
			}
			catch(IOException ioe){
				// On failure the message goes to standard output and nothing is cached, so the
				// next call tries to open the file again.
				System.out.println("failed to create log file '"+path+"': "+s);
				return;
			}
			outFileMap.put(path,out);
		}
		out.println(s);
		// Flushing each line keeps the file current even though the writer is never closed.
		out.flush();
	}

}
