/* Stand-in for the Bukkit server API; a real server supplies it. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

/** A YAML file's values, with the plug-in's own config.yml as their defaults. */
public class FileConfiguration {

    private final File file;
    private final Map<String, Object> defaults;
    private Map<String, Object> values;
    private boolean copyDefaults;

    public FileConfiguration(File file, InputStream defaults) {
        this.file = file;
        this.defaults = defaults == null ? null : new Yaml().load(defaults);
        try (Reader reader = new FileReader(file)) {
            values = new Yaml().load(reader);
        } catch (IOException e) {
            // no file yet: the defaults stand
        }
        if (values == null) {
            values = new LinkedHashMap<>();
        }
    }

    public FileConfiguration options() {
        return this;
    }

    public void copyDefaults(boolean value) {
        copyDefaults = value;
    }

    public String getString(String path) {
        return Objects.toString(get(path), null);
    }

    public int getInt(String path) {
        Object value = get(path);
        // A value that is present but not a number gives 0 here; Bukkit instead falls back to the
        // default's number, if the default is one.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    private static Object find(Object node, String path) {
        for (String key : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    public void save() throws IOException {
        if (copyDefaults && defaults != null) {
            values = merge(defaults, values);
        }
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            new Yaml().dump(values, writer);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> defaults, Map<String, Object> values) {
        Map<String, Object> merged = new LinkedHashMap<>(defaults);
        values.forEach((key, value) -> merged.put(key, value instanceof Map && defaults.get(key) instanceof Map
                ? merge((Map<String, Object>) defaults.get(key), (Map<String, Object>) value) : value));
        return merged;
    }
}
