/* Stand-in for Minecraft's WrappedGoal (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
}
