/*
 * Orders QuadEdges by the Double the shared map holds for each, largest value first.
 */
package welmera.geometry.triangulation;

import com.vividsolutions.jts.triangulate.quadedge.QuadEdge;

import java.util.Comparator;
import java.util.Map;

public class DoubleComparator implements Comparator<QuadEdge> {
    Map<QuadEdge, Double> map;

    public DoubleComparator(Map<QuadEdge, Double> map) {
        this.map = map;
    }

    @Override
    public int compare(QuadEdge o1, QuadEdge o2) {
        // Returning 1 when o1's value is smaller puts o1 after o2; an edge with no map entry
        // throws NullPointerException when its null value is unboxed.
        if (map.get(o1) < map.get(o2)){
            return 1;
        }
        if (map.get(o1).doubleValue() == map.get(o2).doubleValue()){
            return 0;
        }
        return -1;
    }
}
