/*
 * One public static int field whose value equals the number in its name.
 */
package app.player;

public abstract class ResourceIdsN {
  public static int ID_2132082698 = 2132082698;
}
