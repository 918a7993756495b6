/* Stand-in for Minecraft's BuiltInLootTables (plain stand-in written from the callers). */
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
    /** FISHING */
    public static final ResourceLocation f_78720_ = new ResourceLocation("gameplay/fishing");
}
