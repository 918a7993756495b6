/* Stand-in for Minecraft's GoalSelector (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
}
