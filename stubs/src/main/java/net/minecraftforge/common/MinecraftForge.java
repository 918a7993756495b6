/* Stand-in for Forge's MinecraftForge (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

public class MinecraftForge {
}
