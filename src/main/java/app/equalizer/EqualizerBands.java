/*
 * Holds the equalizer band labels and preset gain tables for five-band and ten-band modes, and
 * reports the current band count through a static companion. getBandCount reads the ten-band flag
 * from EqualizerSettings and returns the length of the matching label array, 10 or 5.
 */
package app.equalizer;

import app.settings.EqualizerSettings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class EqualizerBands {
    public static final BandCounter companion = new BandCounter(null);

    private static final String[] fiveBandLabels = {"60HZ", "230HZ", "910HZ", "3.6KHZ", "14KHZ"};

    private static final String[] tenBandLabels = {"31HZ", "62HZ", "125HZ", "250HZ", "500HZ", "1KHZ", "2KHZ", "4KHZ", "8KHZ", "16KHZ"};

    private static final String[] tenBandShortLabels = {"31", "62", "125", "250", "500", "1K", "2K", "4K", "8K", "16K"};
    /**
     * Six presets of five gains each, all between -15 and 15.
     */
    private static final int[][] PresetGains5 = {new int[]{-15, 15, 0, -15, -15}, new int[]{-9, 1, 9, -6, -2}, new int[]{15, 15, 15, -15, 15}, new int[]{-4, 0, 15, 2, -15}, new int[]{-3, 0, 15, 15, 15}, new int[]{0, -15, -12, 7, -1}};
    /**
     * The same six presets in ten-band form: indexes 1, 3, 5, 7 and 9 hold the five-band gains in
     * order, and every even index is 0.
     */
    private static final int[][] PresetGains10 = {new int[]{0, -15, 0, 15, 0, 0, 0, -15, 0, -15}, new int[]{0, -9, 0, 1, 0, 9, 0, -6, 0, -2}, new int[]{0, 15, 0, 15, 0, 15, 0, -15, 0, 15}, new int[]{0, -4, 0, 0, 0, 15, 0, 2, 0, -15}, new int[]{0, -3, 0, 0, 0, 15, 0, 15, 0, 15}, new int[]{0, 0, 0, -15, 0, -12, 0, 7, 0, -1}};

    /**
     * Returns the array itself, not a copy, so an element written by a caller is seen by every
     * later caller.
     */
    public static final String[] getFiveBandLabels() {
        return fiveBandLabels;
    }

    public static final String[] getTenBandLabels() {
        return tenBandLabels;
    }

    public static final class BandCounter {
        private BandCounter() {
        }

        // Band count follows the equalizer mode stored in the settings.
        public final int getBandCount() {
            Boolean tenBand;
            tenBand = EqualizerSettings.Companion.getInstance().isTenBandMode();
            // A null flag from the settings throws a NullPointerException here instead of yielding
            // a count.
            Intrinsics.checkNotNull(tenBand);
            return tenBand.booleanValue() ? EqualizerBands.getTenBandLabels().length : EqualizerBands.getFiveBandLabels().length;
        }

        /**
         * The marker is ignored; this constructor only delegates to the private one.
         */
        public BandCounter(DefaultConstructorMarker marker) {
            this();
        }
    }
}
