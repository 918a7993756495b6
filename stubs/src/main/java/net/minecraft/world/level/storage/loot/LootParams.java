/* Stand-in for Minecraft's LootParams (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.storage.loot;

public class LootParams {
    public static class Builder {
    }
}
