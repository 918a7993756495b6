/* Stand-in for Forge's ForgeHooks (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

public class ForgeHooks {
}
