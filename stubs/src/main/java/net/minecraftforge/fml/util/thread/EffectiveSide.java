/* Stand-in for Forge's EffectiveSide (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.util.thread;

public class EffectiveSide {
}
