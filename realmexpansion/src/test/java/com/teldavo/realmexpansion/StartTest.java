package com.teldavo.realmexpansion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.content.WaterNumbers;
import com.teldavo.realmexpansion.network.VesselShareSync;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import launcher.Host;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The game loads the mod as Forge does; the typed command answers with the player's realm. */
class StartTest {

    @Test
    void statusCommandTellsThePlayersRealm() {
        List<String> told = Host.get().command("/realmexpansion status");
        assertTrue(told.stream().anyMatch(line -> line.contains("MORTAL")), told.toString());
    }

    @Test
    void theModRegistersItsContentConfigAndChannels() {
        Host.get();
        assertTrue(ForgeRegistries.ITEMS.getKeys().contains(new ResourceLocation(TeldavoRealmExpansion.MOD_ID, "realm_keystone")));
        assertTrue(ForgeRegistries.BLOCKS.getKeys().contains(new ResourceLocation(TeldavoRealmExpansion.MOD_ID, "heaven_gate")));
        assertTrue(ConfigTracker.INSTANCE.configs(ModConfig.Type.COMMON).stream()
                .anyMatch(config -> config.getSpec() == RealmExpansionConfig.SPEC));
        assertTrue(Files.exists(FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml")));
    }

    /** What a second game, started as {@code ./start} starts it in the folder with the flags, prints for the line typed. */
    private static String start(Path dir, String line, String... flags) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(ProcessHandle.current().info().command().orElse("java"));
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("-javaagent") || arg.startsWith("-Dmixin")) command.add(arg);
        }
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "launcher.Host"));
        command.addAll(List.of(flags));
        Process game = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        game.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        game.getOutputStream().close();
        String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(game.waitFor(60, TimeUnit.SECONDS));
        return out;
    }

    /**
     * A second game, started without the base mod: the expansion logs its error, the levels whose files name what it
     * would have registered are left out with an error, and the console runs, where its command is not known.
     */
    @Test
    void withoutTheBaseModTheExpansionSwitchesItselfOff() throws Exception {
        String out = start(Files.createTempDirectory("nobase"), "/realmexpansion status", "--without-base");

        assertTrue(out.contains("CRITICAL: The original mod 'teldavo_cultivation' is not installed!"), out);
        assertFalse(out.contains("Teldavo Realm Expansion initialized"), out);
        assertTrue(out.contains("Dimension teldavo_realm_expansion:sky_realm can't be read, its level is left out"), out);
        assertFalse(out.contains("Exception"), out);
        assertTrue(out.contains("Unknown or incomplete command"), out);
    }

    /** With space switched on in its config, a second game offers the space pack and reads every shipped data file. */
    @Test
    void withSpaceOnTheStartReadsEveryShippedDataFile() throws Exception {
        String out = start(Game.spaceOn("space"), "/realmexpansion status");

        assertTrue(out.contains("The universe is charted: 16 worlds"), out);
        assertFalse(out.contains("can't be read"), out);
        assertFalse(out.contains("the worlds of space are not in this copy of the mod"), out);
        assertTrue(out.contains("MORTAL - Layer 1 of 9"), out);
    }

    /** The config file edited on disk and re-read by the game: the new values reach the game and the client. */
    @Test
    void aReloadedConfigIsPushedToTheGameAndTheClients() throws Exception {
        Host host = Host.get();
        RealmExpansionConfig.SPEC.save();
        Path file = FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml");
        String saved = Files.readString(file);
        try {
            Files.writeString(file, saved
                    .replaceFirst("(?m)^(\\s*)pondGrowsOnItsOwn = false", "$1pondGrowsOnItsOwn = true")
                    .replaceFirst("(?m)^(\\s*)creativeFullShare = true", "$1creativeFullShare = false"));
            ConfigTracker.INSTANCE.reloadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
            host.tick(1);

            assertTrue(WaterNumbers.pondGrowsOnItsOwn);
            assertFalse(VesselShareSync.creativeFullShare(true, true), "the client hears the server's word");
        } finally {
            Files.writeString(file, saved);
            ConfigTracker.INSTANCE.reloadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
            host.tick(1);
        }
        assertFalse(WaterNumbers.pondGrowsOnItsOwn);
    }

    /** Another mod (the config editor) lists the presets and applies one by name. */
    @Test
    void anotherModAppliesAPresetByName() {
        Host.get();
        double pace = RealmExpansionConfig.npcPace();
        try {
            assertTrue(TeldavoRealmExpansion.getTeldavoPresets().stream()
                    .anyMatch(row -> row[row.length - 1].equals("wildCultivators/pace/2.0")));
            assertTrue(TeldavoRealmExpansion.applyTeldavoPreset("wildCultivators/pace/2.0"));
            assertEquals(2.0, RealmExpansionConfig.npcPace());
            assertFalse(TeldavoRealmExpansion.applyTeldavoPreset("no such preset"));
        } finally {
            RealmExpansionConfig.pickNpcPace(pace);
        }
    }
}
