/*
 * Lays out monospace text from a texture grid. The constructor cuts one Sprite per glyph. The
 * three draw methods only move the starting x before drawFrom steps along at a fixed advance and
 * queues each glyph into the SpriteBatcher. Flushing is left to the caller.
 */
package graphics;

/**
 * A monospace font whose glyphs lie in a grid of equal cells in one texture. y is the vertical
 * centre of the line; a character without a glyph, such as a space, only advances.
 */
public class BitmapFont {

    private final String strGlyphs;
    private final Sprite[] glyphs;
    private final float fGlyphWidth;

    /**
     * Glyph k of strGlyphs is the cell in column k % glyphsPerRow and row k / glyphsPerRow of
     * the grid that starts at (offsetX, offsetY).
     */
    public BitmapFont(Texture texture, String strGlyphs, int offsetX, int offsetY,
                      int glyphWidth, int glyphHeight, int glyphsPerRow) {
        this.strGlyphs = strGlyphs;
        fGlyphWidth = glyphWidth;
        // One sprite per character of strGlyphs, so glyphs[k] matches strGlyphs.charAt(k).
        glyphs = new Sprite[strGlyphs.length()];
        for (int k = 0; k < glyphs.length; k++) {
            // Example: with 32 per row and 32x48 cells, glyph 33 is column 1, row 1, at (offsetX +
            // 32, offsetY + 48).
            glyphs[k] = new Sprite(texture,
                    offsetX + glyphWidth * (k % glyphsPerRow),
                    offsetY + glyphHeight * (k / glyphsPerRow),
                    glyphWidth, glyphHeight);
        }
    }

    public void drawLeft(SpriteBatcher batcher, String text, float x, float y, float scale) {
        drawFrom(batcher, text, x, y, scale);
    }

    public void drawCenter(SpriteBatcher batcher, String text, float x, float y, float scale) {
        // Moves left by half the total width: 4 characters of width 32 at scale 1 start 64 units
        // left of x.
        drawFrom(batcher, text, x - text.length() * fGlyphWidth * scale * 0.5f, y, scale);
    }

    public void drawRight(SpriteBatcher batcher, String text, float x, float y, float scale) {
        // Moves left by the full width, so the last character ends at x.
        drawFrom(batcher, text, x - text.length() * fGlyphWidth * scale, y, scale);
    }

    // x is the left edge of the first character
    private void drawFrom(SpriteBatcher batcher, String text, float x, float y, float scale) {
        float fAdvance = fGlyphWidth * scale;
        // drawSprite centres on its point, so the first glyph's centre lies half an advance right
        // of the left edge.
        float px = x + fAdvance * 0.5f;
        for (int i = 0; i < text.length(); i++) {
            // A linear search for each character; a character not in the set gives -1 and only
            // advances.
            int k = strGlyphs.indexOf(text.charAt(i));
            if (k >= 0)
                batcher.drawSprite(px, y, scale, scale, glyphs[k]);
            px += fAdvance;
        }
    }
}
