package app.styles;

import androidx.fragment.app.o_2;

/**
 * getEnabled returns a boxed Boolean, which may be null; unboxing a null result throws
 * NullPointerException.
 */
public interface FragmentHost {
    void reset();
    Boolean getEnabled();
    o_2 getManager();
    boolean isActive();
}
