package uk.cytevo.rpiembeddedlibrary.screen;

/**
 * Represents depth in character units
 */
public class CharacterDepth extends PixelArea {

    /**
     * Rows go into the y of a PixelArea with x fixed at 0.
     */
    public CharacterDepth(int row) {
        super(0, row);
    }

}
