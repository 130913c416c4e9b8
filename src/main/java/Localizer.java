/*
 * Loads one language file into parallel key and value vectors and answers text lookups from them.
 * load appends to whatever is already stored, so without clear the entries of an earlier language
 * win, because get scans in order and returns the first matching key. A missing key falls back to
 * the key itself.
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class Localizer {
    /**
     * langIndex picks from these names; an index outside 0 to 1 throws inside load's try block,
     * and the error is only printed.
     */
    private static final String[] fileNames = { "langENG.txt", "langGER.txt" };

    private static Vector keys = new Vector();
    private static Vector values = new Vector();

    public static int langIndex;

    // loads and parses a UTF-16 little endian language file: each line is
    // KEY="value" and keys map to the value without its enclosing quotes
    public static final void load(int lang) {
        DataInputStream is = null;
        try {
            langIndex = lang;
            is = ResourceManager.openResource(fileNames[lang]);
            // The byte order mark FF FE, read big-endian as 65534, is the only accepted header;
            // each following character is assembled low byte first.
            int id = is.readUnsignedShort();
            if (id == 65534) {
                int c;
                boolean eof = false;
                int line;
                while (!eof) {
                    String entry = "";
                    line = 1;
                    c = 0;
                    Character lastChar = null;
                    // A line ends only when a line feed directly follows a carriage return; line
                    // break characters themselves are dropped from the text.
                    while (line != 0) {
                        try {
                            lastChar = new Character((char) (is.readUnsignedByte() + (is.readUnsignedByte() << 8)));

                            if (c == 0) {
                                c = lastChar.charValue();
                            }
                            if ((lastChar.charValue() == '\n') || (lastChar.charValue() == '\r')) {
                            } else if ((lastChar.charValue() == 'n') && entry.length() > 0
                                    && (entry.charAt(entry.length() - 1) == '\\')) {
                                // A literal backslash followed by n becomes a real newline.
                                entry = entry.substring(0, entry.length() - 1);
                                entry += "\n";
                            } else {
                                entry += lastChar;
                            }

                            if ((lastChar.charValue() == '\n') && (c == '\r')) {
                                line = 0;
                            }

                            c = lastChar.charValue();
                        } catch (Exception e) {
                            // End of file ends both loops, and the partial last line is still
                            // parsed.
                            eof = true;
                            line = 0;
                        }
                    }

                    if (entry != null) {
                        entry = entry.trim();

                        // Lines without '=' are skipped; for KEY="Hello" the key is KEY and the
                        // value loses its first and last characters, leaving Hello.
                        if (entry.indexOf("=") >= 0) {
                            String label = entry.substring(0, entry.indexOf("=")).trim();

                            entry = entry.substring(entry.indexOf("=") + 1, entry.length()).trim();
                            if (entry.length() > 1) {
                                entry = entry.substring(1, entry.length() - 1);
                            }

                            keys.addElement(label);
                            values.addElement(entry);
                        }
                    }
                }
            } else {
                System.out.println("Not a valid UNICODE file.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                ResourceManager.closeResource(is);
            }
        }
    }

    // looks up the localized text of a key, returning the key itself when no match is found
    public static final String get(String label) {
        if (label == null) {
            return label;
        }
        int len = keys.size();
        for (int i = 0; i < len; i++) {
            String temp = (String) keys.elementAt(i);
            if (temp.equals(label)) {
                return (String) values.elementAt(i);
            }
        }
        return label;
    }

    /**
     * Empties both vectors, after which get returns every label unchanged.
     */
    public static final void clear() {
        keys.removeAllElements();
        values.removeAllElements();
    }
}
