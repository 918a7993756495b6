/* Stand-in for Minecraft's IntProvider (plain stand-in written from the mod's callers). */
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    /** sample */
    public abstract int m_214085_(RandomSource random);
}
