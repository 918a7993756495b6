/* Stand-in for Forge's IForgeMenuType (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.extensions;

public class IForgeMenuType {
}
