/* Stand-in for Minecraft's DirectionProperty (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.state.properties;

public class DirectionProperty {
}
