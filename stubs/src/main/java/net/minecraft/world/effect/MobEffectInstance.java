/* Stand-in for Minecraft's MobEffectInstance (plain stand-in written from the mod's callers). */
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MobEffectInstance {
    /** INFINITE_DURATION */
    public static final int f_267444_ = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    /** getEffect */
    public MobEffect m_19544_() {
        return effect;
    }

    /** getDuration */
    public int m_19557_() {
        return duration;
    }

    /** getAmplifier */
    public int m_19564_() {
        return amplifier;
    }

    /** isAmbient */
    public boolean m_19571_() {
        return ambient;
    }

    /** isVisible */
    public boolean m_19572_() {
        return visible;
    }

    /** showIcon */
    public boolean m_19575_() {
        return showIcon;
    }

    /** isInfiniteDuration */
    public boolean m_267577_() {
        return duration == f_267444_;
    }

    /** Forge: whether this item cures the effect (milk cures every effect by default). */
    public boolean isCurativeItem(ItemStack stack) {
        return stack.m_150930_(Items.f_42455_);
    }

    /** update: a stronger or longer instance of the same effect replaces this one's numbers. */
    public boolean m_19558_(MobEffectInstance other) {
        // No weaker but longer instance is kept aside to return when this one ends, and ambient is
        // copied whenever it differs; Minecraft keeps such a hidden instance and only ever clears
        // ambient here.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && longer(other.duration, duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private static boolean longer(int a, int b) {
        return a == f_267444_ ? b != f_267444_ : b != f_267444_ && a > b;
    }

    /** tick: applies the effect where due and counts down; false once it has run out. */
    public boolean m_19552_(LivingEntity entity, Runnable onChange) {
        // onChange is never run in this stub; Minecraft runs it when a hidden weaker instance
        // takes over.
        if (m_267577_() || duration > 0) {
            if (effect.m_6584_(m_267577_() ? Integer.MAX_VALUE : duration, amplifier)) {
                effect.m_6742_(entity, amplifier);
            }
            if (!m_267577_()) duration--;
        }
        return m_267577_() || duration > 0;
    }
}
