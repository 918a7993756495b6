/* Stand-in for Forge's ForgeMod (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

public class ForgeMod {
}
