package functions;

import kotlin.Function;

/**
 * Declares no members; an implementer owes only whatever kotlin.Function declares.
 */
public interface Marker extends Function {}
