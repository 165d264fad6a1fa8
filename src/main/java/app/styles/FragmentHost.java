/*
 * Contract for objects exposing a FragmentManager, enabled flag, active state and reset.
 */
package app.styles;

import androidx.fragment.app.FragmentManager;

public interface FragmentHost {
    void reset();
    Boolean getEnabled();
    FragmentManager getManager();
    boolean isActive();
}
