/* Stand-in for Minecraft's StructureType (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

/** A kind of structure, known by the codec that reads it. */
@FunctionalInterface
public interface StructureType<S extends Structure> {
    Codec<S> m_226559_();
}
