/* Stand-in for Minecraft's Goal (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.ai.goal;

public class Goal {
    public static class Flag {
    }
}
