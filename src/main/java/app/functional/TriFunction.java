/*
 * Defines a generic function type that maps three arguments of types E, T and U to a result of
 * type R.
 */
package app.functional;

import functions.FunctionMarker;

public interface TriFunction<E, T, U, R> extends FunctionMarker {

  R apply(E first, T second, U third);
}
