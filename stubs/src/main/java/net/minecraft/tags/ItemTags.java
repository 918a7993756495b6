/* Stand-in for Minecraft's ItemTags (plain stand-in written from the mod's callers). */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** The game's item tags the mod names; their ids here are the field names, as no tag list is loaded. */
public final class ItemTags {
    private ItemTags() {
    }

    public static final TagKey<Item> f_271207_ = bind("f_271207_");
    public static final TagKey<Item> f_271388_ = bind("f_271388_");

    /** Forge's create: the tag of that id */
    public static TagKey<Item> create(ResourceLocation id) {
        return TagKey.m_203882_(Registries.ITEM, id);
    }

    private static TagKey<Item> bind(String name) {
        return TagKey.m_203882_(Registries.ITEM, new ResourceLocation("minecraft", name));
    }
}
