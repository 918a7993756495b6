package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import launcher.Host;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * What the tests share: the game booted once per JVM (a client joined to its server), and a fresh place for each test.
 * The game loads every mod found, the stand-ins of the other mods the code names included; a test class tagged
 * {@code @Tag(Game.WITHOUT_OTHER_MODS)} runs in a JVM whose game (and Mixin agent) leaves those out, so that the code's
 * branches for a missing mod run (the pom's {@code other.mods} lists them, the system property {@code launcher.without}
 * carries them).
 */
public final class Game {
    /** The tag of the test classes whose game leaves the other mods out. */
    public static final String WITHOUT_OTHER_MODS = "without-other-mods";
    private static int spots;

    private Game() {
    }

    public static Host host() {
        return Host.get();
    }

    /**
     * The game booted with its worlds of space, as a player has it who switched {@code universe.space} on in the config
     * before the start (space ships asleep, and its worlds exist only when it is on at the start). To be called before
     * anything else boots the game in the test class's JVM.
     */
    public static Host withSpace() {
        Host host = Host.get(spaceOn("game"));
        if (!SpaceSwitch.on()) throw new IllegalStateException("the game was booted before space was switched on");
        return host;
    }

    /** A new game folder whose config has {@code universe.space} on. */
    public static Path spaceOn(String prefix) {
        try {
            Path dir = Files.createTempDirectory(prefix);
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/teldavo_realm_expansion-common.toml"), "[universe]\n\tspace = true\n");
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The mod's own bus (as its mod container would hand it on: its registration, setup and inter-mod events). */
    public static IEventBus modBus() {
        return Host.get().modBus(TeldavoRealmExpansion.MOD_ID);
    }

    public static ServerPlayer player() {
        return Host.get().player;
    }

    public static ServerLevel overworld() {
        return Host.get().server.m_129783_();
    }

    /** The player standing still on bedrock at the spot, his inventory empty, his cultivation data new. */
    public static CultivationData freshMortalAt(BlockPos spot) {
        ServerPlayer player = player();
        overworld().m_7731_(spot.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
        player.m_8999_(overworld(), spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0.0F, 0.0F);
        player.m_20256_(Vec3.f_82478_);
        player.m_150109_().m_6211_();
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        data.deserializeNBT(new CultivationData().serializeNBT());
        return data;
    }

    /** The text the player reads for a translation key and its arguments. */
    public static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /** The text of the key up to its first argument past those given: how a line with them begins. */
    public static String opening(String key, Object... args) {
        Object[] more = java.util.Arrays.copyOf(args, args.length + 1);
        more[args.length] = "\u0000";
        String text = text(key, more);
        return text.substring(0, text.indexOf('\u0000') < 0 ? text.length() : text.indexOf('\u0000'));
    }

    /** Whether a line the player read is the text of the key, whatever its arguments. */
    public static boolean says(String line, String key) {
        return line != null && shape(key).matcher(line).matches();
    }

    /** Whether the text of the key, whatever its arguments, stands somewhere in a line the player read. */
    public static boolean within(String line, String key) {
        return line != null && shape(key).matcher(line).find();
    }

    private static Pattern shape(String key) {
        StringBuilder shape = new StringBuilder();
        for (String piece : Language.getInstance().m_6834_(key).split("%(\\d+\\$)?s", -1)) {
            if (shape.length() > 0) shape.append(".*");
            shape.append(Pattern.quote(piece.replace("%%", "%")));
        }
        return Pattern.compile(shape.toString(), Pattern.DOTALL);
    }

    /** A place at ground level that no other test has used: each call is 1000 blocks further east. */
    public static synchronized BlockPos freshSpot() {
        host();
        return new BlockPos(1000 * ++spots, 64, 0);
    }
}
