/* Stand-in for Forge's RegisterDimensionSpecialEffectsEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus to collect sky/fog looks by dimension-type effects id. */
public class RegisterDimensionSpecialEffectsEvent extends Event {
    private final Map<ResourceLocation, DimensionSpecialEffects> effects = new LinkedHashMap<>();

    public RegisterDimensionSpecialEffectsEvent() {
    }

    public void register(ResourceLocation dimensionType, DimensionSpecialEffects effect) {
        effects.put(dimensionType, effect);
    }

    public Map<ResourceLocation, DimensionSpecialEffects> effects() {
        return effects;
    }
}
