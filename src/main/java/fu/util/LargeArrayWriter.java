package fu.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The class LargeArrayWriter is used to write a large array of arbitrary
 * binary objects to disk. In contrast to most other implementations,
 * the individual objects must be of the same size (and have to be
 * represented as binary byte[]'s).
 *
 * The array is split over several files, each holding at most
 * 'recsPerFile' records.
 */
public class LargeArrayWriter{
	private String rootDir;		// root dir
	private String filePrefix;	// file prefix
	private int recLen;			// length of an array element (in bytes)
	private int recsPerFile;	// number of array elements to be stored in one file

	private int actRecordIndex = 0;	// current array element
	private int actFileNum = 0;		// number of the actual file
	private int actRecsInFile = 0;	// number of records in the current file
	private FileOutputStream actFileOut = null;	// the actual output stream

	/**
	 * The constructor for the LargeArrayWriter. This creates a writer for
	 * an array of binary objects of constant length, whereas the length
	 * is given by 'recLen' (in bytes).
	 *
	 * @param rootDir is the root directory to store the files.
	 * @param filePrefix is a file prefix to be used for all files.
	 * @param recLen is the length in bytes of every array element.
	 * @param recsPerFile is the number of records that can maximal
	 * be stored within one file.
	 */
	public LargeArrayWriter(String rootDir, String filePrefix, int recLen, int recsPerFile){
		this.rootDir = rootDir;
		this.filePrefix = filePrefix;
		this.recLen = recLen;
		this.recsPerFile = recsPerFile;
	}

	/**
	 * This function appends another record at the end of the array.
	 * The record must be of length recLen. The function
	 * returns the actual array index the record has been stored at.
	 *
	 * @param record is an array of bytes to be stored as the next record.
	 * @return is the array index the record is stored at.
	 */
	public int write(byte[] record) throws IOException{
		if(recLen!=record.length)
			throw new IllegalArgumentException(
				"Record length must be "+recLen+", but is "+record.length);
		// The stream is opened lazily on the first record of each file, so no empty file is ever
		// created when the last file filled exactly; actFileNum therefore counts files actually
		// opened.
		if(actFileOut==null){
			actFileOut = new FileOutputStream(
				LargeArray.file(rootDir,filePrefix,actFileNum)
			);
			actRecsInFile = 0;
			actFileNum++;
		}
		actFileOut.write(record);
		actRecsInFile++;
		// With recsPerFile 1000, records 0..999 go to file 0 and record 1000 opens file 1; a
		// recsPerFile of zero or less never matches, so every record stays in file 0.
		if(actRecsInFile==recsPerFile){
			// current file is full, release output stream
			actFileOut.close();
			actFileOut = null;
		}
		// Post-increment: the first record gets index 0, and after the call actRecordIndex equals
		// the number of records written.
		return(actRecordIndex++);

	}

	/**
	 * This closes the current data file and writes the configuration
	 * file of the array.
	 */
	public void close() throws IOException{
		// Call only once: the stream field is not cleared here, and the config reflects the counts
		// at this moment.
		if(actFileOut!=null)
			actFileOut.close();
		File file = LargeArray.configfile(rootDir,filePrefix);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeInt(recLen);
		out.writeInt(recsPerFile);
		// The config holds record length, records per file, total record count and number of data
		// files, in that order, as big-endian ints.
		out.writeInt(actRecordIndex);
		out.writeInt(actFileNum);
		out.flush();
		out.close();
	}

}
