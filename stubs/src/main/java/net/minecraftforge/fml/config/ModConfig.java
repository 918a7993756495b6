/* Stand-in for Forge's ModConfig (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.config;

public class ModConfig {
    public static class Type {
    }
}
