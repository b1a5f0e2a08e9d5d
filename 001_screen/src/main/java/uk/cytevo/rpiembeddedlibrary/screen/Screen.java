package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.cytevo.rpiembeddedlibrary.thread.Reporting;

/**
 * A screen paints its zones in the order they were added.
 */
public class Screen implements Painter {

   /**
     * The list of zones on the screen
     */
    private final List<Zone> zones = new ArrayList<>();

    /**
     * Reference to the display unit
     */
    private final SerialTFTDisplay display;
    private final String id;

    /**
     * create a screen
     *
     * @param id
     * @param display
     */
    public Screen(String id, SerialTFTDisplay display) {
        this.id = id;
        this.display = display;
        Reporting.report("Screen", 1, "Create screen %s", id);
    }

    /**
     * Focus has been gained -- paint all
     *
     * @throws IOException
     */
    void focusGained() throws IOException {
        Reporting.report("Screen", 2, "Screen %s gained focus", id);
        this.clear();
        hasGainedFocus();
        this.paint(true);
    }

    /**
     * Has Focus - hook method
     * @throws IOException 
     */
    protected void hasGainedFocus() throws IOException {};
    
    /**
     * Focus has been just lost
     * @throws IOException
     */
    void focusLost() throws IOException {
        Reporting.report("Screen", 2, "Screen %s lost focus", id);
        hasLostFocus();
    }

    /**
     * Has Lost Focus - hook method
     * @throws IOException 
     */
    protected void hasLostFocus() throws IOException {};
    
    public String getId() {
        return this.id;
    }

    /**
     * Add a zone to the screen
     *
     * @param zone
     */
    public void addZone(Zone zone) {
        zones.add(zone);
    }

    /**
     * Remove a zone from the screen
     * @param zone 
     */
    public void removeZone(Zone zone) {
        zones.remove(zone);
    }
        
    
    @Override
    public void paint() throws IOException {
        for (Zone zone : zones) {
            zone.paint();
        }
    }
    
    @Override
    public void paint(boolean force) throws IOException {
        for (Zone zone : zones) {
            zone.paint(force);
        }
    }
    
    @Override
    public void clear() throws IOException {
        display.clearScreen();
    }
    
}
