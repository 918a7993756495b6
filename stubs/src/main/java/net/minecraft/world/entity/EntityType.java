/* Stand-in for Minecraft's EntityType (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

public class EntityType<A> {
    public static class Builder {
    }
}
