package pp.dorenda.client2.tilecache;

import java.util.ArrayList;

import pp.dorenda.client2.core.Configuration;
import pp.dorenda.client2.core.Tile;

/**
 * Pool of up to MAX_THREAD worker threads that share one static FIFO queue of tile load commands.
 */
public class BackgroundLoader extends Thread {

    private static final int MAX_THREAD=5; 
    private static BackgroundLoader threads[]=new BackgroundLoader[MAX_THREAD];
    private static ArrayList<LoadCommand> commandQueue=new ArrayList<LoadCommand>(); 
    private String name="";

    /**
     * Add a new load command. Starts a background thread if the number of threads is not reached jet
     */
    protected static synchronized void addLoadCommand(
            int indexX, 
            int indexY, 
            int zoomIndex, 
            int angleIndex,
            int typeIndex) {
        // Add the new command to the queue
        LoadCommand command=new LoadCommand(indexX, indexY, zoomIndex, angleIndex, typeIndex);
        synchronized (commandQueue) {
            commandQueue.add(command);
            // Only commands for the newest zoom, angle and type survive, so changing the view
            // drops all queued work for the old view.
            onlyKeepCommands(zoomIndex, angleIndex, typeIndex);
        }
        // check the need for more threads
        for (int i=0; i<threads.length; i++) {
            // A slot is refilled when it is empty or its thread has ended; the new thread picks up
            // the queue itself, so no notify is needed in that case.
            if (threads[i]==null || !threads[i].isAlive()) {
                // Increase the number of background threads
                BackgroundLoader n=new BackgroundLoader("Thread"+i);
                n.setPriority(MIN_PRIORITY);
                threads[i]=n;
                n.start();
                return;
            }
        }
        
        // All threads are running, wake them up
        for (int i=0; i<threads.length; i++) {
            // Reached only when every slot holds a live thread, so threads[i] is not null here.
            threads[i].doNotify();
        }
        return;
    }
    

    
    /**
     * Drop all commands which do not match the given zoom, angle and type index
     */
    private static synchronized void onlyKeepCommands(
            int zoomIndex, 
            int angleIndex,
            int typeIndex) {
        // Walks backwards so remove(i) does not shift the entries still to be checked.
        synchronized (commandQueue) {
            for (int i=commandQueue.size()-1; i>=0; i--) {
                LoadCommand command=commandQueue.get(i);
                if (command.zoomIndex!=zoomIndex || command.angleIndex!=angleIndex || command.typeIndex!=typeIndex) {
                    commandQueue.remove(i);
                    // Dropped commands must also be cleared from the tile cache, otherwise their
                    // placeholder tiles would stay in pending state.
                    TileCache.removePending(
                        command.indexX, 
                        command.indexY, 
                        command.zoomIndex, 
                        command.angleIndex,
                        command.typeIndex);
                }
            }
        }
    }
    
    
    /**
     * the background thread
     */
    protected BackgroundLoader(String name) {
        this.name=name;
    }
    
    /**
     * This method returns the oldest load command
     * @return the oldest command or <i>null</i>, if no command is waiting 
     */
    private static LoadCommand getLoadCommand() {
        synchronized (commandQueue) {
            if (commandQueue.size()==0) return null;
            LoadCommand result=commandQueue.get(0);
            commandQueue.remove(0);
            return result;
        }
    }

    /**
     * An interrupt just ends the wait; the caller re-checks the queue anyway. The queue is checked
     * again under this thread's lock, so a command added since, whose doNotify waits for the lock,
     * is not missed.
     */
    public synchronized void doWait() {
        try {
            synchronized (commandQueue) {
                if (commandQueue.size()>0) return;
            }
            wait();
        }
        catch (InterruptedException ex) {
        }
    }

    public synchronized void doNotify() {
        notify();
    }

    /**
     * the run method of the background thread
     */
    @Override
    public void run() {
        for (;;) {
            LoadCommand command=getLoadCommand();
            // Loops because a wakeup may find the queue already emptied by another worker.
            while (command==null) {
                doWait();
                command=getLoadCommand();
            }
            
            long startLoadingTime=System.currentTimeMillis();
            
            // load current command
            try {
                Tile t1=TileCache.getTileFromDiskCache(
                    command.indexX, 
                    command.indexY, 
                    command.zoomIndex,
                    command.angleIndex,
                    command.typeIndex);
                // The disk cache is tried first; only on a miss is the tile fetched through the
                // configured map access.
                if (t1==null) {
                    t1=Configuration.getMapAccess().getTile(
                        command.indexX, 
                        command.indexY, 
                        command.zoomIndex,
                        command.angleIndex,
                        command.typeIndex);
                }
                t1.setLastStartLoadingMillis(startLoadingTime);
                
                // A tile without an image is replaced by an alternative built from cached tiles,
                // and the reload thread is started so it is retried later.
                if (!t1.hasImage()) {
                    TileCache.conditionallyStartReloadThread();
                    t1=TileCache.getAlternativeTile(
                            t1, 
                            command.indexX, 
                            command.indexY, 
                            command.zoomIndex,
                            command.angleIndex,
                            command.typeIndex);
                }
                else{
                    // State 1 marks a fully loaded tile; only such tiles are written to the disk
                    // cache by addTile.
                    t1.setLoadingState(1);
                }
                t1.setLastViewedMillis(System.currentTimeMillis());
                TileCache.addTile(t1);
                TileCache.informUpdateListeners();
            }
            catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }
}
