/* Stand-in for Minecraft's LootContextParamSet (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/** The parameters a kind of loot roll must and may be given. */
public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;

    public LootContextParamSet(Set<LootContextParam<?>> required) {
        this.required = Set.copyOf(required);
    }

    public Set<LootContextParam<?>> m_81394_() {
        return required;
    }
}
