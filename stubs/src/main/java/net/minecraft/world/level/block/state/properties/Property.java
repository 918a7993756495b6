/* Stand-in for Minecraft's Property (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.state.properties;

public class Property<A> {
}
