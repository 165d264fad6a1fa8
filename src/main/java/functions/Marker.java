package functions;

import kotlin.Function;

/**
 * Declares no members; an implementer owes only whatever c_2 declares.
 */
public interface Marker extends Function {}
