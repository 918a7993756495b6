/* Stand-in for Minecraft's ClickAction (plain stand-in written from the mod's callers). */
package net.minecraft.world.inventory;

public enum ClickAction {
    PRIMARY,
    SECONDARY
}
