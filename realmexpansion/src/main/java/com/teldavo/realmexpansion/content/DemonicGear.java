package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.event.MoralityEventHandler;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * What demonic spiritual gear does: its weapons wither what they strike, and wearing or wielding
 * it withers a bearer it turns on and drains the bearer's morality.
 */
@Mod.EventBusSubscriber(
        modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class DemonicGear {

    private DemonicGear() {}

    // ---- What counts as demonic gear ---------------------------------------------------------

    /** The demonic root of the stack's item, or {@code null} if it has none. */
    static SpiritualGear.Root demonicRoot(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        SpiritualGear.Root root = SpiritualGear.rootOf(stack.m_41720_());
        return root != null && root.demonic() ? root : null;
    }

    /** How many pieces of demonic armour {@code who} is wearing. */
    public static int piecesWorn(LivingEntity who) {
        int worn = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) {
                continue;
            }
            ItemStack stack = who.m_6844_(slot);
            if (stack.m_41720_() instanceof ArmorItem && demonicRoot(stack) != null) {
                worn++;
            }
        }
        return worn;
    }

    // ---- Striking with it --------------------------------------------------------------------

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity struck = event.getEntity();
        if (struck == null || struck.m_9236_().f_46443_) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof LivingEntity striker)) {
            return;
        }
        // Only a direct hit counts.
        if (event.getSource().m_7640_() != striker) {
            return;
        }
        SpiritualGear.Root root = demonicRoot(striker.m_21205_());
        // Demonic armour held in the hand does not count as a weapon.
        if (root != null && !(striker.m_21205_().m_41720_() instanceof ArmorItem)) {
            struck.m_147207_(new MobEffectInstance(
                    MobEffects.f_19615_,
                    60, SpiritualGear.Demonic.witherAmplifier(root.grade())), striker);
        }
    }

    // ---- Wearing it, over time ---------------------------------------------------------------

    /**
     * When the bearer's wither is laid and renewed.
     */
    public static final class Rules {
        /** How long each laying of the wither lasts. */
        public static final int SELF_WITHER_TICKS = 50;

        private Rules() {}

        /** The wither is renewed once it has this many ticks or fewer left. */
        public static final int REWITHER_AT = 10;

        /** Whether the gear turns on its bearer: only with the switch on and a bearer who is not evil. */
        public static boolean turnsOn(boolean switchOn, boolean evil) {
            return switchOn && !evil;
        }

        /** Whether a piece is in use: armour in an armour slot, anything else in a hand. */
        public static boolean inUse(boolean armour, boolean armourSlot) {
            return armour == armourSlot;
        }

        /**
         * Whether to lay the wither again: there is none, the present one is weaker than wanted,
         * or it has nearly run out.
         *
         * @param has           there is a wither effect at present
         * @param amplifierNow  if so, its amplifier
         * @param ticksLeft     how much longer it lasts
         */
        public static boolean rewither(boolean has, int amplifierNow, int ticksLeft,
                                    int amplifierWanted) {
            return !has
                    || amplifierNow < amplifierWanted
                    || ticksLeft <= REWITHER_AT;
        }
    }

    /** When each player was last told of the morality the gear costs them. */
    private static final Map<LivingEntity, Long> LAST_TOLD = new WeakHashMap<>();

    /** Bearers the gear is currently turning on, so a player can be told once when it stops. */
    private static final Map<LivingEntity, Boolean> TURNING = new WeakHashMap<>();

    /**
     * Once a second, for a player or wandering cultivator using demonic gear: withers them if the
     * gear turns on them, and drains their morality.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity who = event.getEntity();
        if (who.m_9236_().f_46443_ || who.f_19797_ % 20 != 0) {
            return;
        }
        boolean player = who instanceof ServerPlayer;
        if (!player && !(who instanceof WanderingCultivatorEntity)) {
            return;
        }
        // Creative and spectator players are spared.
        if (player && (((ServerPlayer) who).m_7500_() || who.m_5833_())) {
            return;
        }

        // The highest grade in use, and the morality all pieces in use cost per second.
        WaterGrade best = null;
        int morality = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = who.m_6844_(slot);
            SpiritualGear.Root root = demonicRoot(stack);
            if (root == null || !Rules.inUse(stack.m_41720_() instanceof ArmorItem,
                    slot.m_20743_() == EquipmentSlot.Type.ARMOR)) {
                continue;
            }
            morality += DemonicRules.moralityPerSecond(root.grade(),
                    WaterNumbers.demonicGearMoralityPerSecond);
            if (best == null || root.grade().ordinal() > best.ordinal()) {
                best = root.grade();
            }
        }

        if (best == null) {
            TURNING.remove(who);
            return;
        }

        boolean evil;
        try {
            evil = MoralityHelper.isEvil(player
                    ? MoralityHelper.playerMorality((ServerPlayer) who)
                    : ((WanderingCultivatorEntity) who).getMorality());
        } catch (Throwable olderCultivationMod) {
            return;
        }
        if (!Rules.turnsOn(WaterNumbers.demonicGearOnlyForEvil, evil)) {
            // A player the gear stopped turning on is told so once.
            if (evil && TURNING.remove(who) != null && player) {
                ((ServerPlayer) who).m_5661_(Component.m_237115_(
                        "message.teldavo_realm_expansion.demonic_gear.accepts"), true);
            }
            return;
        }
        TURNING.put(who, true);

        int amplifier = SpiritualGear.Demonic.witherAmplifier(best);
        MobEffectInstance had = who.m_21124_(
                MobEffects.f_19615_);
        int planned = had == null ? -1 : had.m_19564_();
        int left = had == null ? 0 : had.m_19557_();
        if (Rules.rewither(had != null, planned, left, amplifier)) {
            who.m_7292_(new MobEffectInstance(
                    MobEffects.f_19615_,
                    Rules.SELF_WITHER_TICKS, amplifier));
        }
        if (morality <= 0) {
            return;
        }
        // An older cultivation mod may lack these calls.
        try {
            if (player) {
                ServerPlayer serverPlayer = (ServerPlayer) who;
                MoralityEventHandler.addPlayerMorality(serverPlayer, -morality);
                // Told at most once every 60 ticks.
                Long told = LAST_TOLD.get(serverPlayer);
                long now = serverPlayer.m_9236_().m_46467_();
                if (told == null || now - told >= 60L) {
                    LAST_TOLD.put(serverPlayer, now);
                    serverPlayer.m_5661_(Component.m_237110_(
                            "message.teldavo_realm_expansion.demonic_gear.rejects",
                            MoralityHelper.fullLineComponent(
                                    MoralityHelper.playerMorality(serverPlayer))), true);
                }
            } else {
                MoralityEventHandler.addEntityMorality(who, -morality);
            }
        } catch (Throwable olderCultivationMod) {
            // The wither has been laid either way.
        }
    }
}
