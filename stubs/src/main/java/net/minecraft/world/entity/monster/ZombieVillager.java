/* Stand-in for Minecraft's ZombieVillager (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class ZombieVillager extends PathfinderMob implements Enemy {
    private int villagerConversionTime;
    private UUID conversionStarter;

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    /** isConverting */
    public boolean m_34408_() {
        return villagerConversionTime > 0;
    }

    /** startConverting: the cure begins; weakness is lifted and strength given for the wait. */
    private void startConverting(UUID starter, int conversionTime) {
        this.conversionStarter = starter;
        this.villagerConversionTime = conversionTime;
        m_21195_(MobEffects.f_19613_);
        m_7292_(new MobEffectInstance(MobEffects.f_19600_, conversionTime, 0));
    }
}
