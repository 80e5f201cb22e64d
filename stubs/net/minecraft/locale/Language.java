// Stand-in for Minecraft: the English translations, read once from the add-on's lang file on the classpath.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    /**
     * Only the add-on's file is read, so vanilla keys come back unchanged; Minecraft's default
     * language also holds the vanilla English text.
     */
    private static final String FILE = "assets/shooting_star_addition/lang/en_us.json";
    private static Language instance;
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) { this.entries = entries; }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    /** The text for the key, or the key itself when there is none. */
    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    private static Map<String, String> load() {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream(FILE)) {
            if (in == null) return Map.of();
            return new Reader(new String(in.readAllBytes(), StandardCharsets.UTF_8)).object();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads the lang file's one JSON object of string values. */
    private static final class Reader {
        private final String s;
        private int i;

        Reader(String s) { this.s = s; }

        /**
         * Only string values pass; a number fails the quote check, though Minecraft's loader
         * accepts it.
         */
        Map<String, String> object() {
            Map<String, String> map = new HashMap<>();
            expect('{');
            if (next() == '}') return map;
            i--;
            do {
                String key = string();
                expect(':');
                map.put(key, string());
            } while (next() == ',');
            i--;
            expect('}');
            return map;
        }

        private char next() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i++);
        }

        private void expect(char c) {
            if (next() != c) throw new IllegalArgumentException(FILE + ": expected '" + c + "' at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> b.append(e);
                }
            }
            return b.toString();
        }
    }
}
