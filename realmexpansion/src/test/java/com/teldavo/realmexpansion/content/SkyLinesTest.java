/*
 * Writes temporary data packs of sky-line files, replays a reload with them, and checks what
 * SkyLines kept and what the client packet holds. reloadWith builds a resource manager over the
 * packs in order, posts the reload-listener event and runs only the SkyLines loader. It then posts
 * the datapack sync event to send the table out. Reloading with no packs afterwards empties the
 * table again for other tests.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.network.SkyLinesPacket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A data pack's sky lines name where each world's space begins; the table is read on reload and sent to the players. */
class SkyLinesTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    /** The game's reload with these packs: the mod's listeners read them, then the data goes to every player. */
    private static void reloadWith(List<Path> packs) throws Exception {
        MultiPackResourceManager data = new MultiPackResourceManager(PackType.SERVER_DATA,
                packs.stream().map(p -> (net.minecraft.server.packs.PackResources) new PathPackResources(p.toString(), p, false)).toList());
        AddReloadListenerEvent reload = new AddReloadListenerEvent(null, Game.host().server.m_206579_());
        MinecraftForge.EVENT_BUS.post(reload);
        for (PreparableReloadListener listener : reload.getListeners()) {
            // Only the SkyLines loader is run, so other listeners added to the event never touch
            // the test's packs.
            if (listener instanceof SkyLines.Loader) listener.reload(data);
        }
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(Game.host().server.m_6846_(), null));
    }

    private static Path pack(String... files) throws Exception {
        Path root = Files.createTempDirectory("pack");
        Path folder = Files.createDirectories(root.resolve("data/teldavo_realm_expansion/xiao_sky_lines"));
        // The arguments alternate file name and file text, two at a time, so they must come in
        // pairs.
        for (int i = 0; i < files.length; i += 2) Files.writeString(folder.resolve(files[i]), files[i + 1]);
        return root;
    }

    @Test
    void linesFromThePacksAreReadAndToldToThePlayers() throws Exception {
        // Of these four, only the overworld line should survive: the moon line needs a mod that is
        // not loaded, Bad:Moon has upper-case letters that resource names do not allow, and
        // the_end's height of 2.5 is not a whole number.
        Path first = pack("overworld.json", "{\"dimension\": \"overworld\", \"space_at\": 900}",
                "moon.json", "{\"dimension\": \"mymod:moon\", \"space_at\": 500, \"forge:conditions\": [{\"type\": \"forge:mod_loaded\", \"modid\": \"mymod\"}]}",
                "bad.json", "{\"dimension\": \"Bad:Moon\", \"space_at\": 500}",
                "half.json", "{\"dimension\": \"the_end\", \"space_at\": 2.5}");
        // Comes second in the pack list and names the overworld in full, so its 1200 overrides the
        // first pack's 900.
        Path later = pack("z.json", "{\"dimension\": \"minecraft:overworld\", \"space_at\": 1200}");
        try {
            reloadWith(List.of(first, later));
            assertEquals(Set.of("minecraft:overworld"), SkyLines.worldsNamed(), "unmet conditions and faulty lines are passed over");
            assertEquals(1200, SkyLinesPacket.lineOf("minecraft:overworld"), "the later pack's line wins");
        } finally {
            reloadWith(List.of());
        }
        // After the empty reload no world has a line, and the packet side returns none for the
        // overworld, so the sync reached the client table too.
        assertFalse(SkyLines.anyLine());
        assertNull(SkyLinesPacket.lineOf("minecraft:overworld"));
        assertTrue(SkyLines.Rules.fault(com.google.gson.JsonParser.parseString("{\"dimension\": \"x\"}")).contains("space_at"));
    }
}
