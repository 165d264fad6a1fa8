/*
 * Holds res.R's lock-screen layout id in a mutable static field.
 */
package app.player;

import res.R;

/**
 * Layout ids of the player's screens.
 */
public abstract class LayoutResources {
   public static int activityLockScreen = R.layout.activity_lock_screen;
}
