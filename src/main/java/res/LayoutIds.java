/*
 * Re-exports the player_page layout id under the name pageItem.
 */
package res;

/** Layouts of the now-playing pages. */
public final class LayoutIds {
    public static final int pageItem = R.layout.player_page;

    private LayoutIds() {
    }
}
