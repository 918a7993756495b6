/* Stand-in for Forge's RegistryObject (plain stand-in written from the mod's callers). */
package net.minecraftforge.registries;

public class RegistryObject<A> {
}
