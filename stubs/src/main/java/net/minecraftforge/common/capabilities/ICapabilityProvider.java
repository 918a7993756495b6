/* Stand-in for Forge's ICapabilityProvider (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.capabilities;

public class ICapabilityProvider {
}
