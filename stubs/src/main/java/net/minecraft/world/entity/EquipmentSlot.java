/* Stand-in for Minecraft's EquipmentSlot (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

public class EquipmentSlot {
    public static class Type {
    }
}
