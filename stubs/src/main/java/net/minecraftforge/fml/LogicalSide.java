/* Stand-in for Forge's LogicalSide (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml;

public class LogicalSide {
}
