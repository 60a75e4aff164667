package com.ralberen.keyboard.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a theme's ini file: "[section]" lines and "key=value" lines under them
 * (';' and '#' start comments). Section and key names are case-sensitive. setValue writes the
 * file back at once.
 */
public class IniReader {

    private final File file;
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    public IniReader(String path) {
        this.file = new File(path);
        load();
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            Map<String, String> current = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = section(line.substring(1, line.length() - 1).trim());
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq > 0 && current != null) {
                    current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException ignored) {
            // An unreadable file reads as empty.
        }
    }

    private Map<String, String> section(String name) {
        Map<String, String> section = sections.get(name);
        if (section == null) {
            section = new LinkedHashMap<>();
            sections.put(name, section);
        }
        return section;
    }

    /** The value of the key in the section, or defaultValue when either is absent. */
    public String getValue(String section, String key, String defaultValue) {
        Map<String, String> values = sections.get(section);
        if (values == null) {
            return defaultValue;
        }
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }

    /** Sets the key in the section (both made when absent) and writes the file. */
    public void setValue(String section, String key, String value) {
        section(section).put(key, value == null ? "" : value);
        save();
    }

    private void save() {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
                writer.write("[" + section.getKey() + "]\n");
                for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                    writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
                }
                writer.write("\n");
            }
        } catch (IOException ignored) {
            // The values stay in memory when the file cannot be written.
        }
    }
}
