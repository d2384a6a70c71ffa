package fu.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <b>Note for the visible results of test runs in the Windows task manager</b><br>
 * When the file is written into fhe file system, a copy is modified in main memory within the file cache (other applications may not benefit of that)<br>
 * it seems that the data written into the cache is also counted into the working set size of that LargeArray process.<br>
 * If Windows needs physical memory for other processes, then the cached file data will be removed from main memory
 * and the written data will be found there, when next access occur. This does not need to knowledge of the process<br>
 * <p>
 * Writes the files of a <b>LargeArrayVL</b> storing a large amount of <b>variable-sized</b> records.
 * Each file ends with a table of the record start positions followed by the end position of the last record.
 */
public class LargeArrayVLWriter {
	private String rootDir;
	private String filePrefix;
	private int recsPerFile; // size of one file in items/records

	// administration variables
	private int actRecordIndex=0; //also the nr of records inserted so far
	private int actFileNum=0;
	private int actRecsInFile=0;	
	private FileOutputStream actFileOut=null;
	private int recordPos[]=null;
	private int actRecordPos=-1;
		
	
	/** Does not (over)write any files yet; the data files are created on write, the config file with call of close */   
	public LargeArrayVLWriter(String rootDir, String filePrefix, int recsPerFile){
		this.rootDir=rootDir;
		this.filePrefix=filePrefix;
		this.recsPerFile=recsPerFile;
	}

	
	/** Writes the data directly into its file. Calling close creates the config file.  
	 * If an problem occurs, then the created files have then to be deleted manually
	 * 
	 * @param rec array of any length
	 * @return the index of the inserted element 
	 */
	public int write(byte[] rec)throws IOException{
		int ret=actRecordIndex;
		if (actFileOut==null) {
			actFileOut=new FileOutputStream(LargeArray.file(rootDir,filePrefix,actFileNum));
			actRecsInFile=0;
			// Offsets are relative to the start of the current file, since each file is read on
			// its own.
			recordPos=new int[recsPerFile];
			actRecordPos=0;
			actFileNum++;
		}
		
		actFileOut.write(rec);
		recordPos[actRecsInFile]=actRecordPos;
		actRecordPos+=rec.length;
		actRecsInFile++;
		// A full file gets its offset table and the final end offset, so record i's length is the
		// next offset minus its own.
		if (actRecsInFile==recsPerFile){ //conclude the file with known index positions
			for (int i=0;i<recsPerFile;i++) actFileOut.write(ByteUtil.intToByteArray(recordPos[i]));
			actFileOut.write(ByteUtil.intToByteArray(actRecordPos));
			actFileOut.close();
			actFileOut=null;			
		}
		actRecordIndex++;
		
		return ret;
	}
	
	
	/**
	 * Close the last file, and writes the file describing the array  
	 */
	public void close() throws IOException{
		if (actFileOut!=null) {
			for (int i=0;i<recsPerFile;i++) 
				if (i>=actRecsInFile) actFileOut.write(ByteUtil.intToByteArray(actRecordPos));
				else actFileOut.write(ByteUtil.intToByteArray(recordPos[i]));
			actFileOut.write(ByteUtil.intToByteArray(actRecordPos));
			actFileOut.close();
		}

		//Create basic informations
		{
			File confFile=LargeArray.configfile(rootDir,filePrefix);
			DataOutputStream out=new DataOutputStream(new FileOutputStream(confFile));
			// -1 in place of a record length lets LargeArray and LargeArrayVL reject each other's
			// files.
			out.writeInt(-1); //indicates that a LargeArrayVL shall be created
			out.writeInt(recsPerFile);
			out.writeInt(actRecordIndex);
			// actFileNum has already been incremented for each opened file, so it equals the
			// number of files written.
			out.writeInt(actFileNum);
			out.flush();
			out.close();
		}
	}
	
}
