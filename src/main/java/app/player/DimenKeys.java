package app.player;

/**
 * Layout of an ad row in the song lists while no ad loader gives its own.
 */
public abstract class DimenKeys {
   public static int DEFAULT_BANNER_HEIGHT = res.R.layout.item_ad_banner;
}
