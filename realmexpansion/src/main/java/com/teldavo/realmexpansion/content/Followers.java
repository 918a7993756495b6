/*
 * Binds wandering cultivators to a player as followers, keeping the owner id, mode, post
 * coordinates and last near tick under string keys in each cultivator's persistent data, so every
 * handler reads the same state. The pure Rules class makes each decision, and the event handlers
 * gather its inputs. A sneaking, empty-handed main-hand click runs the ask. Each living tick
 * reweighs loyalty and then moves the follower. Target changes and fights keep him off his own
 * side, and a dimension change moves recent followers and beasts after the owner. FollowerNumbers
 * settings are read at each call.
 */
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
import net.minecraft.world.entity.Mob;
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
 * Wandering cultivators who follow a player.
 *
 * <p>The owner asks by sneak-clicking with empty hands; the cultivator joins,
 * stays at a post or leaves. Joining needs enough favorability and room in
 * the retinue, whose cap grows with the owner's realm. A follower walks with
 * his owner, catches up when far behind, fights for him, and comes along
 * when the owner changes dimension.
 *
 * <p>The bond lives in the cultivator's persistent data.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Followers {

    /**
     * unbind removes every one of these keys, so a key added here must also be removed there, or
     * it outlives the bond.
     */
    static final String TAG_OWNER  = "teldavo_realm_expansion:follower_owner";
    static final String TAG_MODE   = "teldavo_realm_expansion:follower_mode";
    /**
     * Written only by stay and read together by keepPost, which checks just the X key before
     * reading all three.
     */
    static final String TAG_POST_X = "teldavo_realm_expansion:follower_post_x";
    static final String TAG_POST_Y = "teldavo_realm_expansion:follower_post_y";
    static final String TAG_POST_Z = "teldavo_realm_expansion:follower_post_z";
    /** Last game time the owner was within comeAlong reach. */
    static final String TAG_NEAR_TICK = "teldavo_realm_expansion:follower_near_tick";

    /**
     * onLivingTick acts only on game times divisible by these. At time 200 both the loyalty
     * weighing and the movement run, at 205 only the movement, and at 203 neither.
     */
    static final int LOOK_EVERY = 5;
    static final int WEIGH_EVERY = 100;
    /** How many ticks after last being near the owner a follower still comes along. */
    static final int NEAR_ENOUGH_TICKS = 100;
    private Followers() {}

    /** Whether a follower walks with his owner or holds a post. */
    public enum Mode { FOLLOW, STAY }

    /** What the cultivator answers when asked. */
    public enum Answer { FOLLOW, STAY, LEAVE, OFF, HOSTILE, SOMEONE_ELSES, TOO_LITTLE_REGARD, TOO_MANY }

    /** One tick of the follow brain, from how far away the owner stands. */
    public enum Step { WAIT, WALK, CATCH_UP }

    // ---------- The answers - pure functions ----------

    /**
     * Every decision of the follower bond, as pure functions.
     */
    public static final class Rules {

        private Rules() {}

        /** Helpers in the retinue: base at mortal, plus per realm risen. */
        public static int cap(int realmsAboveMortal, int atMortal, int perRealm) {
            // Each input below zero counts as zero, so the cap is never negative. For example, 3
            // realms above mortal, 2 at mortal and 1 per realm gives 2 + 3 * 1 = 5.
            return Math.max(0, atMortal) + Math.max(0, realmsAboveMortal) * Math.max(0, perRealm);
        }

        /**
         * Answer an ask. Order matters: asking a man who already goes with
         * you is told to stay, asking one who already stays is told to
         * leave - only an unbound man runs the gates of mood and capacity.
         * Someone else's helper answers only to them.
         */
        public static Answer asked(boolean on, Mode current, boolean hostile,
                                   boolean someoneElses, int regard, int needed,
                                   int following, int cap) {
            // OFF outranks everything. current is non-null only when the asker already owns him,
            // so the mode answers come before the gates and an owner is never refused for regard
            // or cap.
            if (!on) return Answer.OFF;
            if (current == Mode.FOLLOW) return Answer.STAY;
            if (current == Mode.STAY) return Answer.LEAVE;
            // Hostility is checked before ownership, so a hostile cultivator bound to someone else
            // answers HOSTILE. Regard equal to needed passes. With needed 50 and regard 50, he
            // follows if following 2 is below cap 3, but following 3 against cap 3 gives TOO_MANY.
            // A cap of 0 refuses everyone.
            if (hostile) return Answer.HOSTILE;
            if (someoneElses) return Answer.SOMEONE_ELSES;
            if (regard < needed) return Answer.TOO_LITTLE_REGARD;
            if (following >= cap) return Answer.TOO_MANY;
            return Answer.FOLLOW;
        }

        /** What the follow brain does this tick. */
        public static Step step(double distance, double followDistance, double catchUp) {
            // Taking the max keeps a small catchUp from cutting in before walking range. With
            // followDistance 6 and catchUp 20, distance 5 gives WAIT, 10 gives WALK and 25 gives
            // CATCH_UP. With catchUp 4 the threshold becomes 6, so anything past 6 teleports and
            // WALK is never chosen.
            if (distance > Math.max(followDistance, catchUp)) return Step.CATCH_UP;
            if (distance > followDistance) return Step.WALK;
            return Step.WAIT;
        }

        /** Has a stayer strayed far enough from his post to go back? */
        public static boolean strayed(double fromPost, double leash) {
            // A negative leash counts as 0, so any distance above zero is strayed. A distance
            // exactly equal to the leash is not.
            return fromPost > Math.max(0, leash);
        }

        /** Does a follower leave: feature off, hostile, or regard below the threshold. */
        public static boolean leaves(boolean on, boolean hostile, int regard, int leaveBelow) {
            // Regard strictly below leaveBelow leaves, and equal regard stays. weighLeaving passes
            // Integer.MAX_VALUE for an offline owner, so regard alone never parts them then.
            return !on || hostile || regard < leaveBelow;
        }

        /** Steps into a fight within reach - never against the owner or a fellow. */
        public static boolean takesUpFight(boolean fightForYou, double distance, double reach,
                                           boolean foeIsOwner, boolean foeIsFellow) {
            // Reach is inclusive: a follower exactly fightReach away still joins.
            return fightForYou && distance <= reach && !foeIsOwner && !foeIsFellow;
        }

        /** Does he follow into another dimension: following, and near the owner recently enough. */
        public static boolean comesAlong(boolean comeAlong, Mode mode, long now,
                                         long nearTick, int nearEnough) {
            // A nearTick below zero means no record, and onChangedDimension passes -1 for that, so
            // such a follower never comes along. The window is inclusive: with nearEnough 100 and
            // a near tick of 400, he comes at now 500 but not at 501. A stayer or an unbound
            // cultivator never comes.
            return comeAlong && mode == Mode.FOLLOW && nearTick >= 0
                    && now - nearTick <= nearEnough;
        }

        /** Never targets his owner, never his fellows. */
        public static boolean mayTarget(boolean targetIsOwner, boolean targetIsFellow) {
            return !targetIsOwner && !targetIsFellow;
        }
    }

    // ---------- State: who, in what mode, parked where ----------

    /** The owner bound to this cultivator, or null. */
    public static UUID ownerOf(Entity who) {
        if (who == null) return null;
        CompoundTag t = who.getPersistentData();
        if (!t.m_128441_(TAG_OWNER)) return null;
        // A stored value that is not a UUID string is caught and reads as no owner, so every
        // caller treats that cultivator as unbound.
        try { return UUID.fromString(t.m_128461_(TAG_OWNER)); }
        catch (IllegalArgumentException notAnId) { return null; }
    }

    /**
     * Gives null for an unbound cultivator. Any stored mode other than the exact string "stay",
     * including none at all, reads as FOLLOW.
     */
    public static Mode modeOf(Entity who) {
        if (ownerOf(who) == null) return null;
        return "stay".equals(who.getPersistentData().m_128461_(TAG_MODE))
                ? Mode.STAY : Mode.FOLLOW;
    }

    /**
     * A null owner always gives false, so a cultivator with no owner never matches; otherwise the
     * stored owner must parse to the same UUID.
     */
    public static boolean isFollowerOf(Entity who, UUID owner) {
        return owner != null && owner.equals(ownerOf(who));
    }

    /**
     * Overwrites owner and mode. Through onEntityInteract it is reached only on a FOLLOW answer,
     * which Rules.asked gives only when the cultivator has no readable owner.
     */
    static void bind(WanderingCultivatorEntity npc, Player owner) {
        CompoundTag t = npc.getPersistentData();
        t.m_128359_(TAG_OWNER, owner.m_20148_().toString());
        t.m_128359_(TAG_MODE, "follow");
        // Freshly bound, the owner counts as near.
        t.m_128356_(TAG_NEAR_TICK, owner.m_9236_().m_46467_());
    }

    /**
     * Records where he stands now as the post. The owner key is untouched, so a stayer still
     * counts in followersOf and against the cap.
     */
    static void stay(WanderingCultivatorEntity npc) {
        CompoundTag t = npc.getPersistentData();
        t.m_128359_(TAG_MODE, "stay");
        t.m_128347_(TAG_POST_X, npc.m_20185_());
        t.m_128347_(TAG_POST_Y, npc.m_20186_());
        t.m_128347_(TAG_POST_Z, npc.m_20189_());
    }

    /**
     * Afterwards ownerOf and modeOf return null, so the cultivator can be asked again by anyone
     * and onLivingTick ignores him.
     */
    static void unbind(WanderingCultivatorEntity npc) {
        CompoundTag t = npc.getPersistentData();
        t.m_128473_(TAG_OWNER);
        t.m_128473_(TAG_MODE);
        t.m_128473_(TAG_POST_X);
        t.m_128473_(TAG_POST_Y);
        t.m_128473_(TAG_POST_Z);
        t.m_128473_(TAG_NEAR_TICK);
        npc.m_21573_().m_26573_();
    }

    // ---------- Loyalty: the cap grows with the owner's realm ----------

    /** Realms the player has risen above mortal; 0 without cultivation data. */
    static int realmsAboveMortal(Player player) {
        // Counts by enum position, so it relies on Realm declaring MORTAL before the higher
        // realms. A realm declared before MORTAL clamps to 0.
        CultivationData d = CultivationCapability.get(player).orElse(null);
        if (d == null || d.getRealm() == null) return 0;
        return Math.max(0, d.getRealm().ordinal() - Realm.MORTAL.ordinal());
    }

    /**
     * Recomputed on every call, so a realm gain or a settings change shows at the next ask.
     */
    public static int capOf(Player player) {
        return Rules.cap(realmsAboveMortal(player),
                FollowerNumbers.followersAtMortal, FollowerNumbers.followersPerRealm);
    }

    /** Loaded, living cultivators following this owner. */
    public static List<WanderingCultivatorEntity> followersOf(MinecraftServer server, UUID owner) {
        // Scans every entity of every level on each call, so an ask costs a full sweep of the
        // server.
        List<WanderingCultivatorEntity> out = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            for (Entity e : level.m_8583_()) {
                if (e instanceof WanderingCultivatorEntity npc
                        && npc.m_6084_() && isFollowerOf(npc, owner)) {
                    out.add(npc);
                }
            }
        }
        return out;
    }

    /**
     * Searches only the owner's current level, within a box built from reach; takeUp still checks
     * each follower's distance through Rules.takesUpFight.
     */
    static List<WanderingCultivatorEntity> followersNear(ServerPlayer owner, double reach) {
        AABB box = owner.m_20191_().m_82400_(reach);
        return ((ServerLevel) owner.m_9236_()).m_6443_(WanderingCultivatorEntity.class,
                box, npc -> npc.m_6084_() && isFollowerOf(npc, owner.m_20148_()));
    }

    /**
     * Null when unbound; otherwise whatever the player list gives for the stored id. Callers treat
     * null as the owner being offline.
     */
    static ServerPlayer ownerOnline(MinecraftServer server, Entity follower) {
        UUID owner = ownerOf(follower);
        return owner == null ? null : server.m_6846_().m_11259_(owner);
    }

    /**
     * The translation key is the shared prefix plus key, and args fill its slots; "follow", for
     * example, gets the name, the new count and the cap.
     */
    static void say(Player player, String key, Object... args) {
        player.m_5661_(Component.m_237110_(
                "message.teldavo_realm_expansion.followers." + key, args), true);
    }

    // ---------- The ask: sneak + right-click with empty hands ----------

    /**
     * Sneak + right-click on a wandering cultivator with both hands empty
     * asks him to follow; asked again he stays at his post, and asked once
     * more he leaves.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return; // answer once, not per hand
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof WanderingCultivatorEntity npc)) return;

        // Only a sneaking click with both hands empty is an ask. Any other click returns before
        // cancelling, so the cultivator's usual interaction goes ahead.
        if (!player.m_6144_()
                || !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_()) {
            return;
        }

        // Checking the switch here as well as in Rules.asked stops a disabled feature before the
        // server-wide scan in followersOf.
        if (!FollowerNumbers.followers || npc.isHeartDemonTrial() || !npc.m_6084_()) return;

        UUID owner = ownerOf(npc);
        boolean mine = player.m_20148_().equals(owner);
        // current stays null for anyone but the owner, so a stranger clicking another player's
        // follower reaches the SOMEONE_ELSES gate instead of the mode answers.
        Mode current = mine ? modeOf(npc) : null;
        boolean hostile = npc.isPersonallyHostileTo(player) || npc.isHostileToPlayer();
        int regard = npc.getFavorabilityToward(player);
        // This count includes stayers, since both modes keep the owner key. It is taken on every
        // ask, even when the answer will not use it.
        int following = followersOf(player.f_8924_, player.m_20148_()).size();
        Answer answer = Rules.asked(FollowerNumbers.followers, current, hostile,
                owner != null && !mine, regard, FollowerNumbers.followAtFavorability,
                following, capOf(player));

        Component name = npc.m_5446_();
        switch (answer) {
            case FOLLOW -> {
                bind(npc, player);
                // following + 1 reports the count including the new follower: with 2 already
                // following and a cap of 5, the player is told 3 of 5.
                say(player, "follow", name, following + 1, capOf(player));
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
            case TOO_LITTLE_REGARD -> say(player, "too_little_regard", name, regard,
                    FollowerNumbers.followAtFavorability);
            case TOO_MANY -> say(player, "too_many", capOf(player));
            // OFF returns before cancelling, so the click passes on unhandled. Every other answer,
            // refusals included, consumes the click.
            case OFF -> { return; }
        }

        // The click is ours - we answered it.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    // ---------- The legs: follow, stand still, stay near ----------

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof WanderingCultivatorEntity npc)) return;
        if (!(npc.m_9236_() instanceof ServerLevel level)) return;
        if (ownerOf(npc) == null) return;

        long now = level.m_46467_();
        // The weighing runs first so that a cultivator cut loose this tick does not also move. It
        // runs even while the owner is offline, when only the feature switch can end the bond.
        if (now % WEIGH_EVERY == 0 && weighLeaving(npc, level)) return; // cut loose
        if (now % LOOK_EVERY != 0) return;

        ServerPlayer owner = ownerOnline(level.m_7654_(), npc);
        if (owner == null) return; // owner offline: the bond stays, he waits

        // The mode is checked before the level comparison, so a stayer keeps his post even while
        // the owner is in another dimension.
        if (modeOf(npc) == Mode.STAY) {
            keepPost(npc);
            return;
        }
        if (owner.m_9236_() != level) return; // owner in another dimension

        // The near tick is refreshed only on movement ticks, every LOOK_EVERY ticks, and only
        // within comeAlongReach. onChangedDimension uses it to judge whether he was close
        // recently.
        double distance = npc.m_20270_(owner);
        if (distance <= FollowerNumbers.comeAlongReach) {
            npc.getPersistentData().m_128356_(TAG_NEAR_TICK, now);
        }
        switch (Rules.step(distance, FollowerNumbers.followDistance, FollowerNumbers.catchUpDistance)) {
            case CATCH_UP -> catchUp(npc, owner, level);
            case WALK -> npc.m_21573_().m_5624_(owner, FollowerNumbers.followPace);
            case WAIT -> { /* close enough - stand by */ }
        }
    }

    /** The weighing: low regard or hostility is the cultivator walking away. */
    static boolean weighLeaving(WanderingCultivatorEntity npc, ServerLevel level) {
        ServerPlayer owner = ownerOnline(level.m_7654_(), npc);
        // Hostility is only weighed with the owner online; offline, hostile stays false.
        boolean hostile = owner != null
                && (npc.isPersonallyHostileTo(owner) || npc.isHostileToPlayer());
        // With the owner offline, regard is not weighed.
        int regard = owner == null ? Integer.MAX_VALUE : npc.getFavorabilityToward(owner);
        if (!Rules.leaves(FollowerNumbers.followers, hostile, regard,
                FollowerNumbers.leaveBelowFavorability)) {
            return false;
        }
        // Returns true after unbinding so onLivingTick skips this tick's movement. When the cut
        // comes from the feature being switched off, no message is sent.
        unbind(npc);
        if (owner != null && FollowerNumbers.followers) {
            say(owner, "left_you", npc.m_5446_());
        }
        return true;
    }

    /**
     * Does nothing for a stayer with no stored post. He walks back only when both the leash check
     * and RaidDefense.Rules.backToPost agree; backToPost also weighs whether he is fighting a raid
     * and the fight reach.
     */
    static void keepPost(WanderingCultivatorEntity npc) {
        CompoundTag t = npc.getPersistentData();
        if (!t.m_128441_(TAG_POST_X)) return;
        double x = t.m_128459_(TAG_POST_X);
        double y = t.m_128459_(TAG_POST_Y);
        double z = t.m_128459_(TAG_POST_Z);
        double from = Math.sqrt(npc.m_20275_(x, y, z));
        if (Rules.strayed(from, FollowerNumbers.stayLeash)
                && RaidDefense.Rules.backToPost(from, FollowerNumbers.stayLeash,
                        RaidDefense.fightingRaid(npc), FollowerNumbers.fightReach)) {
            npc.m_21573_().m_26519_(x, y, z, FollowerNumbers.followPace);
        }
    }

    static void catchUp(WanderingCultivatorEntity npc, ServerPlayer owner, ServerLevel level) {
        if (!owner.m_20096_() && !owner.m_20069_()) return; // never into mid-air / the void
        // footing may fall back to the owner's own block, so the follower can be placed on the
        // owner. He is set at the block's centre, +0.5 on x and z, rather than walking there.
        BlockPos at = footing(level, owner.m_20183_());
        npc.m_21573_().m_26573_();
        npc.m_6021_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
    }

    /** A clear spot with solid footing in a ring around the owner. */
    static BlockPos footing(ServerLevel level, BlockPos around) {
        // Up to 12 random offsets are tried. An offset with zero x and z is skipped whatever its
        // y, so the loop never picks the owner's own column. A candidate needs the test false at
        // the block and the one above, and true at the one below.
        for (int tries = 0; tries < 12; tries++) {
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
        // After 12 misses the owner's own position is returned, so callers always get a position.
        return around;
    }

    // ---------- Fighting beside the owner ----------

    /** A follower never targets his owner or a fellow. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof WanderingCultivatorEntity npc)) return;
        UUID owner = ownerOf(npc);
        if (owner == null) return;
        LivingEntity target = event.getNewTarget();
        if (target == null) return;
        boolean isOwner = owner.equals(target.m_20148_());
        // Beasts of the same owner, per SectsPets.isBeastOf, count as fellows too. Cancelling the
        // event stops the change of target.
        boolean isFellow = isFollowerOf(target, owner) || SectsPets.isBeastOf(target, owner);
        if (!Rules.mayTarget(isOwner, isFellow)) event.setCanceled(true);
    }

    /** The owner strikes -> his followers join in. */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof LivingEntity foe)) return;
        takeUp(player, foe);
    }

    /** The owner is struck -> his followers turn on the attacker. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only a living source other than the player himself calls in the followers.
        if (!(event.getSource().m_7639_() instanceof LivingEntity foe) || foe == player) return;
        takeUp(player, foe);
    }

    /** Your men take up your fight - never against your own side. */
    static void takeUp(ServerPlayer player, LivingEntity foe) {
        if (!FollowerNumbers.fightForYou) return;
        UUID owner = player.m_20148_();
        boolean fellow = isFollowerOf(foe, owner) || SectsPets.isBeastOf(foe, owner);
        // A foe on the owner's side ends the whole call, so the fellow flag passed to takesUpFight
        // below is always false.
        if (fellow) return;
        for (WanderingCultivatorEntity npc : followersNear(player, FollowerNumbers.fightReach)) {
            if (!Rules.takesUpFight(FollowerNumbers.fightForYou,
                    npc.m_20270_(player), FollowerNumbers.fightReach,
                    foe.m_20148_().equals(owner), fellow)) {
                continue;
            }
            // A follower already on this foe is left alone, and canTargetUnderCombatPolicy can
            // veto the foe for each cultivator.
            if (npc.m_5448_() == foe || !npc.canTargetUnderCombatPolicy(foe)) continue;
            npc.m_6710_(foe);
        }
    }

    // ---------- Dimension changes: followers come along ----------

    /**
     * When the owner changes dimension, followers who were near him recently
     * and his beasts that come along are moved after him through
     * {@link UniverseDoors#move}.
     */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!FollowerNumbers.comeAlong) return;
        ServerLevel from = player.f_8924_.m_129880_(event.getFrom());
        // Nothing moves unless the old level is found and differs from the new one.
        if (!(player.m_9236_() instanceof ServerLevel there) || from == null || from == there) return;

        long now = there.m_46467_();
        // Collect first, move after: moving changes the entities of from.
        List<WanderingCultivatorEntity> coming = new ArrayList<>();
        for (Entity e : from.m_8583_()) {
            if (!(e instanceof WanderingCultivatorEntity npc)) continue;
            if (!npc.m_6084_() || !isFollowerOf(npc, player.m_20148_())) continue;
            // A missing near tick becomes -1, which Rules.comesAlong rejects. The window is
            // measured on the old level's time, while moved followers are stamped with the new
            // level's now.
            long near = npc.getPersistentData().m_128441_(TAG_NEAR_TICK)
                    ? npc.getPersistentData().m_128454_(TAG_NEAR_TICK) : -1L;
            if (Rules.comesAlong(FollowerNumbers.comeAlong,
                    modeOf(npc), from.m_46467_(), near, NEAR_ENOUGH_TICKS)) {
                coming.add(npc);
            }
        }
        // Each follower gets his own footing roll, so they spread around the owner. When
        // UniverseDoors.move returns null, no new near tick is written.
        for (WanderingCultivatorEntity npc : coming) {
            BlockPos at = footing(there, player.m_20183_());
            Entity moved = UniverseDoors.move(npc, there,
                    at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, now);
            if (moved != null) {
                moved.getPersistentData().m_128356_(TAG_NEAR_TICK, now);
            }
        }
        // Beasts coming along follow too, unless they are riding something.
        for (Mob beast : SectsPets.comingAlong(from, player.m_20148_(), from.m_46467_())) {
            if (beast.m_20202_() != null || beast.m_20159_()) continue;
            BlockPos at = footing(there, player.m_20183_());
            Entity moved = UniverseDoors.move(beast, there,
                    at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, now);
            if (moved != null) {
                moved.getPersistentData().m_128356_("teldavo_realm_expansion:pet_near_tick", now);
            }
        }
    }
}
