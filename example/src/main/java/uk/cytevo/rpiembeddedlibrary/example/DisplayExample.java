/*
 * Drives the screen library end to end over two files: the display's output and its input. It sets
 * reporting levels and enables the shutdown handler, then starts the serial output thread on the
 * two streams. Next it builds a display on those same streams, the zones and three screens, and
 * registers them in two screen sets. Finally it steps through the sets with fixed pauses and fires
 * the shutdown handler with EXIT_OK.
 */
package uk.cytevo.rpiembeddedlibrary.example;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.cytevo.rpiembeddedlibrary.screen.CharacterArea;
import uk.cytevo.rpiembeddedlibrary.screen.PixelArea;
import uk.cytevo.rpiembeddedlibrary.screen.PixelPosition;
import uk.cytevo.rpiembeddedlibrary.screen.Screen;
import uk.cytevo.rpiembeddedlibrary.screen.ScreenManager;
import uk.cytevo.rpiembeddedlibrary.screen.ScreenSet;
import uk.cytevo.rpiembeddedlibrary.screen.ScreenWithTick;
import uk.cytevo.rpiembeddedlibrary.screen.SerialTFTDisplay;
import uk.cytevo.rpiembeddedlibrary.screen.SerialTFTDisplay.CharSet;
import uk.cytevo.rpiembeddedlibrary.screen.SerialTFTDisplay.Colour;
import uk.cytevo.rpiembeddedlibrary.screen.SerialTFTDisplay.Font;
import uk.cytevo.rpiembeddedlibrary.screen.SerialTFTDisplayOutputThread;
import uk.cytevo.rpiembeddedlibrary.screen.SerialTFTDisplayUsingOutputThread;
import uk.cytevo.rpiembeddedlibrary.screen.TextZone;
import uk.cytevo.rpiembeddedlibrary.screen.VariableBarWidget;
import uk.cytevo.rpiembeddedlibrary.thread.MDTService;
import uk.cytevo.rpiembeddedlibrary.thread.Reporting;

/**
 * The library as its caller uses it: a ticking screen and a second screen in the set "main", one
 * screen in the set "menu".
 * <p>
 * Usage: DisplayExample OUTPUT INPUT - the display's output and input (on the Pi, both the serial
 * device)
 */
public class DisplayExample {

    public static void main(String[] args) throws IOException {
        Reporting.setReportingLevels("t2s2");
        MDTService.enableShutdownHandler();
        FileOutputStream screen = new FileOutputStream(args[0]);
        FileInputStream inScreen = new FileInputStream(args[1]);
        // The output thread is started before the display object is built, and both are given the
        // same two streams.
        SerialTFTDisplayOutputThread.createAndStart(screen, inScreen);
        SerialTFTDisplay display = new SerialTFTDisplayUsingOutputThread(screen, inScreen);

        TextZone count = zone(display, 10).setForeground(Colour.BLACK);
        count.insert("tick 0");
        // The bar sits at pixel (10, 40), is 140 by 10 pixels, and is given the range 0 to 5 with
        // green and red.
        VariableBarWidget bar = new VariableBarWidget(display, new PixelPosition(10, 40), new PixelArea(140, 10), 0, 5,
                Colour.GREEN, Colour.RED);
        // The anonymous subclass keeps its own tick count. Each tick updates both the bar and the
        // text from that count, then repaints the screen once.
        ScreenWithTick ticking = new ScreenWithTick("ticking", display, 1) {
            private int ticks = 0;

            @Override
            public void tick(Ticker t) throws IOException {
                ticks++;
                bar.setValue(ticks);
                count.insert("tick " + ticks);
                paint();
            }
        };
        ticking.addZone(count);
        ticking.addZone(bar);
        Screen second = new Screen("second", display);
        TextZone right = zone(display, 60).setRight().setForeground(Colour.BLUE);
        right.insert("second screen");
        second.addZone(right);
        Screen menu = new Screen("menu", display);
        TextZone centre = zone(display, 60).setCentre().setForeground(Colour.BLACK);
        centre.insert("menu");
        menu.addZone(centre);
        // The set "main" is built from an array of two screens, ticking then second. The set
        // "menu" is built from the single menu screen.
        ScreenManager.add(new ScreenSet<>("main", new Screen[]{ticking, second}));
        ScreenManager.add(new ScreenSet<>("menu", menu));

        ScreenManager.selectScreenSet("main");
        // The pauses add up to 3500 + 1000 + 1000 + 1000 = 6500 ms between selecting "main" and
        // firing shutdown.
        MDTService.pauseThread(3500);
        ScreenManager.getScreenSet().next();
        MDTService.pauseThread(1000);
        ScreenManager.switchScreenSet("menu");
        MDTService.pauseThread(1000);
        ScreenManager.popScreenSet();
        MDTService.pauseThread(1000);
        // The program ends through the shutdown handler with EXIT_OK rather than by returning from
        // main.
        MDTService.fireShutdownHandler(MDTService.Exitcode.EXIT_OK);
    }

    /**
     * Every zone here is one line of 20 characters at x = 10, in the 7x14 font and the ISO 8859-1
     * character set; only y differs.
     */
    private static TextZone zone(SerialTFTDisplay display, int y) throws IOException {
        return new TextZone(display, new PixelPosition(10, y), new CharacterArea(20, 1), Font.SIZE_7x14, CharSet.ISO_8859_1);
    }
}
