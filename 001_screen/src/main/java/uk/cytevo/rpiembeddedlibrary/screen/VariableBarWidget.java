/*
 * A horizontal bar drawn as two filled boxes whose boundary marks where a value sits between min
 * and max. setValue and invert only record state and flag a repaint. paint turns the stored value
 * into a column with splitpoint, then draws the left part in one colour and the rest in the other.
 * The flag starts set, so the first paint always draws.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.IOException;

public class VariableBarWidget implements Zone {

    private final PixelPosition pos;
    private final PixelArea area;
    private final SerialTFTDisplay display;
    private final double min, max;
    private SerialTFTDisplay.Colour leftcolour, rightcolour;
    private boolean invert;
    private boolean paintoutstanding = true;
    private double displayedvalue;

    public VariableBarWidget(SerialTFTDisplay display, PixelPosition pos, PixelArea area, double min, double max,
            SerialTFTDisplay.Colour leftcolour, SerialTFTDisplay.Colour rightcolour) {
        this(display, pos, area, min, max, leftcolour, rightcolour, false);
    }

    public VariableBarWidget(SerialTFTDisplay display, PixelPosition pos, PixelArea area, double min, double max,
            SerialTFTDisplay.Colour leftcolour, SerialTFTDisplay.Colour rightcolour, boolean invert) {
        this.display = display;
        this.pos = pos;
        this.area = area;
        this.max = max;
        this.min = min;
        this.leftcolour = leftcolour;
        this.rightcolour = rightcolour;
        this.invert = invert;
        this.displayedvalue = min;
    }

    /**
     * Values outside min..max are stored as given and clamped only when the split point is worked
     * out; an equal value flags nothing.
     */
    public void setValue(double value) {
        if (value != displayedvalue) {
            paintoutstanding = true;
            displayedvalue = value;
        }
    }

    /**
     * Swaps the colours and mirrors the split so the same value keeps the same colours on the
     * other side, and flags a repaint.
     */
    public void invert() {
        SerialTFTDisplay.Colour l = leftcolour;
        leftcolour = rightcolour;
        rightcolour = l;
        invert = !invert;
        paintoutstanding = true;
    }

    @Override
    public void paint() throws IOException {
        paint(false);
    }

    @Override
    public void paint(boolean force) throws IOException {
        if (force || paintoutstanding) {
            int sp = splitpoint(displayedvalue);
            // A split at column 0 means no left box is drawn.
            if (sp != 0) {
                display.setForeground(leftcolour);
                display.drawFilledBox(pos, pos.add(sp, area));
            }
            // no right box when the split point is the bar's last column; with no left box it
            // starts at the first column
            if (sp != area.x() - 1) {
                display.setForeground(rightcolour);
                display.drawFilledBox(pos.add(sp == 0 ? 0 : sp + 1), pos.add(area));
            }
            paintoutstanding = false;
        }
    }

    /**
     * Maps the value onto columns 0 to width-1; for example, width 101, min 0, max 50 and value 20
     * give range 100 and column round(0.4*100)=40, or 60 when inverted.
     */
    private int splitpoint(double value) {
        int range = area.x() - 1;
        int offset = value <= min ? 0 : value >= max ? range : (int) Math.round((value - min) / (max - min) * range);
        return invert ? range - offset : offset;
    }
}
