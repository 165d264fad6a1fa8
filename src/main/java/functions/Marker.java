package functions;

import E8.c_2;

/**
 * Declares no members; an implementer owes only whatever c_2 declares.
 */
public interface Marker extends c_2 {}
