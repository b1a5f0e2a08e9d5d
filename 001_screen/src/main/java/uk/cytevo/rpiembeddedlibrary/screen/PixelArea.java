package uk.cytevo.rpiembeddedlibrary.screen;

/**
 * Area in pixel units
 *
 *
 */
public class PixelArea {

    int x;
    int y;

    public PixelArea(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * the width in pixels
     *
     * @return the width
     */
    int x() {
        return x;
    }
}
