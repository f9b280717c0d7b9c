/*
 * Tags players as in combat when one player hurts another, either directly or with a projectile,
 * and starts a Logger bar task for each of them. Two static lists are shared: players holds tagged
 * names, and playersReset holds names whose current bar task must stop. Re-tagging, quitting and
 * reloading all put a name into playersReset before any new task for it runs. While a player is
 * tagged, command and plugin teleports can be blocked, and quitting kills the player and can
 * broadcast a message. Settings are read from config.yml on enable and again on /clreload.
 */
package me.braranix.nocombatlog;

import java.util.ArrayList;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class NoCombatLog extends JavaPlugin implements Listener {
    /**
     * Taken when the plugin object is constructed. reloadConfig installs a new configuration
     * object, so the reload command must reassign this field before reading from it.
     */
    FileConfiguration config = getConfig();

    /**
     * Tick count passed to Logger. It is the bar's period, and duration+1 is its first delay.
     */
    int duration;
    String character;
    String barText;
    String expired;
    boolean announce;
    String announceMessage;
    boolean teleport;
    String teleportMessage;

    @Override
    public void onEnable() {

        getServer().getPluginManager().registerEvents(this, this);
        // Writes the bundled config only if no config file exists yet; the values below are then
        // read from it.
        saveDefaultConfig();

        duration = config.getInt("duration");
        character = config.getString("character");
        barText = ChatColor.translateAlternateColorCodes('&', config.getString("barText"));
        expired = ChatColor.translateAlternateColorCodes('&', config.getString("expired"));
        announce = config.getBoolean("announce");
        announceMessage = ChatColor.translateAlternateColorCodes('&', config.getString("announceMessage"));
        teleport = config.getBoolean("teleport");
        teleportMessage = ChatColor.translateAlternateColorCodes('&', config.getString("teleportMessage"));

    }

    @Override
    public void onDisable() {

    }

    /**
     * Names currently tagged. Every add path first removes any earlier entry, so a name appears at
     * most once.
     */
    public static ArrayList<String> players = new ArrayList<>();
    // Names whose running bar task should cancel itself on its next tick
    public static ArrayList<String> playersReset = new ArrayList<>();

    /**
     * Only clreload is handled. Any other command name also returns true, so no usage message is
     * shown.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (command.getName().equalsIgnoreCase("clreload")) {

            if (!sender.hasPermission("nocombatlog.reload")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission.");
                return true;
            }

            reloadConfig();

            config = getConfig();

            // Iterates over a copy because players is changed inside the loop. Every running bar
            // is flagged to stop and the list ends up empty, so no one stays tagged after a
            // reload.
            for (String p : new ArrayList<>(players)) {
                playersReset.add(p);
                players.remove(p);
            }

            duration = config.getInt("duration");
            character = config.getString("character");
            barText = ChatColor.translateAlternateColorCodes('&', config.getString("barText"));
            expired = ChatColor.translateAlternateColorCodes('&', config.getString("expired"));
            announce = config.getBoolean("announce");
            announceMessage = ChatColor.translateAlternateColorCodes('&', config.getString("announceMessage"));
            teleport = config.getBoolean("teleport");
            teleportMessage = ChatColor.translateAlternateColorCodes('&', config.getString("teleportMessage"));

            sender.sendMessage(ChatColor.GRAY + "NoCombatLog configuration successfuly reloaded.");

            return true;
        }

        return true;
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {

        // Teleporting during combat is allowed
        if (teleport == true) return;

        if (players.contains(event.getPlayer().getName())) {
            // Only command and plugin teleports are blocked; other causes, such as ender pearls,
            // still go through.
            if (event.getCause() == PlayerTeleportEvent.TeleportCause.COMMAND || event.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(teleportMessage);
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (players.contains(event.getPlayer().getName())) {
            // Leaving while tagged kills the player. The name is removed here, and that player's
            // bar task is told to cancel through playersReset.
            event.getPlayer().setHealth(0.0D);
            players.remove(event.getPlayer().getName());
            playersReset.add(event.getPlayer().getName());
            if (announce == true) {
                // {name} in the configured message is replaced with the leaving player's name.
                getServer().broadcastMessage(announceMessage.replace("{name}", event.getPlayer().getName()));
            }
        }
    }

    /**
     * MONITOR runs after handlers of other priorities, so the cancelled and final-damage checks
     * see their outcome.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDamage(EntityDamageByEntityEvent event) {

        if (event.getFinalDamage() <= 0) return;

        if (event.isCancelled() == true) return;

        if (event.getDamager() instanceof Projectile && event.getEntity() instanceof Player) {

            if (((Projectile) event.getDamager()).getShooter() instanceof Player) {

                Player shooter = (Player) ((Projectile) event.getDamager()).getShooter();

                // Hitting yourself with your own projectile tags no one.
                if (shooter.equals(event.getEntity())) return;

                Player player = (Player) event.getEntity();

                // An existing tag is ended by flagging its task. The old task runs every duration
                // ticks, but the new task's first run waits duration+1 ticks, so the old task
                // reaches the flag first. With duration 20, the old task runs within 20 ticks and
                // the new one first runs at tick 21.
                if (players.contains(player.getName())) {
                    playersReset.add(player.getName());
                    players.remove(player.getName());
                }

                players.add(player.getName());

                Logger logger = new Logger(player, duration, character, barText, expired);

                // Runs after a delay of duration+1 ticks, then every duration ticks, 21 runs in
                // total. With duration 20, the bar expires at 21+20*20 = 421 ticks.
                logger.runTaskTimer(this, duration + 1, duration);

                // The shooter is re-tagged in the same way as the victim, so both sides get a
                // fresh bar.
                if (players.contains(shooter.getName())) {
                    playersReset.add(shooter.getName());
                    players.remove(shooter.getName());
                }

                players.add(shooter.getName());

                Logger shooterLogger = new Logger(shooter, duration, character, barText, expired);

                shooterLogger.runTaskTimer(this, duration + 1, duration);

            }

        } else if (event.getDamager() instanceof Player && event.getEntity() instanceof Player) {

            // Direct hit by a player. Tagging works as in the projectile branch: the victim first,
            // then the attacker, each with its own new Logger.
            Player player = (Player) event.getEntity();

            if (players.contains(player.getName())) {
                playersReset.add(player.getName());
                players.remove(player.getName());
            }

            players.add(player.getName());

            Logger logger = new Logger(player, duration, character, barText, expired);

            logger.runTaskTimer(this, duration + 1, duration);

            Player attacker = (Player) event.getDamager();

            if (players.contains(attacker.getName())) {
                playersReset.add(attacker.getName());
                players.remove(attacker.getName());
            }

            players.add(attacker.getName());

            Logger attackerLogger = new Logger(attacker, duration, character, barText, expired);

            attackerLogger.runTaskTimer(this, duration + 1, duration);

        }

    }
}
