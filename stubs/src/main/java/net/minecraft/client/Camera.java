/* Stand-in for Minecraft's Camera (plain stand-in written from the mod's callers). */
package net.minecraft.client;

public class Camera {
}
