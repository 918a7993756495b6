/* Stand-in for Minecraft's BlockTags (plain stand-in written from the mod's callers). */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * The game's block tags the mod names. Logs and leaves have their real ids (the stand-in's data lists them);
 * the others are named by their field names, as no list of theirs is loaded.
 */
public final class BlockTags {
    private BlockTags() {
    }

    public static final TagKey<Block> f_13029_ = bind("f_13029_");
    public static final TagKey<Block> f_13035_ = bind("leaves");
    public static final TagKey<Block> f_13047_ = bind("f_13047_");
    public static final TagKey<Block> f_13051_ = bind("f_13051_");
    public static final TagKey<Block> f_13061_ = bind("f_13061_");
    public static final TagKey<Block> f_13062_ = bind("f_13062_");
    public static final TagKey<Block> f_13076_ = bind("f_13076_");
    public static final TagKey<Block> f_13087_ = bind("f_13087_");
    public static final TagKey<Block> f_13106_ = bind("logs");
    public static final TagKey<Block> f_144274_ = bind("f_144274_");

    /** Forge's create: the tag of that id */
    public static TagKey<Block> create(ResourceLocation id) {
        return TagKey.m_203882_(Registries.BLOCK, id);
    }

    private static TagKey<Block> bind(String name) {
        return TagKey.m_203882_(Registries.BLOCK, new ResourceLocation("minecraft", name));
    }
}
