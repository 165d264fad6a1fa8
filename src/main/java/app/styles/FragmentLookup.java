/*
 * Static lookups on a FragmentHost; callers get a null manager and a FALSE enabled flag.
 */
package app.styles;

import androidx.fragment.app.FragmentManager;

public abstract class FragmentLookup {

    public static FragmentManager getManager(FragmentHost host) {
        return null;
    }

    public static Boolean getEnabled(FragmentHost host) {
        return Boolean.FALSE;
    }
}
