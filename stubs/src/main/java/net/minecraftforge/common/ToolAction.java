/* Stand-in for Forge's ToolAction (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

public class ToolAction {
}
