/*
 * Keeps up to three database configurations in static arrays indexed by slot. It fills a slot by
 * parsing an argument string and opens JDBC connections from that slot, so parseDBparams must run
 * for a slot before getConnection. An argument starting with h2: selects an H2 database; any other
 * is split at '/' into PostgreSQL host, port, user, password and database name. Errors print a
 * message and exit the process. The remaining helpers build SQL IN and BETWEEN fragments from
 * lists and trim text to a maximum length.
 */
package fu.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

/** Utility for getting Connection to database according to
 * a parameter string, either "h2:..." or host/port/user/password/dbname */

public class DBUtil {

	/**
	 * Number of parameter slots; valid pos values are 0 to 2.
	 */
	private static final int CONFIG_SETS = 3;
	/**
	 * Per slot: 0 unset, 1 PostgreSQL, 2 H2.
	 */
	private static int[] dbType = new int[CONFIG_SETS];
	private static String[] dbname = new String[CONFIG_SETS];
	private static String[] pgDbhost = new String[CONFIG_SETS];
	private static int[] pgDbport = new int[CONFIG_SETS];
	private static String[] pgDbuser = new String[CONFIG_SETS];
	private static String[] pgDbpasswd = new String[CONFIG_SETS];
	private static String[] h2URL = new String[CONFIG_SETS];

	/**
	 * Appended to every H2 URL after the caller's own settings.
	 */
	private static final String H2URL_CONFIG = ";FILE_LOCK=NO;CACHE_SIZE=1048576;MODE=PostgreSQL";

	public static void parseDBparams(String argument) {
		parseDBparams(argument, 0);
	}

	public static void parseDBparams(String argument, int pos) {
		String x;
		// Bad input ends the JVM through System.exit instead of throwing.
		if (pos < 0 || pos >= CONFIG_SETS) {
			System.out.println("Error parsing db params, set must be 0...3");
			System.exit(1);
		}
		// Example: h2:/data/maps;X=1 is kept whole as the URL, cut at the first ';' to
		// h2:/data/maps, and the text after the last '/' gives the dbname maps; h2:mem has no '/',
		// so the ':' gives mem.
		if (argument.startsWith("h2:")) {
			dbType[pos] = 2;
			h2URL[pos] = argument;
			String filename = argument.split(";")[0];
			int pos1 = filename.lastIndexOf('/');
			if (pos1 < 0)
				pos1 = filename.lastIndexOf(':');
			dbname[pos] = filename.substring(pos1 + 1);
			return;
		}
		// Expects host/port/user/password/dbname, e.g. localhost/5432/geo/pw/maps; host, user and
		// password cannot contain '/', but dbname takes the whole remainder.
		dbType[pos] = 1;
		int pos1 = argument.indexOf("/");
		if (pos1 < 0) {
			System.out.println("Error parsing db params - No first '/' found");
			System.exit(1);
		}
		pgDbhost[pos] = argument.substring(0, pos1);
		x = argument.substring(pos1 + 1);
		pos1 = x.indexOf("/");
		if (pos1 < 0) {
			System.out.println("Error parsing db params - No second '/' found");
			System.exit(1);
		}
		String port = x.substring(0, pos1);
		try {
			pgDbport[pos] = (new Integer(port)).intValue();
		} catch (NumberFormatException e) {
			System.out.println("Error parsing db params - " + port + " is no valid port number");
			System.exit(1);
		}
		x = x.substring(pos1 + 1);
		pos1 = x.indexOf("/");
		if (pos1 < 0) {
			System.out.println("Error parsing db params - No third '/' found");
			System.exit(1);
		}
		pgDbuser[pos] = x.substring(0, pos1);
		x = x.substring(pos1 + 1);
		pos1 = x.indexOf("/");
		if (pos1 < 0) {
			System.out.println("Error parsing db params - No fourth '/' found");
			System.exit(1);
		}
		pgDbpasswd[pos] = x.substring(0, pos1);
		x = x.substring(pos1 + 1);
		dbname[pos] = x;
	}

	public static String dbName() {
		return dbName(0);

	}

	public static String dbName(int pos) {
		return dbname[pos];
	}

	public static Connection getConnection() throws Exception {
		return getConnection(0);
	}

	public static Connection getConnection(int pos) throws Exception {
		if (pos < 0 || pos >= CONFIG_SETS) {
			System.out.println("Error getConnection, set must be 0...3");
			System.exit(1);
		}
		// A slot that was never parsed stops the JVM.
		if (dbType[pos] == 0) {
			System.out.println("to use DBUtil.getConnection() you first have to call parseDBparams(String arg) first");
			System.exit(1);
		}
		switch (dbType[pos]) {

		case 1:

			return DriverManager.getConnection("jdbc:postgresql://" + pgDbhost[pos] + ":" + pgDbport[pos] + "/" + dbname[pos], pgDbuser[pos], pgDbpasswd[pos]);
		case 2:
			// H2 database

			Class.forName("org.h2.Driver");
			// The stored argument already begins with h2:, so this yields jdbc:h2:... followed by
			// the fixed options.
			return DriverManager.getConnection("jdbc:" + h2URL[pos] + H2URL_CONFIG);

		}
		// Reached only for a type other than 1 or 2.
		return null;
	}

	/**
	 * Example: column id with [3,5] gives id IN (3,5); the column text is inserted verbatim, and
	 * an empty list throws.
	 */
	public static String sqlFromList(String column, ArrayList<Integer> list) throws IllegalArgumentException {
		if (list.size() == 0)
			throw (new IllegalArgumentException("sqlFromList, list must not be emtpy"));
		StringBuffer buff = new StringBuffer();
		buff.append(column + " IN (");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				buff.append(",");
			buff.append(list.get(i));
		}
		buff.append(")");
		return buff.toString();
	}

	public static String sqlFromStringArray(String column, String[] list) throws IllegalArgumentException {
		if (list.length == 0)
			throw (new IllegalArgumentException("sqlFromStringArray, array must not be emtpy"));
		StringBuffer buff = new StringBuffer();
		buff.append(column + " IN (");
		for (int i = 0; i < list.length; i++) {
			if (i > 0)
				buff.append(",");
			buff.append("'");
			// Single quotes are doubled inside the quoted literal, and a null element becomes the
			// literal 'null'.
			buff.append(String.valueOf(list[i]).replace("'", "''"));
			buff.append("'");
		}
		buff.append(")");
		return buff.toString();
	}

	public static String sqlFromStringList(String column, ArrayList<String> list) throws IllegalArgumentException {
		if (list.size() == 0)
			throw (new IllegalArgumentException("sqlFromStringList, list must not be emtpy"));
		StringBuffer buff = new StringBuffer();
		buff.append(column + " IN (");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				buff.append(",");
			buff.append("'");
			buff.append(String.valueOf(list.get(i)).replace("'", "''"));
			buff.append("'");
		}
		buff.append(")");
		return buff.toString();
	}

	public static String sqlFromIntervals(String column, IntIntervals intervals) throws IllegalArgumentException {
		return sqlFromIntervals(column, intervals.getBorders());
	}

	/**
	 * Example: [[1,5],[9,9]] on col gives (col BETWEEN 1 AND 5 OR col BETWEEN 9 AND 9); the outer
	 * parentheses keep the ORs together inside a larger condition.
	 */
	public static String sqlFromIntervals(String column, ArrayList<int[]> intervals) throws IllegalArgumentException {
		if (intervals.size() == 0)
			throw (new IllegalArgumentException("sqlFromIntervals, intervals must not be an emtpy list"));
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < intervals.size(); i++) {
			int[] current = intervals.get(i);
			if (current.length != 2)
				throw (new IllegalArgumentException("sqlFromIntervals, intervals(" + i + ") has array with " + current.length + " elements, but expect 2"));
			if (i > 0)
				buff.append(" OR ");
			buff.append(column + " BETWEEN " + current[0] + " AND " + current[1]);
		}
		return "(" + buff.toString() + ")";
	}

	/**
	 * The result never exceeds len characters: the text is cut to cut characters and three dots
	 * are added.
	 */
	public static String limitVarchar(String text, int len, boolean moveToSeparator) {
		if (len < 3)
			throw (new IllegalArgumentException("limitVarchar cannot limit to length of " + len + "<3"));
		if (text.length() <= len)
			return text;
		int cut = len - 3;
		// Moves cut back to just after a separator, going no lower than len-15 and no lower than
		// 10; e.g. len 30 starts with cut 27 and stops at 15 at the latest.
		if (moveToSeparator) {
			// step back a little to end the text at a separator
			while ((len - cut < 15) && (cut > 10) && (" .,;()[]!?".indexOf(text.charAt(cut - 1)) < 0)) {
				cut--;
			}
		}
		return text.substring(0, cut) + "...";
	}
}
