package functions;

import E8.c_2;

public interface Function4 extends c_2 {
	/**
	 * Four untyped arguments told apart only by position; a reordered call still compiles.
	 */
	Object invoke(Object obj, Object obj2, Object obj3, Object obj4);
}
