/*
 * Stand-in for the serial TFT display, a device these machines lack. It draws nothing: it reads
 * the display's command stream from the named pipe CMD until end of file, prints one line for each
 * frame (0x1B, opcode, parameter bytes, 0xFF) and for each run of text bytes between frames, and
 * answers each REQUESTREPLY frame with one byte on the named pipe REPLY.
 *
 * Usage: java stubs/DisplayStandIn.java CMD REPLY
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class DisplayStandIn {

    /**
     * the opcodes' names, indexed by opcode
     */
    private static final String[] COMMANDS = {"CLEARSCREEN", "FOREGROUNDCOLOUR", "BACKGROUNDCOLOUR", "ORIENTATION",
        "FONTSIZE", "MOVETOSTARTOFLINE", "MOVETOTEXTPOSITION", "MOVETOPIXELPOSITION", "DRAWLINE", "DRAWBOX",
        "DRAWFILLEDBOX", "DRAWCIRCLE", "DRAWFILLEDCIRCLE", "DRAWBITMAP", "BACKGROUNDBRIGHTNESS", "DEFINEUSERCOLOUR",
        "DRAWPIXEL", "NATIVEEOLMODE", "PRINTCHAR", "SETFONT", "SETCHARSET", "SETHSPACE", "SETVSPACE", "REQUESTREPLY",
        "INIT"};
    private static final int REQUESTREPLY = 23;

    public static void main(String[] args) throws IOException {
        InputStream cmd = new BufferedInputStream(new FileInputStream(args[0]));
        OutputStream reply = new FileOutputStream(args[1]);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int c;
        while ((c = cmd.read()) != -1) {
            if (c != 0x1B) {
                text.write(c);
                continue;
            }
            printText(text);
            int opcode = cmd.read();
            ByteArrayOutputStream parameters = new ByteArrayOutputStream();
            while ((c = cmd.read()) != 0xFF && c != -1) {
                parameters.write(c);
            }
            String name = opcode >= 0 && opcode < COMMANDS.length ? COMMANDS[opcode] : "OPCODE " + opcode;
            byte[] p = parameters.toByteArray();
            // the string of SETFONT and SETCHARSET, and of DRAWBITMAP after its x and y
            int string = name.equals("SETFONT") || name.equals("SETCHARSET") ? 0 : name.equals("DRAWBITMAP") ? 2 : p.length;
            StringBuilder line = new StringBuilder(name);
            for (int i = 0; i < Math.min(string, p.length); i++) {
                line.append(' ').append(p[i] & 0xFF);
            }
            if (string < p.length) {
                line.append(' ').append(new String(p, string, p.length - string, StandardCharsets.ISO_8859_1));
            }
            System.out.println(line);
            if (opcode == REQUESTREPLY) {
                try {
                    reply.write(0);
                    reply.flush();
                } catch (IOException e) {
                    System.out.println("(no reply: " + e.getMessage() + ")");
                }
            }
        }
        printText(text);
    }

    private static void printText(ByteArrayOutputStream text) {
        if (text.size() > 0) {
            String s = new String(text.toByteArray(), StandardCharsets.ISO_8859_1);
            System.out.println("TEXT " + s.replace("\r", "\\r").replace("\n", "\\n"));
            text.reset();
        }
    }
}
