/* Stand-in for Minecraft's LootContextParams (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
