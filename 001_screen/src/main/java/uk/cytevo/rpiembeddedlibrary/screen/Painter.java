package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.IOException;

public interface Painter {

    /**
     * paint - ONLY IF THE DISPLAY HAS CHANGED
     *
     * @throws IOException
     */
    public void paint() throws IOException;

    /**
     * paint the screen
     *
     * @param force - force painitng of elements which have not changed
     * @throws IOException
     */
    public void paint(boolean force) throws IOException;

    /**
     * Clear the physical screen
     *
     * @throws IOException
     */
    public void clear() throws IOException;

}
