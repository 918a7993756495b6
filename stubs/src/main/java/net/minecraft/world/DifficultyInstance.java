/* Stand-in for Minecraft's DifficultyInstance (plain stand-in written from the mod's callers). */
package net.minecraft.world;

/** How hard things are at one place and time; here, the world's difficulty. */
public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base, long dayTime, long inhabitedTime, float moonBrightness) {
        this.base = base;
    }
}
