package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.IOException;

public class ScreenException extends IOException {

    /**
     * An I/O exception with a message.
     *
     * @param message The message
     */
    public ScreenException(String message) {
        super(message);
    }
}
