package com.teldavo.realmexpansion.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The water "wakes" only at Supreme grade or better, in a pond of at least POOL size:
 * when a hostile non-player mob dies standing in such water, the water grows from the
 * spot where it fell, with soul particles and a sound. The death event cannot throw
 * into the world.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Sentience {

    private Sentience() {}

    /** The water tier from which the water awakens (Supreme and above)... */
    public static final WaterGrade FROM = WaterGrade.SUPREME;
    /** ...on a field at least POOL big. */
    public static final int BLOCKS = SpiritualWaterField.Grade.POOL.blocks();

    /** Whether a sentience works here: the tier reaches FROM and the blocks reach BLOCKS. */
    public static boolean awake(WaterGrade tier, int blocks) {
        return tier != null && tier.ordinal() >= FROM.ordinal() && blocks >= BLOCKS;
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        try {
            LivingEntity died = event.getEntity();
            if (died == null || died instanceof Player) return;
            if (!(died.m_9236_() instanceof ServerLevel level)) return;
            // only a hostile monster counts (by its kind: the dying one is no longer alive)
            if (!SafeZone.hostile(died.getClass(), died.m_6095_().m_20674_() == MobCategory.MONSTER)) return;
            BlockPos at = died.m_20183_();
            WaterGrade tier = SpiritualWater.tierOf(level.m_8055_(at));
            if (tier == null) return;
            SpiritualWaterField.Pond pond = SpiritualWaterField.pondAt(level, at);
            if (!awake(tier, pond.blocks())) return;

            // the water grows from where the monster fell
            if (SpiritualWater.Liquid.growFrom(level, at, level.m_213780_())) {
                level.m_8767_(ParticleTypes.f_123810_, died.m_20185_(), died.m_20186_() + 0.5,
                        died.m_20189_(), 10, 0.3, 0.3, 0.3, 0.03);
                level.m_5594_(null, at, SoundEvents.f_144243_,
                        SoundSource.BLOCKS, 0.8F, 0.7F);
            }
        } catch (Throwable ignored) {
            // a failure here must never break the death event
        }
    }
}
