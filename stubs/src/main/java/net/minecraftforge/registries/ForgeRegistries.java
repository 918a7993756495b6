/* Stand-in for Forge's ForgeRegistries (plain stand-in written from the mod's callers). */
package net.minecraftforge.registries;

public class ForgeRegistries {
    public static class Keys {
    }
}
