// Stand-in for a Bukkit server: runs one plugin's events, tasks and commands from console lines.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, CommandSender {
    // Read by JavaPlugin while the plugin is created.
    public static StandInServer loading;
    public File dataFolder;

    final PrintStream out;
    final Map<String, StandInPlayer> players = new HashMap<>();
    final Map<Method, Listener> handlers = new LinkedHashMap<>();
    final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>();
    long now;
    Map<?, ?> commands;
    JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        File jar = new File(args[0]);
        StandInServer server = new StandInServer(jar, jar.getParentFile(), System.out);
        Scanner in = new Scanner(System.in);
        for (String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop"); ) {
            server.run(line);
        }
        server.plugin.onDisable();
    }

    // Loads a plugin jar, or classes folder, through its plugin.yml and enables it.
    public StandInServer(File jar, File pluginsFolder, PrintStream out) throws Exception {
        this.out = out;
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<?, ?> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        commands = (Map<?, ?>) description.get("commands");
        dataFolder = new File(pluginsFolder, (String) description.get("name"));
        loading = this;
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public void run(String line) throws Exception {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "hit", "shoot" -> {
                Player attacker = player(words[1]);
                Entity damager = words[0].equals("hit") ? attacker : (Projectile) () -> attacker;
                call(new EntityDamageByEntityEvent(damager, player(words[2]), words.length > 3 ? Double.parseDouble(words[3]) : 1));
            }
            case "tp" -> {
                PlayerTeleportEvent event = call(new PlayerTeleportEvent(player(words[1]), PlayerTeleportEvent.TeleportCause.valueOf(words[2])));
                out.println(words[1] + (event.isCancelled() ? " teleport cancelled" : " teleported"));
            }
            case "quit" -> {
                call(new PlayerQuitEvent(player(words[1])));
                out.println(words[1] + " left with health " + players.remove(words[1]).health);
            }
            case "tick" -> {
                for (long end = now + Long.parseLong(words[1]); now < end; tasks.keySet().removeIf(BukkitRunnable::isCancelled)) {
                    now++;
                    for (var task : new ArrayList<>(tasks.entrySet())) {
                        if (!task.getKey().isCancelled() && task.getValue()[0] <= now) {
                            task.getValue()[0] += task.getValue()[1];
                            task.getKey().run();
                        }
                    }
                }
            }
            default -> {
                int at = words[0].startsWith("/") ? 0 : 1;
                CommandSender sender = at == 0 ? this : player(words[0]);
                String name = words[at].substring(1);
                if (commands.containsKey(name)) plugin.onCommand(sender, new Command(name), name, Arrays.copyOfRange(words, at + 1, words.length));
                else sender.sendMessage("Unknown command");
            }
        }
    }

    StandInPlayer player(String name) {
        return players.computeIfAbsent(name, StandInPlayer::new);
    }

    <T> T call(T event) throws Exception {
        for (Method method : handlers.keySet().stream().sorted(Comparator.comparing(method -> method.getAnnotation(EventHandler.class).priority())).toList()) {
            if (method.getParameterTypes()[0].isInstance(event)) method.invoke(handlers.get(method), event);
        }
        return event;
    }

    public BukkitTask schedule(BukkitRunnable task, long delay, long period) {
        tasks.put(task, new long[] {now + delay, Math.max(1, period)});
        return new BukkitTask() {
        };
    }

    public PluginManager getPluginManager() {
        return this;
    }

    /**
     * Ignores plugin, so null works here; Bukkit's plugin manager requires an enabled plugin.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                method.setAccessible(true);
                handlers.put(method, listener);
            }
        }
    }

    public int broadcastMessage(String message) {
        out.println("[broadcast] " + message);
        return players.size();
    }

    public void sendMessage(String message) {
        out.println(message);
    }

    public boolean hasPermission(String name) {
        return true;
    }

    class StandInPlayer extends Player.Spigot implements Player {
        final String name;
        double health = 20;

        StandInPlayer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setHealth(double health) {
            this.health = health;
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        /**
         * Always false in this stub; Bukkit answers from the player's permissions.
         */
        public boolean hasPermission(String name) {
            return false;
        }

        public Spigot spigot() {
            return this;
        }

        public void sendMessage(ChatMessageType position, BaseComponent component) {
            out.println("[" + name + " " + position.name().toLowerCase().replace('_', ' ') + "] " + component.toLegacyText());
        }
    }
}
