package functions;

import E8.c_2;

public interface Function3 extends c_2 {
	/**
	 * Three untyped arguments, told apart only by position; swapping two still compiles.
	 */
	Object invoke(Object obj, Object obj2, Object obj3);
}
