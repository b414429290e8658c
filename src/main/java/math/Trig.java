/*
 * Degree-based wrappers around Math.cos and Math.sin, narrowed to float for vertex math.
 */
package math;

/**
 * Cosine and sine of an angle given in degrees.
 */
public class Trig {

    public static float cos(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    public static float sin(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }
}
