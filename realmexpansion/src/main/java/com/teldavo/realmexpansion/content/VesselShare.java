/*
 * Works out what fraction of a graded item's top pace a player may use, in parts per million, from
 * the player's realm, the item's grade and how many attuned armour pieces are worn. Rules holds
 * the pure arithmetic. share steps the fraction down tenfold for each grade above the player's
 * own, eased adds the armour bonus, and pace, lift and letDown apply the result to movement. The
 * adapters below read realm, worn armour, item grade, biome and the creative setting from the game
 * and feed them to Rules. tell keeps a per-player memory of the last share shown, so the action
 * bar speaks only when it changes.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.ItemTier;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.item.equipment.TreasureEquipment;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.network.VesselShareSync;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;

/**
 * How much of a graded item's pace a player may draw.
 *
 * <p>A grade above the player's own opens only a slice, and worn attuned
 * pieces ease that slice. Shares are exact fractions of {@link Rules#FULL}.
 *
 * <p>Pure rules live in {@link Rules}; the player and item adapters sit below.
 */
public final class VesselShare {

    private VesselShare() {
    }

    /** Tag: armour pieces that count as attuned. */
    public static final TagKey<Item> ATTUNING = ItemTags.create(
            new ResourceLocation("teldavo_realm_expansion", "vessel_attuning"));
    /** Biome tag: open-space biomes. */
    public static final TagKey<Biome> OPEN_SPACE = TagKey.m_203882_(
            Registries.f_256952_,
            new ResourceLocation("teldavo_realm_expansion", "open_space"));

    /** Action-bar lines. */
    public static final String DRAWS_LINE = "message.teldavo_realm_expansion.vessel_share.draws";
    /**
     * FULL_LINE is sent with the item name alone, while DRAWS_LINE is sent with the share label
     * followed by the item name, as tell builds them.
     */
    public static final String FULL_LINE = "message.teldavo_realm_expansion.vessel_share.full";

    public static final String TOOLTIP_DRAWS = "tooltip.teldavo_realm_expansion.vessel_share.draws";
    public static final String TOOLTIP_FULL = "tooltip.teldavo_realm_expansion.vessel_share.full";
    public static final String TOOLTIP_FLIGHT = "tooltip.teldavo_realm_expansion.vessel_share.flight";
    public static final String TOOLTIP_EASED = "tooltip.teldavo_realm_expansion.vessel_share.eased";

    /** Every coefficient and formula of the share. */
    public static final class Rules {
        private Rules() {
        }

        /** Denominator of the share measure: full is exactly 1,000,000. */
        public static final int FULL = 1_000_000;

        /** Each grade above the player's own divides the share by this. */
        public static final int STEP = 10;

        /** Share of a player without a realm. */
        public static final int MORTAL = FULL / 1000;

        /** Floor of any share: one part in a thousand. */
        public static final int LEAST = 1_000;

        /** Percent of the share a full attuned set adds; each piece adds
         *  its quarter of it. */
        public static final int SUIT_EASE_PERCENT = 100;

        /** Armour slots checked for attuned pieces. */
        public static final int ARMOUR_SLOTS = 4;

        /** Most a realmless player's eased share may reach. */
        public static final int MORTAL_MOST = FULL / 10;

        /** Realm from which each grade counts as the player's own. */
        public static final int[] FULL_FROM = {1, 2, 3, 4, 6, 8, 10};

        /**
         * Both must hold, so a creative player is lifted to a full share only when the setting
         * allows it on this side.
         */
        public static boolean creativeFull(boolean creative, boolean allowed) {
            return creative && allowed;
        }

        /** On a client that has heard from the server, the server's verdict;
         *  otherwise the own one. */
        public static boolean creativeAllowed(boolean clientSide, boolean heard, boolean told, boolean own) {
            return clientSide && heard ? told : own;
        }

        /** Highest grade the realm reaches in full, or -1 for none. */
        public static int ownGrade(int realm) {
            // Every grade is scanned rather than stopping early. FULL_FROM ascends, so the last
            // grade reached is the highest. Realm 5 passes the entries 1, 2, 3 and 4 and fails at
            // 6, giving grade 3, while realm 0 reaches none and gives -1.
            int own = -1;
            for (int grade = 0; grade < GRADES; grade++) {
                if (realm >= FULL_FROM[grade]) {
                    own = grade;
                }
            }
            return own;
        }

        /** FULL up to the player's own grade, then divided by STEP per grade
         *  above it, never under LEAST. */
        public static int share(int realm, int grade) {
            // A negative grade means ungraded and draws in full, and a realmless player gets the
            // floor whatever the grade.
            if (grade < 0) return FULL;
            if (realm <= 0) return LEAST;
            // Grades past the last table entry count as the top one. Example: realm 3 owns grade
            // 2, so for grade 5 above is 3 and v goes 1,000,000 → 100,000 → 10,000 → 1,000. When
            // above is zero or negative the loop never runs and the share stays FULL.
            int above = Math.min(grade, 6) - ownGrade(realm);
            long v = FULL;
            // The loop stops once v is no longer above LEAST, so a large gap ends the division
            // early instead of shrinking v further.
            for (int i = 0; i < above && v > LEAST; i++) v /= STEP;
            return (int) Math.max(LEAST, v);
        }

        /**
         * The number of grades. FULL_FROM and OPEN_SPACE_PERCENT are indexed by grade up to GRADES
         * - 1, so both must have at least this many entries.
         */
        public static final int GRADES = 7;

        /** Each worn attuned piece adds {@link #SUIT_EASE_PERCENT} / {@link #ARMOUR_SLOTS}
         *  percent of the share; the result stays under {@link #FULL}, or under
         *  {@link #MORTAL_MOST} for a mortal, but never under the share itself. */
        public static int eased(int share, int pieces, boolean mortal) {
            // The piece count is clamped to 0–4 before use, so out-of-range counts neither
            // subtract nor over-ease.
            int worn = Math.max(0, Math.min(ARMOUR_SLOTS, pieces));
            // The product is taken in long and divided last, so small shares keep their bonus.
            // Example: share 1,000 with 2 pieces adds 1,000 × 100 × 2 / 400 = 500, giving 1,500,
            // and a full set of four doubles the share.
            long eased = share
                    + (long) share * SUIT_EASE_PERCENT * worn / (ARMOUR_SLOTS * 100L);
            long most = mortal ? MORTAL_MOST : FULL;
            // The cap is FULL, or MORTAL_MOST for a realmless player, but never below the
            // unchanged share, so easing can only raise it.
            return (int) Math.min(eased, Math.max(share, most));
        }

        /** Realm + grade + attuned pieces → the eased share. */
        public static int shareOf(int realm, int grade, int pieces) {
            // A realm of 0 or below counts as mortal for the cap.
            return eased(share(realm, grade), pieces, realm <= 0);
        }

        /** A share as a fraction in [0, 1]. */
        public static double fraction(int share) {
            // Shares outside 0 to FULL are clamped first, so 1,500 gives 0.0015 and anything above
            // FULL gives 1.
            return Math.max(0, Math.min(FULL, share)) / (double) FULL;
        }

        /** The share as a reduced fraction with grouped digits, e.g. "1/1,000". */
        public static String label(int share) {
            int s = Math.max(0, Math.min(FULL, share));
            if (s >= FULL) return "1";
            if (s == 0) return "0";
            // Dividing both parts by their greatest common divisor reduces the fraction. 1,500 and
            // 1,000,000 share 500, which gives "3/2,000".
            long g = gcd(s, (long) FULL);
            return grouped(s / g) + "/" + grouped((long) FULL / g);
        }

        static long gcd(long a, long b) {
            // Euclid's algorithm by remainders, so gcd(1,500, 1,000,000) ends at 500.
            while (b != 0) { long t = a % b; a = b; b = t; }
            return a;
        }

        static String grouped(long v) {
            // Locale.ROOT fixes comma grouping whatever the JVM's default locale is.
            return String.format(Locale.ROOT, "%,d", v);
        }

        public static final int SHIP_PACE = 100;

        /** Open-space factor per grade, in percent. */
        public static final int[] OPEN_SPACE_PERCENT = {300, 350, 400, 450, 500, 550, 600};

        /** Downward pace a crouching player is held to while the share is partial. */
        public static final double SINK = 0.37500000558793545;

        /** Open-space factor for a grade; 1 without one. */
        public static double openSpaceFactor(int grade) {
            if (grade < 0) return 1.0D;
            // Grades past the table use its last entry, and grade 2 gives 400 / 100 = 4.0.
            return OPEN_SPACE_PERCENT[Math.min(grade, GRADES - 1)] / 100.0D;
        }

        /** The space factor as one number: the own factor where it applies,
         *  raised to the open-space factor in open space. */
        public static double spaceFactor(boolean ownSpace, double ownFactor,
                                         boolean openSpace, int grade) {
            double f = ownSpace ? ownFactor : 1.0D;
            // Open space never lowers the factor because it takes the larger of the two. Outside
            // the own space at grade 0 the factor rises from 1.0 to 3.0.
            if (openSpace) f = Math.max(f, openSpaceFactor(grade));
            return f;
        }

        /** Top pace × share × space factor. */
        public static double pace(double top, int share, double factor) {
            // A negative factor is clamped to 0, so the pace never reverses. Top 0.5 at share
            // 100,000 in open space at grade 0 gives 0.5 × 0.1 × 3.0 = 0.15.
            return top * fraction(share) * Math.max(0.0D, factor);
        }

        /** Upward lift scaled by the share; downward lift is left alone. */
        public static double lift(double lift, int share) {
            // Only rising motion is throttled, so a partial share never slows a fall.
            return lift > 0.0D ? lift * fraction(share) : lift;
        }

        /** Crouching with a partial share sinks at least at {@link #SINK}. */
        public static double letDown(double rise, boolean crouching, int share) {
            // Taking the minimum with the negative SINK keeps an already faster descent, while
            // rising or hovering becomes a sink.
            return crouching && share < FULL ? Math.min(rise, -SINK) : rise;
        }

        /** The first tell speaks only on a partial share; later ones only when
         *  the share changed. {@code last} is -1 when nothing was told yet. */
        public static boolean tells(int last, int now) {
            // Example: a first ride at FULL stays silent and a first ride at 1,000 speaks. After
            // that, a repeated 1,000 stays silent until the share moves.
            return last < 0 ? now < FULL : now != last;
        }

        /** Blocks per second for the tooltip: whole numbers from 10 up, the
         *  speed label from 1 up, two significant figures below. */
        public static String perSecondLabel(double blocksPerSecond) {
            // The negated test also catches NaN and negative values, which read "0".
            if (!(blocksPerSecond > 0.0)) return "0";
            if (blocksPerSecond >= 10.0) {
                return String.format(Locale.ROOT, "%.0f", blocksPerSecond);
            }
            if (blocksPerSecond >= 1.0) return SteepedFlight.Rules.speedLabel(blocksPerSecond);
            // Two significant figures keep slow paces from reading "0.0".
            return new BigDecimal(blocksPerSecond)
                    .round(new MathContext(2)).stripTrailingZeros().toPlainString();
        }
    }

    /** The player's realm counted from mortal: mortal 0, the first realm 1,
     *  and so on. */
    public static int realmOf(Player player) {
        // A null player or a missing capability yields null data, and every missing piece reads as
        // realm 0.
        CultivationData data = player == null ? null
                : CultivationCapability.get(player).orElse(null);
        Realm realm = data == null ? null : data.getRealm();
        if (realm == null) return 0;
        // The realm is counted by enum distance from MORTAL and clamped, so any realm ordered
        // before MORTAL also reads 0.
        return Math.max(0, realm.ordinal() - Realm.MORTAL.ordinal());
    }

    /** Attuned pieces actually worn. */
    public static int attuned(Player player) {
        if (player == null) return 0;
        int n = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD,
                EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // Each of the four armour slots counts once if its stack carries the ATTUNING tag,
            // giving 0–4 for eased.
            if (player.m_6844_(slot).m_204117_(ATTUNING)) n++;
        }
        return n;
    }

    /** A treasure's tier as a water grade; armour and everything else reads none. */
    public static WaterGrade tierOf(ItemStack stack) {
        // A null or empty stack has no grade.
        if (stack == null || stack.m_41619_()) return null;
        Item item = stack.m_41720_();
        // Armour is ruled out before the treasure check, so armour reads no grade here even if it
        // is also a TreasureEquipment.
        if (item instanceof ArmorItem) return null;
        if (!(item instanceof TreasureEquipment eq)) return null;
        // The water grade shares the tier's name.
        ItemTier tier = eq.equipmentTier();
        if (tier == null) return null;
        // Only these five tier names map. Any other name reads as no grade, and an ungraded item
        // then draws in full.
        return switch (tier.name()) {
            case "LOW" -> WaterGrade.LOW;
            case "MID" -> WaterGrade.MID;
            case "HIGH" -> WaterGrade.HIGH;
            case "SUPREME" -> WaterGrade.SUPREME;
            case "IMMORTAL" -> WaterGrade.IMMORTAL;
            default -> null;
        };
    }

    /** A ridden item's grade: the {@link SteepedFlight} grade, else the
     *  treasure tier. */
    public static WaterGrade gradeOf(ItemStack riding) {
        // When both exist, the SteepedFlight grade wins over the treasure tier.
        WaterGrade g = SteepedFlight.gradeOf(riding);
        return g != null ? g : tierOf(riding);
    }

    /** The player's share of a grade; no grade means full. Creative players
     *  draw in full where the creative-full-share setting allows it. */
    public static int shareOf(Player player, WaterGrade grade) {
        // An ungraded item returns before any realm, armour or config lookup.
        if (grade == null) return Rules.FULL;
        if (Rules.creativeFull(player != null && player.m_7500_(), creativeFullShare(player))) {
            return Rules.FULL;
        }
        // The WaterGrade ordinal serves as the grade index into the tables in Rules.
        return Rules.shareOf(realmOf(player), grade.ordinal(), attuned(player));
    }

    /** Whether creative players draw in full on this player's side, as
     *  {@link VesselShareSync} decides. */
    static boolean creativeFullShare(Player player) {
        // A null player is treated as server side.
        boolean clientSide = player != null && player.m_9236_().m_5776_();
        return VesselShareSync.creativeFullShare(clientSide, ownCreativeFullShare());
    }

    /** The config's verdict; true when the config cannot be read. */
    public static boolean ownCreativeFullShare() {
        try {
            // Any Throwable raised while reading the setting falls back to true, so creative
            // players draw in full until the config can be read.
            return RealmExpansionConfig.WATER_CREATIVE_FULL_SHARE.get();
        } catch (Throwable t) {
            return true; // config not loaded
        }
    }

    public static int shareOf(Player player, ItemStack riding) {
        return shareOf(player, gradeOf(riding));
    }

    /** Whether the player stands in an open-space biome. */
    public static boolean inOpenSpace(Player player) {
        if (player == null) return false;
        net.minecraft.core.BlockPos pos = player.m_20183_();
        // Tests the biome at the block position the player occupies.
        return player.m_9236_().m_204166_(pos).m_203656_(OPEN_SPACE);
    }

    /** The drawn pace for the tooltip. */
    public static String drawnPace(double topBlocksPerTick, int share) {
        // The pace per tick is multiplied by 20 ticks per second. Top 0.5 at share 1,000 gives 0.5
        // × 0.001 × 20 = 0.01 blocks per second.
        return Rules.perSecondLabel(topBlocksPerTick * Rules.fraction(share) * 20.0);
    }

    /** What each player was last told, so the tell speaks on change. */
    private static final Map<UUID, Integer> TOLD =
            new ConcurrentHashMap<>();

    /** Tells the player their share of the ridden item on the action bar,
     *  when {@link Rules#tells} says so; riding nothing clears the memory. */
    static void tell(ServerPlayer player,
                     ItemStack riding, int share) {
        UUID id = player.m_20148_();
        if (riding == null || riding.m_41619_()) {
            TOLD.remove(id); // the next ride speaks from scratch
            return;
        }
        // The new share is stored before the check, so a silent call still updates the memory and
        // the next comparison is made against it.
        Integer last = TOLD.put(id, share); // null when nothing was told yet
        if (!Rules.tells(last == null ? -1 : last, share)) return;
        // A full share leaves out the fraction and uses FULL_LINE.
        net.minecraft.network.chat.MutableComponent line = share >= Rules.FULL
                ? Component.m_237110_(FULL_LINE, riding.m_41786_())
                : Component.m_237110_(DRAWS_LINE, Rules.label(share), riding.m_41786_());
        // The true flag sends the line to the action bar instead of chat.
        player.m_5661_(line, true);
    }

    /** Forget what a player was told. */
    static void forget(UUID player) {
        TOLD.remove(player);
    }
}
