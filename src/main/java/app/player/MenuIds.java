/*
 * Holds three int literals whose names repeat their values, plus two menu ids copied from res.R
 * when the class initializes.
 */
package app.player;

/**
 * Three ids. 2131623940 is absent between 2131623939 and 2131623941, so the values are not
 * consecutive.
 */
public abstract class MenuIds {
  public static int ID_2131623938 = 2131623938;
  
  public static int ID_2131623939 = 2131623939;
  
  public static int ID_2131623941 = 2131623941;
  public static int settingMenu = res.R.menu.setting_menu;
  public static int libraryMenu = res.R.menu.library_menu;
}
