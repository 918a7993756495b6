package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerSetSpawnEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ascension: reaching True Immortal calls the player up into the Sky Realm.
 *
 * A countdown with title, chimes and a particle pillar runs first, then the
 * player is moved to a safe spot in the Sky Realm (or a platform built for
 * them) and their respawn is set there. Once ascended, the mortal worlds are
 * closed to them: travel there is refused, spawns there are refused, and
 * respawning or falling into them sends them back up.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Ascension {
    private Ascension() {}

    /** Key of this mod's record inside the player's persisted data. */
    public static final String TAG = "teldavo_realm_expansion.ascension";
    static final String SEEN = "seen", PENDING = "pending", ASCENDED = "ascended", HOME = "home";
    static final String KEY = "message." + TAG + '.';
    static final String CALL_KEY = KEY + "call", ASCENDED_KEY = KEY + "ascended";
    static final String RECEIVED_KEY = KEY + "received", SET_DOWN_KEY = KEY + "set_down";
    static final String WORLD_KEY = KEY + "world";

    static final String CLOSED_KEY = KEY + "closed";
    static final String SENT_UP_KEY = KEY + "sent_up", CAUGHT_KEY = KEY + "caught";
    static final String NO_SPAWN_KEY = KEY + "no_spawn";

    /** The advancement granted on ascending, and the criterion it grants. */
    public static final String ADVANCEMENT = "universe/ascension", CRITERION = "ascended";

    /** How often we look at the player's realm, every tick would be wasteful. */
    static final int LOOK_TICKS = 10;

    /** Reach in blocks, each way, of the search for a landing spot. */
    static final int SEARCH = 30;
    /** Height and half-width of a platform built when there is no safe spot. */
    static final int PLATFORM_Y = 300, PLATFORM_REACH = 2;
    /** Blocks of headroom a player needs to stand. */
    static final int BODY = 2;

    static final int PILLAR = 40;

    /** Ticks left in each running countdown, by player. */
    private static final Map<UUID, Integer> COUNTING = new ConcurrentHashMap<>();
    /** Players whose travel is let through the closed door. */
    static final Set<UUID> THROUGH_GATE = ConcurrentHashMap.newKeySet();

    /**
     * Runs the countdown, catches ascended players falling out of the Sky
     * Realm, and every few ticks looks whether the player has just reached
     * True Immortal.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof ServerPlayer player)) return;
        // Switched off: still track the realm, but never start an ascent.
        if (!UniverseNumbers.ascension) {
            if (event.phase == TickEvent.Phase.END && player.f_19797_ % LOOK_TICKS == 0) {
                look(player, false);
            }
            return;
        }
        if (event.phase == TickEvent.Phase.START) {
            if (ascended(player)) catchFall(player);
            return;
        }
        Integer left = COUNTING.get(player.m_20148_());
        if (left != null) {
            count(player, left);
            return;
        }
        if (player.f_19797_ % LOOK_TICKS != 0) return;
        look(player, true);
    }

    /**
     * Watch one player's realm, so reaching True Immortal is noticed when it
     * happens.
     *
     * @param announce whether reaching True Immortal may start the ascent.
     *                 When false, the remembered realm is still updated.
     */
    static void look(ServerPlayer player, boolean announce) {
            CultivationData data = CultivationCapability.get(player).orElse(null);
            if (data == null || data.getRealm() == null) return;

            CompoundTag ours = kept(player);
            boolean remembered = ours.m_128471_(ASCENDED);
            String now = data.getRealm().name();
            boolean dirty = !now.equals(ours.m_128461_(SEEN));

            // Layered heaven ladder ranks count as True Immortal.
            String immortal = Realm.TRUE_IMMORTAL.name();
            String seenAs = HeavenLadder.Rules.layered(ours.m_128461_(SEEN)) ? immortal : ours.m_128461_(SEEN);
            String nowAs = HeavenLadder.Rules.layered(now) ? immortal : now;

            if (announce && Rules.called(seenAs, nowAs, immortal, remembered)) {
                ours.m_128379_(PENDING, true);
                dirty = true;
            }
            if (dirty) {
                ours.m_128359_(SEEN, now);
                keep(player, ours);
            }
            if (announce && ours.m_128471_(PENDING) && !remembered && player.m_6084_()) begin(player);
    }

    /** The decisions of this feature, free of any world so they can be tested. */
    public static final class Rules {
        private Rules() {}

        public static boolean caught(double y, boolean over, double floor) {
            return over && y < floor;
        }

        /**
         * True when the realm changed to True Immortal from another, known
         * one, and the player has not ascended yet.
         */
        public static boolean called(String before, String now, String immortal, boolean gone) {
            return !gone && before != null && !before.isEmpty() && now != null
                && !immortal.equals(before) && immortal.equals(now);
        }

        public static int secondsShown(int ticksLeft) {
            return Math.max(0, (ticksLeft + 19) / 20);
        }

        public static int countTicks(int seconds) {
            return Math.max(0, seconds) * 20;
        }

        /** Pitch for a number of semitones above 0.5, clamped to 0.5 .. 2.0. */
        public static float pitch(int roughness) {
            double semitones = 0.5 * Math.pow(2, roughness / 12.0);
            return (float) Math.max(0.5, Math.min(2.0, semitones));
        }

        /** A major triad that climbs two semitones with every second. */
        public static float[] chord(int seconds) {
            int degree = Math.max(0, seconds) * 2;
            return new float[] { pitch(degree), pitch(degree + 4), pitch(degree + 7) };
        }

        /**
         * The block column in the target dimension matching a coordinate in
         * the source one, by their coordinate scales.
         */
        public static int column(double coord, double fromScale, double toScale) {
            return toScale <= 0 ? (int) Math.floor(coord)
                : (int) Math.floor(coord * fromScale / toScale);
        }

        /**
         * Picks the best candidate column out of a survey: the highest one,
         * and on a tie the one nearest the middle.
         *
         * @param top  one top per column, {@link Integer#MIN_VALUE} for
         *             columns that are not standable.
         * @param far  squared distance from the middle of the survey, in
         *             the same index order as {@code top}.
         * @return the index of the best column, or -1 when none qualifies.
         */
        public static int highest(int[] top, int[] far) {
            int best = -1;
            for (int i = 0; i < top.length; i++) {
                if (top[i] == Integer.MIN_VALUE) continue;
                if (best < 0 || top[i] > top[best]
                        || top[i] == top[best] && far[i] < far[best]) {
                    best = i;
                }
            }
            return best;
        }

        /** The vanilla worlds, always mortal. */
        public static final List<String> MORTAL = List.of(
            "minecraft:overworld", "minecraft:the_nether", "minecraft:the_end");

        /** Whether this level is a mortal world: a vanilla one or one of {@code further}. */
        public static boolean mortal(String level, Collection<String> further) {
            if (level == null) return false;
            return MORTAL.contains(level)
                || further != null && further.contains(level);
        }

        /** Whether changing to this level is refused outright. */
        public static boolean closed(String toLevel, boolean ascended, boolean ownsTheGate, Collection<String> further) {
            return ascended && !ownsTheGate && mortal(toLevel, further);
        }

        /**
         * Splits {@code total} items between {@code parts} runs and returns
         * run {@code part} as {@code {from, to}}, so every item lands in
         * exactly one run even when the division does not come out even.
         */
        public static int[] slice(int total, int parts, int part) {
            if (total <= 0 || parts <= 0 || part < 0 || part >= parts) return new int[] { 0, 0 };
            int base = total / parts, remainder = total % parts;
            int from = part * base + Math.min(part, remainder);
            int count = base + (part < remainder ? 1 : 0);
            return new int[] { from, from + count };
        }
    }

    /**
     * This player's record, kept in the persisted part of their data so it
     * survives death.
     */
    static CompoundTag kept(Player player) {
        return player.getPersistentData()
            .m_128469_("PlayerPersisted")
            .m_128469_(TAG);
    }

    /** Saves this player's record. */
    static void keep(Player player, CompoundTag ours) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_("PlayerPersisted");
        persisted.m_128365_(TAG, ours);
        data.m_128365_("PlayerPersisted", persisted);
    }

    /** True once this player has ascended. */
    public static boolean ascended(Player player) {
        return player != null && kept(player).m_128471_(ASCENDED);
    }

    /** True when the Sky Realm is loaded on this server. */
    public static boolean realmOpen(MinecraftServer server) {
        return server != null
            && UniverseDoors.levelOf(server, "teldavo_realm_expansion:sky_realm") != null;
    }

    /** This player's remembered landing spot, or null when they have none. */
    static BlockPos home(Player player) {
        CompoundTag ours = kept(player);
        return ours.m_128441_(HOME) ? BlockPos.m_122022_(ours.m_128454_(HOME)) : null;
    }

    /** Refuses an ascended player's travel into a mortal world. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onTravel(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!UniverseNumbers.ascension) return;
        String to = Universe.idOf(event.getDimension());

        boolean own = THROUGH_GATE.contains(player.m_20148_());
        if (!Rules.closed(to, ascended(player), own, UniverseNumbers.ascensionMortalWorlds)) return;
        // Travel caused by /tp is let through.
        if (byCommand(COMMAND_TELEPORT)) return;
        event.setCanceled(true);
        player.m_5661_(
            Component.m_237115_(CLOSED_KEY).m_130940_(ChatFormatting.GOLD), true);
    }

    /** True when the named class is on the current call stack. */
    static boolean byCommand(String caller) {
        return StackWalker.getInstance().walk(frames ->
            frames.anyMatch(frame -> caller.equals(frame.getClassName())));
    }

    /** Class of vanilla's {@code /tp}. */
    static final String COMMAND_TELEPORT =
        "net.minecraft.server.commands.TeleportCommand";
    /** Class of vanilla's {@code /spawnpoint}. */
    static final String COMMAND_SPAWNPOINT =
        "net.minecraft.server.commands.SetSpawnCommand";

    /** An ascended player respawning in a mortal world is sent back up. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!UniverseNumbers.ascension || !ascended(player)) return;
        if (!Rules.mortal(Universe.idOf(player.m_9236_().m_46472_()), UniverseNumbers.ascensionMortalWorlds)) return;
        if (sendUp(player)) {
            player.m_213846_(
                Component.m_237115_(SENT_UP_KEY).m_130940_(ChatFormatting.GOLD));
        }
    }

    /**
     * Refuses an ascended player's spawn point in a mortal world, unless it
     * is set by {@code /spawnpoint}.
     */
    @SubscribeEvent
    public static void onSetSpawn(PlayerSetSpawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!UniverseNumbers.ascension || !ascended(player)) return;
        // Clearing a spawn point is always allowed.
        if (event.getNewSpawn() == null || event.getSpawnLevel() == null) return;
        if (!Rules.mortal(Universe.idOf(event.getSpawnLevel()), UniverseNumbers.ascensionMortalWorlds)) return;
        if (byCommand(COMMAND_SPAWNPOINT)) return;
        event.setCanceled(true);
        player.m_5661_(
            Component.m_237115_(NO_SPAWN_KEY).m_130940_(ChatFormatting.GRAY), true);
    }

    /**
     * Catches an ascended player falling below the Sky Realm's floor door,
     * when that door leads into a mortal world, and sends them back up.
     */
    static void catchFall(ServerPlayer player) {
        if (!"teldavo_realm_expansion:sky_realm".equals(Universe.idOf(player.m_9236_().m_46472_()))) return;
        Universe.Door floor = null;
        for (Universe.Door door : Universe.doorsOf("teldavo_realm_expansion:sky_realm")) {
            if (!door.above()) floor = door;
        }
        if (floor == null || !Rules.mortal(floor.target(), UniverseNumbers.ascensionMortalWorlds)) return;
        if (!Rules.caught(player.m_20186_(), true, floor.height())) return;
        if (sendUp(player)) {
            player.m_5661_(
                Component.m_237115_(CAUGHT_KEY).m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /**
     * Back to the remembered spot in the Sky Realm, or a new safe one when it
     * is no longer standable, with all motion and fall distance cleared.
     *
     * @return false when the Sky Realm is not loaded.
     */
    static boolean sendUp(ServerPlayer player) {
        ServerLevel realm = UniverseDoors.levelOf(player.f_8924_, "teldavo_realm_expansion:sky_realm");
        if (realm == null) return false;

        BlockPos home = home(player);
        if (home == null) home = new BlockPos(0, PLATFORM_Y, 0);
        BlockPos spot = home;
        realm.m_6325_(home.m_123341_() >> 4, home.m_123343_() >> 4);
        if (!standable(realm, home.m_123341_(), home.m_123342_(), home.m_123343_())) {
            spot = landing(realm, home.m_123341_(), home.m_123343_());
            if (spot == null) {
                spot = platform(realm, home.m_123341_(), home.m_123343_());
            }
            CompoundTag ours = kept(player);
            ours.m_128356_(HOME, spot.m_121878_());
            keep(player, ours);
        }

        player.f_19789_ = 0.0F;
        player.m_20334_(0, 0, 0);
        player.m_8999_(realm, spot.m_123341_() + 0.5, spot.m_123342_(),
            spot.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        player.m_9158_(realm.m_46472_(), spot, player.m_146908_(), true, false);
        return true;
    }

    static void begin(ServerPlayer player) {
        int ticks = Rules.countTicks(UniverseNumbers.ascensionCountSeconds);
        // No countdown configured: ascend at once.
        if (ticks <= 0) {
            ascend(player);
            return;
        }
        COUNTING.put(player.m_20148_(), ticks);
        // No fade-in, so each second's number shows at once.
        player.f_8906_.m_9829_(
            new ClientboundSetTitlesAnimationPacket(0, 30, 10));
    }

    /**
     * One tick of the countdown: each second the title, number and chord,
     * and a slice of the landing area is loaded; every half second the
     * pillar.
     */
    static void count(ServerPlayer player, int left) {
        // Dying ends the countdown.
        if (!player.m_6084_()) {
            COUNTING.remove(player.m_20148_());
            return;
        }
        if (left <= 0) {
            COUNTING.remove(player.m_20148_());
            ascend(player);
            return;
        }

        ServerLevel level = player.m_284548_();
        int total = Rules.countTicks(UniverseNumbers.ascensionCountSeconds);
        // At least one step, so the chunk slicing always has parts.
        int seconds = Math.max(1, total / 20);
        if (left % 20 == 0 || left == total) {
            int shown = Rules.secondsShown(left);
            int step = Math.max(0, seconds - shown);
            player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                Component.m_237113_(String.valueOf(shown)).m_130940_(ChatFormatting.WHITE)));
            player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                Component.m_237115_(CALL_KEY).m_130940_(ChatFormatting.GOLD)));
            for (float pitch : Rules.chord(step)) {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    chime(), SoundSource.PLAYERS, 1.0F, pitch);
            }
            ready(player, step, seconds);
        }
        if (left % 10 == 0) pillar(level, player.m_20185_(), player.m_20186_(),
            player.m_20189_(), 1 + (total - left) / 20);

        COUNTING.put(player.m_20148_(), left - 1);
    }

    /** The sound played for each note of the countdown chord. */
    static SoundEvent chime() {
        return SoundEvents.f_12211_.m_203334_();
    }

    /**
     * A column of particles over the player, denser as the countdown goes
     * on, sent to every player in the level.
     */
    static void pillar(ServerLevel level, double x, double y, double z, int ascended) {
        int column = Math.min(80, 10 * Math.max(1, ascended));
        for (ServerPlayer to : level.m_6907_()) {
            level.m_8624_(to, ParticleTypes.f_123810_, true, x, y + 20, z, column, 0.2, 10, 0.2, 0.02);
            level.m_8624_(to, ParticleTypes.f_123809_, true, x, y + 1, z, column / 2, 1.0, 0.5, 1.0, 0.5);
        }
    }

    /**
     * Loads the Sky Realm chunks around where the player will land, one
     * slice per second of the countdown.
     */
    static void ready(ServerPlayer player, int step, int steps) {
        ServerLevel realm = UniverseDoors.levelOf(player.f_8924_, "teldavo_realm_expansion:sky_realm");
        if (realm == null) return;
        int centreX = Rules.column(player.m_20185_(), player.m_9236_().m_6042_().f_63859_(), realm.m_6042_().f_63859_());
        int centreZ = Rules.column(player.m_20189_(), player.m_9236_().m_6042_().f_63859_(), realm.m_6042_().f_63859_());
        // The square, in a fixed order, so step N means the same chunks on
        // every call and nothing is skipped or loaded twice.
        List<long[]> chunks = new ArrayList<>();
        for (int cx = (centreX - SEARCH) >> 4; cx <= (centreX + SEARCH) >> 4; cx++) {
            for (int cz = (centreZ - SEARCH) >> 4; cz <= (centreZ + SEARCH) >> 4; cz++) {
                chunks.add(new long[] { cx, cz });
            }
        }
        int[] slice = Rules.slice(chunks.size(), steps, step);
        for (int i = slice[0]; i < slice[1]; i++) {
            realm.m_6325_((int) chunks.get(i)[0], (int) chunks.get(i)[1]);
        }
    }

    static void ascend(ServerPlayer player) {
        CompoundTag ours = kept(player);

        ServerLevel realm = UniverseDoors.levelOf(player.f_8924_, "teldavo_realm_expansion:sky_realm");
        // No Sky Realm on this server: leave them where they are.
        if (realm == null) {
            // Clear it, or the next look would start the ascent again.
            ours.m_128473_(PENDING);
            keep(player, ours);
            TeldavoRealmExpansion.LOGGER.warn(
                "[{}] {} became a True Immortal, but the Sky Realm is not loaded; they stay where they are.",
                "teldavo_realm_expansion", player.m_36316_().getName());
            return;
        }

        double fromScale = player.m_9236_().m_6042_().f_63859_();
        double toScale = realm.m_6042_().f_63859_();
        int columnX = Rules.column(player.m_20185_(), fromScale, toScale);
        int columnZ = Rules.column(player.m_20189_(), fromScale, toScale);
        BlockPos spot = landing(realm, columnX, columnZ);
        boolean built = spot == null;
        if (built) {
            spot = platform(realm, columnX, columnZ);
        }

        ours.m_128473_(PENDING);
        ours.m_128379_(ASCENDED, true);
        ours.m_128356_(HOME, spot.m_121878_());
        keep(player, ours);

        player.m_8999_(realm, spot.m_123341_() + 0.5, spot.m_123342_(),
            spot.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        // Respawn in the Sky Realm from now on.
        player.m_9158_(realm.m_46472_(), spot, player.m_146908_(), true, false);
        player.f_19789_ = 0.0F;

        AscensionGates.raiseStones(player, realm, spot);
        RealmStones.gift(player);

        ClientboundSetTitlesAnimationPacket timing = new ClientboundSetTitlesAnimationPacket(10, 70, 20);
        player.f_8906_.m_9829_(timing);
        // Subtitle first, so it shows together with the title.
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
            Component.m_237115_(RECEIVED_KEY).m_130940_(ChatFormatting.AQUA)));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
            Component.m_237115_(ASCENDED_KEY).m_130940_(ChatFormatting.GOLD)));

        // Tell the player, then announce the ascent to the whole server.
        player.m_213846_(Component.m_237115_(SET_DOWN_KEY).m_130940_(ChatFormatting.GRAY));
        player.f_8924_.m_6846_().m_240416_(
            Component.m_237110_(WORLD_KEY, player.m_5446_()).m_130940_(ChatFormatting.GOLD), false);

        realm.m_5594_(null, spot, SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 1.0F);
        realm.m_5594_(null, spot, SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
        burst(realm, spot, ParticleTypes.f_123810_);
        burst(realm, spot, ParticleTypes.f_123747_);

        award(player);
        TeldavoRealmExpansion.LOGGER.info("[{}] {} ascended to {} {}",
            "teldavo_realm_expansion", player.m_36316_().getName(), spot.m_123344_(),
            built ? "(on a platform made for them)" : "");
    }

    /** A burst of particles on the landing spot. */
    static void burst(ServerLevel level, BlockPos spot, ParticleOptions particles) {
        level.m_8767_(particles, spot.m_123341_() + 0.5, spot.m_123342_() + 1, spot.m_123343_() + 0.5, 40, 0.6, 1.0, 0.6, 0.1);
    }

    static void award(ServerPlayer player) {
        Advancement advancement = player.f_8924_.m_129889_()
            .m_136041_(new ResourceLocation("teldavo_realm_expansion", Ascension.ADVANCEMENT));
        if (advancement != null) player.m_8960_().m_135988_(advancement, CRITERION);
    }

    /**
     * The highest standable spot within {@link #SEARCH} blocks of the centre,
     * nearest the centre on a tie, or null when there is none.
     */
    static BlockPos landing(ServerLevel realm, int centreX, int centreZ) {
        int side = 2 * SEARCH + 1;
        int[] top = new int[side * side], far = new int[top.length];
        for (int dz = -SEARCH; dz <= SEARCH; dz++) {
            for (int dx = -SEARCH; dx <= SEARCH; dx++) {
                int index = (dz + SEARCH) * side + (dx + SEARCH);
                int x = centreX + dx, z = centreZ + dz;
                int surface = realm.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                top[index] = surface <= realm.m_141937_() || !standable(realm, x, surface, z)
                    ? Integer.MIN_VALUE : surface;
                far[index] = dx * dx + dz * dz;
            }
        }
        int best = Rules.highest(top, far);
        return best < 0 ? null
            : new BlockPos(centreX + best % side - SEARCH, top[best], centreZ + best / side - SEARCH);
    }

    /**
     * Whether a player can stand at {@code surface}: a dry floor with a
     * sturdy top below, and {@link #BODY} dry, empty blocks above it.
     */
    static boolean standable(ServerLevel realm, int x, int surface, int z) {
        if (surface + BODY >= realm.m_151558_()) return false;
        BlockPos at = new BlockPos(x, surface - 1, z);
        BlockState ground = realm.m_8055_(at);
        if (!ground.m_60819_().m_76178_()) return false;
        if (!ground.m_60783_(realm, at, Direction.UP)) return false;
        for (int i = 0; i < BODY; i++) {
            BlockPos above = at.m_6630_(i + 1);
            BlockState block = realm.m_8055_(above);
            if (!block.m_60819_().m_76178_()
                    || !block.m_60812_(realm, above).m_83281_()) return false;
        }
        return true;
    }

    /** Build a waiting platform with clear headroom and return the spot on it. */
    static BlockPos platform(ServerLevel realm, int centreX, int centreZ) {
        int y = Mth.m_14045_(PLATFORM_Y, realm.m_141937_() + 1, realm.m_151558_() - BODY - 2);
        BlockState spirit = SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_();
        for (int dx = -PLATFORM_REACH; dx <= PLATFORM_REACH; dx++) {
            for (int dz = -PLATFORM_REACH; dz <= PLATFORM_REACH; dz++) {
                realm.m_7731_(new BlockPos(centreX + dx, y - 1, centreZ + dz), spirit, 3);
                for (int i = 0; i < BODY; i++) {
                    BlockPos air = new BlockPos(centreX + dx, y + i, centreZ + dz);
                    if (!realm.m_8055_(air).m_60795_()) {
                        realm.m_7731_(air, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
        return new BlockPos(centreX, y, centreZ);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        COUNTING.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        COUNTING.clear();
        THROUGH_GATE.clear();
    }
}
