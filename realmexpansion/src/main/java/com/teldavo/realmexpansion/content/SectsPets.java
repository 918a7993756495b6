/*
 * Handles beasts of the beasts mod that carry an owner id, and does so only while the sects mod is
 * loaded. A server tick handler stamps the world time onto a beast whenever it is within reach of
 * its owner in the same level. comingAlong later picks the owner's living beasts whose stamp is
 * recent and that are not told to stay. A target-change handler stops an owned beast from turning
 * on anything Followers reports as belonging to the same master. masterOf is the common gate for
 * all three.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Their pet beasts: who owns them, which come along with their owner, and
 * which targets they leave alone.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SectsPets {

    private SectsPets() {}

    /** The key theirs puts the owner's id under. */
    public static final String THEIR_OWNER = "teldavo_pet_owner";

    /** The key theirs puts stay-where-you-leave-them under. */
    public static final String THEIR_STAY = "teldavo_pet_stay";

    /** The tick a beast was last close to its owner. */
    static final String TAG_NEAR_TICK = "teldavo_realm_expansion:pet_near_tick";

    /**
     * The pet rules, kept free of the game.
     */
    public static final class Rules {

        private Rules() {}

        /**
         * Whether a beast comes along: coming along is on, the beast is not told
         * to stay, and it was near its owner within {@code nearEnough} ticks.
         */
        public static boolean comesAlong(boolean comeAlong, boolean staying,
                long now, long nearTick, int nearEnough) {
            // nearTick -1 marks a beast that was never stamped, and such a beast never comes
            // along. With a window of 100, now 1000 and nearTick 950 come along, while nearTick
            // 850 does not.
            return comeAlong && !staying
                    && nearTick >= 0 && now - nearTick <= nearEnough;
        }

        /** Whether a beast may target something that does not share its master. */
        public static boolean mayTarget(UUID theirs, UUID targeted) {
            // A beast with no master may target anything, and so may a beast whose target has a
            // null owner, since equals(null) is false.
            return theirs == null || !theirs.equals(targeted);
        }
    }

    /**
     * Whose beast this is, or {@code null}.
     */
    public static UUID masterOf(Entity entity) {
        // Owner ids on mobs that are not theirs, or set while the sects mod is absent, are
        // ignored.
        if (entity == null || !SectsBridge.present() || !SectsBeasts.theirs(entity)) {
            return null;
        }
        CompoundTag tag = entity.getPersistentData();
        // The id is read only when the key check passes; otherwise the result is null.
        return tag.m_128403_(THEIR_OWNER) ? tag.m_128342_(THEIR_OWNER) : null;
    }

    /** Whether a player owns this beast. */
    public static boolean isBeastOf(Entity entity, UUID player) {
        // A null player never owns a beast.
        return player != null && player.equals(masterOf(entity));
    }

    /** Every fifth tick, notes when an owned beast is within reach of its master. */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        // Runs when f_19797_ is a multiple of 5, so a beast near its owner is stamped every fifth
        // tick.
        if (living.f_19797_ % 5 != 0) {
            return;
        }
        if (!(living instanceof Mob beast) || !(beast.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        UUID master = masterOf(beast);
        if (master == null) {
            return;
        }
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(master);
        // An owner who is offline or in another level leaves the old stamp in place, and it ages
        // out of the come-along window.
        if (owner == null || owner.m_9236_() != level) {
            return;
        }
        if (beast.m_20270_(owner) <= FollowerNumbers.comeAlongReach) {
            // Stores the level's m_46467_ value; the now passed to comingAlong has to come from
            // the same clock for the window to count ticks.
            beast.getPersistentData().m_128356_(TAG_NEAR_TICK, level.m_46467_());
        }
    }

    /** The living beasts of {@code master} in {@code level} that come along. */
    static List<Mob> comingAlong(ServerLevel level, UUID master, long now) {
        List<Mob> out = new ArrayList<>();
        if (!SectsBridge.present() || master == null) {
            return out;
        }
        // Walks every entity in the level, so the cost grows with the level's entity count.
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Mob beast) || !beast.m_6084_() || !isBeastOf(beast, master)) {
                continue;
            }
            CompoundTag tag = beast.getPersistentData();
            long nearTick = tag.m_128441_(TAG_NEAR_TICK)
                    ? tag.m_128454_(TAG_NEAR_TICK) : -1L;
            // The 100-tick window spans twenty five-tick stamps, so a beast kept in reach stays
            // within it.
            if (Rules.comesAlong(FollowerNumbers.comeAlong,
                    tag.m_128471_(THEIR_STAY), now, nearTick, 100)) {
                out.add(beast);
            }
        }
        return out;
    }

    /**
     * Cancels a beast's change of target to something owned by the beast's master.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewTarget();
        // Clearing a target is never blocked.
        if (target == null) {
            return;
        }
        UUID master = masterOf(event.getEntity());
        if (master == null) {
            return;
        }
        if (!Rules.mayTarget(master, Followers.ownerOf(target))) {
            // Cancelling the event keeps the beast on its previous target.
            event.setCanceled(true);
        }
    }
}
