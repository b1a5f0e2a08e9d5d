/*
 * Holds a character-cell column and row, each narrowed to a byte.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

/**
 * Pixel position in character units
 *
 *
 */
public class CharacterPosition {

    byte col;
    byte row;

    public CharacterPosition(int col, int row) {
        this.col = (byte) col;
        this.row = (byte) row;
    }
}
