/* Stand-in for Minecraft's DifficultyInstance (plain stand-in written from the mod's callers). */
package net.minecraft.world;

/** How hard things are at one place and time: the world's difficulty raised by time played and moonlight. */
public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long dayTime, long inhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, dayTime, inhabitedTime, moonBrightness);
    }

    public Difficulty m_19048_() {
        return base;
    }

    public float m_19056_() {
        return effectiveDifficulty;
    }

    private static float calculate(Difficulty base, long dayTime, long inhabitedTime, float moonBrightness) {
        if (base == Difficulty.PEACEFUL) return 0.0F;
        boolean hard = base == Difficulty.HARD;
        float raise = 0.75F;
        float days = Math.max(0.0F, Math.min(1.0F, ((float) dayTime - 72000.0F) / 1440000.0F)) * 0.25F;
        raise += days;
        float local = Math.max(0.0F, Math.min(1.0F, inhabitedTime / 3600000.0F)) * (hard ? 1.0F : 0.75F);
        local += Math.max(0.0F, Math.min(days, moonBrightness * 0.25F));
        if (base == Difficulty.EASY) local *= 0.5F;
        raise += local;
        return base.ordinal() * raise;
    }
}
