package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The display's device in the tests: the display writes into one temporary file and reads its
 * replies from another. While answering, one reply byte is ready for each reply request written;
 * once ended, a reply read finds the end of the input.
 */
class Device {

    final File output = temp(), input = temp();
    final List<String> writers = Collections.synchronizedList(new ArrayList<>());
    volatile boolean answering = true, ended = false;
    private final AtomicInteger requests = new AtomicInteger(), replies = new AtomicInteger();
    private int position = 0;

    final FileOutputStream out = new FileOutputStream(output) {
        @Override
        public void write(byte[] b, int offset, int length) throws IOException {
            writers.add(Thread.currentThread().getName());
            if (length == 3 && b[offset + 1] == SerialTFTDisplay.ScreenCommand.REQUESTREPLY.code) {
                requests.incrementAndGet();
            }
            super.write(b, offset, length);
        }
    };

    final FileInputStream in = new FileInputStream(input) {
        @Override
        public int available() throws IOException {
            return ended || answering && requests.get() > replies.get() ? 1 : super.available();
        }

        @Override
        public int read() throws IOException {
            if (!ended && answering && requests.get() > replies.get()) {
                replies.incrementAndGet();
                return 0;
            }
            return super.read();
        }
    };

    Device() throws IOException {
    }

    private static File temp() throws IOException {
        File f = File.createTempFile("display", ".bin");
        f.deleteOnExit();
        return f;
    }

    /**
     * a direct display on this device, its set-up frames already received
     */
    SerialTFTDisplay directDisplay() throws IOException {
        SerialTFTDisplay display = new SerialTFTDisplayDirect(out, in);
        received();
        return display;
    }

    /**
     * puts one reply byte on the input
     */
    void reply() throws IOException {
        try (FileOutputStream reply = new FileOutputStream(input, true)) {
            reply.write(0);
        }
    }

    /**
     * what the device has received since the last call, one frame or run of text a line
     */
    String received() throws IOException {
        return received(false);
    }

    synchronized String received(boolean withrequests) throws IOException {
        byte[] b = Files.readAllBytes(output.toPath());
        StringBuilder lines = new StringBuilder(), text = new StringBuilder();
        for (int i = position; i < b.length; i++) {
            if (b[i] != SerialTFTDisplay.STARTCOMMAND) {
                text.append((char) (b[i] & 0xFF));
                continue;
            }
            int end = i;
            while (b[end] != SerialTFTDisplay.ENDCOMMAND) {
                end++;
            }
            SerialTFTDisplay.ScreenCommand c = null;
            for (SerialTFTDisplay.ScreenCommand command : SerialTFTDisplay.ScreenCommand.values()) {
                c = command.code == b[i + 1] ? command : c;
            }
            if (withrequests || c != SerialTFTDisplay.ScreenCommand.REQUESTREPLY) {
                lines.append(text.length() > 0 ? "TEXT " + text + "\n" : "").append(c);
                text.setLength(0);
                int string = c == SerialTFTDisplay.ScreenCommand.SETFONT || c == SerialTFTDisplay.ScreenCommand.SETCHARSET ? i + 2
                        : c == SerialTFTDisplay.ScreenCommand.DRAWBITMAP ? i + 4 : end;
                for (int p = i + 2; p < string; p++) {
                    lines.append(' ').append(b[p] & 0xFF);
                }
                lines.append(string < end ? " " + new String(b, string, end - string, "ISO-8859-1") : "").append('\n');
            }
            i = end;
        }
        position = b.length;
        return lines.append(text.length() > 0 ? "TEXT " + text + "\n" : "").toString();
    }

    /**
     * waits up to 5 s for the output to reach a length
     */
    void awaitOutput(long length) throws InterruptedException {
        for (int t = 0; t < 500 && output.length() < length; t++) {
            Thread.sleep(10);
        }
    }
}
