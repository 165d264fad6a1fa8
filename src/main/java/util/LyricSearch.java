/*
 * Runs a binary search over lyric lines sorted by start time to find the line that is current at a
 * given time.
 */
package util;

import java.util.List;

import model.LyricLine;

public final class LyricSearch {
    private LyricSearch() {
    }

    /**
     * Index of the line playing at time: the last line whose start is not after it. Lines are in
     * time order. Before the first line, and with no lines, the result is 0.
     */
    public static int findIndex(List<LyricLine> lines, long time) {
        int low = 0;
        int high = lines.size() - 1;
        int found = 0;
        while (low <= high) {
            // The unsigned shift halves the sum without it turning negative on overflow.
            int mid = (low + high) >>> 1;
            if (lines.get(mid).getTime() <= time) {
                // Keeps the latest match and searches right for a later one: with starts 0, 5000
                // and 9000 and a time of 6000, the search ends with found 1.
                found = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return found;
    }
}
