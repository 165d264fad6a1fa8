package functions;

import kotlin.Function;

/**
 * Declares no members itself; an implementer owes only whatever kotlin.Function declares.
 */
public interface Function1 extends Function {
	/**
	 * Takes and returns plain Object, so type mistakes show only when cast.
	 */
	Object invoke(Object obj);
}
