/* Stand-in for Minecraft's SpriteSet (plain stand-in written from the mod's callers). */
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The sprites a particle type may show. */
public interface SpriteSet {
    TextureAtlasSprite m_213979_(RandomSource random);
}
