/*
 * Draws a 20-segment combat countdown on one player's action bar as a repeating scheduler task.
 * Each run adds one green segment. On the run after that, it shows the expired text, removes the
 * name from both shared lists in NoCombatLog and stops. A name found in playersReset stops it
 * earlier.
 */
package me.braranix.nocombatlog;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Logger extends BukkitRunnable {

    Player player;
    double seconds;
    String character;
    String barText;
    String expired;

    public Logger(Player player, double seconds, String character, String barText, String expired) {
        this.player = player;
        this.seconds = seconds;
        this.character = character;
        this.barText = barText;
        this.expired = expired;
    }

    double bps = 20 / seconds;
    /**
     * Counts completed runs. Run n (counting from 0) draws n green and 20-n red segments, so the
     * 20th run shows 19 green and 1 red, and the 21st run expires.
     */
    int i = 0;

    @Override
    public void run() {

        // A newer combat timer has replaced this one
        if (NoCombatLog.playersReset.contains(player.getName())) {
            // Removes one flag entry for the name, so the replacement timer started for the same
            // name keeps running.
            NoCombatLog.playersReset.remove(player.getName());
            cancel();
            return;
        }

        String bar = "";
        for (int k = 0; k < i; k++) {
            bar = bar + ChatColor.GREEN + character;
            // This check sits inside the loop, so it fires only when i is 20 and the loop body
            // runs at least once. The early return skips both the bar message and i++.
            if (i == 20) {
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(expired));
                NoCombatLog.players.remove(player.getName());
                NoCombatLog.playersReset.remove(player.getName());
                cancel();
                return;
            }
        }
        for (int j = 0; j < (20 - i); j++) {
            bar = bar + ChatColor.RED + character;
        }
        // Incremented after building the bar, so the first run always shows an all-red bar.
        i++;

        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(barText + ChatColor.GRAY + "[" + bar + ChatColor.GRAY + "]"));

    }
}
