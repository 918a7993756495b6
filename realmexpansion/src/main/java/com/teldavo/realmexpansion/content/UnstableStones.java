/*
 * Defines the two containment-case items, the balance arithmetic for unstable stones, and the
 * server-side handlers that turn those numbers into harm, particles and block damage. A player
 * tick once a second calls carry, which finds the highest bare grade with bareTier, counts seconds
 * in CARRIED, and then applies harmTenths and crackNear. Item entities holding unstable stones are
 * recorded per dimension in LYING when they join a level, and a level tick once a second walks
 * them through lie. Cases keep their contents as an NBT list of id/Count entries that add,
 * takeLast and count read and write. Nothing is hooked up until register runs.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.config.StoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The <b>unstable stones</b> and the <b>containment cases</b> that hold them.
 *
 * <p>An unstable stone carried bare in the inventory hurts its carrier and cracks nearby blocks;
 * one lying on the ground splits the stone around it.  A containment case stores the stones so
 * they are not carried bare.  {@link StoneConfig} can switch the hazard off or scale it.
 */
public final class UnstableStones {

    /**
     * No instances; every member is static and is reached through the class.
     */
    private UnstableStones() {
    }

    // ------------------------------------------------------------------ rules

    /**
     * Plain balance arithmetic for the unstable stones, kept apart from the items and world
     * effects.
     *
     * <p>Harm values are in <b>tenths of a point of damage</b>: the ticker divides
     * {@link #harmTenths} by ten before passing it to {@code hurt}.
     */
    public static final class Rules {
        private Rules() {
        }

        /** Server ticks between successive checks of a stone carried bare or lying on the ground. */
        public static final int BEAT_TICKS = 20;

        /** Server ticks between successive hum sounds from a carried stone. */
        public static final int HUM_TICKS = 60;

        /** Carried seconds per step of harm growth and per extra crack. */
        public static final int GROW_SECONDS = 10;

        /** The most cracks a single check can make. */
        public static final int MOST_CRACKS = 10;

        /**
         * Rising grade → the carrier's harm as <b>percent of the grown value</b>.
         * Index 0/1 are 0 because those grades are not unstable.
         */
        public static final int[] TIER_PERCENT = {0, 0, 100, 200};

        /** How many stones one case can hold in total. */
        public static final int CASE_CAPACITY = 640;

        /** Blocks this hard or harder are never cracked. */
        public static final float HARDEST = 50.0F;

        /**
         * The dimensions where a carried stone calms down: it deals no harm and cracks nothing,
         * and its shimmer and overlay are weaker.
         */
        public static final String[] IMMORTAL_WORLDS = {
                "teldavo_realm_expansion:immortal_realm",
                "teldavo_realm_expansion:sky_realm"
        };

        /** {@code true} when {@code dimension} is one of {@link #IMMORTAL_WORLDS}. */
        public static boolean immortalWorld(String dimension) {
            // A null dimension id counts as an ordinary world.
            if (dimension == null) {
                return false;
            }
            // Exact, case-sensitive string match against each listed id; any other namespace or
            // path falls through to false.
            for (String world : IMMORTAL_WORLDS) {
                if (world.equals(dimension)) {
                    return true;
                }
            }
            return false;
        }

        /** Overlay strength by grade, in percent; halved in an immortal world. */
        public static final int[] OVERLAY_PERCENT = {0, 0, 50, 80};

        /** {@code true} for the grades that count as unstable. */
        public static boolean unstable(int tier) {
            // TIER_PERCENT and OVERLAY_PERCENT are indexed by grade and have four entries, so
            // every grade this reports as unstable must lie in 0–3.
            return HigherStones.Rules.unstable(tier);
        }

        /**
         * Harm per {@link #BEAT_TICKS} check, in tenths of a point of damage.
         *
         * <p>Starts at {@code base}, grows by {@code growth} every {@link #GROW_SECONDS} carried
         * seconds, is capped at {@code most}, and is then scaled by the stone's
         * {@link #TIER_PERCENT}.
         *
         * @param absorbed {@code true} in an {@linkplain #immortalWorld immortal world}, where no
         *                 harm is dealt
         */
        public static int harmTenths(int tier, int seconds, boolean absorbed, int base, int growth, int most) {
            // No carried time, no unstable grade, or an immortal world all give zero before any
            // arithmetic is done.
            if (absorbed || !unstable(tier) || seconds <= 0) {
                return 0;
            }
            // Negative config values are clamped to zero, and the sum is built in long. Example:
            // base 10, growth 5, seconds 25 gives 25 / 10 = 2 steps, so 10 + 2 * 5 = 20.
            long grown = Math.max(0, base) + (long) (seconds / GROW_SECONDS) * Math.max(0, growth);
            // The cap applies before the grade scaling. With most 15, the 20 above becomes 15.
            long held = Math.min(Math.max(0, most), grown);
            // Grade 3 doubles the capped value: 15 * 200 / 100 = 30 tenths, which the ticker turns
            // into 3.0 damage. Grade 2 keeps 15 tenths.
            return (int) (held * TIER_PERCENT[tier] / 100L);
        }

        /**
         * Cracks made per check: one per whole {@link #GROW_SECONDS} carried, up to
         * {@link #MOST_CRACKS}.  None in an immortal world.
         */
        public static int cracks(int seconds, boolean absorbed) {
            // Under GROW_SECONDS of carrying there are no cracks at all.
            if (absorbed || seconds < GROW_SECONDS) {
                return 0;
            }
            // Example: 35 seconds gives 3 cracks per check, and 150 seconds is capped at 10.
            return Math.min(MOST_CRACKS, seconds / GROW_SECONDS);
        }

        /**
         * Whether a block may be cracked: not air, not fluid, no block entity, not unbreakable
         * and softer than {@link #HARDEST}.
         */
        public static boolean breakable(boolean empty, boolean liquid, boolean hasInventory, float hardnessRaw) {
            // A negative hardness counts as unbreakable. Exactly HARDEST is refused, so 50.0 stays
            // whole while 49.9 may crack.
            return !empty
                    && !liquid
                    && !hasInventory
                    && hardnessRaw >= 0.0F
                    && hardnessRaw < HARDEST;
        }

        /**
         * {@code true} when a case of the given grade will hold stones of the given grade: both
         * must be unstable, and the stone's grade may not be above the case's.
         */
        public static boolean caseHolds(int caseTier, int stoneTier) {
            // The chaos case (grade 3) takes grades 2 and 3, and the primordial case (grade 2)
            // takes only grade 2.
            return unstable(stoneTier)
                    && unstable(caseTier)
                    && stoneTier <= caseTier;
        }

        /**
         * How many of {@code adding} stones fit beside {@code held} already stored, counted
         * against one shared {@link #CASE_CAPACITY}, not per stone type.
         */
        public static int fits(int held, int adding) {
            // Example: 600 held and 64 offered gives min(64, 40) = 40. If held is already above
            // capacity, the negative room is clamped to 0. A negative held counts as empty.
            return Math.max(0, Math.min(adding, CASE_CAPACITY - Math.max(0, held)));
        }

        /**
         * The overlay's strength for a stone of {@code tier}, in percent — 0 when it shows
         * nothing, halved in an {@link #immortalWorld immortal world}.
         */
        public static int overlayPercent(int tier, boolean immortalWorld) {
            // Grades that are not unstable show no overlay, whatever the world.
            if (!unstable(tier)) {
                return 0;
            }
            // Integer halving: grade 3 gives 80 normally and 40 in an immortal world, and grade 2
            // gives 25.
            return immortalWorld ? OVERLAY_PERCENT[tier] / 2 : OVERLAY_PERCENT[tier];
        }
    }

    // ---------------------------------------------------------- registrations

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** The case for primordial-grade stones. */
    public static final RegistryObject<Item> PRIMORDIAL_CASE = ITEMS.register(
            "primordial_containment_case", () -> new ContainmentCase(2));

    /** The case for chaos-grade stones, which also holds primordial ones. */
    public static final RegistryObject<Item> CHAOS_CASE = ITEMS.register(
            "chaos_containment_case", () -> new ContainmentCase(3));

    static final String KEY = "teldavo_realm_expansion.unstable_stone.";
    /** The warning line shown on unstable stones. */
    static final String UNSTABLE_KEY = "tooltip.teldavo_realm_expansion.unstable_stone.unstable";
    /**
     * The tooltip appends "." and the case's grade name from HigherStones.Rules.TIERS to this key,
     * so there is one translation per case grade.
     */
    static final String CASE_HOLDS_KEY = "tooltip.teldavo_realm_expansion.unstable_stone.case_holds";
    static final String CASE_FILL_KEY = "tooltip.teldavo_realm_expansion.unstable_stone.case_fill";
    static final String CASE_LINE_KEY = "tooltip.teldavo_realm_expansion.unstable_stone.case_line";
    static final String CASE_HINT_KEY = "tooltip.teldavo_realm_expansion.unstable_stone.case_hint";
    static final String CRACKING_KEY = "message.teldavo_realm_expansion.unstable_stone.cracking";
    static final String CALM_KEY = "message.teldavo_realm_expansion.unstable_stone.calm";

    /**
     * Passes both case items to the creative tab output, primordial before chaos.
     */
    static void fillTab(CreativeModeTab.Output out) {
        out.m_246326_(PRIMORDIAL_CASE.get());
        out.m_246326_(CHAOS_CASE.get());
    }

    // ------------------------------------------------------------ the case

    /**
     * A container for unstable stones.  Contents live in the stack's NBT under
     * {@link #STONES_TAG}; stones are moved in and out with right-clicks in the inventory.
     */
    public static final class ContainmentCase extends Item {
        /**
         * The case's grade, fixed at construction: 2 for the primordial case and 3 for the chaos
         * case.
         */
        final int tier;

        /**
         * Only the two registrations call this, and the grade passed here decides both what the
         * case accepts and its bar colour.
         */
        ContainmentCase(int tier) {
            super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
            this.tier = tier;
        }

        /** This case's grade. */
        public int tier() {
            return tier;
        }

        /** Holds its own grade and below — see {@link Rules#caseHolds}. */
        boolean accepts(ItemStack stack) {
            // Anything rungOf does not recognise comes back null and is refused, so only graded
            // stones can enter.
            HigherStones.Rung rung = HigherStones.rungOf(stack);
            return rung != null && Rules.caseHolds(tier, rung.tier());
        }

        /**
         * Right-click with the case on the cursor over a slot: store the slot's stones, or, when
         * the slot is empty, put the last stored stack into it.
         */
        @Override
        public boolean m_142207_(ItemStack box, Slot slot, ClickAction action, Player player) {
            // Only the secondary click is handled. For any other action, false reports the click
            // as not handled.
            if (action != ClickAction.SECONDARY) {
                return false;
            }
            ItemStack there = slot.m_7993_();
            if (there.m_41619_()) {
                // Empty slot: move the last stored stack into it, keeping whatever does not fit.
                ItemStack out = takeLast(box);
                if (!out.m_41619_()) {
                    // The slot takes as much of the withdrawn stack as it will. What comes back is
                    // stored again, and because takeLast removed from the end, re-adding puts it
                    // back at the end, so nothing is lost and the order holds.
                    ItemStack rest = slot.m_150659_(out);
                    if (!rest.m_41619_()) {
                        add(box, rest);
                    }
                    player.m_5496_(SoundEvents.f_184216_, 0.8F, 0.6F);
                }
                // The click is consumed even when the case was empty and nothing moved.
                return true;
            }
            // Store the slot stack, or as much of it as fits.  Only stones this case holds move.
            if (!accepts(there)) {
                // A stone of a higher grade, or any other item, leaves the click unhandled.
                return false;
            }
            // Room is measured against the total stored across all stone types. Example: 600
            // stored and a slot of 64 gives room 40.
            int room = Rules.fits(count(box), there.m_41613_());
            if (room > 0) {
                // At most room items are taken from the slot on the player's behalf, and exactly
                // the stack removed is what gets stored.
                add(box, slot.m_150647_(there.m_41613_(), room, player));
                player.m_5496_(SoundEvents.f_184215_, 0.8F, 0.6F);
            }
            return true;
        }

        /** Right-click with the cursor on the case's slot in the open inventory. */
        @Override
        public boolean m_142305_(ItemStack box, ItemStack carried, Slot slot, ClickAction action,
                                 Player player, SlotAccess access) {
            // Besides the secondary click, the slot's own check against player must pass, or the
            // click is left alone.
            if (action != ClickAction.SECONDARY || !slot.m_150651_(player)) {
                return false;
            }
            // An empty cursor withdraws from the case. The withdrawn stack goes onto the cursor
            // through access.
            if (carried.m_41619_()) {
                ItemStack out = takeLast(box);
                if (!out.m_41619_()) {
                    access.m_142104_(out);
                    player.m_5496_(SoundEvents.f_184216_, 0.8F, 0.6F);
                }
                return true;
            }
            if (!accepts(carried)) {
                return false;
            }
            int room = Rules.fits(count(box), carried.m_41613_());
            if (room > 0) {
                // Only room items are split off the carried stack. The rest stays on the cursor.
                add(box, carried.m_41620_(room));
                player.m_5496_(SoundEvents.f_184215_, 0.8F, 0.6F);
            }
            return true;
        }

        // --- the case reads as loaded ----------------------------------

        /** The load bar shows while anything is stored. */
        @Override
        public boolean m_142522_(ItemStack box) {
            // The bar hides once the last entry is taken out.
            return count(box) > 0;
        }

        /** A load meter in the shape of a durability bar. */
        @Override
        public int m_142158_(ItemStack box) {
            // Integer scaling to 0–13: 320 stored gives 6, 640 gives 13, and 49 gives 0. The min
            // keeps an overfilled case at 13.
            return Math.min(13, 13 * count(box) / Rules.CASE_CAPACITY);
        }

        @Override
        public int m_142159_(ItemStack box) {
            // This case's own grade colour.
            return HigherStones.Rules.colour(tier);
        }

        // --- tooltip -----------------------------------------------------

        @Override
        public void m_7373_(ItemStack box, Level world,
                            List<Component> lines, TooltipFlag flag) {
            // The base tooltip lines come first, and the case's lines follow them.
            super.m_7373_(box, world, lines, flag);
            // Uses the grade-specific translation, tinted with the same grade colour as the bar.
            lines.add(Component.m_237115_(CASE_HOLDS_KEY + "." + HigherStones.Rules.TIERS[tier])
                    .m_130938_(s -> s.m_178520_(HigherStones.Rules.colour(tier))));
            // The fill line gets the stored total and the capacity as arguments, for example 600
            // and 640.
            lines.add(Component.m_237110_(CASE_FILL_KEY, count(box), Rules.CASE_CAPACITY)
                    .m_130940_(ChatFormatting.GRAY));
            for (CompoundTag entry : entries(box)) {
                // Stored ids that no longer resolve to an item are skipped.
                Item stone = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(entry.m_128461_("id")));
                if (stone == null) {
                    continue;
                }
                // One line per stored entry, in storage order: its count and the stone's display
                // name.
                lines.add(Component.m_237110_(CASE_LINE_KEY, entry.m_128451_("Count"),
                        new ItemStack(stone).m_41786_()).m_130940_(ChatFormatting.DARK_AQUA));
            }
            lines.add(Component.m_237115_(CASE_HINT_KEY).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    // --- the stored stones (NBT arithmetic) ---

    /** The case's stored entries, in order.  Never null. */
    static List<CompoundTag> entries(ItemStack box) {
        // Read fresh from the stack on every call, so the result reflects whatever add or takeLast
        // last wrote.
        List<CompoundTag> out = new ArrayList<>();
        CompoundTag tag = box.m_41783_();
        // A case with no tag has no entries, so count gives 0 and the bar hides.
        if (tag == null) {
            return out;
        }
        // 10: list of compound tags
        ListTag list = tag.m_128437_(STONES_TAG, 10);
        for (int i = 0; i < list.size(); i++) {
            out.add(list.m_128728_(i));
        }
        return out;
    }

    /**
     * Sums every entry's Count, ignoring negatives. This total is what Rules.fits compares against
     * CASE_CAPACITY.
     */
    static int count(ItemStack box) {
        int out = 0;
        for (CompoundTag entry : entries(box)) {
            out += Math.max(0, entry.m_128451_("Count"));
        }
        return out;
    }

    /**
     * Stores every stone in {@code stones}; the caller checks {@link Rules#fits} first.  A stone
     * already stored is topped up, and a new one is appended behind the existing entries.
     */
    static void add(ItemStack box, ItemStack stones) {
        // An empty stack changes nothing, and no Stones list is created for it.
        if (stones.m_41619_()) {
            return;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stones.m_41720_());
        // An item with no registry key is not recorded.
        if (id == null) {
            return;
        }
        // The case's tag list, read with the same element type id as entries uses.
        ListTag list = box.m_41784_().m_128437_(STONES_TAG, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Entries are matched by id string, so each stone type keeps a single entry and repeat
            // deposits merge into it.
            if (id.toString().equals(entry.m_128461_("id"))) {
                // No cap is applied here. Keeping the total within capacity relies on the caller
                // having limited the stack with Rules.fits.
                entry.m_128405_("Count", entry.m_128451_("Count") + stones.m_41613_());
                // The list is written back under STONES_TAG after the change.
                box.m_41784_().m_128365_(STONES_TAG, list);
                return;
            }
        }
        // A new stone type goes to the end, which makes it the first thing takeLast hands back
        // (last in, first out).
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", id.toString());
        entry.m_128405_("Count", stones.m_41613_());
        list.add(entry);
        box.m_41784_().m_128365_(STONES_TAG, list);
    }

    /** Takes from the last entry, at most one full stack, and returns it.  Empty case → empty stack. */
    static ItemStack takeLast(ItemStack box) {
        // A case with no tag yields the empty stack.
        CompoundTag tag = box.m_41783_();
        if (tag == null) {
            return ItemStack.f_41583_;
        }
        ListTag list = tag.m_128437_(STONES_TAG, 10);
        // Walks backwards from the end, discarding trailing entries that cannot be turned back
        // into items until a usable one turns up.
        while (!list.isEmpty()) {
            CompoundTag entry = list.m_128728_(list.size() - 1);
            Item stone = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(entry.m_128461_("id")));
            int count = entry.m_128451_("Count");
            if (stone == null || count <= 0) {
                // An unknown item or an empty entry: drop it and look at the one before.
                list.remove(list.size() - 1);
                continue;
            }
            // Never more than the item's max stack size at a time; the rest stays stored.
            int some = Math.min(count, new ItemStack(stone).m_41741_());
            // Example: 100 stored with a max stack of 64 returns 64 and leaves 36 in the entry.
            // With 30 stored, all 30 are returned and the entry is removed.
            if (some >= count) {
                list.remove(list.size() - 1);
            } else {
                entry.m_128405_("Count", count - some);
            }
            // Once emptied, the Stones key is removed altogether, so an empty case carries no
            // list.
            if (list.isEmpty()) {
                tag.m_128473_(STONES_TAG);
            } else {
                tag.m_128365_(STONES_TAG, list);
            }
            return new ItemStack(stone, some);
        }
        // Reached only when every entry was discarded as unusable. The key is cleared and nothing
        // is returned.
        tag.m_128473_(STONES_TAG);
        return ItemStack.f_41583_;
    }

    /**
     * The key shared by entries, add and takeLast. Each element is a compound with a string "id"
     * and an int "Count".
     */
    static final String STONES_TAG = "Stones";

    // ====================== the exposure (held on the body) ======================

    /**
     * The highest unstable grade among the stones in {@code player}'s main inventory and
     * offhand, or {@code -1}.  Stones stored in a case do not count.
     */
    public static int bareTier(Player player) {
        // -1 means no unstable stone, which carry treats as "reset the timer".
        int most = -1;
        if (player == null) {
            return most;
        }
        // Only these two inventory lists are scanned, and the highest grade wins: grades 2 and 3
        // together give 3.
        for (List<ItemStack> part : List.of(player.m_150109_().f_35974_, player.m_150109_().f_35976_)) {
            for (ItemStack stack : part) {
                HigherStones.Rung rung = HigherStones.rungOf(stack);
                if (rung != null && Rules.unstable(rung.tier()) && rung.tier() > most) {
                    most = rung.tier();
                }
            }
        }
        return most;
    }

    /** The warning tooltip line for a stone of {@code tier}; empty when it is not unstable. */
    static List<Component> lines(int tier) {
        // Stones that are not unstable get no extra tooltip line.
        if (!Rules.unstable(tier)) {
            return List.of();
        }
        return List.of(
                Component.m_237115_(UNSTABLE_KEY).m_130940_(ChatFormatting.RED));
    }

    // ============================ the ticker ============================

    /** Seconds each player has carried an unstable stone bare without a break. */
    private static final Map<UUID, Integer> CARRIED = new HashMap<>();

    /**
     * A key into the level's damage-type registry, looked up each time damage is dealt.
     */
    static final ResourceKey<DamageType> VOID_CRACK = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("teldavo_realm_expansion", "void_crack"));

    /** Shimmer particles per check. */
    static final int SPARKS = 20;

    /** Shimmer particles per check in an immortal world. */
    static final int CALM_SPARKS = 10;

    /** The most loose stones watched per world. */
    static final int WATCH_CAP = 250;

    /**
     * Uses the void_crack damage type when the level's registry has it. Otherwise it falls back to
     * a built-in source, so dealing harm never fails on the lookup.
     */
    static DamageSource voidCrack(ServerLevel level) {
        return level.m_9598_().m_175515_(Registries.f_268580_)
                .m_203636_(VOID_CRACK).map(DamageSource::new)
                .orElseGet(() -> level.m_269111_().m_269425_());
    }

    /** Checks each server player once a second for unstable stones carried bare. */
    @SubscribeEvent
    public static void onUnstableCarry(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at the END phase only, and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // The player's own tick counter against BEAT_TICKS keeps one tick in twenty. Each kept
        // tick adds exactly one to CARRIED, which is why that count is read as seconds.
        if (player.f_19797_ % Rules.BEAT_TICKS != 0) {
            return;
        }
        // A fault resets this player's timer instead of escaping the handler.
        try {
            // Any runtime fault in carry is caught here so it cannot escape the event handler.
            carry(player);
        } catch (RuntimeException fault) {
            // After a fault, the player's streak restarts at one second on the next check.
            CARRIED.remove(player.m_20148_());
        }
    }

    private static void carry(ServerPlayer player) {
        // With the feature off every effect stops and the timer resets.
        int tier = StoneConfig.unstable() ? bareTier(player) : -1;
        if (tier < 0) {
            CARRIED.remove(player.m_20148_());
            return;
        }
        // merge starts a missing entry at 1 and adds 1 otherwise. Each entry stays until the
        // player stops carrying, faults or logs out.
        int seconds = CARRIED.merge(player.m_20148_(), 1, Integer::sum);
        ServerLevel level = player.m_284548_();
        // The dimension id string, checked against IMMORTAL_WORLDS.
        boolean absorbed = Rules.immortalWorld(level.m_46472_().m_135782_().toString());

        // Particles are centred one block above the player's position.
        shimmer(level, player.m_20182_().m_82520_(0, 1, 0), tier, absorbed);
        // HUM_TICKS is a multiple of BEAT_TICKS, so the hum plays on every third check.
        if (player.f_19797_ % Rules.HUM_TICKS == 0) {
            // Quieter in an immortal world.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12286_, SoundSource.PLAYERS, absorbed ? 0.3F : 0.6F, 0.5F);
        }
        // The action-bar message appears only on the first check of a streak and shows again after
        // any reset.
        if (seconds == 1) {
            player.m_5661_(Component.m_237115_(absorbed ? CALM_KEY : CRACKING_KEY)
                    .m_130940_(absorbed ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.RED), true);
        }

        // Creative and spectator players take no harm and crack nothing.
        if (player.m_7500_() || player.m_5833_()) {
            // Creative and spectator players still shimmer and still accumulate seconds, so harm
            // starts at the grown value if they switch mode mid-streak.
            return;
        }
        // Harm is built from the config's base, growth and cap, all in tenths.
        int tenths = Rules.harmTenths(tier, seconds, absorbed, StoneConfig.unstableHarmTenths(),
                StoneConfig.unstableHarmGrowthTenths(), StoneConfig.unstableHarmMostTenths());
        if (tenths > 0) {
            // Tenths are divided to a float: 15 tenths deals 1.5 damage.
            player.m_6469_(voidCrack(level), tenths / 10.0F);
        }
        // Each crack picks its own random spot within the configured reach, so a spot may be hit
        // twice or miss.
        if (StoneConfig.unstableLand()) {
            int cracks = Rules.cracks(seconds, absorbed);
            for (int i = 0; i < cracks; i++) {
                crackNear(level, player.m_20183_(), StoneConfig.unstableReach(), player);
            }
        }
    }

    /** Forget the timer with the player. */
    @SubscribeEvent
    public static void onUnstableLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this, the streak would survive a relog and CARRIED would keep an entry for every
        // player who ever left.
        CARRIED.remove(event.getEntity().m_20148_());
    }

    /** A cloud of particles around a stone; fewer in an immortal world, doubled for grade 3. */
    private static void shimmer(ServerLevel level, Vec3 at, int tier, boolean absorbed) {
        // Grade 3 doubles the count: 40 per burst in a normal world and 20 in an immortal one.
        // Grade 2 gives 20 and 10.
        int sparks = (absorbed ? CALM_SPARKS : SPARKS) * (tier == 3 ? 2 : 1);
        // Two bursts of the same size are sent, with slightly different spread and speed.
        level.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_, at.f_82481_,
                sparks, 0.6, 0.8, 0.6, 0.02);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_,
                sparks, 0.5, 0.7, 0.5, 0.05);
    }

    // ===================== ground-lying loose stones =====================

    /**
     * Ids of item entities lying on the ground that hold unstable stones, keyed by dimension id.
     * Ids are resolved again before use, and stale ones are dropped.
     */
    private static final Map<String, Set<Integer>> LYING = new HashMap<>();

    /** {@code true} for a stack holding an unstable stone. */
    private static boolean bare(ItemStack stack) {
        // The same grade test as bareTier, applied to a single stack.
        HigherStones.Rung rung = HigherStones.rungOf(stack);
        return rung != null && Rules.unstable(rung.tier());
    }

    /** The dimension id of a level, or its string form when it is not a {@link Level}. */
    private static String key(LevelAccessor level) {
        // Real levels are keyed by dimension id, so the join, leave, unload and tick handlers all
        // agree on which set to use.
        return level instanceof Level real ? real.m_46472_().m_135782_().toString()
                : String.valueOf(level);
    }

    /** Starts watching an unstable stone that appears as an item entity, up to {@link #WATCH_CAP}. */
    @SubscribeEvent
    public static void onUnstableLaid(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof ItemEntity item) || !bare(item.m_32055_())) {
            return;
        }
        // The set for a dimension is created the first time a stone lands there.
        Set<Integer> lying = LYING.computeIfAbsent(key(event.getLevel()), k -> new HashSet<>());
        // Once 250 ids are watched, further stones are ignored and are not picked up later, even
        // after watched ones leave.
        if (lying.size() < WATCH_CAP) {
            lying.add(item.m_19879_());
        }
    }

    /** Stops watching an entity that leaves the level. */
    @SubscribeEvent
    public static void onUnstableLifted(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        // A dimension without a set has nothing to forget.
        Set<Integer> lying = LYING.get(key(event.getLevel()));
        if (lying != null) {
            lying.remove(event.getEntity().m_19879_());
        }
    }

    /** Drop the set with the world that owned it. */
    @SubscribeEvent
    public static void onUnstableWorldUnload(LevelEvent.Unload event) {
        if (!event.getLevel().m_5776_()) {
            // The whole set for that dimension is dropped, and a reload starts from an empty one.
            LYING.remove(key(event.getLevel()));
        }
    }

    /** Once a second, loose unstable stones shimmer and split the blocks around them. */
    @SubscribeEvent
    public static void onUnstableGround(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // Game time against BEAT_TICKS gives one pass per second for each level.
        if (level.m_46467_() % Rules.BEAT_TICKS != 0L) {
            return;
        }
        Set<Integer> lying = LYING.get(key(level));
        if (lying == null || lying.isEmpty()) {
            return;
        }
        // A fault clears the watch set instead of escaping the handler.
        try {
            lie(level, lying);
        } catch (RuntimeException fault) {
            // After a fault, stones still lying there are no longer watched and only return when
            // they re-enter a level.
            lying.clear();
        }
    }

    /** One pass over the watched stones of a level. */
    private static void lie(ServerLevel level, Set<Integer> lying) {
        boolean absorbed = Rules.immortalWorld(level.m_46472_().m_135782_().toString());
        // Iterates over a copy because ids are removed from the live set during the pass.
        for (Integer id : new ArrayList<>(lying)) {
            // Ids are resolved again every pass, since an entity id alone says nothing about
            // whether it still exists.
            Entity raw = level.m_6815_(id);
            if (!(raw instanceof ItemEntity item) || item.m_213877_() || !bare(item.m_32055_())) {
                // Gone, removed, or no longer an unstable stone.
                lying.remove(id);
                continue;
            }
            // With the feature off, valid ids stay watched but do nothing, so effects resume once
            // it is switched back on.
            if (!StoneConfig.unstable()) {
                continue;
            }
            HigherStones.Rung rung = HigherStones.rungOf(item.m_32055_());
            // The shimmer sits 0.3 blocks above the item entity.
            shimmer(level, item.m_20182_().m_82520_(0, 0.3, 0), rung.tier(), absorbed);

            if (StoneConfig.unstableLand()) {
                // Whatever player PondClaims.feeder returns is passed to the split as the owner.
                Player owner = PondClaims.feeder(level, item);
                StoneFissures.split(level, item, rung.tier(), absorbed, owner);
            }
        }
    }

    /** Tries to crack one random block within {@code reach} of {@code centre}. */
    static void crackNear(ServerLevel level, BlockPos centre, int reach, Player holder) {
        // A zero or negative reach disables cracking entirely.
        if (reach <= 0) {
            return;
        }
        RandomSource random = level.m_213780_();
        // Horizontal offsets span -reach..reach. Vertically, reach 4 gives 0..4 minus 2, so -2..2,
        // while reach 5 gives -2..3 because of the integer halving.
        BlockPos at = centre.m_7918_(
                random.m_188503_(reach * 2 + 1) - reach,
                random.m_188503_(reach + 1) - reach / 2,
                random.m_188503_(reach * 2 + 1) - reach);
        crack(level, at, holder);
    }

    /**
     * Cracks or crumbles the block at {@code at}, unless it is unloaded, not breakable, has no
     * cracked form, or is claimed against {@code holder}.  {@code true} when the block changed.
     */
    static boolean crack(ServerLevel level, BlockPos at, Player holder) {
        // An unloaded position is never read or changed.
        if (!level.m_46749_(at)) {
            return false;
        }
        BlockState state = level.m_8055_(at);
        // The four block traits fed into Rules.breakable: empty, holding fluid, having a block
        // entity, and hardness at that position.
        if (!Rules.breakable(state.m_60795_(), !state.m_60819_().m_76178_(),
                state.m_155947_(), state.m_60800_(level, at))) {
            return false;
        }
        BlockState into = cracked(state);
        boolean crumbles = crumbles(state);
        // A block with no cracked form that does not crumble either is left alone.
        if (into == null && !crumbles) {
            return false;
        }
        // Only this one position is checked against the claim, and any result other than FREE
        // refuses the change.
        if (PondClaims.held(level, holder, List.of(at)) != PondClaims.Rules.Held.FREE) {
            return false;
        }
        // Crumbling is tested first, so a block that both crumbles and has a cracked form is
        // destroyed rather than swapped.
        if (crumbles) {
            // Already broken-down blocks are destroyed without drops.
            return level.m_46961_(at, false);
        }
        level.m_46796_(2001, at, Block.m_49956_(state));
        // Returns whether the swap to the cracked state took effect.
        return level.m_7731_(at, into, 3);
    }

    /** The cracked form of a block, or {@code null} when it has none. */
    static BlockState cracked(BlockState state) {
        // The checks run in order and the first match wins. The last one excludes its own target,
        // so a block already in that form is not mapped to itself.
        if (state.m_60713_(Blocks.f_152550_) || state.m_60713_(Blocks.f_152496_)) {
            return Blocks.f_152551_.m_49966_();
        }
        if (state.m_204336_(BlockTags.f_13061_)) {
            return Blocks.f_50652_.m_49966_();
        }
        if (state.m_204336_(BlockTags.f_13062_) || state.m_60713_(Blocks.f_50259_)) {
            return Blocks.f_49994_.m_49966_();
        }
        if (state.m_204336_(BlockTags.f_144274_) && !state.m_60713_(Blocks.f_50546_)) {
            return Blocks.f_50546_.m_49966_();
        }
        return null;
    }

    /** Blocks that crumble away instead of cracking further. */
    static boolean crumbles(BlockState state) {
        // The list includes the cracked forms returned by cracked, so a block cracks on one hit
        // and crumbles on a later one.
        return state.m_60713_(Blocks.f_50652_)
                || state.m_60713_(Blocks.f_152551_)
                || state.m_60713_(Blocks.f_50546_)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_204336_(BlockTags.f_13029_);
    }

    /** Registers the items on the mod bus and the event handlers on the Forge bus. */
    public static void register(IEventBus modBus) {
        // Must run while the mod bus is still accepting registrations, or the two case items never
        // exist.
        ITEMS.register(modBus);
        // Registers the class itself, so every static @SubscribeEvent method here is subscribed.
        MinecraftForge.EVENT_BUS.register(UnstableStones.class);
    }
}
