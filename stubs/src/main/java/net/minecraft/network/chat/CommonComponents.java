/* Stand-in for Minecraft's CommonComponents (plain stand-in written from the mod's callers). */
package net.minecraft.network.chat;

public class CommonComponents {
}
