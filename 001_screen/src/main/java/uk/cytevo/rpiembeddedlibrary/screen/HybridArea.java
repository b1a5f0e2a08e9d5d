package uk.cytevo.rpiembeddedlibrary.screen;

/**
 * defines a valid area, as a combination of pixels and chars
 *
 *
 */
public class HybridArea {

    int x;
    int y;

    public HybridArea(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
