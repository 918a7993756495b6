/* Stand-in for Minecraft's OptionalDispenseItemBehavior (plain stand-in written from the mod's callers). */
package net.minecraft.core.dispenser;

public class OptionalDispenseItemBehavior {
}
