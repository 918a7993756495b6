package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Followers — wandering cultivators who go along with a player.
 *
 * <p>A sneaking right-click with both hands empty asks a wanderer to follow.
 * He agrees only if followers are switched on, he is not hostile to you, he
 * belongs to no one else, his favorability toward you is high enough, and you
 * still have room under your cap.
 *
 * <p>The cap grows with your realm: {@code followersAtMortal} at mortal, plus
 * {@code followersPerRealm} for every realm you stand above mortal.
 *
 * <p>Asking a follower again makes him stay where he stands; asking once more
 * releases him. Everything is kept in tags on the follower himself.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Followers {
    private Followers() {}

    /** Persistent-data keys on the follower. */
    static final String TAG_OWNER = "teldavo_realm_expansion:follower_owner";
    static final String TAG_MODE = "teldavo_realm_expansion:follower_mode";
    /** Where "stay" stood him: kept only for the leash check. */
    static final String TAG_POST_X = "teldavo_realm_expansion:follower_post_x";
    static final String TAG_POST_Y = "teldavo_realm_expansion:follower_post_y";
    static final String TAG_POST_Z = "teldavo_realm_expansion:follower_post_z";
    /** The last tick his following owner stood near him; the door test trusts only a recent one. */
    static final String TAG_NEAR_TICK = "teldavo_realm_expansion:follower_near_tick";
    /** Ticks between steering passes. */
    static final int LOOK_EVERY = 5;
    /** Ticks between checks on whether he leaves. */
    static final int WEIGH_EVERY = 100;
    /** How recently the owner must have been near for him to come through a dimension change. */
    static final int NEAR_ENOUGH_TICKS = 100;

    /** Follow the owner, or hold a post. */
    public enum Mode { FOLLOW, STAY }

    /** The outcome of asking a wanderer to follow. */
    public enum Answer {
        /** He goes where you go. */
        FOLLOW,
        /** He already follows you; he now holds the spot where he stands. */
        STAY,
        /** He already stays for you; he is released. */
        LEAVE,
        /** Followers are switched off: no answer at all. */
        OFF,
        /** He is hostile to you. */
        HOSTILE,
        /** He has already thrown in with another. */
        SOMEONE_ELSES,
        /** He trusts you too little yet to carry a sword at your side. */
        TOO_LITTLE_REGARD,
        /** You already have as many followers as your realm allows. */
        TOO_MANY;
    }

    /** What he does about the distance to his owner. */
    public enum Step { WAIT, WALK, CATCH_UP }

    /** The decisions, kept free of Minecraft types. */
    public static final class Rules {
        private Rules() {}

        /**
         * The follower cap: {@code atMortal + realm × perRealm}, with negative
         * inputs counted as zero.
         */
        public static int cap(int realm, int atMortal, int perRealm) {
            return Math.max(0, atMortal) + Math.max(0, realm) * Math.max(0, perRealm);
        }

        /**
         * His answer, checked in order: the switch, his current mode, hostility,
         * another owner, favorability, and room under the cap.
         */
        public static Answer asked(boolean followersOn, Mode current, boolean youAreHisEnemy,
                boolean promisedElsewhere, int favorableToYou, int followAt,
                int alreadyFollowing, int cap) {
            if (!followersOn) return Answer.OFF;
            if (current == Mode.FOLLOW) return Answer.STAY;
            if (current == Mode.STAY) return Answer.LEAVE;
            if (youAreHisEnemy) return Answer.HOSTILE;
            if (promisedElsewhere) return Answer.SOMEONE_ELSES;
            if (favorableToYou < followAt) return Answer.TOO_LITTLE_REGARD;
            if (alreadyFollowing >= cap) return Answer.TOO_MANY;
            return Answer.FOLLOW;
        }

        /**
         * Teleport when farther than the larger of both ranges, walk when
         * farther than the follow range, otherwise wait.
         */
        public static Step step(double distance, double followRange, double catchUpRange) {
            if (distance > Math.max(followRange, catchUpRange)) return Step.CATCH_UP;
            if (distance > followRange) return Step.WALK;
            return Step.WAIT;
        }

        /** True when he stands farther from his post than the leash allows. */
        public static boolean strayed(double blocksFromPost, double leashBlocks) {
            return blocksFromPost > Math.max(0.0, leashBlocks);
        }

        /**
         * He leaves when followers are switched off, he turns hostile, or his
         * favorability falls below the threshold.
         */
        public static boolean leaves(boolean followersOn, boolean youAreHisEnemy,
                int favorableToYou, int leaveAt) {
            return !followersOn || youAreHisEnemy || favorableToYou < leaveAt;
        }

        /** A follower never targets his owner or a fellow follower. */
        public static boolean mayTarget(boolean targetIsOwner, boolean targetIsFellow) {
            return !targetIsOwner && !targetIsFellow;
        }

        /**
         * Whether he joins his owner's fight: only when enabled, within reach,
         * and never against the owner or a fellow follower.
         */
        public static boolean takesUpFight(boolean fightForYou, double distance,
                double fightReach, boolean foeIsHisOwner, boolean foeIsFellow) {
            return fightForYou && distance <= fightReach && !foeIsHisOwner && !foeIsFellow;
        }

        /**
         * Whether he comes along through a dimension change: he must be
         * following, and his owner must have been near him within
         * {@code trustTicks}.
         */
        public static boolean comesAlong(boolean followersOn, Mode mode, long now, long lastTrueTick, int trustTicks) {
            return followersOn && mode == Mode.FOLLOW && lastTrueTick >= 0 && now - lastTrueTick <= trustTicks;
        }
    }

    // ---- Entity tags behind plain names ------------------------------------------------------

    /** Whose follower he is, read from his own tag; null when unowned or malformed. */
    public static UUID ownerOf(Entity npc) {
        if (npc == null) return null;
        var tag = npc.getPersistentData();
        if (!tag.m_128441_(TAG_OWNER)) return null;
        try {
            return UUID.fromString(tag.m_128461_(TAG_OWNER));
        } catch (IllegalArgumentException notAnId) {
            return null;
        }
    }

    /** Which way he walks, or {@code null} for a wanderer nobody owns. */
    public static Mode modeOf(Entity npc) {
        if (ownerOf(npc) == null) return null;
        return "stay".equals(npc.getPersistentData().m_128461_(TAG_MODE)) ? Mode.STAY : Mode.FOLLOW;
    }

    /** True when {@code npc} walks with exactly {@code owner}. */
    public static boolean isFollowerOf(Entity npc, UUID owner) {
        return owner != null && owner.equals(ownerOf(npc));
    }

    /** Claims him for {@code owner}: follow, and the trust clock starts ticking now. */
    static void bind(WanderingCultivatorEntity npc, Player owner) {
        var tag = npc.getPersistentData();
        tag.m_128359_(TAG_OWNER, owner.m_20148_().toString());
        tag.m_128359_(TAG_MODE, "follow");
        tag.m_128356_(TAG_NEAR_TICK, owner.m_9236_().m_46467_());
    }

    /** Fixes him where he stands, recording that spot as his post. */
    static void stay(WanderingCultivatorEntity npc) {
        var tag = npc.getPersistentData();
        tag.m_128359_(TAG_MODE, "stay");
        tag.m_128347_(TAG_POST_X, npc.m_20185_());
        tag.m_128347_(TAG_POST_Y, npc.m_20186_());
        tag.m_128347_(TAG_POST_Z, npc.m_20189_());
    }

    /** Sets him loose entirely. */
    static void unbind(WanderingCultivatorEntity npc) {
        var tag = npc.getPersistentData();
        tag.m_128473_(TAG_OWNER);
        tag.m_128473_(TAG_MODE);
        tag.m_128473_(TAG_POST_X);
        tag.m_128473_(TAG_POST_Y);
        tag.m_128473_(TAG_POST_Z);
        tag.m_128473_(TAG_NEAR_TICK);
        npc.m_21573_().m_26573_();
    }

    /** How many realms above mortal the owner stands; none known means mortal. */
    static int realmsAboveMortal(Player owner) {
        CultivationData data = CultivationCapability.get(owner).orElse(null);
        if (data == null || data.getRealm() == null) return 0;
        return Math.max(0, data.getRealm().ordinal() - Realm.MORTAL.ordinal());
    }

    /** The number of followers the owner's realm allows. */
    public static int capOf(Player owner) {
        return Rules.cap(realmsAboveMortal(owner), FollowerNumbers.followersAtMortal,
                FollowerNumbers.followersPerRealm);
    }

    /** Every one who follows {@code owner}, in every world of this server. */
    public static List<WanderingCultivatorEntity> followersOf(MinecraftServer server, UUID owner) {
        List<WanderingCultivatorEntity> out = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            for (Entity npc : level.m_8583_()) {
                if (npc instanceof WanderingCultivatorEntity w && w.m_6084_()
                        && isFollowerOf(w, owner)) {
                    out.add(w);
                }
            }
        }
        return out;
    }

    /** The owner's living followers within {@code radius} of him, in his own world. */
    static List<WanderingCultivatorEntity> followersNear(ServerPlayer owner, double radius) {
        AABB around = owner.m_20191_().m_82400_(radius);
        return ((ServerLevel) owner.m_9236_()).m_6443_(WanderingCultivatorEntity.class, around,
                w -> w.m_6084_() && isFollowerOf(w, owner.m_20148_()));
    }

    /** The owner himself, if online. */
    static ServerPlayer ownerOnline(MinecraftServer server, Entity npc) {
        UUID owner = ownerOf(npc);
        return owner == null ? null : server.m_6846_().m_11259_(owner);
    }

    /** Sends a translated action-bar message to the player. */
    static void say(Player player, String key, Object... args) {
        player.m_5661_(Component.m_237110_("message.teldavo_realm_expansion.followers." + key, args), true);
    }

    // ---- The ask: a sneaking right-click with both hands empty -------------------------------

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof WanderingCultivatorEntity npc)) {
            return;
        }
        // Only a sneaking click with both hands empty asks; any other click is left alone.
        if (!player.m_6144_() || !player.m_21205_().m_41619_()
                || !player.m_21206_().m_41619_()) {
            return;
        }
        // No answer while followers are off, during a heart-demon trial, or from the dead.
        if (!FollowerNumbers.followers || npc.isHeartDemonTrial() || !npc.m_6084_()) return;

        UUID owner = ownerOf(npc);
        boolean yoursAlready = player.m_20148_().equals(owner);
        Mode iLast = yoursAlready ? modeOf(npc) : null;
        boolean hostile = npc.isPersonallyHostileTo(player) || npc.isHostileToPlayer();
        int favorability = npc.getFavorabilityToward(player);
        int yours = followersOf(player.f_8924_, player.m_20148_()).size();
        Answer answer = Rules.asked(FollowerNumbers.followers, iLast, hostile,
                owner != null && !yoursAlready, favorability, FollowerNumbers.followAtFavorability,
                yours, capOf(player));

        Component name = npc.m_5446_();
        switch (answer) {
            case FOLLOW -> {
                bind(npc, player);
                say(player, "follow", name, yours + 1, capOf(player));
            }
            case STAY -> {
                stay(npc);
                say(player, "stay", name);
            }
            case LEAVE -> {
                unbind(npc);
                say(player, "leave", name);
            }
            case HOSTILE -> say(player, "hostile", name);
            case SOMEONE_ELSES -> say(player, "someone_elses", name);
            case TOO_LITTLE_REGARD ->
                say(player, "too_little_regard", name, favorability, FollowerNumbers.followAtFavorability);
            case TOO_MANY -> say(player, "too_many", capOf(player));
            case OFF -> { return; }
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    // ---- The walk ----------------------------------------------------------------------------

    /**
     * Per tick for each owned wanderer: now and then weigh whether he leaves,
     * and every few ticks keep his post or walk toward his owner.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof WanderingCultivatorEntity npc)) return;
        if (!(npc.m_9236_() instanceof ServerLevel level)) return;
        if (ownerOf(npc) == null) return;

        long now = level.m_46467_();
        if (now % WEIGH_EVERY == 0 && weighLeaving(npc, level)) return;
        if (now % LOOK_EVERY != 0) return;

        ServerPlayer owner = ownerOnline(level.m_7654_(), npc);
        if (owner == null) return;

        if (modeOf(npc) == Mode.STAY) {
            keepPost(npc);
            return;
        }
        if (owner.m_9236_() != level) return; // owner is in another dimension

        double distance = npc.m_20270_(owner);
        // Remember when the owner was last close, for dimension changes.
        if (distance <= FollowerNumbers.comeAlongReach) {
            npc.getPersistentData().m_128356_(TAG_NEAR_TICK, now);
        }
        switch (Rules.step(distance, FollowerNumbers.followDistance, FollowerNumbers.catchUpDistance)) {
            case CATCH_UP -> catchUp(npc, owner, level);
            case WALK -> npc.m_21573_().m_5624_(owner, FollowerNumbers.followPace);
            case WAIT -> {
            }
        }
    }

    /** Re-weighs his loyalty; true when he went his own way. */
    static boolean weighLeaving(WanderingCultivatorEntity npc, ServerLevel level) {
        ServerPlayer owner = ownerOnline(level.m_7654_(), npc);
        // An offline owner can't be judged; only the switch can part them then.
        boolean hostile = owner != null
                && (npc.isPersonallyHostileTo(owner) || npc.isHostileToPlayer());
        int favorability = owner != null ? npc.getFavorabilityToward(owner) : Integer.MAX_VALUE;
        if (!Rules.leaves(FollowerNumbers.followers, hostile, favorability,
                FollowerNumbers.leaveBelowFavorability)) {
            return false;
        }
        unbind(npc);
        if (owner != null && FollowerNumbers.followers) {
            say(owner, "left_you", npc.m_5446_());
        }
        return true;
    }

    /** "stay": walks him back to his post once he has strayed past the leash. */
    static void keepPost(WanderingCultivatorEntity npc) {
        CompoundTag tag = npc.getPersistentData();
        if (!tag.m_128441_(TAG_POST_X)) return;
        double x = tag.m_128459_(TAG_POST_X);
        double y = tag.m_128459_(TAG_POST_Y);
        double z = tag.m_128459_(TAG_POST_Z);
        double from = Math.sqrt(npc.m_20275_(x, y, z));
        if (Rules.strayed(from, FollowerNumbers.stayLeash)
                && RaidDefense.Rules.backToPost(from, FollowerNumbers.stayLeash,
                        RaidDefense.fightingRaid(npc), FollowerNumbers.fightReach)) {
            npc.m_21573_().m_26519_(x, y, z, FollowerNumbers.followPace);
        }
    }

    /**
     * Teleports him next to his owner, but only while the owner stands on
     * the ground or in water.
     */
    static void catchUp(WanderingCultivatorEntity npc, ServerPlayer owner, ServerLevel level) {
        if (!owner.m_20096_() && !owner.m_20069_()) return;
        BlockPos at = footing(level, owner.m_20183_());
        // Drop the current path before the jump.
        npc.m_21573_().m_26573_();
        npc.m_6021_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
    }

    /**
     * A random spot near {@code around} with two free blocks and solid
     * footing below; after twelve failed tries, {@code around} itself.
     */
    static BlockPos footing(ServerLevel level, BlockPos around) {
        for (int i = 0; i < 12; i++) {
            int dx = level.m_213780_().m_188503_(7) - 3;
            int dz = level.m_213780_().m_188503_(7) - 3;
            int dy = level.m_213780_().m_188503_(3) - 1;
            if (dx == 0 && dz == 0) continue;
            BlockPos at = around.m_7918_(dx, dy, dz);
            if (!level.m_8055_(at).m_280296_()
                    && !level.m_8055_(at.m_7494_()).m_280296_()
                    && level.m_8055_(at.m_7495_()).m_280296_()) {
                return at;
            }
        }
        return around;
    }

    // ---- The fight ---------------------------------------------------------------------------

    /** Keeps a follower from targeting his owner or a fellow follower. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof WanderingCultivatorEntity npc)) return;
        UUID owner = ownerOf(npc);
        if (owner == null) return;
        var target = event.getNewTarget();
        if (target == null) return;
        boolean sparesHisOwner = owner.equals(target.m_20148_());
        boolean sparesHisFellows = isFollowerOf(target, owner);
        if (!Rules.mayTarget(sparesHisOwner, sparesHisFellows)) {
            event.setCanceled(true);
        }
    }

    /** You struck something: nearby followers join in. */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && event.getTarget() instanceof LivingEntity victim) takeUp(player, victim);
    }

    /** You were struck: nearby followers turn on whoever hit you. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getSource().m_7639_() instanceof LivingEntity striker && striker != player) {
            takeUp(player, striker);
        }
    }

    /** Sets the owner's nearby followers on {@code foe}, unless foe is the owner or a fellow follower. */
    static void takeUp(ServerPlayer owner, LivingEntity foe) {
        if (!FollowerNumbers.fightForYou) return;
        UUID owned = owner.m_20148_();
        if (isFollowerOf(foe, owned)) return; // never turn on a fellow follower
        for (WanderingCultivatorEntity npc : followersNear(owner, FollowerNumbers.fightReach)) {
            if (!Rules.takesUpFight(FollowerNumbers.fightForYou,
                    npc.m_20270_(owner), FollowerNumbers.fightReach,
                    foe.m_20148_().equals(owned), isFollowerOf(foe, owned))) {
                continue;
            }
            if (npc.m_5448_() == foe || !npc.canTargetUnderCombatPolicy(foe)) continue;
            npc.m_6710_(foe);
        }
    }

    // ---- The door ----------------------------------------------------------------------------

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !FollowerNumbers.comeAlong) return;
        MinecraftServer server = player.f_8924_;
        ServerLevel origin = server.m_129880_(event.getFrom());
        if (!(player.m_9236_() instanceof ServerLevel destination)
                || origin == null || origin == destination) {
            return;
        }
        long when = destination.m_46467_();
        // Pick the followers in the old dimension first, then move them beside the player.
        List<WanderingCultivatorEntity> candidates = new ArrayList<>();
        for (Entity npc : origin.m_8583_()) {
            if (npc instanceof WanderingCultivatorEntity w && w.m_6084_()
                    && isFollowerOf(w, player.m_20148_())) {
                long nearAt = w.getPersistentData().m_128441_(Followers.TAG_NEAR_TICK)
                        ? w.getPersistentData().m_128454_(Followers.TAG_NEAR_TICK) : -1;
                if (Rules.comesAlong(FollowerNumbers.comeAlong, modeOf(w),
                        origin.m_46467_(), nearAt, NEAR_ENOUGH_TICKS)) {
                    candidates.add(w);
                }
            }
        }
        for (WanderingCultivatorEntity w : candidates) {
            BlockPos at = footing(destination, player.m_20183_());
            Entity there = UniverseDoors.move(w, destination,
                    at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, when);
            if (there != null) {
                there.getPersistentData().m_128356_(TAG_NEAR_TICK, when);
            }
        }
    }
}
