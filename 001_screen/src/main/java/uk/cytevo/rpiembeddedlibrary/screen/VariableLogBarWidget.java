/*
 * A bar on a logarithmic scale: min, max and each value become base-10 logarithms before the
 * linear bar sees them, so min 1, max 1000 and value 10 put the split a third of the way along.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

public class VariableLogBarWidget extends VariableBarWidget {

    public VariableLogBarWidget(SerialTFTDisplay display, PixelPosition pos, PixelArea area, double min, double max,
            SerialTFTDisplay.Colour leftcolour, SerialTFTDisplay.Colour rightcolour, boolean invert) {
        super(display, pos, area, Math.log10(min), Math.log10(max), leftcolour, rightcolour, invert);
    }

    public VariableLogBarWidget(SerialTFTDisplay display, PixelPosition pos, PixelArea area, double min, double max,
            SerialTFTDisplay.Colour leftcolour, SerialTFTDisplay.Colour rightcolour) {
        super(display, pos, area, Math.log10(min), Math.log10(max), leftcolour, rightcolour, false);
    }

    @Override
    public void setValue(double value) {
        super.setValue(Math.log10(value));
    }
}
