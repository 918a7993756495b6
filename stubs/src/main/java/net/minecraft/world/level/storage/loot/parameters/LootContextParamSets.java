/* Stand-in for Minecraft's LootContextParamSets (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSets {
    /** A mob's drops: it must be given the mob, where and how it died. */
    public static final LootContextParamSet f_81415_ = new LootContextParamSet(
            Set.of(LootContextParams.f_81455_, LootContextParams.f_81460_, LootContextParams.f_81457_));
    /** A catch: it must be given where the hook lies and the rod. */
    public static final LootContextParamSet f_81414_ = new LootContextParamSet(
            Set.of(LootContextParams.f_81460_, LootContextParams.f_81463_));
    /** A broken block's drops: it must be given where the block stood and its state. */
    public static final LootContextParamSet f_81421_ = new LootContextParamSet(
            Set.of(LootContextParams.f_81460_, LootContextParams.f_81461_));
    /** A chest's loot: it must be given where the chest stands. */
    public static final LootContextParamSet f_81411_ = new LootContextParamSet(Set.of(LootContextParams.f_81460_));
}
