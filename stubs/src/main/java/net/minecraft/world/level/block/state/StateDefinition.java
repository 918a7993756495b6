/* Stand-in for Minecraft's StateDefinition (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.state;

public class StateDefinition {
    public static class Builder<A, B> {
    }
}
