/* Stand-in for Forge's PlayerSetSpawnEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity.player;

public class PlayerSetSpawnEvent {
}
