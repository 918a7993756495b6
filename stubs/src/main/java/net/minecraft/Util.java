/* Stand-in for Minecraft's Util (plain stand-in written from the mod's callers). */
package net.minecraft;

public class Util {
}
