/* Stand-in for Forge's IClientFluidTypeExtensions (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.extensions.common;

public class IClientFluidTypeExtensions {
}
