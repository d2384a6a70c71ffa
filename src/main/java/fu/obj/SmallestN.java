package fu.obj;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * get the smallest N elements in O(log(size_of_n)).
 *
 *
 */
public class SmallestN<T extends Comparable<T>> {

    private int n = -1;
    private TreeSet<T> queue = null;

    public SmallestN(int n) {
        this.n = n;
        queue = new TreeSet<T>();
    }

    public void add(T val) {
        // Until n elements are held, everything is accepted.
        if (queue.size() < n) {
            queue.add(val);
        } else {
            // Values not smaller than the current largest kept element are skipped.
            if (val.compareTo(queue.last()) >= 0) {
                return;
            } else {
                queue.add(val);
                // Trims when size exceeds n, so n elements remain.
                if (queue.size() > n) {
                    queue.pollLast(); //cut off queue, after doing a queue.add()
                }
            }
        }
    }

    /**
     * Returnes the smallest N elements in ascending order.
     */
    public ArrayList<T> getSmallestN() {
        // Polling empties the set, so a second call returns an empty list.
        ArrayList<T> list = new ArrayList<T>();
        int s=queue.size();
        for (int i = 0; i < s; i++) {
            list.add(queue.pollFirst());
        }
        return list;
    }
}
