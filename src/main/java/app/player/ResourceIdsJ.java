/*
 * Three public static int fields, each holding the number spelled in its own name.
 */
package app.player;

public abstract class ResourceIdsJ {
  public static int ID_2131820546 = 2131820546;
  
  public static int ID_2131820547 = 2131820547;
  
  public static int ID_2131820548 = 2131820548;
}
