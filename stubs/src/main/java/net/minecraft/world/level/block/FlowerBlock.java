/* Stand-in for Minecraft's FlowerBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A small flower with the effect it gives suspicious stew. */
public class FlowerBlock extends BushBlock {
    private final Supplier<MobEffect> suspiciousStewEffect;
    private final int effectSeconds;

    public FlowerBlock(Supplier<MobEffect> effect, int seconds, BlockBehaviour.Properties properties) {
        super(properties);
        this.suspiciousStewEffect = effect;
        this.effectSeconds = seconds;
    }

    public MobEffect m_53521_() {
        return suspiciousStewEffect.get();
    }

    /** In ticks, or in seconds for an instant effect. */
    public int m_53522_() {
        MobEffect effect = m_53521_();
        return effect != null && effect.m_8093_() ? effectSeconds : effectSeconds * 20;
    }
}
