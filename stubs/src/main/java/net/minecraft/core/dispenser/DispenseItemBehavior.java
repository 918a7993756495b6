/* Stand-in for Minecraft's DispenseItemBehavior (plain stand-in written from the mod's callers). */
package net.minecraft.core.dispenser;

public class DispenseItemBehavior {
}
