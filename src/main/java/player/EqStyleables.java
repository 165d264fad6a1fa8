/*
 * Exposes the layout's styleable attribute array and its columnCount index as constants for
 * reading layout attributes.
 */
package player;

import res.R;

/** The EqHorizontalLinearLayoutCompat styleable (res/values/eq_layout.xml), from the generated R. */
public final class EqStyleables {
    public static final int[] horizontalLayout = R.styleable.EqHorizontalLinearLayoutCompat;
    public static final int columnCount = R.styleable.EqHorizontalLinearLayoutCompat_columnCount;

    private EqStyleables() {
    }
}
