package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.network.AuraStatePacket;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Opt-in, weapon-only aura: once woken, attacks and swings sweep every living entity
 * in an arc in front of the player.
 *
 * Inactive by default: awake is a flag the player must set, and while it is awake it
 * drains qi. All numbers are AuraNumbers.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WeaponAura {

    private WeaponAura() {}

    /** Persistent-data key holding the awake flag. */
    static final String TAG_AWAKE = "teldavo_realm_expansion:aura_awake";

    /**
     * Base reach every player gets before the realm bonus is added.
     */
    public static final double OWN_REACH = 3.0;

    /** Ticks between ring draws (4 Hz). */
    static final int DRAW_EVERY = 5;

    /** Points around the ring. */
    static final int RING_POINTS = 16;

    // ----- Pure part ----------------------------------------------------------------
    //
    // Everything in Rules is decidable with no player and no server.

    /** Swords, axes and tridents count as weapons; spiritual vessels never do. */
    public static boolean isWeapon(ItemStack stack) {
        if (stack.m_41720_() instanceof SpiritualVesselItem) return false;
        return stack.m_41720_() instanceof SwordItem
            || stack.m_41720_() instanceof AxeItem
            || stack.m_41720_() instanceof TridentItem;
    }

    /**
     * The aura's arithmetic, kept apart from the game.
     */
    public static final class Rules {

        private Rules() {}

        /**
         * The damage of a sweep: attack damage scaled by attack readiness on a squared
         * curve, from 20% with no charge up to all of it fully charged.
         */
        public static float blow(double weaponDamage, float charge) {
            float curve = 0.2f + charge * charge * 0.8f;
            return (float) Math.max(0.0, weaponDamage * curve);
        }

        /**
         * Whether an offset from the eye lies within reach and inside the arc centred on
         * the look direction.
         */
        public static boolean inArc(
            double x, double y, double z,
            double ex, double ey, double ez, double wholeReach, int arcDegrees) {
            double d = Math.sqrt(x * x + y * y + z * z);
            if (d > wholeReach) return false;
            // Right at the eye: always inside.
            if (d < 1.0e-6) return true;
            double dot = (x * ex + y * ey + z * ez) / d;
            return dot >= Math.cos(Math.toRadians(Math.max(0, Math.min(180, arcDegrees)) / 2.0));
        }

        /**
         * Bonus reach earned per realm above mortal, capped at atMost and never negative.
         */
        public static int reach(int realmsAboveMortal, int perRealm, int atMost) {
            int earned = Math.max(0, realmsAboveMortal) * Math.max(0, perRealm);
            return Math.max(0, Math.min(Math.max(0, atMost), earned));
        }

        /** A fraction of what is there, at least one. Nothing there costs nothing. */
        public static long cost(long currentQi, int percent) {
            if (currentQi <= 0) return 0L;
            return Math.max(1L, currentQi * Math.max(0, Math.min(100, percent)) / 100L);
        }

        /**
         * The aura sleeps once qi is empty, or at or below sleepPercent of the maximum.
         */
        public static boolean sleeps(long currentQi, long maxQi, int sleepPercent) {
            if (currentQi <= 0) return true;
            return maxQi > 0 && currentQi * 100L <= maxQi * Math.max(0, sleepPercent);
        }

        /**
         * Waking needs the feature on, a weapon in hand and some earned reach.
         */
        public static boolean mayWake(boolean complete, boolean weaponInHand, int bonusReach) {
            return complete && weaponInHand && bonusReach > 0;
        }

        /** Opaque colour of the grade, white when there is none. */
        public static int colour(Integer gradeRgb) {
            int rgb = gradeRgb == null ? 0xFFFFFF : gradeRgb & 0xFFFFFF;
            return 0xFF000000 | rgb;
        }
    }

    public static boolean awake(ServerPlayer player) {
        return player.getPersistentData().m_128471_(TAG_AWAKE);
    }

    static void setAwake(ServerPlayer player, boolean awake) {
        player.getPersistentData().m_128379_(TAG_AWAKE, awake);
        tellState(player);
    }

    public static int reachOf(ServerPlayer player) {
        return Rules.reach(QiShield.realmsAboveMortal(player),
            AuraNumbers.reachPerRealm, AuraNumbers.reachAtMost);
    }

    public static int colourOf(ItemStack weapon) {
        SpiritualGear.Root root = SpiritualGear.rootOf(weapon.m_41720_());
        Integer tint = root == null
            || root.grade() == null
            ? null : root.grade().tint();
        return Rules.colour(tint);
    }

    // ----- Tell ----------------------------------------------------------------------

    static void say(ServerPlayer player, String key, Object... args) {
        player.m_5661_(
            Component.m_237110_("message.teldavo_realm_expansion.aura." + key, args),
            true);
    }

    /** Sends the current aura state to the client. */
    static void tellState(ServerPlayer player) {
        boolean awake = awake(player);
        int reach = awake ? reachOf(player) : 0;
        int colour = awake ? colourOf(player.m_21205_()) : -1;
        RealmExpansionNetwork.sendTo(player, new AuraStatePacket(awake, reach, colour));
    }

    // ----- Toggle --------------------------------------------------------------------

    public static void toggle(ServerPlayer player) {
        // Switched off in the config: say so rather than ignoring the toggle.
        if (!AuraNumbers.weaponAura) {
            say(player, "off");
            return;
        }
        if (awake(player)) {
            setAwake(player, false);
            say(player, "sleeps");
            return;
        }

        int reach = reachOf(player);
        boolean weapon = isWeapon(player.m_21205_());
        if (!Rules.mayWake(true, weapon, reach)) {
            say(player, weapon ? "no_realm" : "no_weapon");
            return;
        }
        setAwake(player, true);
        say(player, "wakes", reach);
    }

    // ----- Tick ----------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!awake(player)) return;

        // Without the feature, a weapon in hand or any reach, the aura falls asleep.
        if (!AuraNumbers.weaponAura
            || !isWeapon(player.m_21205_())
            || reachOf(player) <= 0) {
            setAwake(player, false);
            say(player, "sleeps");
            return;
        }

        if (player.f_19797_ % Math.max(1, AuraNumbers.costEvery) == 0) {
            CultivationData data = CultivationCapability.get(player).orElse(null);
            // No cultivation data, or too little qi left: the aura goes out.
            if (data == null || Rules.sleeps(
                data.getCurrentQi(), data.getMaxQi(), AuraNumbers.sleepPercent)) {
                setAwake(player, false);
                say(player, "spent");
                return;
            }
            data.consumeQi(Rules.cost(data.getCurrentQi(), AuraNumbers.costPercent));
        }

        if (player.f_19797_ % DRAW_EVERY == 0) {
            if (player.m_9236_() instanceof ServerLevel server) drawRing(player, server);
        }
    }

    /**
     * A ring of dust in the weapon's colour at 3 + reach blocks, slightly below eye
     * height, slowly turning with the tick count.
     */
    static void drawRing(ServerPlayer player, ServerLevel server) {
        int colour = colourOf(player.m_21205_());
        Vector3f rgb = new Vector3f(
            ((colour >> 16) & 0xFF) / 255f,
            ((colour >> 8) & 0xFF) / 255f,
            (colour & 0xFF) / 255f);
        DustParticleOptions dust = new DustParticleOptions(rgb, 1.0f);

        double radius = OWN_REACH + reachOf(player);
        double y = player.m_20188_() - 0.4;
        double phase = player.f_19797_ * 0.05;

        for (int i = 0; i < RING_POINTS; i++) {
            double theta = phase + (Math.PI * 2.0) * i / RING_POINTS;
            double x = player.m_20185_() + Math.cos(theta) * radius;
            double z = player.m_20189_() + Math.sin(theta) * radius;
            server.m_8767_(dust, x, y, z, 1, 0, 0, 0, 0);
        }
    }

    // ----- Sweep ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !awake(player)) return;

        // The attacked target takes the normal hit; the sweep covers everything else.
        sweep(player, event.getTarget());
    }

    /**
     * A sweep with no attacked target, such as a swing at the air. Only when something
     * is struck does the arm swing and the attack cooldown restart.
     */
    public static void swing(ServerPlayer player) {
        if (!awake(player)) return;
        // Nothing struck, nothing to show.
        if (!sweep(player, null)) return;
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        player.m_36334_();
    }

    /**
     * Strikes every living entity in the arc except the player, the given entity, allies
     * and followers. Returns whether anything was in the arc.
     */
    static boolean sweep(ServerPlayer player, Entity spoken) {
        if (!AuraNumbers.weaponAura || !isWeapon(player.m_21205_())) return false;

        double wholeReach = OWN_REACH + reachOf(player);
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // Scaled by how charged the attack is.
        float blow = Rules.blow(player.m_21133_(Attributes.f_22281_),
            player.m_36403_(0.5f));
        // Nothing to deal, nothing to strike.
        if (blow <= 0.0f) return false;

        // Candidates come from a box around the player; the arc test narrows them down.
        List<LivingEntity> struck = new ArrayList<>();
        AABB box = player.m_20191_().m_82400_(wholeReach + 1.0);
        for (LivingEntity target : player.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (target == player || target == spoken) continue;
            if (!target.m_6084_() || target.m_5833_()) continue;
            if (player.m_20365_(target)) continue;
            if (Followers.isFollowerOf(target, player.m_20148_())) continue;
            Vec3 at = target.m_20191_().m_82399_();
            if (Rules.inArc(
                at.f_82479_ - eye.f_82479_, at.f_82480_ - eye.f_82480_, at.f_82481_ - eye.f_82481_,
                look.f_82479_, look.f_82480_, look.f_82481_, wholeReach + target.m_20205_() / 2.0,
                AuraNumbers.arcDegrees)) {
                struck.add(target);
            }
        }

        for (LivingEntity target : struck) {
            // Only what was actually hurt is knocked back.
            if (target.m_6469_(player.m_269291_().m_269075_(player), blow)) {
                target.m_147240_(0.4, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
            }
        }
        if (!struck.isEmpty()) player.m_36346_();
        return !struck.isEmpty();
    }
}
