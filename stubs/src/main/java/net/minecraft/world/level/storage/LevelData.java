/* Stand-in for Minecraft's LevelData (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.storage;

/** What a level keeps about itself: its game time. */
public interface LevelData {
    long m_6793_();
}
