/*
 * Declares the player module's entry points: opening the player, a selection screen for a list,
 * and three boolean checks that the implementation answers.
 */
package app.music;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.List;

/** What the player module offers the rest of the app through {@link PlayerFacade}. */
public interface PlayerBridge {
    void showSelect(Fragment fragment, List selectList, boolean shuffle);

    boolean isBassBoostApp();

    boolean isAudioApp();

    boolean isEqApp();

    void openPlayer(Activity activity);
}
