/* Stand-in for Forge's ForgeCapabilities (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.capabilities;

public class ForgeCapabilities {
}
