package com.teldavo.realmexpansion.content;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.RegistryObject;

/**
 * How a bucket of spiritual water becomes a spiritual vessel: by being carried. No block, no craft, no ritual but
 * the holder.
 *
 *     <p>The clock runs on the player, so only buckets in a player's inventory are tended.
 *
 *     <p><b>The water it becomes is the water it was.</b> A bucket of spiritual water becomes a Spiritual Vessel
 * holding that water after four Overworld days; high-grade water turns at once.
 *
 */
public final class VesselRitual {

    /**
     * The tick the bucket was first tended, stored on the stack's tag. Absent means not yet tended.
     */
    public static final String TAG_RITUAL_SINCE = "VesselRitualSince";

    /**
     * Four days of carrying turns a bucket of spiritual water into a Spiritual Vessel.
     */
    public static final long RITUAL_DURATION = 96_000L;

    /**
     * The clock is read every this many ticks: once a second.
     */
    public static final int BEAT = 20;

    /**
     * The kind of vessel a ripened bucket becomes.
     */
    public static final VesselClock.Kind BECOMES = VesselClock.Kind.BUCKET;

    private VesselRitual() {
    }

    /**
     * Whether the stack is a bucket of one of the spiritual waters.
     */
    public static boolean holdsSpiritualWater(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        for (Fluid water : WaterTierLookup.sources()) {
            if (stack.m_150930_(WaterTierLookup.bucketFor(water))) {
                return true;
            }
        }

        return false;
    }

    /**
     * When the bucket was first tended — {@code 0} before it has been.
     */
    public static long ritualSince(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();

        return tag == null ? 0L : tag.m_128454_(TAG_RITUAL_SINCE);
    }

    /**
     * Start the bucket's clock, if it has not started yet.
     *
     * @return Whether the clock was started now.
     */
    public static boolean tend(ItemStack stack, long now) {
        if (!holdsSpiritualWater(stack)) {
            return false;
        }

        CompoundTag tag = stack.m_41784_();

        if (tag.m_128441_(TAG_RITUAL_SINCE)) {
            return false;
        }

        tag.m_128356_(TAG_RITUAL_SINCE, now);

        return true;
    }

    /**
     * Ticks left before the bucket becomes a vessel, or -1 if it is not a bucket of spiritual water.
     *
     * <p>Zero when its water is high enough to turn at once; the full duration while it has not been tended.
     */
    public static long untilVessel(ItemStack stack, long now) {
        if (!holdsSpiritualWater(stack)) {
            return -1L;
        }

        if (instant(stack)) {
            return 0L;
        }

        long since = ritualSince(stack);

        if (since == 0) {
            return RITUAL_DURATION;
        }

        return Math.max(0L, since + RITUAL_DURATION - now);
    }

    /**
     * Whether this bucket's water is of grade {@link WaterGrade#HIGH} or above, so it skips the waiting.
     */
    public static boolean instant(ItemStack stack) {
        Fluid water = fluidOf(stack);
        WaterGrade grade = water == null ? null : SpiritualWater.tierOf(water);

        return grade != null && grade.ordinal() >= WaterGrade.HIGH.ordinal();
    }

    /**
     * The vessel the bucket has ripened into, holding one bucket of its water and with no doublings yet.
     *
     * @return The replacement, or {@link ItemStack#EMPTY} if there is none to make.
     */
    public static ItemStack ripened(ItemStack stack, long now) {
        if (!holdsSpiritualWater(stack)) {
            return ItemStack.f_41583_;
        }

        long since = ritualSince(stack);
        boolean instant = instant(stack);

        if (!instant && (since == 0 || now - since < RITUAL_DURATION)) {
            return ItemStack.f_41583_;
        }

        RegistryObject<SpiritualVesselItem> kind = SpiritualVessel.of(BECOMES);

        if (kind == null || !kind.isPresent()) {
            return ItemStack.f_41583_;
        }

        Fluid water = fluidOf(stack);
        ItemStack vessel = new ItemStack((ItemLike) kind.get());
        CompoundTag tag = vessel.m_41784_();

        tag.m_128356_("VesselHeldSince", now);
        tag.m_128405_("VesselDoublings", 0);

        WaterGrade grade = water == null ? null : SpiritualWater.tierOf(water);
        if (grade != null) {
            tag.m_128405_("VesselTier", grade.ordinal());
        }

        if (water != null) {
            tag.m_128365_("Fluid", new FluidStack(water, VesselClock.ONE_BUCKET).writeToNBT(new CompoundTag()));
        }

        return vessel;
    }

    /**
     * What a bucket is full of, as the fluid it is named for.
     */
    private static Fluid fluidOf(ItemStack stack) {
        for (Fluid water : WaterTierLookup.sources()) {
            if (stack.m_150930_(WaterTierLookup.bucketFor(water))) {
                return water;
            }
        }

        return null;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Player player = event.player;
        Level level = player.m_9236_();

        if (level.f_46443_) {
            return;
        }

        long now = level.m_46467_();

        if (now % BEAT != 0) {
            return;
        }

        Inventory bags = player.m_150109_();

        /*
         * Every bucket is tended, not just the one found first: each keeps its own clock.
         */
        for (int slot = 0; slot < bags.m_6643_(); slot++) {
            ItemStack stack = bags.m_8020_(slot);

            if (!holdsSpiritualWater(stack)) {
                continue;
            }

            tend(stack, now);

            ItemStack vessel = ripened(stack, now);

            if (vessel.m_41619_()) {
                continue;
            }

            bags.m_6836_(slot, vessel);
            announce(player, level);
        }
    }

    private static void announce(Player player, Level level) {
        player.m_5661_(
                Component.m_237115_("message.teldavo_realm_expansion.vessel_ritual.complete")
                        .m_130940_(ChatFormatting.AQUA),
                true);

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11736_,
                SoundSource.PLAYERS,
                0.7f,
                1.4f);
    }

    /**
     * Registers the tick handler on the Forge event bus; the mod bus is not used.
     */
    public static void register(IEventBus modBus) {
        MinecraftForge.EVENT_BUS.register(VesselRitual.class);
    }
}
