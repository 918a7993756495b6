/* Stand-in for Minecraft's LootTable (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
