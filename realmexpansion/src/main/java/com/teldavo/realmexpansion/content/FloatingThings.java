/*
 * onJoin sorts the entity with kindOf and gathers the level and switch facts, then hands them to
 * Rules.change and applies its answer. The only state is a flag in the entity's persistent data,
 * which ties a later FALL to an earlier FLOAT.
 */
package com.teldavo.realmexpansion.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Floating Things: loose things do not fall in space.
 *
 * <p>One listener on {@link EntityJoinLevelEvent} turns gravity off for dropped
 * items, arrows, thrown projectiles, experience orbs and falling blocks when
 * they arrive in a space world that is not someone else's, while free flight is
 * on and gravity is not held down. Anything we floated earlier gets its gravity
 * back when it arrives where those conditions do not hold. No velocity is
 * touched, and every other entity is left alone.</p>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FloatingThings {

    private FloatingThings() {
    }

    /** Our mark. An entity we floated is one we are allowed to touch next time round. */
    public static final String TAG_FLOATING = "teldavo_realm_expansion.floating";

    /** The things this switch is willing to suspend. */
    public enum Kind {
        /** A dropped item. */
        DROP,
        /** An arrow or a trident. */
        ARROW,
        /** A thrown thing: snowball, ender pearl, potion. */
        THROWN,
        /** XP. */
        ORB,
        /** A block that came loose, mid-fall. */
        FALLING_BLOCK,
        /** Everything else. Left entirely alone. */
        OTHER
    }

    /** The rule, with every fact it needs passed in. */
    public static final class Rules {

        private Rules() {
        }

        /** What to do to one entity the moment it appears. */
        public enum Change {
            /** Suspend the pull. Sets no velocity; this only stops gravity. */
            FLOAT,
            /** Restore gravity, if we were the ones who took it. */
            FALL,
            /** Touch nothing. */
            NONE
        }

        /**
         * @param kind        what kind of entity this is
         * @param inSpace     the entity is in a space world that is not someone else's
         * @param on          free flight is on
         * @param asleep      gravity is held down
         * @param weightless  the entity already has no gravity
         * @param marked      we suspended it ourselves on a previous pass
         */
        public static Change change(Kind kind, boolean inSpace, boolean on,
                                    boolean asleep, boolean weightless, boolean marked) {
            // Only loose things are ever touched.
            if (kind == null || kind == Kind.OTHER) return Change.NONE;
            // Outside floating conditions, only our own mark is lifted.
            if (!inSpace || !on || asleep) return marked ? Change.FALL : Change.NONE;
            // Someone else's suspension is not ours to take, and is not ours to lift either.
            if (weightless) return Change.NONE;
            // A dropped item joining free-flight space with gravity gets FLOAT. When it joins
            // space again, it is already weightless, so NONE keeps it floating with its mark. When
            // it joins a level outside space, it gets FALL.
            return Change.FLOAT;
        }
    }

    /**
     * Any class not matched is OTHER, which leaves onJoin before any world lookup.
     */
    static Kind kindOf(Entity entity) {
        if (entity instanceof ItemEntity) return Kind.DROP;
        if (entity instanceof AbstractArrow) return Kind.ARROW;
        if (entity instanceof ThrowableProjectile) return Kind.THROWN;
        if (entity instanceof ExperienceOrb) return Kind.ORB;
        if (entity instanceof FallingBlockEntity) return Kind.FALLING_BLOCK;
        return Kind.OTHER;
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // While dormant, nothing changes, not even a FALL, so marked entities keep floating until
        // they join again with the switch awake.
        if (SpaceSwitch.dormant()) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        Entity entity = event.getEntity();
        Kind kind = kindOf(entity);
        if (kind == Kind.OTHER) return;

        String world = Universe.idOf(level.m_46472_());
        // A level counts only when Universe marks it as space and not theirs.
        boolean space = Universe.isSpace(world) && !Universe.theirs(world);

        CompoundTag data = entity.getPersistentData();
        // The mark lives in Forge persistent data, which is saved with the entity, so it survives
        // reloads and level changes.
        boolean marked = data.m_128471_(TAG_FLOATING);

        // weightless is read straight from the entity, so a suspension set by anything else is
        // seen and left alone.
        switch (Rules.change(kind, space, UniverseNumbers.freeFlight,
                UniverseGravity.standsDown(),
                entity.m_20068_(), marked)) {
            case FLOAT -> {
                // The whole action. No velocity is touched, so a thrown item
                // coasts on whatever it already had.
                entity.m_20242_(true);
                // The mark goes with the suspension so a later join can tell it was made here.
                data.m_128379_(TAG_FLOATING, true);
            }
            case FALL -> {
                // Gravity back and mark removed together; later joins then see an unmarked entity
                // and change nothing unless it floats again.
                entity.m_20242_(false);
                data.m_128473_(TAG_FLOATING);
            }
            case NONE -> {
                // Touch nothing.
            }
        }
    }
}
