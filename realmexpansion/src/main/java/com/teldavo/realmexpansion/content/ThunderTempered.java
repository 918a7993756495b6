/*
 * Grants a registered buff to players who survive a tribulation and applies its two effects in
 * combat. weathered checks the tribulation flag and that the player is alive, then adds the effect
 * for ten minutes with a chat message, particles and a sound. The hurt handler halves damage of
 * the tagged kind taken by holders, and sprays sparks on targets they strike directly. Both paths
 * need register to have been called with the mod bus, and both check TEMPERED.isPresent before
 * use.
 */
package com.teldavo.realmexpansion.content;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThunderTempered {

    private ThunderTempered() {
    }

    /** 雷淬效果的数值。 */
    public static final class Rules {

        public static final int MINUTES = 10;
        /**
         * 60 seconds at 20 ticks each gives 1200, so TICKS is 10 * 1200 = 12000.
         */
        public static final int TICKS_PER_MINUTE = 60 * 20;
        /** 效果时长。 */
        public static final int TICKS = MINUTES * TICKS_PER_MINUTE;

        /**
         * 劫雷的威力百分比 — 伤害减半。100 为原威力、50 为一半。
         */
        public static final int LIGHTNING_PERCENT = 50;

        /** 带电一击爆出的雷光粒子数。 */
        public static final int SPARKS = 10;
        /** 淬体时爆出的雷光粒子数。 */
        public static final int BURST = 40;

        private Rules() {
        }

        /**
         * Both must hold: a dead player, or a survivor of something other than a tribulation, gets
         * nothing.
         */
        public static boolean tempers(boolean tribulation, boolean alive) {
            return tribulation && alive;
        }

        /**
         * 劫雷对雷淬者的实际伤害 — 按 {@link #LIGHTNING_PERCENT} 减半。
         */
        public static float softened(float amount) {
            // Zero or negative amounts pass through unchanged. An amount of 8.0 becomes 8 * 50 /
            // 100 = 4.0.
            return amount <= 0.0F ? amount : amount * LIGHTNING_PERCENT / 100.0F;
        }
    }

    /**
     * Entries reach the game registry only after register attaches this to the mod event bus.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "teldavo_realm_expansion");

    public static final RegistryObject<MobEffect> TEMPERED =
            EFFECTS.register("thunder_tempered", Tempered::new);

    /**
     * Packed RGB colour passed to the effect's constructor.
     */
    public static final int COLOUR = 0x60B0F0;

    private static final class Tempered extends MobEffect {
        private Tempered() {
            super(MobEffectCategory.BENEFICIAL, COLOUR);
        }

        /**
         * Answers false whatever the tick and amplifier. All of the effect's behaviour lives in
         * the hurt handler below.
         */
        @Override
        public boolean m_6584_(int tick, int amp) {
            return false;
        }
    }

    /**
     * Translation key of the chat message that weathered sends.
     */
    static final String MESSAGE = "message.teldavo_realm_expansion.thunder_tempered";

    public static void register(IEventBus modBus) {
        EFFECTS.register(modBus);
    }

    /**
     * 渡劫后生还者得雷淬：加上效果、发出提示并爆出雷光。
     */
    public static void weathered(ServerPlayer player, boolean tribulation) {
        // The null check is folded into the alive flag, so a null player fails tempers before any
        // member is touched.
        if (!Rules.tempers(tribulation, player != null && player.m_6084_()) || !TEMPERED.isPresent()) {
            return;
        }
        // Lasts 12000 ticks at amplifier 0.
        player.m_7292_(new MobEffectInstance(TEMPERED.get(), Rules.TICKS, 0, true, true, true));
        player.m_5661_(Component.m_237115_(MESSAGE), false);
        ServerLevel level = player.m_284548_();
        // The burst is centred at half the player's height.
        level.m_8767_(ParticleTypes.f_175830_,
                player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                40, 0.4, 0.6, 0.4, 0.2);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12521_, SoundSource.PLAYERS, 0.4f, 1.6f);
    }

    @SubscribeEvent
    public static void onTemperedHurt(LivingHurtEvent event) {
        // Any exception inside is swallowed, so the event goes on with whatever amount was set
        // before it.
        try {
        if (!TEMPERED.isPresent()) {
            return;
        }
        MobEffect tempered = TEMPERED.get();
        LivingEntity victim = event.getEntity();
        DamageSource src = event.getSource();
        // 带雷淬者受雷击伤害减半
        if (victim.m_21023_(tempered)
                && src.m_269533_(DamageTypeTags.f_268725_)) {
            // Replaces the event's amount, so a 6.0 hit becomes 3.0.
            event.setAmount(Rules.softened(event.getAmount()));
        }

        // 带雷淬之身每记亲手打出，都会在被击者身上爆开一道雷光
        if (src.m_7639_() instanceof LivingEntity attacker
                && src.m_7640_() == attacker
                && attacker != victim
                && attacker.m_21023_(tempered)
                && victim.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_175830_,
                    victim.m_20185_(),
                    victim.m_20186_() + victim.m_20206_() * 0.5,
                    victim.m_20189_(),
                    10, 0.3, 0.3, 0.3, 0.1);
        }
        } catch (Throwable ignored) {
        }
    }

}
