/* Stand-in for Minecraft's TextureAtlasSprite (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** One picture on a texture atlas, by name. */
public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{" + name + "}";
    }
}
