/* Stand-in for Minecraft's SoundType (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

/** The sound set of a block, known by name with its volume and pitch; the constants are the ones the mod names. */
public class SoundType {
    public static final SoundType f_56736_ = new SoundType("wood", 1.0F, 1.0F);
    public static final SoundType f_56739_ = new SoundType("gravel", 1.0F, 1.0F);
    public static final SoundType f_56740_ = new SoundType("grass", 1.0F, 1.0F);
    public static final SoundType f_56742_ = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType f_56743_ = new SoundType("metal", 1.0F, 1.5F);
    public static final SoundType f_56744_ = new SoundType("glass", 1.0F, 1.0F);
    public static final SoundType f_56745_ = new SoundType("wool", 1.0F, 1.0F);
    public static final SoundType f_56720_ = new SoundType("netherrack", 1.0F, 1.0F);
    public static final SoundType f_154654_ = new SoundType("amethyst", 1.0F, 1.0F);
    public static final SoundType f_154655_ = new SoundType("amethyst_cluster", 1.0F, 1.0F);
    public static final SoundType f_154660_ = new SoundType("tuff", 1.0F, 1.0F);
    public static final SoundType f_154676_ = new SoundType("glow_lichen", 1.0F, 1.0F);
    public static final SoundType f_154677_ = new SoundType("deepslate", 1.0F, 1.0F);
    public static final SoundType f_154678_ = new SoundType("polished_deepslate", 1.0F, 1.0F);
    public static final SoundType f_154680_ = new SoundType("deepslate_bricks", 1.0F, 1.0F);

    /**
     * Minecraft's SoundType has no name and holds its break, step, place, hit and fall sounds
     * instead; this stub keeps only a label, shown by toString.
     */
    private final String name;
    public final float f_56726_;
    public final float f_56727_;

    public SoundType(String name, float volume, float pitch) {
        this.name = name;
        this.f_56726_ = volume;
        this.f_56727_ = pitch;
    }

    @Override
    public String toString() {
        return "SoundType[" + name + "]";
    }
}
