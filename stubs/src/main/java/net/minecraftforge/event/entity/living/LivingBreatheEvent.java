/* Stand-in for Forge's LivingBreatheEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** Fired each tick to settle whether the entity can breathe and how its air changes. */
public class LivingBreatheEvent extends LivingEvent {
    private final boolean canBreathe;
    private final int consumeAirAmount;
    private int refillAirAmount;
    private final boolean canRefillAir;

    public LivingBreatheEvent(LivingEntity entity, boolean canBreathe, int consumeAirAmount, int refillAirAmount, boolean canRefillAir) {
        super(entity);
        this.canBreathe = canBreathe;
        this.consumeAirAmount = consumeAirAmount;
        this.refillAirAmount = refillAirAmount;
        this.canRefillAir = canRefillAir;
    }

    public boolean canBreathe() {
        return canBreathe;
    }

    public int getConsumeAirAmount() {
        return consumeAirAmount;
    }

    public int getRefillAirAmount() {
        return refillAirAmount;
    }

    public void setRefillAirAmount(int refillAirAmount) {
        this.refillAirAmount = refillAirAmount;
    }

    public boolean canRefillAir() {
        return canRefillAir;
    }
}
