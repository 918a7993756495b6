/*
 * Keeps one item of a dead body's essence stack alive as a floating entity that lights its spot,
 * gathers nearby hostile beasts and lets a player or a beast claim it. rise places it at the top
 * of its climb and records when it rose, so clients can draw the climb from stillToRise. On the
 * server, each update counts down its life. Every CALL_EVERY updates it syncs the count, moves its
 * light and rebuilds the contenders list. Between those calls, contest reuses that list to look
 * for an eater. The pure arithmetic lives in Rules, so the entity methods only gather positions
 * and act on the indices Rules returns.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.item.HumanBloodEssenceItem;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * An essence that rose out of a body: it hangs above the corpse as a small light,
 * calls nearby beasts to contend for it, and can be taken by a player. It fades
 * away when its time runs out.
 */
public final class RisenEssence extends Entity {

    /** The rules of the risen essence, kept free of world state. */
    public static final class Rules {

        /** Default calling radius in blocks. */
        public static final int REACH = 30;
        /** Smallest allowed calling radius. */
        public static final int REACH_LEAST = 10;
        /** Largest allowed calling radius. */
        public static final int REACH_MOST = 100;
        /** Distance from the essence within which contenders fight each other for it. */
        public static final double RING = 10.0D;

        /** Default lifetime in minutes. */
        public static final int MINUTES = 10;
        /**
         * Bounds used by minutes(). The least equals the default, so the lifetime can only be
         * raised above ten minutes.
         */
        public static final int MINUTES_LEAST = 10;
        public static final int MINUTES_MOST = 120;

        /** Full climb, in tenths of a block. */
        public static final int RISE_TENTHS = 20;
        /** Ticks the climb takes. */
        public static final int RISE_TICKS = 40;
        /** Ticks per full turn. */
        public static final int TURN_TICKS = 200;
        /** Light level of the placed light block. */
        public static final int LIGHT = 10;
        /** Ticks between calls. */
        public static final int CALL_EVERY = 20;
        /** Ticks over which it fades out before vanishing. */
        public static final int FADE_TICKS = 200;
        /** How far a beast reaches out to touch it, in tenths of a block. */
        public static final int TOUCH_TENTHS = 10;
        /**
         * Converts the minutes setting to ticks. Ten minutes gives 12000 ticks and the maximum of
         * 120 gives 144000.
         */
        public static final int TICKS_PER_MINUTE = 1200;

        /**
         * Holds only static rules and is never instantiated.
         */
        private Rules() {
        }

        /** The lifetime setting, held to the allowed minutes. */
        public static int minutes(int setting) {
            // Clamps to the allowed range. A setting of 5 becomes 10, and a setting of 500 becomes
            // 120.
            return Math.max(MINUTES_LEAST, Math.min(MINUTES_MOST, setting));
        }

        /** Lifetime in ticks for the given minutes setting. */
        public static int lifeTicks(int setting) {
            // The product stays far below int overflow, because minutes() caps the factor at 120.
            return minutes(setting) * TICKS_PER_MINUTE;
        }

        /** The calling radius, held to the allowed reach and rounded down to whole tens. */
        public static int reach(int setting) {
            // Clamps first and then drops the units digit. A setting of 37 gives 30, 5 gives 10
            // and 250 gives 100.
            int tenths = Math.max(REACH_LEAST, Math.min(REACH_MOST, setting)) / 10 * 10;
            // Integer division rounds down, so this guard restates the floor of REACH_LEAST after
            // rounding.
            return Math.max(REACH_LEAST, tenths);
        }

        /** Height above the body after the given ticks of rising, with the full climb. */
        public static double height(double risen) {
            // With the full 20-tenth climb, 20 ticks of rising gives 1.0 block and 40 or more
            // ticks gives 2.0.
            return height(risen, RISE_TENTHS);
        }

        /**
         * Height above the body after the given ticks of rising: climbs linearly over
         * {@link #RISE_TICKS} up to the given climb in tenths (at most {@link #RISE_TENTHS}).
         */
        public static double height(double risen, int openTenths) {
            // Ticks are clamped to 0..RISE_TICKS, so negative or late times hold the start or end
            // height.
            double t = Math.max(0.0D, Math.min((double) RISE_TICKS, risen));
            // The climb is clamped to 0..RISE_TENTHS and scaled by elapsed ticks. With openTenths
            // 10 and risen 20, the result is 1.0 * 20 / 40 = 0.5 blocks.
            return Math.max(0, Math.min(RISE_TENTHS, openTenths)) / 10.0D
                    * t / RISE_TICKS;
        }

        /** Climb in tenths for the number of open blocks above the body. */
        public static int climbTenths(int openishTenths) {
            // Takes a count of open blocks, as openAbove returns, and turns it into tenths. An
            // input of 0 gives 0, 1 gives 10 and 2 or more gives 20.
            return Math.max(0, Math.min(RISE_TENTHS, openishTenths * 10));
        }

        /** Opacity by ticks left: full until the last {@link #FADE_TICKS}, then dimming to nothing. */
        public static float fade(int ticksLeft) {
            // Stays fully opaque until the last 200 ticks.
            if (ticksLeft >= FADE_TICKS) {
                return 1.0F;
            }
            // Dims linearly. With 50 ticks left the opacity is 50 / 200 = 0.25, and negative
            // inputs give 0.
            return Math.max(0.0F, ticksLeft) / (float) FADE_TICKS;
        }

        /** Turn angle in degrees for the given age in ticks. */
        public static float turn(float ageTicks) {
            // Wraps the age to one turn. An age of 250 gives 50 % 200 = 50, which is 90 degrees.
            return ageTicks % TURN_TICKS * 360.0F / TURN_TICKS;
        }

        /** Whether a human essence rises; the keep-inventory rule is not consulted. */
        public static boolean rises(boolean kept, boolean human, boolean keepInventory) {
            // Returns kept && human. The keepInventory argument does not change the result.
            return kept && human;
        }

        /** Whether a carried essence rises: only one taken from a risen essence. */
        public static boolean carriedRises(boolean kept, boolean keepInventory) {
            // Returns kept alone. The keepInventory argument does not change the result.
            return kept;
        }

        /** Whether a held-back essence rises with its corpse. */
        public static boolean risesWithCorpse(boolean keptThings, boolean dropped) {
            return keptThings && dropped;
        }

        /** Whether a beast contends for it: a recorded, hostile, wild, adult, living beast. */
        public static boolean contends(boolean recorded, boolean canAttack, boolean tamed, boolean young, boolean alive) {
            // All five conditions must hold. Any single false one excludes the beast.
            return recorded && canAttack && !tamed && !young && alive;
        }

        /**
         * The eater: the first contender touching it while no other contender stands
         * within {@link #RING}.
         *
         * @return the index eating it, or -1
         */
        public static int eater(double[] distance, boolean[] touching, boolean[] contending) {
            // Uses the shortest array length, so arrays of unequal size never index out of range.
            int count = Math.min(distance.length, Math.min(touching.length, contending.length));
            for (int i = 0; i < count; i++) {
                // Only a contender that is touching can be an eater.
                if (!contending[i] || !touching[i]) {
                    continue;
                }
                boolean first = true;
                for (int j = 0; j < count && first; j++) {
                    // Any other contender within RING disqualifies i, touching or not. For
                    // example, A touching at distance 0.5 with B at distance 8 returns -1.
                    // Non-contenders never block, and fill also gives them Double.MAX_VALUE.
                    if (j != i && contending[j] && distance[j] <= RING) {
                        first = false;
                    }
                }
                if (first) {
                    // Returns the lowest qualifying index, so list order breaks ties.
                    return i;
                }
            }
            return -1;
        }

        /**
         * Who a contender inside the ring charges: the nearest other contender inside
         * the ring, measured flat.
         *
         * @return the index to steer at, or -1 for none
         */
        public static int rival(int self, double[] x, double[] z, double[] distance, boolean[] contending) {
            int count = Math.min(Math.min(x.length, z.length), Math.min(distance.length, contending.length));
            // A contender outside the ring, or an invalid index, charges nobody.
            if (self < 0 || self >= count || !contending[self] || distance[self] > RING) {
                return -1;
            }
            int best = -1;
            double bestSq = Double.MAX_VALUE;
            for (int i = 0; i < count; i++) {
                if (i == self || !contending[i] || distance[i] > RING) {
                    continue;
                }
                double dx = x[i] - x[self];
                double dz = z[i] - z[self];
                // Compares squared horizontal distance only, so height differences are ignored and
                // no square root is needed.
                double dist = dx * dx + dz * dz;
                // Strict less-than keeps the earlier index when two rivals are equally near.
                if (dist < bestSq) {
                    bestSq = dist;
                    best = i;
                }
            }
            return best;
        }
    }

    /**
     * Tag key for essenceId. The same id string is stamped onto a taken item and reported to
     * EssenceThief.
     */
    static final String KEY_ID = "EssenceId";

    /** The essence item it carries. */
    private static final EntityDataAccessor<ItemStack> DATA_ESSENCE =
            SynchedEntityData.m_135353_(RisenEssence.class, EntityDataSerializers.f_135033_);
    /** Ticks left, synced every call. */
    private static final EntityDataAccessor<Integer> DATA_LEFT =
            SynchedEntityData.m_135353_(RisenEssence.class, EntityDataSerializers.f_135028_);
    /** The essence's age in years. */
    private static final EntityDataAccessor<Integer> DATA_AGE =
            SynchedEntityData.m_135353_(RisenEssence.class, EntityDataSerializers.f_135028_);
    /** Game time at which it rose. */
    private static final EntityDataAccessor<Long> DATA_BORN =
            SynchedEntityData.m_135353_(RisenEssence.class, EntityDataSerializers.f_244073_);
    /** How far it climbs, in tenths of a block. */
    private static final EntityDataAccessor<Integer> DATA_CLIMB =
            SynchedEntityData.m_135353_(RisenEssence.class, EntityDataSerializers.f_135028_);

    /**
     * Written on save for readers of the tag. Loading here recomputes the age from the stored
     * stack instead.
     */
    public static final String KEY_AGE = "AgeYears";
    static final String KEY_STACK = "Essence";

    /**
     * Tag keys for the countdown, rise time, climb, body height, light position and body name, all
     * read back in m_7378_.
     */
    static final String KEY_LEFT = "TicksLeft";
    static final String KEY_BORN = "RoseAt";
    static final String KEY_CLIMB = "ClimbTenths";
    static final String KEY_BASE = "BodyY";
    static final String KEY_LIGHT = "LightAt";
    static final String KEY_OF = "Of";

    /**
     * Translation key used by label(), with the item name and age as its two arguments.
     */
    public static final String LABEL_KEY = "entity.teldavo_realm_expansion.risen_essence.label";

    /**
     * Must be hooked to the mod event bus through register() before TYPE can be resolved.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "teldavo_realm_expansion");

    /**
     * The id string passed to the builder matches the namespace and path this object is registered
     * under.
     */
    public static final RegistryObject<EntityType<RisenEssence>> TYPE = ENTITIES.register("risen_essence",
            () -> EntityType.Builder.<RisenEssence>m_20704_(RisenEssence::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(10)
                    .m_20712_("teldavo_realm_expansion:risen_essence"));

    /**
     * Call once with the mod event bus so the entity type is registered.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
    }

    /** Identity of this essence, saved and stamped onto the item when it is taken. */
    private UUID essenceId = UUID.randomUUID();

    /** Ticks until gone. */
    private int left = Rules.lifeTicks(Rules.MINUTES);
    /** Y of the body it rose from; NaN until known. */
    private double bodyY = Double.NaN;
    /** Where its light block stands, so it can be removed again. */
    private BlockPos lightAt;
    /** Name of the body it rose from. */
    private String of = "";

    /** The beasts drawn by the last call. */
    private final List<Mob> contenders = new ArrayList<>();

    /**
     * The constructor calls an overridable method on this, so the warning is suppressed.
     */
    @SuppressWarnings("this-escape")
    public RisenEssence(EntityType<? extends RisenEssence> type, Level level) {
        super(type, level);
        // Set on every instance, including ones loaded from save, not only those made by rise().
        m_20242_(true);
    }

    /** Spawns one risen essence above the body, carrying a single item of the stack. */
    public static RisenEssence rise(LivingEntity deceased, ItemStack stock) {
        // Returns null for a missing body, a missing or empty stack, or a body outside a server
        // level. Callers must handle null.
        if (deceased == null
                || stock == null
                || stock.m_41619_()
                || !(deceased.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        // Creation can itself yield null, which is passed straight back to the caller.
        RisenEssence rising = TYPE.get().m_20615_(level);
        if (rising == null) {
            return null;
        }
        // Only one item is copied from the stack. riseAll relies on this and calls rise once per
        // item.
        ItemStack offered = stock.m_255036_(1);
        // The copy goes through EssenceThief.forget before it is stored in the entity.
        EssenceThief.forget(offered);
        rising.setEssence(offered);
        // Lifetime comes from the current configuration, overriding the default the field started
        // with.
        rising.of = deceased.m_7755_().getString();
        rising.left = Rules.lifeTicks(RealmExpansionConfig.essenceMinutes());
        rising.bodyY = deceased.m_20186_();
        // The rise time is recorded so stillToRise can work out, on any side, how far along the
        // climb is.
        rising.f_19804_.m_135381_(DATA_BORN, level.m_46467_());
        // The climb is cut short by blocks above the body.
        int ceiling = Rules.climbTenths(openAbove(level, deceased.m_20183_()));
        rising.f_19804_.m_135381_(DATA_CLIMB, ceiling);
        // Placed directly at the end height of its climb. With one open block the ceiling is 10
        // tenths and the entity stands 1.0 block above the body's Y.
        rising.m_7678_(deceased.m_20185_(), deceased.m_20186_() + Rules.height(Rules.RISE_TICKS, ceiling),
                deceased.m_20189_(), 0.0F, 0.0F);
        // If adding it to the level fails, no sound plays and null is returned.
        if (!level.m_7967_(rising)) {
            return null;
        }
        level.m_5594_(null, deceased.m_20183_(), SoundEvents.f_12404_,
                SoundSource.NEUTRAL, 1.0F, 0.8F);
        return rising;
    }

    /** How many of the two blocks above the feet are open, counting up to the first blocked one. */
    private static int openAbove(ServerLevel level, BlockPos feet) {
        // Counts upward from one block above the feet, so the result is 0, 1 or 2.
        int open;
        for (open = 0; open < 2; open++) {
            BlockPos above = feet.m_6630_(open + 1);
            // Stops at the first block whose collision shape is not empty. A block two above is
            // ignored when the one directly above is solid.
            if (!level.m_8055_(above).m_60812_(level, above).m_83281_()) {
                break;
            }
        }
        return open;
    }

    /** Raises one essence for each item in the stack. */
    public static void riseAll(LivingEntity deceased, ItemStack stock) {
        if (stock == null) {
            return;
        }
        // The count is read on each pass. rise only copies one item from stock, so each pass adds
        // one essence. A failed rise is skipped silently.
        for (int n = 0; n < stock.m_41613_(); n++) {
            rise(deceased, stock);
        }
    }

    void setEssence(ItemStack stack) {
        // A null stack becomes the empty stack, and the count is capped at one. An empty input
        // stays empty because its count is zero.
        ItemStack offered = stack == null ? ItemStack.f_41583_ : stack.m_255036_(Math.min(1, stack.m_41613_()));
        f_19804_.m_135381_(DATA_ESSENCE, offered);
        // Age is derived once from the item and synced with it, so clients read it without the
        // item logic.
        f_19804_.m_135381_(DATA_AGE, offered.m_41619_() ? 0 : HumanBloodEssenceItem.age(offered));
    }

    public ItemStack essence() {
        return f_19804_.m_135370_(DATA_ESSENCE);
    }

    public UUID essenceId() {
        return essenceId;
    }

    /** The essence's age in years; 0 when empty. */
    public int age() {
        return f_19804_.m_135370_(DATA_AGE);
    }

    /** Ticks left, as last synced. */
    public int ticksLeft() {
        return f_19804_.m_135370_(DATA_LEFT);
    }

    /** Blocks it still has to climb at this moment. */
    public double stillToRise(float partialTick) {
        int ceiling = f_19804_.m_135370_(DATA_CLIMB);
        // Elapsed ticks since rising plus the partial tick. On a client this is interpolated
        // between updates.
        double at = m_9236_().m_46467_() - f_19804_.m_135370_(DATA_BORN) + partialTick;
        // Full height minus current height. With a ceiling of 20 and 10 ticks elapsed this gives
        // 2.0 - 0.5 = 1.5 blocks, and after 40 ticks it gives 0.
        return Rules.height(Rules.RISE_TICKS, ceiling) - Rules.height(at, ceiling);
    }

    /** Name of the body it rose from. */
    public String of() {
        return of;
    }

    /** The essence's years, or -1 for anything that is not a risen essence. */
    public static int ageYears(Entity entity) {
        // Lets callers ask any entity without casting first.
        return entity instanceof RisenEssence rising ? rising.age() : -1;
    }

    /** Y of the body it rose from, or its own Y when unknown. */
    double groundY() {
        // Calling range and contender distances are measured from here, so they centre on the body
        // rather than the floating essence.
        return Double.isNaN(bodyY) ? m_20186_() : bodyY;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // On the client it only makes particles. All countdown, light and contest logic runs on
        // the server.
        if (m_9236_().f_46443_) {
            sparkle();
            return;
        }
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // An essence with no item has nothing to offer and removes itself at once.
        if (essence().m_41619_()) {
            gone();
            return;
        }
        // Happens for essences loaded without KEY_BASE. For example, at Y 65.0 with a climb of 20
        // the body is taken to be at 63.0.
        if (Double.isNaN(bodyY)) {
            // Body height unknown: assume it finished its climb from there.
            bodyY = m_20186_() - Rules.height(Rules.RISE_TICKS,
                    f_19804_.m_135370_(DATA_CLIMB));
        }
        // Pre-decrement, so a lifetime of 12000 ends on the 12000th server update, with a farewell
        // sound before removal.
        if (--left <= 0) {
            level.m_5594_(null, m_20183_(), SoundEvents.f_12404_,
                    SoundSource.NEUTRAL, 0.5F, 1.2F);
            gone();
            return;
        }
        // DATA_LEFT is synced only here, so ticksLeft() on a client can lag by up to CALL_EVERY -
        // 1 ticks.
        if (f_19797_ % Rules.CALL_EVERY == 0) {
            f_19804_.m_135381_(DATA_LEFT, left);
            light(level);
            call(level);
        }
        // Runs every update against the contenders found by the latest call, whose positions fill
        // refreshes.
        contest(level);
    }

    /** Client-side particles around it. */
    private void sparkle() {
        // Each particle is jittered by up to 0.15 blocks on each axis around the middle of the
        // entity's height.
        double spread = 0.3D;
        m_9236_().m_7106_(SPARK, m_20185_() + (f_19796_.m_188500_() - 0.5D) * spread,
                m_20186_() + m_20206_() * 0.5D + (f_19796_.m_188500_() - 0.5D) * spread,
                m_20189_() + (f_19796_.m_188500_() - 0.5D) * spread, 0.0D, 0.02D, 0.0D);
    }

    private static final DustParticleOptions SPARK =
            new DustParticleOptions(
                    new Vector3f(0.6666667F, 0.078431375F, 0.11764706F), 1.0F);

    /** Keeps a light block at its centre, moving it when the essence moves; only placed in air. */
    private void light(ServerLevel level) {
        // The light goes at the block holding the entity's vertical centre, not at its feet.
        BlockPos here = BlockPos.m_274561_(m_20185_(), m_20186_() + m_20206_() * 0.5D, m_20189_());
        // Nothing is done while the light is still present at the current position.
        if (here.equals(lightAt) && level.m_8055_(here).m_60713_(Blocks.f_152480_)) {
            return;
        }
        // The old light is cleared before a new one is placed, so at most one light block belongs
        // to this essence.
        clearLight();
        BlockState bare = level.m_8055_(here);
        // Places a light only where the block state passes the air check. Otherwise lightAt stays
        // null and the next call tries again.
        if (bare.m_60795_()) {
            level.m_7731_(here,
                    Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, Rules.LIGHT),
                    3);
            lightAt = here;
        }
    }

    private void clearLight() {
        // Removes the block only if its chunk is loaded and it is still a light block, so anything
        // placed there since is left alone.
        if (lightAt != null && m_9236_() instanceof ServerLevel level
                && level.m_46749_(lightAt)
                && level.m_8055_(lightAt).m_60713_(Blocks.f_152480_)) {
            level.m_7731_(lightAt, Blocks.f_50016_.m_49966_(), 3);
        }
        // Always forgets the position, even when nothing was removed.
        lightAt = null;
    }

    /**
     * Common exit for fading, eating and taking. The light and the beasts are released before the
     * entity is removed.
     */
    void gone() {
        clearLight();
        EssenceScramble.release(this);
        contenders.clear();
        m_146870_();
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Removal outside gone() must also take the light block and release the beasts.
        if (reason.m_146965_() && !m_9236_().f_46443_) {
            clearLight();
            EssenceScramble.release(this);
        }
        super.m_142687_(reason);
    }

    /**
     * Draws every contending beast within reach, and sets those inside the ring on
     * their nearest rival unless already fighting one.
     */
    private void call(ServerLevel level) {
        // Rebuilt from scratch on each call, so beasts that wandered off or stopped qualifying
        // drop out.
        contenders.clear();
        int reach = Rules.reach(RealmExpansionConfig.essenceReach());
        // The box is a cube of half-width reach around the entity's bounds. The squared check
        // below trims it to a sphere around the body.
        AABB within = m_20191_().m_82377_(reach, reach, reach);
        for (Mob mob : level.m_6443_(Mob.class, within,
                m -> EssenceScramble.contends(m))) {
            // A mob inside the box but farther than reach from the body is skipped. With reach 30,
            // a mob at 31 blocks diagonally is ignored.
            if (mob.m_20275_(m_20185_(), groundY(), m_20189_()) > (double) reach * reach) {
                continue;
            }
            contenders.add(mob);
            // Every accepted contender is drawn toward this essence, even when it has no rival.
            EssenceScramble.draw(mob, this);
        }
        int count = contenders.size();
        // With fewer than two contenders there is nobody to fight.
        if (count < 2) {
            return;
        }
        double[] x = new double[count];
        double[] z = new double[count];
        double[] distance = new double[count];
        boolean[] contending = new boolean[count];
        fill(x, z, distance, contending);
        for (int i = 0; i < count; i++) {
            // Only contenders inside RING get a rival. The others just keep being drawn.
            int target = Rules.rival(i, x, z, distance, contending);
            if (target >= 0) {
                Mob mob = contenders.get(i);
                // Already on a live rival inside the ring: leave it be.
                LivingEntity engaged = mob.m_5448_();
                // A mob already targeting a live contender other than itself, within RING of the
                // essence, keeps its current fight.
                if (engaged != null && engaged.m_6084_() && engaged != mob
                        && contenders.contains(engaged) && m_20270_(engaged) <= Rules.RING) {
                    continue;
                }
                EssenceScramble.aim(mob, contenders.get(target));
            }
        }
    }

    /** Lets a touching contender eat it once no rival stands within the ring. */
    private void contest(ServerLevel level) {
        int count = contenders.size();
        // Before the first call the list is empty and nothing can eat.
        if (count == 0) {
            return;
        }
        double[] x = new double[count];
        double[] z = new double[count];
        double[] distance = new double[count];
        boolean[] contending = new boolean[count];
        boolean[] touching = new boolean[count];
        fill(x, z, distance, contending);
        for (int i = 0; i < count; i++) {
            // Only contenders still alive and in this level are tested for touching.
            touching[i] = contending[i] && touches(contenders.get(i));
        }
        int eater = Rules.eater(distance, touching, contending);
        if (eater < 0) {
            return;
        }
        Mob beast = contenders.get(eater);
        ItemStack stock = essence();
        // A negative grade skips BeastBloodHunger.eat, but the essence is still reported as eaten
        // and removed.
        int grade = BeastBloodHunger.essenceGrade(stock);
        if (grade >= 0) {
            BeastBloodHunger.eat(beast, grade, stock);
        }
        // Reported by id string, the same value stamped on items in takenBy.
        EssenceThief.eaten(level.m_7654_(), essenceId.toString());
        gone();
    }

    /**
     * The arrays must be at least contenders.size() long. Index i always matches
     * contenders.get(i).
     */
    private void fill(double[] x, double[] z, double[] distance, boolean[] contending) {
        for (int i = 0; i < contenders.size(); i++) {
            Mob mob = contenders.get(i);
            x[i] = mob.m_20185_();
            z[i] = mob.m_20189_();
            // Dead, removed or other-level mobs are marked as not contending. Rules.rival and
            // Rules.eater then skip them and never let them block a winner.
            contending[i] = mob.m_6084_() && !mob.m_213877_() && mob.m_9236_() == m_9236_();
            // Non-contenders get Double.MAX_VALUE, so no ring test can count them.
            distance[i] = contending[i] ? Math.sqrt(mob.m_20275_(m_20185_(), groundY(), m_20189_())) : Double.MAX_VALUE;
        }
    }

    /** Whether the beast's box, widened sideways and stretched upwards, reaches it. */
    boolean touches(Mob beast) {
        // TOUCH_TENTHS of 10 gives a 1.0-block horizontal reach.
        double reach = Rules.TOUCH_TENTHS / 10.0D;
        // The beast's box is widened by 1.0 on both horizontal sides and extended 3.0 blocks
        // upward. A beast whose box tops out at Y 66 reaches Y 69.
        AABB sweep = beast.m_20191_().m_82377_(reach, 0.0D, reach)
                .m_82363_(0.0D, 2.0D + reach, 0.0D);
        return sweep.m_82381_(m_20191_());
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // The client reports success without acting. The take itself happens only on the server.
        if (m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // Only a server player can take it, and only while this entity passes the m_6084_ check.
        if (player instanceof ServerPlayer stranger && m_6084_()) {
            takenBy(stranger);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A blow from a player takes it; it is never damaged.
        if (m_9236_().f_46443_ || !m_6084_()) {
            return false;
        }
        // Only a blow whose source entity is a server player takes it. Other damage does nothing.
        if (source.m_7639_() instanceof ServerPlayer attacker) {
            takenBy(attacker);
        }
        // Always returns false, so no hit is ever counted as damage.
        return false;
    }

    private void takenBy(ServerPlayer player) {
        if (player.m_5833_()) {
            return;
        }
        // Works on a copy, so the synced stack is left as it is until gone() removes the entity.
        ItemStack proof = essence().m_41777_();
        if (proof.m_41619_()) {
            return;
        }
        // The taken item carries this essence's identity.
        String taken = essenceId.toString();
        // The id is stamped before the item is handed over, so a stack that goes to inventory or
        // is dropped carries it either way.
        EssenceThief.stamp(proof, taken);
        // If the inventory call refuses the stack, it is dropped in the world instead of being
        // lost.
        if (!player.m_150109_().m_36054_(proof)) {
            player.m_36176_(proof, false);
        }
        EssenceThief.take(player, taken);
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12404_,
                SoundSource.PLAYERS, 1.0F, 0.6F);
        // Removal follows the hand-over, so the same essence cannot be taken twice.
        gone();
    }

    @Override
    public boolean m_6087_() {
        // Follows m_6084_, so it stops answering once the entity no longer passes that check.
        return m_6084_();
    }

    /**
     * The overrides from here to m_6052_ return fixed values, independent of any state.
     */
    @Override
    public boolean m_6097_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    public boolean m_6128_() {
        return true;
    }

    @Override
    public ItemStack m_142340_() {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6052_() {
        return false;
    }

    /** Its label: the essence's name and age. */
    public Component label() {
        // The second argument is the synced age, so clients can build the label without the item
        // logic.
        return Component.m_237110_(LABEL_KEY, essence().m_41786_(), age());
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_ESSENCE, ItemStack.f_41583_);
        // Defaults use the built-in ten minutes and the full climb until rise() or a load sets
        // real values.
        f_19804_.m_135372_(DATA_LEFT, Rules.lifeTicks(Rules.MINUTES));
        f_19804_.m_135372_(DATA_AGE, 0);
        f_19804_.m_135372_(DATA_BORN, 0L);
        f_19804_.m_135372_(DATA_CLIMB, Rules.RISE_TENTHS);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Restores the stack through setEssence, so the count cap and age derivation apply to
        // saved data too.
        setEssence(ItemStack.m_41712_(tag.m_128469_(KEY_STACK)));
        // Without a saved id, the random one from construction is kept.
        if (tag.m_128403_(KEY_ID)) {
            essenceId = tag.m_128342_(KEY_ID);
        }
        // Saves without a lifetime get a fresh one.
        left = tag.m_128441_(KEY_LEFT) ? tag.m_128451_(KEY_LEFT) : Rules.lifeTicks(RealmExpansionConfig.essenceMinutes());
        f_19804_.m_135381_(DATA_BORN, tag.m_128454_(KEY_BORN));
        // Saves without a climb get the full climb, matching the synced default.
        f_19804_.m_135381_(DATA_CLIMB, tag.m_128441_(KEY_CLIMB) ? tag.m_128451_(KEY_CLIMB) : Rules.RISE_TENTHS);
        // A missing body height stays NaN and is inferred on the next server update.
        bodyY = tag.m_128441_(KEY_BASE) ? tag.m_128459_(KEY_BASE) : Double.NaN;
        // A saved light position is kept, so clearLight can still remove a light block left from
        // before the save.
        lightAt = tag.m_128441_(KEY_LIGHT) ? BlockPos.m_122022_(tag.m_128454_(KEY_LIGHT)) : null;
        of = tag.m_128461_(KEY_OF);
        // Synced at once, so clients see the restored countdown before the next call tick.
        f_19804_.m_135381_(DATA_LEFT, left);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_(KEY_STACK, essence().m_41739_(new CompoundTag()));
        tag.m_128362_(KEY_ID, essenceId);
        tag.m_128405_(KEY_AGE, age());
        tag.m_128405_(KEY_LEFT, left);
        tag.m_128356_(KEY_BORN, f_19804_.m_135370_(DATA_BORN));
        tag.m_128405_(KEY_CLIMB, f_19804_.m_135370_(DATA_CLIMB));
        // The body height is written only once known. A NaN is left out, so loading restores NaN.
        if (!Double.isNaN(bodyY)) {
            tag.m_128347_(KEY_BASE, bodyY);
        }
        if (lightAt != null) {
            tag.m_128356_(KEY_LIGHT, lightAt.m_121878_());
        }
        tag.m_128359_(KEY_OF, of);
    }
}
