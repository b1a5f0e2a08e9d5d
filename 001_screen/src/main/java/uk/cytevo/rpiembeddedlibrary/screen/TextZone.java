/*
 * A rectangular text area on the display, placed at a pixel position and sized in character cells.
 * insert lays text out into a FormattedText, capturing the zone's current font, colour, alignment
 * and transparency at that moment. paint draws that layout and passes it the last painted layout,
 * or a blank one when forced. Setters and insert only flag a repaint, and nothing is drawn until
 * paint runs.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.IOException;

public class TextZone implements Zone {

    /**
     * alignment needed for each line within the screen area
     */
    public enum Alignment {
        LEFT, CENTRE, RIGHT
    }

    private final int x;
    private final int y;
    private final int width;
    private final int depth;
    private final SerialTFTDisplay.Font font;
    private final SerialTFTDisplay.CharSet charset;
    private final int linespacing;
    private final int depthInCharacters;
    /**
     * characterspacing and linespacing are pixel steps per cell: the font's character size plus
     * hspace or vspace.
     */
    private final int characterspacing;
    private final int widthInCharacters;
    private SerialTFTDisplay.Colour fgcolour = SerialTFTDisplay.Colour.WHITE;
    private boolean transparent = false;
    private Alignment alignment = Alignment.LEFT;
    private boolean paintOutstanding = false;
    private boolean hasPainted = false;
    private final SerialTFTDisplay display;
    private FormattedText formattedtextPainted;
    private FormattedText formattedtext;
    private final FormattedText emptyformattedtext;
    private final int hspace;
    private final int vspace;

    public TextZone(SerialTFTDisplay display, PixelPosition pos, CharacterArea area, SerialTFTDisplay.Font font, SerialTFTDisplay.CharSet charset)
            throws IOException {
        this(display, pos, area, font, charset, 0, 0);
    }

    /**
     * Sizes come from counts of columns and rows; for example, 20 columns of a font 8 pixels wide
     * with hspace 2 give a 10-pixel step and a width of 200 pixels.
     */
    public TextZone(SerialTFTDisplay display, PixelPosition pos, CharacterArea area, SerialTFTDisplay.Font font, SerialTFTDisplay.CharSet charset, int hspace, int vspace)
            throws IOException {
        this.x = pos.x;
        this.y = pos.y;
        this.hspace = hspace;
        this.vspace = vspace;
        this.display = display;
        this.font = font;
        this.charset = charset;
        this.characterspacing = SerialTFTDisplay.getCharWidth(font) + hspace;
        this.linespacing = SerialTFTDisplay.getCharDepth(font) + vspace;
        this.width = area.col * characterspacing;
        this.depth = area.row * linespacing;
        this.widthInCharacters = area.col;
        this.depthInCharacters = area.row;
        this.emptyformattedtext = new FormattedText("", widthInCharacters, depthInCharacters);
        this.formattedtextPainted = emptyformattedtext;
    }

    public TextZone(SerialTFTDisplay display, PixelPosition pos, HybridArea area, SerialTFTDisplay.Font font, SerialTFTDisplay.CharSet charset)
            throws IOException {
        this(display, pos, area, font, charset, 0, 0);
    }

    /**
     * Here area.x is a pixel width and area.y a row count; columns are the width divided by the
     * step, rounded down, so 205 pixels at a 10-pixel step give 20 columns.
     */
    public TextZone(SerialTFTDisplay display, PixelPosition pos, HybridArea area, SerialTFTDisplay.Font font, SerialTFTDisplay.CharSet charset, int hspace, int vspace)
            throws IOException {
        this.x = pos.x;
        this.y = pos.y;
        this.hspace = hspace;
        this.vspace = vspace;
        this.display = display;
        this.font = font;
        this.charset = charset;
        this.characterspacing = SerialTFTDisplay.getCharWidth(font) + hspace;
        this.linespacing = SerialTFTDisplay.getCharDepth(font) + vspace;
        this.width = area.x;
        this.depth = area.y * linespacing;
        this.widthInCharacters = width / characterspacing;
        this.depthInCharacters = area.y;
        this.emptyformattedtext = new FormattedText("", widthInCharacters, depthInCharacters);
        this.formattedtextPainted = emptyformattedtext;
    }

    /**
     * Before the first paint a setter only records the value; after it, the setter also flags a
     * repaint.
     */
    public TextZone setForeground(SerialTFTDisplay.Colour c) {
        if (hasPainted) {
            paintOutstanding = true;
        }
        fgcolour = c;
        return this;
    }

    public TextZone setCentre() {
        return setAlignment(Alignment.CENTRE);
    }

    public TextZone setLeft() {
        return setAlignment(Alignment.LEFT);
    }

    public TextZone setRight() {
        return setAlignment(Alignment.RIGHT);
    }

    public TextZone setAlignment(Alignment alignment) {
        this.alignment = alignment;
        if (hasPainted) {
            paintOutstanding = true;
        }
        return this;
    }

    public TextZone setTransparent() {
        transparent = true;
        if (hasPainted) {
            paintOutstanding = true;
        }
        return this;
    }

    /**
     * Text is compared with the text last inserted (before any insert, with the blank text), so
     * reinserting it changes nothing.
     */
    public void insert(String text) throws IOException {
        // Compares against the pending layout if there is one, otherwise against the painted one,
        // which starts as the blank layout; unchanged text builds nothing and flags nothing.
        if ((formattedtext == null ? formattedtextPainted : formattedtext).isTextChanged(text)) {
            paintOutstanding = true;
            formattedtext = new FormattedText(text, alignment, font, charset, fgcolour,
                    transparent, width, widthInCharacters, hspace, characterspacing,
                    depthInCharacters, vspace, linespacing);
        }
    }

    @Override
    public void paint() throws IOException {
        paint(false);
    }

    @Override
    public void paint(boolean force) throws IOException {
        // If nothing has been inserted, paint only clears the flag and records that a paint
        // happened, so later setters will flag repaints.
        if (paintOutstanding || force) {
            if (formattedtext != null) {
                formattedtext.createTextLayout();
                // A forced paint passes the blank layout as the previous state in place of the
                // last painted one.
                formattedtext.paintTextLayout(display, x, y, force ? emptyformattedtext : formattedtextPainted);
                // formattedtext is kept after painting, so a later insert of the same text is
                // still seen as unchanged.
                formattedtextPainted = formattedtext;
            }
            paintOutstanding = false;
            hasPainted = true;
        }
    }
}
