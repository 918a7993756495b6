/* Stand-in for Minecraft's ShaderInstance (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

public class ShaderInstance {
}
