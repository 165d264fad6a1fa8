/*
 * Contract for an item with readiness, a settable caption, a count and a tag.
 */
package app.styles;

public interface ItemSource {

    boolean isReady();

    void setCaption(String caption);

    int getCount();

    String getTag();

}
