package fu.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * <b>Note for the visible results of test runs in the Windows task manager</b><br>
 * When the file is written into fhe file system, a copy is modified in main memory within the file cache (other applications may not benefit of that)<br>
 * it seems that the data written into the cache is also counted into the working set size of that LargeArray process.<br>
 * If Windows needs physical memory for other processes, then the cached file data will be removed from main memory
 * and the written data will be found there, when next access occur. This does not need to knowledge of the process<br>
 * <p>
 * Provides access to a read-only array storing a large amount of variable-sized records
 */
public class LargeArrayVL {
	private byte[][] cache=null; //Array, because >2^31
	private Hashtable<Integer,Integer> filenumToCache=null;
	private int lastFileNum=-1; //buffer for last find action
	private int lastCacheIndex=-1; 
	private int[] lastCacheAccess=null;
	private int[] cacheBytesRead=null;
	private int[] cachedFileNum=null;
		
	private String rootDir;
	private String filePrefix;
	private int recsPerFile; // size of one file in items/records
	private int arrayLength; //the size of the array
	private int totalFileNumbers; //number of files, you can optionally have more files than needed for length 
		
	private int numOfCaches; 
	private int accessCnt=0;
	private int pageLoads=0;
	private long sumPageLoadNanos=0;
	
	
	/** Inputs the array. 'numOfCaches' reduces the needed data fetching from hard drive;
	 *  it is recommended to set this argument to at least to 2.
	 */
	public LargeArrayVL(String rootDir, String filePrefix, int numOfCaches) throws IOException{
		super();
		this.rootDir=rootDir;
		this.filePrefix=filePrefix;
		//Load basic informations
		{
			File confFile=configfile(rootDir,filePrefix);
			if (!confFile.exists())
				throw new IOException("LargeArray required a config file, but "+confFile.getPath()+" is not available");
			DataInputStream in=new DataInputStream(new FileInputStream(confFile));
			try {
				// Only a config file written by LargeArrayVLWriter starts with -1.
				if(in.readInt()!=-1)
					throw new IOException("Creator of LargeArrayVL gets a config file LargeArray");
				recsPerFile=in.readInt();
				arrayLength=in.readInt();
				totalFileNumbers=in.readInt();
			} finally {
				in.close();
			}
		}
		
		
		//Create caches
		this.numOfCaches=numOfCaches;
		cache=new byte[numOfCaches][];
		filenumToCache=new Hashtable<Integer,Integer>();
		lastCacheAccess=new int[numOfCaches];
		cacheBytesRead=new int[numOfCaches];
		cachedFileNum=new int[numOfCaches];
		for (int i=0;i<numOfCaches;i++) {
			lastCacheAccess[i]=-1; //not used
			cachedFileNum[i]=-1; //equivalent to filenum==-1 is an unused cache
		}
	}

	/**
	 * Unloads all cached information.
	 * Afterwards you can build a LargeArray on the same files (with another cache size)
	 */
	public void close(){
		cache=null;
		filenumToCache=null;
		lastCacheAccess=null;
		cacheBytesRead=null;
		cachedFileNum=null;
	}


	public int length(){
		return arrayLength;
	}

	/**
	 * Returns the elements with given index.
	 * Its length is the length of the record as it was written
	 */
	public byte[] get(int index)throws IOException{
		if (index<0) throw new IndexOutOfBoundsException("Index must be >=0 but is "+index);
		if (index>=arrayLength) throw new IndexOutOfBoundsException("Index must be <"+arrayLength+" but is "+index);
		
		int filenum=index/recsPerFile;
		if (filenum!=lastFileNum){
			Integer numI=filenumToCache.get(filenum);
			if (numI==null){
				lastCacheIndex=loadIntoCache(filenum);
			}else{
				lastCacheIndex=numI;
			}
			// Set only once the file is in the cache, so a failed load is tried again.
			lastFileNum=filenum;
		}
		accessCnt++;
		lastCacheAccess[lastCacheIndex]=accessCnt;

		// record start positions are stored as an int table at the end of each file
		int recStartByte=ByteUtil.intFromByteArray(cache[lastCacheIndex], cacheBytesRead[lastCacheIndex]-4*(recsPerFile+1-(index%recsPerFile)));
		int recEndByte=ByteUtil.intFromByteArray(cache[lastCacheIndex], cacheBytesRead[lastCacheIndex]-4*(recsPerFile+1-(index%recsPerFile))+4);

		byte[] rec=new byte[recEndByte-recStartByte];
		// A record must end before the offset table begins.
		if (recEndByte>cacheBytesRead[lastCacheIndex]-4*recsPerFile)
			throw new IndexOutOfBoundsException("Cache entry to array file "+filenum+" only contains "+(cacheBytesRead[lastCacheIndex]-4*recsPerFile)+" bytes, but bytes "+recStartByte+"..."+(recEndByte-1)+" are requested");
		System.arraycopy(cache[lastCacheIndex], recStartByte, rec, 0, recEndByte-recStartByte);
		
		return rec;		
	}
	
	/**
	 * Loads the file into the least recently used cache slot.
	 * @return the cache index of the actuallly used record
	 * @throws IOException
	 */
	private int loadIntoCache(int filenum)throws IOException{
		long startNanos=System.nanoTime();
		pageLoads++;

		int oldestAccessAt=lastCacheAccess[0];
		int oldestAccessAtIndex=0;
		for (int i=1;i<numOfCaches;i++){
			if (lastCacheAccess[i]<oldestAccessAt){
				oldestAccessAt=lastCacheAccess[i];
				oldestAccessAtIndex=i;
			}
		}
		int cacheIndex=oldestAccessAtIndex;
		File file=file(rootDir,filePrefix,filenum);
		// Buffers are sized per file because the files differ in length.
		byte[] buffer=new byte[(int)file.length()];
		FileInputStream in;
		in=new FileInputStream(file);
		int bytesRead=in.read(buffer);
		in.close();
		// The slot is changed only after the read, so a failed read leaves it as it was.
		filenumToCache.remove(Integer.valueOf(cachedFileNum[cacheIndex]));
		cache[cacheIndex]=buffer;
		cacheBytesRead[cacheIndex]=bytesRead;
		filenumToCache.put(filenum, cacheIndex);
		cachedFileNum[cacheIndex]=filenum;

		sumPageLoadNanos+=(System.nanoTime()-startNanos);
		return cacheIndex;
	}

	protected static File configfile(String rootDir, String filePrefix){
		if (rootDir.length()>0 && !rootDir.endsWith(File.separator)) rootDir+=File.separator;
		File file=new File(rootDir+filePrefix+".lcf");
		return file;
	}
	
	protected static File file(String rootDir, String filePrefix,int num){
		String filenumS=""+num;
		while (filenumS.length()<5) filenumS="0"+filenumS;
		if (rootDir.length()>0 && !rootDir.endsWith(File.separator)) rootDir+=File.separator;
		File file=new File(rootDir+filePrefix+filenumS+".lar");
		return file;
	}

	
	public float cacheHitRatio(){return 1-1f*pageLoads/accessCnt;}
	public int accessCnt(){return accessCnt;}
	public int pageLoads(){return pageLoads;}
	public long averagePageLoadNanos(){if (pageLoads==0) return -1; else return sumPageLoadNanos/pageLoads;}
	public int recordsPerFile(){return recsPerFile;}
}
