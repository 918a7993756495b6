/* Stand-in for Forge's Dist (plain stand-in written from the mod's callers). */
package net.minecraftforge.api.distmarker;

public class Dist {
}
