/* Stand-in for Forge's FakePlayer (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.util;

public class FakePlayer {
}
