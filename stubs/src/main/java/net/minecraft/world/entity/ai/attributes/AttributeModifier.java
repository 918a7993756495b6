/* Stand-in for Minecraft's AttributeModifier (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public static class Operation {
    }
}
