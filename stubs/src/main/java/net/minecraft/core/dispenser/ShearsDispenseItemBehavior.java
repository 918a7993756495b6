/* Stand-in for Minecraft's ShearsDispenseItemBehavior (plain stand-in written from the mod's callers). */
package net.minecraft.core.dispenser;

public class ShearsDispenseItemBehavior {
}
