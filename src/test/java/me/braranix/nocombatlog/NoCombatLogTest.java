/*
 * Drives the NoCombatLog plugin through console lines on a StandInServer loaded from the compiled
 * classes. It checks combat tagging, the action-bar timer, the quit penalty, teleport blocking and
 * the reload command against what the server prints. Each test gets a new server and a new
 * temporary data folder, and start clears the plugin's static player lists first because they
 * outlive any server. run resets the captured output before each batch, so assertions see only
 * that batch's lines.
 */
package me.braranix.nocombatlog;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

public class NoCombatLogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    StandInServer server;
    Path config;

    @Before
    public void start() throws Exception {
        NoCombatLog.players.clear();
        NoCombatLog.playersReset.clear();
        server = new StandInServer(new File("target/classes"), folder.getRoot(), new PrintStream(shown, true));
        // The server constructor already enables the plugin, so the default file should be here
        // when a test starts.
        config = folder.getRoot().toPath().resolve("NoCombatLog/config.yml");
    }

    String run(String... lines) throws Exception {
        shown.reset();
        for (String line : lines) server.run(line);
        return shown.toString();
    }

    /**
     * Matches the action-bar line a player gets when the tag ends, and the colour codes must match
     * exactly.
     */
    static boolean expired(String shown, String name) {
        return shown.contains("[" + name + " action bar] §f§aYou are no longer in combat.");
    }

    @Test
    public void enableWritesDefaultConfig() throws Exception {
        assertTrue(Files.readString(config).contains("duration: 10"));
    }

    @Test
    public void meleeTagsBothUntilTheBarExpires() throws Exception {
        assertTrue(run("hit carol alice", "tick 21").contains("[carol action bar] §f§7Combat §7[§a|§c|"));
        // Counted from the hit, 21 plus 189 is 210 ticks with no expiry; the next tick, the 211th,
        // ends both tags.
        assertFalse(expired(run("tick 189"), "alice"));
        String last = run("tick 1");
        assertTrue(expired(last, "alice") && expired(last, "carol"));
        assertEquals(List.of(), NoCombatLog.players);
    }

    @Test
    public void projectileTagsBothButSelfShotsZeroDamageAndCancelledHitsTagNobody() throws Exception {
        run("shoot alice alice", "hit carol alice 0");
        assertEquals(List.of(), NoCombatLog.players);
        // Cancels only the 9-damage hit, so dave and bob stay untagged while carol's shot still
        // tags both.
        server.registerEvents(new Listener() {
            @EventHandler
            public void cancel(EntityDamageByEntityEvent event) {
                event.setCancelled(event.getFinalDamage() == 9);
            }
        }, null);
        String shown = run("hit dave bob 9", "shoot carol alice", "tick 11");
        assertTrue(shown.contains("[alice action bar]") && shown.contains("[carol action bar]"));
        assertEquals(List.of("alice", "carol"), NoCombatLog.players);
    }

    @Test
    public void newHitRestartsTheTimer() throws Exception {
        // Carol's tag dates from tick 0 and ends at 211, as in the melee test, but alice was hit
        // again at tick 100, so only 111 ticks have passed for her.
        String shown = run("hit carol alice", "tick 100", "hit dave alice", "tick 111");
        assertTrue(expired(shown, "carol") && !expired(shown, "alice"));
    }

    @Test
    public void quitWhileTaggedKillsAnnouncesIfSetAndStopsTheOldBar() throws Exception {
        assertTrue(run("hit carol alice", "quit alice").contains("[broadcast] §calice left during combat and was killed.\nalice left with health 0.0"));
        Files.writeString(config, "announce: false");
        start();
        assertFalse(run("hit carol alice", "tick 50", "quit alice").contains("[broadcast]"));
        // Now is 220, past the 211 where the tag from before the quit would end and short of 50
        // plus 211 for the new hit, so a cancelled teleport shows the old bar did not end the new
        // tag.
        assertTrue(run("hit carol alice", "tick 170", "tp alice COMMAND").contains("alice teleport cancelled"));
    }

    @Test
    public void commandAndPluginTeleportsBlockedWhileTagged() throws Exception {
        String blocked = "[alice] §cYou cannot teleport during combat.\nalice teleport cancelled\n";
        assertEquals(blocked + blocked + "alice teleported\n", run("hit carol alice", "tp alice COMMAND", "tp alice PLUGIN", "tp alice ENDER_PEARL"));
    }

    @Test
    public void reloadNeedsPermissionThenEndsCombatAndReadsSettings() throws Exception {
        Files.writeString(config, "teleport: true");
        // Players get no permissions from the server, so the reload is refused and alice stays
        // tagged.
        assertTrue(run("hit carol alice", "alice /clreload").contains("[alice] §cYou do not have permission."));
        assertTrue(run("tp alice COMMAND").contains("cancelled"));
        assertTrue(run("/clreload").contains("configuration successfuly reloaded"));
        assertEquals(List.of(), NoCombatLog.players);
        // Reload emptied the tag list, and no bar prints on later ticks.
        assertFalse(run("tick 11").contains("action bar"));
        assertTrue(run("hit carol alice", "tp alice COMMAND").contains("alice teleported"));
    }
}
