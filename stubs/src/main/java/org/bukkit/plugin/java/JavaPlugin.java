// Stand-in for Bukkit's JavaPlugin: its server, and its config.yml over the jar's.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    final StandInServer server = StandInServer.loading;
    final File configFile = new File(server.dataFolder, "config.yml");
    FileConfiguration config;

    public Server getServer() {
        return server;
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Keeps only top-level keys, with file values replacing jar ones in one map; Bukkit keeps
        // jar defaults separate and reads dotted paths.
        Map<String, Object> values = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
        try {
            if (configFile.exists()) values.putAll(new Yaml().load(Files.readString(configFile.toPath())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        config = new FileConfiguration(values);
    }

    public void saveDefaultConfig() {
        server.dataFolder.mkdirs();
        try {
            if (!configFile.exists()) Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
