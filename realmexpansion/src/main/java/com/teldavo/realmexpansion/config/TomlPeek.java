/*
 * Reads one true/false setting straight from the TOML file on disk, before the spec is loaded: the
 * value a startup-only switch will have when the game next starts.
 */
package com.teldavo.realmexpansion.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A line reader for the file Forge writes: [table] headers, then key = value lines.
 */
final class TomlPeek {

    private TomlPeek() {
    }

    /**
     * The boolean at a dotted key such as "values.mortalPeak", or null when the file has no such
     * key or its value is not true or false.
     */
    static Boolean flag(Path path, String dottedKey) throws IOException {
        String table = "";
        for (String raw : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                // [[array]] headers open a table too; the brackets go either way.
                table = line.replace("[", "").replace("]", "").strip();
                continue;
            }
            int equals = line.indexOf('=');
            if (equals < 0) continue;
            String key = line.substring(0, equals).strip().replace("\"", "");
            if (!dottedKey.equals(table.isEmpty() ? key : table + "." + key)) continue;
            String value = line.substring(equals + 1).strip();
            int comment = value.indexOf('#');
            if (comment >= 0) value = value.substring(0, comment).strip();
            return "true".equals(value) ? Boolean.TRUE : "false".equals(value) ? Boolean.FALSE : null;
        }
        return null;
    }
}
