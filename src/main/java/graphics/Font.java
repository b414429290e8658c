/*
 * Fixes the game's glyph set; glyph k sits at column k % 32, row k / 32, so the 64 glyphs fill two
 * rows.
 */
package graphics;

/**
 * The font drawn into game.png: 32x48 cells, 32 to a row, from (0, 880).
 */
public class Font extends BitmapFont {

    private static final String GLYPHS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz:!";

    public Font(Texture texture) {
        super(texture, GLYPHS, 0, 880, 32, 48, 32);
    }
}
