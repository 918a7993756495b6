/*
 * Asks a new player once which world to start in, then moves them to a place they can stand on in
 * that world. originSet decides whether to ask, builds the menu, marks the player's tag OPEN with
 * a SINCE time and sends the menu to the client. answer resolves the reply into a normal start, a
 * refused pick that re-sends the menu, or a stored CHOICE. The tick handler later turns a stored
 * CHOICE into a Search in SEARCHES. The Search then scans one chunk per tick in rings around the
 * spawn x/z, builds a platform if the rings run out, and arrive teleports the player and marks
 * DONE. Two pieces of state are shared: the per-player tag under PlayerPersisted, and the SEARCHES
 * map, whose entries also grant damage immunity. Rules holds the decisions as plain functions that
 * need no running server.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.race.Race;
import com.teldavo.cultivation.event.IdentityDrawHandler;
import com.teldavo.cultivation.worldgen.qingqiu.QingqiuOriginArrival;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.StartWorldOfferPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 新手起始世界：开关开启时，新档玩家被问一次"从哪个世界开始"，选定后寻一处站得住的落脚点送过去。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StartWorlds {
    /** 每档挂一个小标签：选了哪里、是否了结、是否候答、计时自何时起。 */
    public static final String TAG = "teldavo_realm_expansion.start_world";

    /** 玩家所选起始世界的世界 id。 */
    static final String CHOICE = "choice";
    /** 已了结(落地/照常初生/配置关闭)，不再问。 */
    static final String DONE = "done";
    /** 正候他答；置位时受伤免除。 */
    static final String OPEN = "open";
    /** 本轮候问起刻，守护窗口据此计算。 */
    static final String SINCE = "since";

    /** 提示词条根键。 */
    static final String KEY = "message.teldavo_realm_expansion.start_world.";

    /**
     * Static-only holder; never instantiated.
     */
    private StartWorlds() {}

    // ===== 可测内核 =====

    public static final class Rules {
        /**
         * Dimension ids. They are compared as whole strings against ids from the server and from
         * the stored CHOICE, so a typo here makes a world silently unmatched.
         */
        public static final String OVERWORLD = "minecraft:overworld";
        public static final String NETHER = "minecraft:the_nether";
        public static final String SPIRIT_REALM = "teldavo_cultivation:lingjie";
        public static final String DEMON_REALM = "teldavo_cultivation:mojie";
        public static final String MYRIAD = "teldavo_realm_expansion:sky_realm";
        public static final String SPIRIT_MOON = "teldavo_realm_expansion:spirit_moon";
        public static final String JADE_GIANT = "teldavo_realm_expansion:jade_giant";
        public static final String EMBER = "teldavo_realm_expansion:ember";
        public static final String FROSTVEIN = "teldavo_realm_expansion:frostvein";
        public static final String NINE_PEAKS = "teldavo_realm_expansion:nine_peaks";
        public static final String ASTEROID_BELT = "teldavo_realm_expansion:asteroid_belt";
        public static final String COMET = "teldavo_realm_expansion:comet";
        public static final String IMMORTAL_REALM = "teldavo_realm_expansion:immortal_realm";
        public static final String SUNSCAR = "teldavo_realm_expansion:sunscar";
        public static final String PEARLSEA = "teldavo_realm_expansion:pearlsea";
        public static final String STARGLASS = "teldavo_realm_expansion:starglass";
        public static final String WILDHEART = "teldavo_realm_expansion:wildheart";
        public static final String ASHFALL = "teldavo_realm_expansion:ashfall";
        public static final String SPOREMOOR = "teldavo_realm_expansion:sporemoor";
        public static final String PETAL_VALE = "teldavo_realm_expansion:petal_vale";
        /**
         * Namespaces that kindOf uses to sort an id into a Kind.
         */
        public static final String GAME = "minecraft";
        public static final String CULTIVATION = "teldavo_cultivation";
        public static final String OURS = "teldavo_realm_expansion";

        private Rules() {}

        /**
         * Chosen only from the id's namespace, never from what the world contains.
         */
        public enum Kind {
            /** 原版世界。 */
            MORTAL,
            /** 修仙本体模组的世界。 */
            REALM,
            /** 本模组。 */
            OURS,
            /** 别的模组登记的世界。 */
            BEYOND
        }

        /**
         * Returns the part before the first colon. An id with no colon counts as the vanilla
         * namespace, so "overworld" gives "minecraft". A null id gives "", which matches no known
         * namespace, so kindOf(null) is BEYOND.
         */
        public static String namespaceOf(String id) {
            if (id == null) return "";
            int c = id.indexOf(':');
            return c < 0 ? GAME : id.substring(0, c);
        }

        /**
         * Example: "teldavo_cultivation:lingjie" has namespace "teldavo_cultivation" and gives
         * REALM. "othermod:caves" gives BEYOND.
         */
        public static Kind kindOf(String id) {
            String ns = namespaceOf(id);
            if (GAME.equals(ns)) return Kind.MORTAL;
            if (CULTIVATION.equals(ns)) return Kind.REALM;
            if (OURS.equals(ns)) return Kind.OURS;
            return Kind.BEYOND;
        }

        /** 一个世界的安置事实：可呼吸、坠落即入太空、不死界、属小世界体系。 */
        public record World(String id, boolean air, boolean fallsToSpace, boolean immortal, boolean xiao) {}

        /**
         * Order here is the menu order after the race worlds. Through fit, every entry without air
         * is never offered, nor are JADE_GIANT and IMMORTAL_REALM. OVERWORLD is skipped in
         * offered, which leaves MYRIAD (when its switch is on) and the eight breathable xiao
         * worlds.
         */
        public static final List<World> WORLDS = List.of(
                new World(OVERWORLD, true, false, false, false),
                new World(MYRIAD, true, false, false, false),
                new World(SPIRIT_MOON, false, false, false, true),
                new World(JADE_GIANT, true, true, false, true),
                new World(EMBER, true, false, false, true),
                new World(FROSTVEIN, true, false, false, true),
                new World(NINE_PEAKS, true, false, false, true),
                new World(SUNSCAR, true, false, false, true),
                new World(PEARLSEA, true, false, false, true),
                new World(STARGLASS, false, false, false, true),
                new World(WILDHEART, true, false, false, true),
                new World(ASHFALL, false, false, false, true),
                new World(SPOREMOOR, true, false, false, true),
                new World(PETAL_VALE, true, false, false, true),
                new World(ASTEROID_BELT, false, false, false, true),
                new World(COMET, false, false, false, true),
                new World(IMMORTAL_REALM, true, false, true, true));

        /** 选单最多几项。 */
        public static final int MOST = 20;
        /**
         * Ticks the client waits before showing the menu. The longer wait is used when the origin
         * was drawn rather than picked.
         */
        public static final int WAIT_CHOSEN = 10;
        public static final int WAIT_DRAWN = 100;
        /**
         * 1200 ticks, which is one minute at the standard 20 ticks per second.
         */
        public static final int GUARD_TICKS = 1200;
        /**
         * The MYRIAD band for foot height is half-open, from 120 inclusive to 240 exclusive.
         */
        public static final int MYRIAD_LOWEST = 120;
        public static final int MYRIAD_HIGHEST = 240;
        public static final int UNDER_CEILING = 10;
        /**
         * Scan reach in blocks. rings(80) gives 5 rings of chunks beyond the centre chunk.
         */
        public static final int SEARCH_REACH = 80;

        /** 此世界能站人：可呼吸、不下坠入太空、非不死界。 */
        public static boolean fit(World world) {
            // Null-safe; a null world is never fit.
            return world != null && world.air() && !world.fallsToSpace() && !world.immortal();
        }

        /** 种族的天生血脉：灵根、妖血、血脉。 */
        public record Blood(boolean spiritRoot, boolean beastBlood, boolean bloodline) {}

        /**
         * Fallback table for races that cannot report their own blood. Any id not listed here, and
         * null, gets no blood at all.
         */
        public static Blood bloodOf(String raceId) {
            if (raceId == null) return new Blood(false, false, false);
            return switch (raceId) {
                case "human" -> new Blood(true, false, false);
                case "half_demon" -> new Blood(true, true, true);
                case "demon" -> new Blood(false, true, true);
                case "wu" -> new Blood(false, false, true);
                default -> new Blood(false, false, false);
            };
        }

        /** 有灵根则灵界、有妖血则魔界、有血脉而无灵根则下界。 */
        public static List<String> raceWorlds(Blood blood) {
            // Examples: human gives [SPIRIT_REALM]. half_demon gives [SPIRIT_REALM, DEMON_REALM];
            // it gets no NETHER because it has a spirit root. demon gives [DEMON_REALM, NETHER].
            // wu gives [NETHER].
            List<String> out = new ArrayList<>();
            if (blood == null) return out;
            if (blood.spiritRoot()) out.add(SPIRIT_REALM);
            if (blood.beastBlood()) out.add(DEMON_REALM);
            if (blood.bloodline() && !blood.spiritRoot()) out.add(NETHER);
            return out;
        }

        /** 别的模组的世界活得了才列入：水不蒸发、有露天、有生物生成。 */
        public static boolean livable(boolean waterStays, boolean openSky, boolean somethingLives) {
            // All three must hold; one missing condition excludes the world.
            return waterStays && openSky && somethingLives;
        }

        /**
         * 选单：血脉对应的世界，本模组站得住人的世界，再加已登记且活得了的别界；只取已加载者，至多 {@link #MOST} 项。
         */
        public static List<String> offered(Blood blood, boolean myriadOn, boolean xiaoOn,
                                           Collection<String> landed,
                                           Predicate<String> loaded, Predicate<String> livable) {
            // The order is built in three passes. Race worlds come first, checked only for being
            // loaded and not for fit or livable. Fit table worlds come second. Foreign worlds come
            // last. add drops duplicates, so a world keeps the position where it first appeared.
            List<String> out = new ArrayList<>();
            for (String w : raceWorlds(blood)) add(out, w, loaded);
            for (World w : WORLDS) {
                if (OVERWORLD.equals(w.id())
                        || !fit(w)) continue;
                if (MYRIAD.equals(w.id()) && !myriadOn) continue;
                if (w.xiao() && !xiaoOn) continue;
                add(out, w.id(), loaded);
            }
            if (landed != null) {
                // The TreeSet sorts foreign ids alphabetically, so the menu order is stable
                // between calls. It also removes repeats from the input.
                for (String id : new TreeSet<>(landed)) {
                    // Only BEYOND ids pass here, and a null livable excludes every one of them.
                    if (kindOf(id) != Kind.BEYOND
                            || livable == null || !livable.test(id)) continue;
                    add(out, id, loaded);
                }
            }
            // The cap keeps the first MOST entries, so foreign worlds are the first to be cut.
            // Both branches return an unmodifiable copy.
            return out.size() > MOST ? List.copyOf(out.subList(0, MOST)) : List.copyOf(out);
        }

        /**
         * A null loaded predicate treats every id as loaded.
         */
        private static void add(List<String> out, String id, Predicate<String> loaded) {
            if (id == null || out.contains(id)) return;
            if (loaded != null && !loaded.test(id)) return;
            out.add(id);
        }

        /** 本次是否当问。 */
        public static boolean offers(boolean on, boolean reconfigured,
                                     boolean homeland, boolean done, boolean open) {
            // Asks only when the switch is on, the origin is neither a reconfiguration nor a
            // homeland one, and the player has no finished or pending question.
            return on && !reconfigured && !homeland && !done && !open;
        }

        public enum Answer { CLOSED, NORMAL, WORLD, REFUSED }

        /**
         * CLOSED takes precedence over everything else. An empty or null reply means a normal
         * start, without consulting the list. Any other reply must appear in the list as it stands
         * at answer time; otherwise it is REFUSED.
         */
        public static Answer answer(boolean open, String asked, List<String> offered) {
            if (!open) return Answer.CLOSED;
            if (asked == null || asked.isEmpty()) return Answer.NORMAL;
            return offered != null && offered.contains(asked)
                    ? Answer.WORLD : Answer.REFUSED;
        }

        /** 客户端弹出选单前的等待刻数。 */
        public static int waitTicks(boolean drawn) {
            return drawn ? WAIT_DRAWN : WAIT_CHOSEN;
        }

        /** 候答期间的一段时间内免伤。 */
        public static boolean guarded(boolean open, long now, long since) {
            // Example: with since=1000 the guard holds for now=1000..2199 and ends at 2200. A
            // since that lies after now gives false rather than a negative difference.
            return open && now >= since && now - since < GUARD_TICKS;
        }

        /** 是否该动身：开关开、未了结、已选身份、不在忙、且选了主世界以外的世界。 */
        public static boolean moves(boolean on, String choice, boolean done,
                                    boolean begun, boolean busy) {
            // Choosing the overworld never triggers a move, because the player is already there.
            if (!on || done || !begun || busy) return false;
            return choice != null && !choice.isEmpty() && !OVERWORLD.equals(choice);
        }

        /** 天穹界落脚高度带：120~240。 */
        public static boolean inBand(String world, int feetY) {
            // Worlds other than MYRIAD are never limited by height. In MYRIAD, y=239 is in the
            // band and y=240 is not.
            if (!MYRIAD.equals(world)) return true;
            return feetY >= MYRIAD_LOWEST && feetY < MYRIAD_HIGHEST;
        }

        /**
         * Keeps the MYRIAD scan from starting above the band. Example: a heightmap top of 300
         * becomes 239.
         */
        public static int scanTop(String world, int heightmapTop) {
            return MYRIAD.equals(world)
                    ? Math.min(heightmapTop, MYRIAD_HIGHEST - 1) : heightmapTop;
        }

        /** 有顶的世界从逻辑顶下方开始向下扫。 */
        public static int scanTop(String world, int heightmapTop, boolean ceiling, int logicalTop) {
            // A world with a ceiling takes this branch even if it is MYRIAD. Example: with
            // logicalTop=128 the scan starts no higher than 118, below the roof. The MYRIAD band
            // is still enforced by inBand.
            return ceiling ? Math.min(heightmapTop, logicalTop - UNDER_CEILING) : scanTop(world, heightmapTop);
        }

        /** 有顶的世界或天穹界：第一处站不住时继续向下找。 */
        public static boolean looksDeeper(String world, boolean ceiling) {
            return ceiling || MYRIAD.equals(world);
        }

        /** 可踏：脚下实心、无害、无流体，上两格空、无流体，旁无火/岩浆。 */
        public static boolean standable(boolean groundSturdy, boolean groundHurts,
                                        boolean groundWet, boolean roomFree,
                                        boolean roomWet, boolean burningBeside) {
            // Every one of the six facts must favour standing there.
            return groundSturdy && !groundHurts && !groundWet && roomFree && !roomWet && !burningBeside;
        }

        /** {@code reach} 格内需扫的区块圈数。 */
        public static int rings(int reach) {
            // Rounds the reach up to whole chunks. Example: 80 gives (80+15)/16 = 5, and 0 gives
            // 0. The max keeps a negative reach at zero rings.
            return Math.max(0, (reach + 15) / 16);
        }

        /** 第 n 圈之区块偏移(中心 = 圈 0)。 */
        public static List<int[]> ring(int n) {
            // Returns the square outline at chessboard distance n, which is 8n offsets. The top
            // and bottom rows include the corners; the side columns exclude them. Example: n=1
            // gives 3+3+1+1 = 8. Any n of 0 or less gives only the centre.
            List<int[]> out = new ArrayList<>();
            if (n <= 0) {
                out.add(new int[]{0, 0});
                return out;
            }
            for (int x = -n; x <= n; x++) {
                out.add(new int[]{x, -n});
                out.add(new int[]{x, n});
            }
            for (int z = -n + 1; z <= n - 1; z++) {
                out.add(new int[]{-n, z});
                out.add(new int[]{n, z});
            }
            return out;
        }

        /** 严格更近；best 为负表示尚无。 */
        public static boolean nearer(long d2, long best) {
            // On equal distance the spot found earlier is kept.
            return best < 0 || d2 < best;
        }

        /** 界名词条键：原版与本模组取路径，其余加命名空间。 */
        public static String nameKey(String world) {
            // Example: "minecraft:the_nether" gives the hub key plus "the_nether".
            // "teldavo_cultivation:lingjie" gives the hub key plus
            // "teldavo_cultivation.lingjie".
            String ns = namespaceOf(world);
            int c = world == null ? -1 : world.indexOf(':');
            String path = world == null ? "" : (c < 0 ? world : world.substring(c + 1));
            String hub = "screen.teldavo_realm_expansion.start_world.world.";
            return GAME.equals(ns)
                    || OURS.equals(ns)
                            ? hub + path : hub + ns + "." + path;
        }
    }

    /** 存于跨死亡保留的 PlayerPersisted 下。 */
    static CompoundTag kept(Player player) {
        // An absent compound is returned as a new empty tag that is not attached to the player.
        // Any change made to it must therefore go through keep to last.
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128469_(TAG);
    }

    /**
     * Writes both layers back, so that compounds created on the fly by kept become part of the
     * player's data.
     */
    static void keep(Player player, CompoundTag ours) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_("PlayerPersisted");
        persisted.m_128365_(TAG, ours);
        data.m_128365_("PlayerPersisted", persisted);
    }

    /**
     * Returns null when the capability is absent or reading it throws. Callers then treat the
     * player as having no race.
     */
    static Race raceOf(ServerPlayer player) {
        try {
            return CultivationCapability.get(player).map(CultivationData::getRace).orElse(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** 新版种族直接报血脉；旧版退回按种族 id 判断。 */
    static Rules.Blood bloodOf(Race race) {
        // Catching Throwable also covers linkage errors such as a missing method. In that case the
        // race id table is used, and if even the id fails, the result is no blood.
        if (race == null) return Rules.bloodOf(null);
        try {
            return new Rules.Blood(race.hasSpiritRoot(), race.hasBeastBloodline(), race.hasBloodline());
        } catch (Throwable older) {
            try {
                return Rules.bloodOf(race.id());
            } catch (Throwable ignored) {
                return Rules.bloodOf(null);
            }
        }
    }

    /**
     * Returns "" instead of null because the value is sent to the client in the offer packet.
     */
    static String raceId(Race race) {
        try {
            return race == null ? "" : race.id();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Feeds the pure menu rule with live inputs: the race's blood, the two world switches, the
     * world ids supplied by SkyLines, and predicates that look each id up in the running server.
     */
    public static List<String> offered(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        return Rules.offered(
                bloodOf(raceOf(player)),
                UniverseNumbers.skyRealm,
                UniverseNumbers.xiaoSystem,
                SkyLines.worldsNamed(),
                id -> UniverseDoors.levelOf(server, id) != null,
                id -> livable(UniverseDoors.levelOf(server, id)));
    }

    /** 由维度类型与群系生成表判断一个世界活不活得了。 */
    static boolean livable(ServerLevel level) {
        // A world counts as alive when any biome of its generator's biome source has a non-empty
        // CREATURE spawn list. The two dimension-type facts are passed to Rules.livable as
        // waterStays and openSky. Any exception counts as not livable.
        if (level == null) return false;
        try {
            DimensionType type = level.m_6042_();
            boolean life = false;
            for (Holder<Biome> biome : level.m_7726_().m_8481_().m_62218_().m_207840_()) {
                if (!biome.m_203334_().m_47518_().m_151798_(MobCategory.CREATURE).m_146337_()) {
                    life = true;
                    break;
                }
            }
            return Rules.livable(!type.f_63857_(), type.f_223549_() && !type.f_63856_(), life);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 出身定下时调用：当问则开盘、记时并发选单。 */
    public static void originSet(ServerPlayer player, boolean reconfigured,
                                 boolean homeland, boolean drawn) {
        // Returns early unless Rules.offers agrees, so a second call while the question is OPEN or
        // DONE does nothing.
        if (player == null) return;
        try {
            CompoundTag ours = kept(player);
            if (!Rules.offers(UniverseNumbers.startWorldChoice,
                    reconfigured, homeland, ours.m_128471_(DONE), ours.m_128471_(OPEN))) return;
            List<String> offered = offered(player);
            // An empty menu ends the question at once, so the player is never asked.
            if (offered.isEmpty()) {
                ours.m_128379_(DONE, true);
                keep(player, ours);
                return;
            }
            // OPEN and SINCE are persisted before the packet goes out, so a reply that arrives
            // quickly finds the question open. SINCE also starts the damage guard window.
            ours.m_128379_(OPEN, true);
            ours.m_128356_(SINCE, player.m_284548_().m_46467_());
            keep(player, ours);
            send(player, offered, Rules.waitTicks(drawn));
        } catch (Throwable t) {
            TeldavoRealmExpansion.LOGGER.warn("[{}] The starting world could not be offered to {}: {}",
                    "teldavo_realm_expansion", player.m_36316_().getName(), t.toString());
        }
    }

    /**
     * Sends the offer packet with the wait, the race id and the list. Send failures are swallowed,
     * so the question stays OPEN and is re-sent at the next login.
     */
    static void send(ServerPlayer player, List<String> offered, int wait) {
        try {
            RealmExpansionNetwork.sendTo(player, new StartWorldOfferPacket(
                    true, wait, raceId(raceOf(player)), offered));
        } catch (Throwable ignored) {}
    }

    /** 客户端回答：空为照常初生，否则为所选世界。 */
    public static void answer(ServerPlayer player, String choice) {
        // A question counts as open only while DONE is unset. Replies arriving afterwards resolve
        // to CLOSED and change nothing.
        if (player == null) return;
        CompoundTag ours = kept(player);
        boolean open = ours.m_128471_(OPEN) && !ours.m_128471_(DONE);
        // If the switch was turned off while the player was deciding, the question is ended here
        // instead of being answered.
        if (open && !UniverseNumbers.startWorldChoice) {
            ours.m_128379_(OPEN, false);
            ours.m_128379_(DONE, true);
            keep(player, ours);
            player.m_5661_(Component.m_237115_(KEY + "off").m_130940_(ChatFormatting.GOLD), false);
            return;
        }
        // The menu is rebuilt at answer time rather than stored, so a world that has unloaded
        // since the offer is refused.
        List<String> offered = open ? offered(player) : List.of();
        switch (Rules.answer(open, choice, offered)) {
            case CLOSED -> {
                player.m_5661_(Component.m_237115_(KEY + "closed").m_130940_(ChatFormatting.GRAY),
                        true);
            }
            case REFUSED -> {
                player.m_5661_(Component.m_237115_(KEY + "refused").m_130940_(ChatFormatting.GOLD),
                        true);
                // A refused pick gets a fresh menu with the short wait, and OPEN stays set.
                send(player, offered, Rules.waitTicks(false));
            }
            case NORMAL -> {
                ours.m_128379_(OPEN, false);
                // A normal start marks DONE straight away; no move ever follows.
                finish(player, ours);
                player.m_213846_(
                        Component.m_237115_(KEY + "normal").m_130940_(ChatFormatting.AQUA));
            }
            case WORLD -> {
                ours.m_128379_(OPEN, false);
                // Only CHOICE is stored and DONE stays unset. The tick handler performs the move
                // once Rules.moves allows it.
                ours.m_128359_(CHOICE, choice);
                keep(player, ours);
                player.m_5661_(Component.m_237110_(KEY + "going", nameOf(choice))
                        .m_130940_(ChatFormatting.AQUA), true);
            }
            default -> {}
        }
    }

    /**
     * Errors count as not begun, so the move waits.
     */
    static boolean begun(ServerPlayer player) {
        try {
            return CultivationCapability.get(player).map(CultivationData::hasChosenIdentity).orElse(false);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 正在抽身份或青丘出身落地中。 */
    static boolean busy(ServerPlayer player) {
        // Errors count as not busy, so a failing check cannot block the move forever.
        try {
            return IdentityDrawHandler.isDrawing(player.m_20148_()) || QingqiuOriginArrival.pending(player);
        } catch (Throwable ignored) {
            return false;
        }
    }

    // ===== 寻址 =====

    static final class Search {
        /**
         * Per-player scan state. cx and cz are the centre in block coordinates. ring and index are
         * the cursor into Rules.ring. A bestD2 of -1 means nothing has been found yet, which
         * matches what Rules.nearer expects.
         */
        final String world;
        final int cx, cz;
        int ring = 0, index = 0;
        BlockPos best;
        long bestD2 = -1L;
        Search(String world, int cx, int cz) { this.world = world; this.cx = cx; this.cz = cz; }
    }

    /**
     * Keyed by player UUID and read from the tick and attack handlers. An entry exists only while
     * a search runs. It is removed by finish, on logout, on server stop and on tick errors.
     */
    private static final Map<UUID, Search> SEARCHES = new ConcurrentHashMap<>();

    static final int LOOK_TICKS = 10;

    /** 平台半径：5×5。 */
    static final int PLATFORM_REACH = 2;

    /** 天穹界平台高度。 */
    static final int MYRIAD_PLATFORM_Y = 180;

    /** 登入时仍在候答则重发选单；无可选则了结。 */
    @SubscribeEvent
    public static void onStartWorldLogIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Re-offers only a question that is still OPEN and not DONE, and only while the switch is
        // on.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        try {
            CompoundTag ours = kept(player);
            if (!ours.m_128471_(OPEN) || ours.m_128471_(DONE)) return;
            if (!UniverseNumbers.startWorldChoice) return;
            List<String> offered = offered(player);
            // If nothing can be offered any more, the question is ended instead of showing an
            // empty menu.
            if (offered.isEmpty()) { ours.m_128379_(OPEN, false); finish(player, ours); return; }
            // Restarting SINCE gives the player a fresh guard window counted from this login.
            ours.m_128356_(SINCE, player.m_284548_().m_46467_());
            keep(player, ours);
            send(player, offered, Rules.waitTicks(false));
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public static void onStartWorldLogOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The search is dropped here, but CHOICE stays stored with DONE unset, so the tick handler
        // starts a new search after the next login.
        SEARCHES.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onStartWorldStopped(ServerStoppedEvent event) {
        // Clears all scan state when the server stops, since searches hold positions tied to the
        // running server.
        SEARCHES.clear();
    }

    /** 寻址中与候答窗口内免伤(绕过无敌的伤害除外)。 */
    @SubscribeEvent
    public static void onStartWorldAttack(LivingAttackEvent event) {
        // Damage from sources in the bypass tag is never cancelled. A running search blocks all
        // other damage regardless of time. Otherwise only the window from Rules.guarded blocks it.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        try {
            if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
            if (SEARCHES.containsKey(player.m_20148_())) {
                event.setCanceled(true);
                return;
            }
            CompoundTag ours = kept(player);
            boolean open = ours.m_128471_(OPEN) && !ours.m_128471_(DONE);
            long now = player.m_284548_().m_46467_();
            if (Rules.guarded(open, now, ours.m_128454_(SINCE))) event.setCanceled(true);
        } catch (Throwable ignored) {}
    }

    /** 每刻推进寻址；无寻址时每 10 刻查一次是否该动身。 */
    @SubscribeEvent
    public static void onStartWorldTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and only for server players. An active search advances by one
        // step every tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        try {
            Search search = SEARCHES.get(player.m_20148_());
            if (search != null) { step(player, search); return; }
            // Without a search, the move check runs on every tenth tick of the player's tick
            // count, and only when both state checks on the player pass.
            if (player.f_19797_ % 10 != 0 || !player.m_6084_() || player.m_5833_()) return;
            CompoundTag ours = kept(player);
            String choice = ours.m_128461_(CHOICE);
            if (choice.isEmpty() || ours.m_128471_(DONE)) return;
            if (!Rules.moves(UniverseNumbers.startWorldChoice,
                    choice, ours.m_128471_(DONE), begun(player), busy(player))) return;
            // If the chosen world is not loaded, the question is ended and the player stays where
            // they are.
            ServerLevel target = UniverseDoors.levelOf(player.f_8924_, choice);
            if (target == null) { finish(player, ours); return; }
            // The search is centred on the x and z of this spawn position. The y is dropped
            // because each column is scanned on its own.
            BlockPos spawn = player.f_8924_.m_129783_().m_220360_();
            SEARCHES.put(player.m_20148_(), new Search(choice, spawn.m_123341_(), spawn.m_123343_()));
        } catch (Throwable t) {
            // Removing the search means a later check starts over with a fresh Search, rather than
            // repeating the step that failed every tick.
            SEARCHES.remove(player.m_20148_());
            TeldavoRealmExpansion.LOGGER.warn(
                    "[{}] The way to the starting world could not be found for {}: {}",
                    "teldavo_realm_expansion", player.m_36316_().getName(), t.toString());
        }
    }

    /** 了结：记状态、清寻址。 */
    static void finish(ServerPlayer player, CompoundTag ours) {
        // Removing the search also ends the damage immunity that the search granted.
        ours.m_128379_(DONE, true);
        keep(player, ours);
        SEARCHES.remove(player.m_20148_());
    }

    /** 每步扫一个区块；一圈扫完仍无落点则扩圈，扫尽则筑台，随即送行。 */
    static void step(ServerPlayer player, Search search) {
        // One chunk per call spreads loading and scanning over many ticks. If the world has gone
        // away, the question is ended.
        ServerLevel level = UniverseDoors.levelOf(player.f_8924_, search.world);
        if (level == null) { finish(player, kept(player)); return; }
        List<int[]> ring = Rules.ring(search.ring);
        if (search.index < ring.size()) {
            int[] off = ring.get(search.index++);
            // The shift by 4 is floor division, so negative blocks map correctly; for example,
            // x=-1 lies in chunk -1.
            scanChunk(level, search, (search.cx >> 4) + off[0], (search.cz >> 4) + off[1]);
            return;
        }
        // The whole ring is always finished even after a hit, so a nearer spot later in the same
        // ring can still win. Moving to the next ring uses up one tick. With a reach of 80, rings
        // 0 to 5 cover at most 1+8+16+24+32+40 = 121 chunks before a platform is built.
        if (search.best == null && search.ring < Rules.rings(Rules.SEARCH_REACH)) {
            search.ring++;
            search.index = 0;
            return;
        }
        // Reaching this point means either a spot was found or every ring is used up.
        BlockPos spot = search.best != null ? search.best
                : platform(level, search.cx, search.cz, search.world);
        arrive(player, level, spot, search.best == null);
    }

    /** 扫一块：逐列自上而下找可踏处，取离中心最近者。 */
    static void scanChunk(ServerLevel level, Search search, int chunkX, int chunkZ) {
        // Getting the chunk first makes sure its terrain exists before the heightmap and block
        // reads below.
        level.m_6325_(chunkX, chunkZ);
        // Scanning stops above this floor; standable also rejects a ground block at or below the
        // minimum height.
        int floor = level.m_141937_() + 1;
        boolean ceiling = level.m_6042_().f_63856_();
        int logicalTop = level.m_141937_() + level.m_6042_().f_63865_();
        boolean deep = Rules.looksDeeper(search.world, ceiling);
        for (int dx = 0; dx < 16; dx++) for (int dz = 0; dz < 16; dz++) {
            int x = (chunkX << 4) + dx, z = (chunkZ << 4) + dz;
            // The squared distance uses long arithmetic. A column that is not strictly nearer than
            // the current best is skipped before any block is read, which prunes work once a spot
            // exists.
            long d2 = (long) (x - search.cx) * (x - search.cx) + (long) (z - search.cz) * (z - search.cz);
            if (!Rules.nearer(d2, search.bestD2)) continue;
            // The heightmap value is the first y above the top blocking block, which is the foot
            // position on top of that block.
            int col = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            for (int y = Rules.scanTop(search.world, col, ceiling, logicalTop); y > floor; y--) {
                // In MYRIAD, heights above the band are stepped over, and the column stops once y
                // falls below 120. Other worlds always pass inBand.
                if (!Rules.inBand(search.world, y)) { if (y < Rules.MYRIAD_LOWEST && Rules.MYRIAD.equals(search.world)) break; continue; }
                // The first standable height found in a column is its highest acceptable one.
                // Because the column already passed the distance test, it replaces the current
                // best.
                if (standable(level, x, y, z)) { search.best = new BlockPos(x, y, z); search.bestD2 = d2; break; }
                if (!deep) break; // 只看最上面一处。
            }
        }
    }

    /** 站得住：脚下实心可踏 · 上两格空 · 无流体 · 旁无火/岩浆。 */
    static boolean standable(ServerLevel level, int x, int footY, int z) {
        // Needs the feet and head blocks below the build limit, and a ground block above the
        // bottom.
        if (footY + 2 >= level.m_151558_() || footY - 1 <= level.m_141937_()) return false;
        BlockPos ground = new BlockPos(x, footY - 1, z);
        BlockState under = level.m_8055_(ground);
        // The ground must have a sturdy top face and must not be the one block excluded here.
        boolean sturdy = under.m_60783_(level, ground, Direction.UP) && !under.m_60713_(Blocks.f_50752_);
        boolean hurts = hurts(under);
        boolean wet = !under.m_60819_().m_76178_();
        boolean free = true, wetRoom = false;
        // Checks the feet and head blocks above the ground. Any collision shape blocks the spot.
        // Fluid or a hurting block sets wetRoom.
        for (int up = 0; up < 2; up++) {
            BlockPos room = ground.m_6630_(1 + up);
            BlockState state = level.m_8055_(room);
            if (!state.m_60812_(level, room).m_83281_()) free = false;
            if (!state.m_60819_().m_76178_() || hurts(state)) wetRoom = true;
        }
        boolean burning = false;
        BlockPos feet = ground.m_7494_();
        // Checks all four horizontal neighbours of both the feet block and the ground block.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockState a = level.m_8055_(feet.m_121945_(side));
            BlockState b = level.m_8055_(ground.m_121945_(side));
            if (hurts(a) || hurts(b) || a.m_60713_(Blocks.f_49991_) || b.m_60713_(Blocks.f_49991_)) {
                burning = true;
            }
        }
        return Rules.standable(sturdy, hurts, wet, free, wetRoom, burning);
    }

    /** 踩上去或站进去会伤人的方块。 */
    static boolean hurts(BlockState state) {
        // A fixed set of blocks plus every block in the two block tags.
        return state.m_60713_(Blocks.f_49991_) || state.m_60713_(Blocks.f_50450_)
                || state.m_204336_(BlockTags.f_13076_) || state.m_204336_(BlockTags.f_13087_)
                || state.m_60713_(Blocks.f_50128_) || state.m_60713_(Blocks.f_50685_)
                || state.m_60713_(Blocks.f_152499_) || state.m_60713_(Blocks.f_50070_)
                || state.m_60713_(Blocks.f_152588_);
    }

    /** 找不到落脚点时筑一座 5×5 灵曜石平台，上方清出 3 格空间。 */
    static BlockPos platform(ServerLevel level, int cx, int cz, String world) {
        // Height choice: MYRIAD uses 180. A world with a ceiling uses the midpoint between the
        // bottom and the logical top, for example 64 for bottom 0 and top 128. Other worlds use
        // one above the higher of the surface at the centre and the m_5736_ value.
        boolean ceiling = level.m_6042_().f_63856_();
        int logicalTop = level.m_141937_() + level.m_6042_().f_63865_();
        int roof = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, cx, cz);
        int y = Rules.MYRIAD.equals(world)
                ? MYRIAD_PLATFORM_Y
                : (ceiling ? (level.m_141937_() + logicalTop) / 2 : Math.max(roof, level.m_5736_()) + 1);
        // Clamps the height so the floor lies above the bottom and three air blocks fit below the
        // limit. Example: with a ceiling and logicalTop=128, y is at most 128-10-4 = 114.
        y = Math.max(level.m_141937_() + 2, Math.min(y, (ceiling ? logicalTop - 10 : level.m_151558_()) - 4));
        BlockState floor = SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_();
        for (int dx = -PLATFORM_REACH; dx <= PLATFORM_REACH; dx++)
            for (int dz = -PLATFORM_REACH; dz <= PLATFORM_REACH; dz++) {
                // Flag 3 on setBlock updates neighbours and sends the change to clients.
                level.m_7731_(new BlockPos(cx + dx, y - 1, cz + dz), floor, 3);
                for (int up = 0; up < 3; up++) {
                    BlockPos above = new BlockPos(cx + dx, y + up, cz + dz);
                    // Only blocks that are not already air are replaced, which leaves three free
                    // layers over all 25 floor blocks.
                    if (!level.m_8055_(above).m_60795_())
                        level.m_7731_(above, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        // The position is the feet block on the centre column of the platform.
        return new BlockPos(cx, y, cz);
    }

    /** 落地：了结、传送、设重生点、提示。 */
    static void arrive(ServerPlayer player, ServerLevel level, BlockPos spot, boolean platformed) {
        // CHOICE is read first because finish runs before the teleport. If the teleport throws,
        // DONE is already saved and the search already gone, so the move is not retried.
        CompoundTag ours = kept(player);
        String world = ours.m_128461_(CHOICE);
        finish(player, ours);
        player.m_8127_();
        // Adding 0.5 centres the player on the block, and the current facing is kept.
        player.m_8999_(level, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
        player.f_19789_ = 0F;
        // The respawn point is set in the target world at the landing spot, so deaths return the
        // player there.
        player.m_9158_(level.m_46472_(), spot, player.m_146908_(), true, false);
        level.m_5594_(null, spot, SoundEvents.f_11852_, SoundSource.PLAYERS, 1F, 1F);
        player.m_213846_(Component.m_237110_(KEY + "arrived", nameOf(world))
                .m_130940_(ChatFormatting.AQUA));
        TeldavoRealmExpansion.LOGGER.info("[{}] {} begins in {} at {} {}", "teldavo_realm_expansion",
                player.m_36316_().getName(), world, spot.m_123344_(), platformed ? "(on a platform laid for them)" : "");
    }

    /**
     * Public route to Rules.nameKey for callers outside this class.
     */
    public static String nameKey(String world) { return Rules.nameKey(world); }

    /** 界名：别界用其维度词条，其余用本模组词条；缺词条时显示可读路径。 */
    static Component nameOf(String world) {
        // Foreign worlds use the key "dimension.<namespace>.<path>", and all others use nameKey.
        // Both fall back to the readable form of the path when the key has no translation.
        String path = HomeWorlds.Rules.pathOf(world);
        String name = HomeWorlds.Rules.readable(path);
        return Rules.kindOf(world) == Rules.Kind.BEYOND
                ? Component.m_264568_("dimension." + Rules.namespaceOf(world) + "." + path, name)
                : Component.m_264568_(Rules.nameKey(world), name);
    }
}
