package functions;

/**
 * Marks the app's own functional interfaces; it declares nothing.
 */
public interface FunctionMarker {
}
