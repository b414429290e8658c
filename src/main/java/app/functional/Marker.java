/*
 * Declares an empty subtype of FunctionMarker that adds no methods of its own.
 */
package app.functional;

import functions.FunctionMarker;

public interface Marker extends FunctionMarker {

}
