package functions;

import E8.c_2;

/**
 * Declares no members itself; an implementer owes only whatever c_2 declares.
 */
public interface Function1 extends c_2 {
	/**
	 * Takes and returns plain Object, so type mistakes show only when cast.
	 */
	Object invoke(Object obj);
}
