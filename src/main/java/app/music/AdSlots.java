/*
 * Maps data indexes to adapter positions around one ad row; each answer follows AdManager.isReady
 * at the moment of the call.
 */
package app.music;

/**
 * The ad row of the song lists: once AdManager has an ad ready, position AD_POSITION holds it and
 * the songs from there on move down one; with none ready the lists hold songs only.
 */
public final class AdSlots {
    private static final int AD_POSITION = 3;

    private AdSlots() {
    }

    public static boolean isAdSlot(int position) {
        return AdManager.isReady() && position == AD_POSITION;
    }

    public static int countWithAds(int count) {
        // With an ad ready, 10 songs give 11 rows; fewer than 3 songs give no ad row, and exactly
        // 3 put it last.
        return AdManager.isReady() && count >= AD_POSITION ? count + 1 : count;
    }

    /** The adapter position of a data index: the inverse of toDataIndex. */
    public static int toPosition(int index) {
        return AdManager.isReady() && index >= AD_POSITION ? index + 1 : index;
    }

    public static int toDataIndex(int position) {
        // Position 4 gives index 3; position 3 is the ad itself and comes back unchanged, so check
        // isAdSlot first.
        return AdManager.isReady() && position > AD_POSITION ? position - 1 : position;
    }
}
