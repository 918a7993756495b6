/* Stand-in for Forge's FakePlayerFactory (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.util;

public class FakePlayerFactory {
}
