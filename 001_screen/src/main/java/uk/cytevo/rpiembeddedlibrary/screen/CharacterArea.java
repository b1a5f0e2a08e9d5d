/*
 * Holds an area size as column and row counts, each cast to a byte.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

/**
 * Area in character units
 *
 *
 */
public class CharacterArea {

    byte col;
    byte row;

    public CharacterArea(int col, int row) {
        this.col = (byte) col;
        this.row = (byte) row;
    }
}
