/*
 * Extends the LRU cache with a file copy: the constructor reloads key-value pairs from the file,
 * or writes an empty file if none exists, and persist writes all current entries back. The file
 * holds serialized objects alternating key and value, ended by a null key, which is what the
 * reading loop stops on.
 */
package fu.obj;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * NOTE HERE: This Cache is not for mass storage - only for a very limited (maybe smaller than 100) number of elements!
 *
 */
public class PersistentLRUCache<T_KEY extends Serializable, T_VALUE extends Serializable> extends LRUCache<T_KEY, T_VALUE> {

    private String filename;

    @SuppressWarnings("unchecked")
	public PersistentLRUCache(String filename, int maxSize) throws IOException, ClassNotFoundException {
        super(maxSize);
        this.filename = filename;
        FileInputStream in = null;
        ObjectInputStream ois = null;
        try {
            in = new FileInputStream(filename);
            ois = new ObjectInputStream(in);
        } catch (FileNotFoundException fnfe) {
            // A missing file is created at once holding only the null terminator, so a later
            // construction finds a readable file.
            persist();
            return;
        } catch (IOException ioe) {
            in.close();
            throw ioe;
        }
        try {
            T_KEY t = (T_KEY) ois.readObject();
            while (t != null) {
                T_VALUE value = (T_VALUE) ois.readObject();
                // Reloaded entries get fresh stamps in file order, and put evicts as usual once
                // the file has supplied maxSize entries.
                put(t, value);
                t = (T_KEY) ois.readObject();
            }
        } finally {
            ois.close();
        }
    }	// -------------------------

    public void persist() throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filename));
        try {
            Enumeration<T_KEY> enumeration = cachedKeys();
            while (enumeration.hasMoreElements()) {
                T_KEY key = (T_KEY) enumeration.nextElement();
                // Reading through get marks each entry as newly used and counts toward the hit
                // statistics.
                T_VALUE value = (T_VALUE) get(key); //keys have already been stored in memory, thus .get is ok.
                oos.writeObject(key);
                oos.writeObject(value);
            }
            oos.writeObject(null);	//no more objects.
        } finally {
            oos.close();
        }
    }	// -------------------------
}
