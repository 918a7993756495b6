/* Stand-in for Minecraft's PlacementModifierType (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;

/** A kind of placement modifier, known by the codec that reads it. */
@FunctionalInterface
public interface PlacementModifierType<P extends PlacementModifier> {
    Codec<P> m_191845_();
}
