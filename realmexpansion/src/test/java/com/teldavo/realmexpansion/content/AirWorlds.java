package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** What the air tests share: worlds another mod told to be airless, sealed boxes in them, and the HUD's air line. */
final class AirWorlds {
    static final String MOD = "teldavo_realm_expansion";

    private AirWorlds() {
    }

    /** Another mod tells this one, by inter-mod message, each of these things about worlds; the mod bus hands them over. */
    static void tell(String method, String body) {
        Game.host();
        InterModComms.sendTo(MOD, method, () -> body);
        Game.modBus().post(new InterModProcessEvent(MOD));
    }

    /** A world of this mod's data, told to be airless, so its rooms keep their own air. */
    static ServerLevel airless(String path) {
        tell(AirRooms.TELL, MOD + ":" + path);
        return level(path);
    }

    static ServerLevel level(String path) {
        return Game.host().server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(MOD, path)));
    }

    /** A hollow cobblestone box round the centre: the air inside reaches {@code half - 1} blocks each way. */
    static void box(ServerLevel level, BlockPos centre, int half) {
        for (int x = -half; x <= half; x++) {
            for (int y = -half; y <= half; y++) {
                for (int z = -half; z <= half; z++) {
                    boolean wall = Math.abs(x) == half || Math.abs(y) == half || Math.abs(z) == half;
                    level.m_46597_(centre.m_7918_(x, y, z), wall ? Blocks.f_50652_.m_49966_() : Blocks.f_50016_.m_49966_());
                }
            }
        }
    }

    /** A fresh spot with a floor of cobblestone round and before it (two blocks back, six on, two aside). */
    static BlockPos ground(ServerLevel level) {
        BlockPos spot = Game.freshSpot();
        for (int x = -2; x <= 6; x++) {
            for (int z = -2; z <= 2; z++) level.m_46597_(spot.m_7918_(x, -1, z), Blocks.f_50652_.m_49966_());
        }
        return spot;
    }

    /** Puts the player, standing still, with his feet at the given block. */
    static void put(ServerPlayer player, ServerLevel level, BlockPos feet) {
        player.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        player.f_19789_ = 0;
        player.m_8999_(level, feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5, 0, 0);
    }

    /** Back to the overworld, where the other tests expect him, whole, and rid of what the test brought into the world. */
    static void home(ServerPlayer player) {
        Cultivators.clear();
        player.m_21153_(player.m_21233_());
        BlockPos spawn = Game.overworld().m_220360_();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (Game.overworld().m_8055_(spawn.m_7918_(x, -1, z)).m_60795_()) {
                    Game.overworld().m_46597_(spawn.m_7918_(x, -1, z), Blocks.f_50652_.m_49966_());
                }
            }
        }
        put(player, Game.overworld(), spawn);
    }

    /** The air lines of the HUD, as drawn now, each by the key it reads as. */
    static List<String> airLines() {
        List<String> keys = Stream.of("suit", "void", "gases", "room", "thin", "airless", "breach", "pressure",
                "straining").flatMap(word -> Stream.of("overlay." + MOD + ".air." + word, "overlay." + MOD + ".air.plain." + word))
                .toList();
        return Game.host().clientSide.drawHud(0).texts.stream().map(t -> t.text())
                .flatMap(text -> keys.stream().filter(key -> Game.says(text, key)).limit(1)).toList();
    }
}
