/* Stand-in for Minecraft's SoundEvents (plain stand-in written from the mod's callers). */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * The game's sounds the mod names, each put in the sound registry. Their ids here are the field
 * names, as no sound list is loaded; the note block sounds are held by their registry holders.
 */
public class SoundEvents {
    private SoundEvents() {
    }

    public static final SoundEvent f_11677_ = register("f_11677_");
    public static final SoundEvent f_11678_ = register("f_11678_");
    public static final SoundEvent f_11699_ = register("f_11699_");
    public static final SoundEvent f_11700_ = register("f_11700_");
    public static final SoundEvent f_11705_ = register("f_11705_");
    public static final SoundEvent f_11725_ = register("f_11725_");
    public static final SoundEvent f_11736_ = register("f_11736_");
    public static final SoundEvent f_11737_ = register("f_11737_");
    public static final SoundEvent f_11738_ = register("f_11738_");
    public static final SoundEvent f_11739_ = register("f_11739_");
    public static final SoundEvent f_11749_ = register("f_11749_");
    public static final SoundEvent f_11770_ = register("f_11770_");
    public static final SoundEvent f_11773_ = register("f_11773_");
    public static final SoundEvent f_11775_ = register("f_11775_");
    public static final SoundEvent f_11778_ = register("f_11778_");
    public static final SoundEvent f_11780_ = register("f_11780_");
    public static final SoundEvent f_11781_ = register("f_11781_");
    public static final SoundEvent f_11783_ = register("f_11783_");
    public static final SoundEvent f_11824_ = register("f_11824_");
    public static final SoundEvent f_11833_ = register("f_11833_");
    public static final SoundEvent f_11852_ = register("f_11852_");
    public static final SoundEvent f_11871_ = register("f_11871_");
    public static final SoundEvent f_11874_ = register("f_11874_");
    public static final SoundEvent f_11887_ = register("f_11887_");
    public static final SoundEvent f_11911_ = register("f_11911_");
    public static final SoundEvent f_11912_ = register("f_11912_");
    public static final SoundEvent f_11913_ = register("f_11913_");
    public static final SoundEvent f_11914_ = register("f_11914_");
    public static final SoundEvent f_11937_ = register("f_11937_");
    public static final SoundEvent f_11983_ = register("f_11983_");
    public static final SoundEvent f_11998_ = register("f_11998_");
    public static final SoundEvent f_12011_ = register("f_12011_");
    public static final SoundEvent f_12012_ = register("f_12012_");
    public static final SoundEvent f_12019_ = register("f_12019_");
    public static final SoundEvent f_12031_ = register("f_12031_");
    public static final SoundEvent f_12055_ = register("f_12055_");
    public static final SoundEvent f_12056_ = register("f_12056_");
    public static final SoundEvent f_12089_ = register("f_12089_");
    public static final SoundEvent f_12090_ = register("f_12090_");
    public static final Holder.Reference<SoundEvent> f_12208_ = registerForHolder("f_12208_");
    public static final Holder.Reference<SoundEvent> f_12210_ = registerForHolder("f_12210_");
    public static final Holder.Reference<SoundEvent> f_12211_ = registerForHolder("f_12211_");
    public static final Holder.Reference<SoundEvent> f_12212_ = registerForHolder("f_12212_");
    public static final Holder.Reference<SoundEvent> f_12214_ = registerForHolder("f_12214_");
    public static final Holder.Reference<SoundEvent> f_12215_ = registerForHolder("f_12215_");
    public static final Holder.Reference<SoundEvent> f_12218_ = registerForHolder("f_12218_");
    public static final SoundEvent f_12275_ = register("f_12275_");
    public static final SoundEvent f_12278_ = register("f_12278_");
    public static final SoundEvent f_12286_ = register("f_12286_");
    public static final SoundEvent f_12404_ = register("f_12404_");
    public static final SoundEvent f_12443_ = register("f_12443_");
    public static final SoundEvent f_12444_ = register("f_12444_");
    public static final SoundEvent f_12448_ = register("f_12448_");
    public static final SoundEvent f_12449_ = register("f_12449_");
    public static final SoundEvent f_12496_ = register("f_12496_");
    public static final SoundEvent f_12521_ = register("f_12521_");
    public static final SoundEvent f_12540_ = register("f_12540_");
    public static final SoundEvent f_12616_ = register("f_12616_");
    public static final SoundEvent f_12639_ = register("f_12639_");
    public static final SoundEvent f_12642_ = register("f_12642_");
    public static final SoundEvent f_144053_ = register("f_144053_");
    public static final SoundEvent f_144054_ = register("f_144054_");
    public static final SoundEvent f_144168_ = register("f_144168_");
    public static final SoundEvent f_144242_ = register("f_144242_");
    public static final SoundEvent f_144243_ = register("f_144243_");
    public static final SoundEvent f_184215_ = register("f_184215_");
    public static final SoundEvent f_184216_ = register("f_184216_");

    private static SoundEvent register(String name) {
        return registerForHolder(name).m_203334_();
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return Registry.registerForHolder(BuiltInRegistries.f_256894_, id, SoundEvent.m_262824_(id));
    }
}
