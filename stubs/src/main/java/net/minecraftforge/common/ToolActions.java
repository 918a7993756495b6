/* Stand-in for Forge's ToolActions (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

public class ToolActions {
}
