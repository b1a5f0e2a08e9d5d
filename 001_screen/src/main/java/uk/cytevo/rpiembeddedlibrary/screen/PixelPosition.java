package uk.cytevo.rpiembeddedlibrary.screen;

/**
 * Pixel position in pixel units
 *
 *
 */
public class PixelPosition {
    
    int x;
    int y;
    
    // create a position from none relative to top-left of screen
    public PixelPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
    
    public PixelPosition add(PixelArea a) {
        // The area size is counted from 1, so adding a 10-wide area at x 5 gives 14, the last
        // pixel inside it.
        return new PixelPosition(x + a.x - 1, y + a.y - 1);
    }
    
    public PixelPosition add(int x, PixelArea a) {
        return new PixelPosition(this.x + x, y + a.y - 1);
    }
    
    public PixelPosition add(int x) {
        return new PixelPosition(this.x + x, y);
    }
    
    public PixelPosition add(PixelArea a, int y) {
        return new PixelPosition(x + a.x - 1, this.y + y);
    }
}
