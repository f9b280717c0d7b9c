// Stand-in for Bukkit's FileConfiguration: settings read from YAML.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {
    final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * A missing key throws here; Bukkit returns 0.
     */
    public int getInt(String path) {
        return (Integer) values.get(path);
    }

    public String getString(String path) {
        return (String) values.get(path);
    }

    public boolean getBoolean(String path) {
        return (Boolean) values.get(path);
    }
}
