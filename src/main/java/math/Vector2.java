/*
 * Mutable pair of float coordinates, changed in place through set.
 */
package math;

public class Vector2 {

    public float x, y;

    public Vector2() {
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
