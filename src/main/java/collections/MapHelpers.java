package collections;

import java.util.LinkedHashMap;

import tuples.Pair;

public final class MapHelpers {
    private MapHelpers() {
    }

    /**
     * The map keeps the pairs in the order given.
     */
    public static LinkedHashMap mapOf(Pair... pairs) {
        LinkedHashMap map = new LinkedHashMap();
        for (Pair pair : pairs) {
            // A repeated key keeps its first position and takes the later pair's value.
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
