/* Stand-in for Forge's BuildCreativeModeTabContentsEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event;

public class BuildCreativeModeTabContentsEvent {
}
