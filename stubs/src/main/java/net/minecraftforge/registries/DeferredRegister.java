/* Stand-in for Forge's DeferredRegister (plain stand-in written from the mod's callers). */
package net.minecraftforge.registries;

public class DeferredRegister<A> {
}
