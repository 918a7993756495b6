/* Stand-in for Minecraft's EntityDataAccessor (plain stand-in written from the mod's callers). */
package net.minecraft.network.syncher;

public class EntityDataAccessor<A> {
}
