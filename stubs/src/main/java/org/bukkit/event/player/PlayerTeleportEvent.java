// Stand-in for Bukkit's PlayerTeleportEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerTeleportEvent {
    /**
     * No locations here, unlike Bukkit.
     */
    final Player player;
    final TeleportCause cause;
    boolean cancelled;

    public PlayerTeleportEvent(Player player, TeleportCause cause) {
        this.player = player;
        this.cause = cause;
    }

    public Player getPlayer() {
        return player;
    }

    public TeleportCause getCause() {
        return cause;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public enum TeleportCause {
        /**
         * Four of Bukkit's causes.
         */
        COMMAND, PLUGIN, ENDER_PEARL, UNKNOWN
    }
}
