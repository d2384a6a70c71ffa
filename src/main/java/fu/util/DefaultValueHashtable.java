/*
 * Wraps a Hashtable so that a lookup of a missing key returns a fixed default value instead of
 * null.
 */
package fu.util;

import java.util.Hashtable;

/** generic Hashtable object contains preset default value
 * if nothing found in hash */

public class DefaultValueHashtable<K, V> {

	private Hashtable<K, V> hash = null;
	private V defaultValue = null;

	public DefaultValueHashtable(V defaultValue) {
		hash = new Hashtable<K, V>();
		this.defaultValue = defaultValue;
	}


	public V get(Object key) {
		V ret = hash.get(key);
		if (ret == null)
			return defaultValue;

		return ret;
	}

	/**
	 * Stores value only when key is absent, and returns whatever is then mapped.
	 */
	public V getOrPut(K key, V value) {
		V ret = hash.get(key);
		if (ret == null) {
			ret = value;
			hash.put(key, ret);
		}

		return ret;
	}

	public void put(K key, V value) {
		hash.put(key, value);
	}

	public void remove(Object key) {
		hash.remove(key);
	}

	public int size() {
		return hash.size();
	}
}
