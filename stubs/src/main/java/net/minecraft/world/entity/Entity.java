/* Stand-in for Minecraft's Entity (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

public class Entity {
    public static class RemovalReason {
    }
}
