/*
 * Shared by screen areas that draw themselves through paint or paint(true).
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.IOException;

public interface Zone {

    public void paint() throws IOException;

    public void paint(boolean force) throws IOException;
}
