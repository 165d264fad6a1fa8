/*
 * Seven public static int fields, each initialized to the number spelled in its own name.
 */
package app.player;

/**
 * The fields are not final, so any code can reassign them at runtime.
 */
public abstract class ResourceIdsL {
  public static int ID_2131951629 = 2131951629;
  
  public static int ID_2131951919 = 2131951919;
  
  public static int ID_2131951976 = 2131951976;
  
  public static int ID_2131952831 = 2131952831;
  
  public static int ID_2131952837 = 2131952837;
  
  public static int ID_2131952840 = 2131952840;
  
  public static int ID_2131952852 = 2131952852;
}
