/*
 * Works out normalized texture coordinates once, so SpriteBatcher can copy them straight into its
 * vertices.
 */
package graphics;

/**
 * A region of a texture, given in pixels from its top-left corner. Its natural size is the
 * region's size in game units.
 */
public class Sprite {

    final Texture texture;
    /**
     * Natural size in game units, equal to the region's pixel size.
     */
    final float width, height;
    final float u1, v1, u2, v2;

    public Sprite(Texture texture, float x, float y, float width, float height) {
        this.texture = texture;
        this.width = width;
        this.height = height;
        // Example: x 32 and width 32 on a 1024-wide texture give u1 0.03125 and u2 0.0625.
        u1 = x / texture.width;
        v1 = y / texture.height;
        u2 = (x + width) / texture.width;
        v2 = (y + height) / texture.height;
    }
}
