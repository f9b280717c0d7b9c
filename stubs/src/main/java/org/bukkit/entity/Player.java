// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.projectiles.ProjectileSource;

public interface Player extends Entity, CommandSender, ProjectileSource {
    String getName();

    void setHealth(double health);

    Spigot spigot();

    class Spigot {
        /**
         * Does nothing here; Spigot's default throws.
         */
        public void sendMessage(ChatMessageType position, BaseComponent component) {
        }
    }
}
