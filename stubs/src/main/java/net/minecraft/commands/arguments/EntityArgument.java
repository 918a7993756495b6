/* Stand-in for Minecraft's EntityArgument (plain stand-in written from the mod's callers). */
package net.minecraft.commands.arguments;

public class EntityArgument {
}
