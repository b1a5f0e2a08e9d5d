/*
 * Lays text out into a grid of chardepth rows by charwidth byte cells, wrapping words at spaces,
 * then paints that grid on a SerialTFTDisplay. createTextLayout must run first: it fills the grid
 * and the per-row counts, applying RIGHT alignment to the grid itself, while CENTRE is applied
 * only when painting. paintTextLayout diffs each row against another FormattedText's grid and
 * prints only the cells that differ. Text past the last row is dropped.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Worker class to support easy printing of text in a Text Zone
 */
public class FormattedText {
    
    private final String text;
    private byte[] textarray;
    private int readpoint;
    private int lastpoint;
    private static final byte ENDOFTEXT = -1;
    
    /**
     * Makes createTextLayout run once; later calls keep the first layout.
     */
    private boolean layoutdone = false;
    private final byte[][] formattedtext;
    /**
     * Per row, the column after the last non-space byte, taken before any right shift; CENTRE
     * painting uses it.
     */
    private final int[] charsonline;
    
    private int insertw = 0;
    private int insertd = 0;
    /**
     * Column where the current word began; 0 means the word cannot be carried to the next row.
     */
    private int startw = 0;
    /**
     * Spaces read but not yet placed; they move the cursor only when a word follows, so trailing
     * spaces never count.
     */
    private int spaces = 0;
    private static final byte SPACE = 0x20;
    
    private TextZone.Alignment alignment;
    private SerialTFTDisplay.Font font;
    private SerialTFTDisplay.CharSet charset;
    private SerialTFTDisplay.Colour fgcolour;
    private boolean transparent;
    private int pixelwidth;
    private final int charwidth;
    private int hspace;
    private int characterspacing;
    private final int chardepth;
    private int vspace;
    private int linespacing;
    
    public FormattedText(String text, int charwidth, int chardepth) {
        this.text = text;
        this.charwidth = charwidth;
        this.chardepth = chardepth;
        formattedtext = new byte[chardepth][charwidth];
        charsonline = new int[chardepth];
        // Cells start as SPACE, not the default 0, so skipped columns print as blanks.
        for (int i = 0; i < chardepth; i++) {
            charsonline[i] = 0;
            for (int j = 0; j < charwidth; j++) {
                formattedtext[i][j] = SPACE;
            }
        }
    }
    
    public FormattedText(String text, TextZone.Alignment alignment, SerialTFTDisplay.Font font, SerialTFTDisplay.CharSet charset, SerialTFTDisplay.Colour fgcolour, boolean transparent, int pixelwidth, int charwidth, int hspace, int characterspacing, int chardepth, int vspace, int linespacing) {
        this.text = text;
        this.alignment = alignment;
        this.font = font;
        this.charset = charset;
        this.fgcolour = fgcolour;
        this.transparent = transparent;
        this.pixelwidth = pixelwidth;
        this.charwidth = charwidth;
        this.hspace = hspace;
        this.characterspacing = characterspacing;
        this.chardepth = chardepth;
        this.vspace = vspace;
        this.linespacing = linespacing;
        formattedtext = new byte[chardepth][charwidth];
        charsonline = new int[chardepth];
        for (int i = 0; i < chardepth; i++) {
            charsonline[i] = 0;
            for (int j = 0; j < charwidth; j++) {
                formattedtext[i][j] = SPACE;
            }
        }
    }
    
    /**
     * Newlines close a row, spaces are held until the next word, and a word that overflows is
     * carried whole to the next row unless it began at column 0. Example with charwidth 5 and text
     * "ab cdefg": "ab" fills columns 0-1, the space moves the cursor to 3, and "cd" fills 3-4.
     * Then "e" finds the row full, so "cd" moves to row 1 and "efg" follows it, giving rows "ab"
     * and "cdefg".
     */
    public void createTextLayout() throws UnsupportedEncodingException {
        if (this.layoutdone) {
            return;
        }
        this.layoutdone = true;
        this.textarray = SerialTFTDisplay.charactersetconversion(charset, text);
        this.readpoint = 0;
        this.lastpoint = textarray.length - 1;
        byte c;
        while (true) {
            c = nextc();
            if (c == ENDOFTEXT) {
                break;
            }
            if (c == '\n') {
                // Pending spaces are discarded; once the last row closes, the rest of the text is
                // ignored.
                charsonline[insertd] = endLineLayoutAction(formattedtext[insertd]);
                insertd++;
                insertw = 0;
                spaces = 0;
                startw = 0;
                if (insertd == chardepth) {
                    break;
                }
                continue;
            }
            if (c == ' ') {
                spaces++;
                continue;
            }
            if (spaces > 0) {
                // The test is strictly less, so a column remains for the next character; otherwise
                // the spaces are dropped and the word starts the next row.
                if (insertw + spaces < charwidth) {
                    insertw += spaces;
                } else {
                    charsonline[insertd] = endLineLayoutAction(formattedtext[insertd]);
                    insertw = 0;
                    insertd++;
                    if (insertd == chardepth) {
                        break;
                    }
                }
                spaces = 0;
                startw = insertw;
            }
            if (insertw == charwidth) {
                // The word began at column 0, so it is longer than a row and is cut here.
                if (startw == 0) {
                    charsonline[insertd] = endLineLayoutAction(formattedtext[insertd]);
                    insertw = 0;
                    insertd++;
                } else {
                    int newinsertw = 0;
                    int newinsertd = insertd + 1;
                    // Moves the partial word to the next row and blanks it here; with no next row
                    // it is only blanked.
                    for (int i = startw; i < insertw; i++) {
                        if (newinsertd < chardepth) {
                            formattedtext[newinsertd][newinsertw++] = formattedtext[insertd][i];
                        }
                        formattedtext[insertd][i] = SPACE;
                    }
                    charsonline[insertd] = endLineLayoutAction(formattedtext[insertd]);
                    insertw = newinsertw;
                    insertd = newinsertd;
                    startw = 0;
                }
                if (insertd == chardepth) {
                    break;
                }
            }
            formattedtext[insertd][insertw++] = c;
        }
        // Only this exit still has an open row; the other breaks closed theirs first.
        if (c == ENDOFTEXT) {
            charsonline[insertd] = endLineLayoutAction(formattedtext[insertd]);
            // we have finished all the data to be layed out
            return;
        }
    }
    
    /**
     * Counts columns up to the last non-space byte, giving 0 for a blank row. RIGHT then shifts
     * the row so that byte reaches the last column: "ab" plus 3 spaces at charwidth 5 becomes 3
     * spaces plus "ab". LEFT and CENTRE leave the row as it is.
     */
    private int endLineLayoutAction(byte[] formattedline) {
        int chars = 0;
        // get position of last character on line
        for (int i = charwidth - 1; i >= 0; i--) {
            if (formattedline[i] != SPACE) {
                chars = i + 1;
                break;
            }
        }
        // handle right align
        switch (alignment) {
            case LEFT:
                break;
            case RIGHT:
                int shift = charwidth - chars;
                if (shift > 0) {
                    // Copies from the right so overlapping bytes move before they are overwritten.
                    for (int i = chars - 1; i >= 0; i--) {
                        formattedline[i + shift] = formattedline[i];
                    }
                    for (int i = 0; i < shift; i++) {
                        formattedline[i] = SPACE;
                    }
                }
                break;
            case CENTRE:
                break;
        }
        return chars;
    }
    
    /**
     * previous must have the same row and column counts, since each row is diffed against the
     * matching row. When transparent, the display background is set to the foreground colour while
     * painting and restored at the end.
     */
    public void paintTextLayout(SerialTFTDisplay display, int x, int y, FormattedText previous) throws IOException {
        SerialTFTDisplay.Colour mainbgcolour = display.getBackground();
        display.setForeground(fgcolour);
        display.setFont(font);
        display.setCharset(charset);
        display.setAdditionalHorizontalCharacterSpacing(hspace);
        display.setAdditionalVerticalLineSpacing(vspace);

        // Handle foreground and background
        if (transparent) {
            display.setBackground(fgcolour);
        }

        // only print if required
        int ypixel = y;
        for (int l = 0; l < chardepth; l++) {
            switch (alignment) {
                case LEFT:
                    printLineDifferences(display, x, ypixel, formattedtext[l], previous.formattedtext[l]);
                    break;
                case RIGHT:
                    // Rows were already shifted in the grid, so the whole grid width is set flush
                    // against the right edge.
                    printLineDifferences(display, x + pixelwidth - charwidth * characterspacing, ypixel, formattedtext[l], previous.formattedtext[l]);
                    break;
                case CENTRE:
                    // A centred row moves when its length changes, so diffing only holds for an
                    // unchanged count; for example, pixelwidth 100 with 4 chars at spacing 8
                    // starts at x + 34. Otherwise the row band is cleared, unless transparent, and
                    // the row is reprinted.
                    if (charsonline[l] == previous.charsonline[l]) {
                        printLineDifferences(display, x + (pixelwidth - charsonline[l] * characterspacing) / 2, ypixel, formattedtext[l], charsonline[l], previous.formattedtext[l]);
                    } else {
                        // clear the entire line
                        if (!transparent) {
                            display.setForeground(mainbgcolour);
                            display.drawFilledBox(x, ypixel, x + pixelwidth - 1, ypixel + linespacing - 1);
                            display.setForeground(fgcolour);
                        }
                        if (charsonline[l] > 0) {
                            display.moveTo(x + (pixelwidth - charsonline[l] * characterspacing) / 2, ypixel);
                            display.print(formattedtext[l], 0, charsonline[l]);
                        }
                    }
                    break;
            }
            ypixel += linespacing;
        }
        if (transparent) {
            display.setBackground(mainbgcolour);
        }
    }
    
    private void printLineDifferences(SerialTFTDisplay display, int x, int y, byte[] line, byte[] previousline) throws IOException {
        printLineDifferences(display, x, y, line, charwidth, previousline);
    }
    
    /**
     * Steps x by characterspacing per cell. A run of differing cells gets one moveTo at its start,
     * then one-byte prints, and an equal cell ends the run.
     */
    private void printLineDifferences(SerialTFTDisplay display, int x, int y, byte[] line, int length, byte[] previousline) throws IOException {
        boolean inposition = false;
        for (int i = 0; i < length; i++) {
            if (line[i] != previousline[i]) {
                if (!inposition) {
                    display.moveTo(x, y);
                    inposition = true;
                }
                display.print(line, i, 1);
            } else {
                inposition = false;
            }
            x += characterspacing;
        }
    }
    
    /**
     * Empty text gives ENDOFTEXT on the first call.
     */
    private byte nextc() {
        if (this.readpoint > this.lastpoint) {
            return ENDOFTEXT;
        }
        return this.textarray[this.readpoint++];
    }
    
    /**
     * equals is called on the argument, so a null argument throws NullPointerException.
     */
    public boolean isTextChanged(String text) {
        return !text.equals(this.text);
    }
    
}
