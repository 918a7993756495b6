/*
 * Lets a player for whom the world ceiling is lifted gain cultivation progress at full rate, by
 * filtering the slow-gain world check inside CultivationData's accounted progress method.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.world.WorldRealmRules;
import com.teldavo.realmexpansion.content.WorldCeiling;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Wraps the {@code WorldRealmRules.slowGains} check inside
 * {@link CultivationData#addCultivationProgressAccounted(long)}: when a {@link WorldCeiling} is
 * lifted for the owner of this data, slow gains are reported as off.
 *
 * <p>{@code require = 0} lets the redirect degrade to a no-op if the target is not found.
 */
@Mixin(CultivationData.class)
public abstract class CultivationDataCeilingMixin {

  /**
   * Returns vanilla's answer, except that a slow-gain world is reported as {@code false} when
   * the ceiling is lifted for this player.
   */
  @Redirect(
      method = "addCultivationProgressAccounted(J)J",
      at = @At(value = "INVOKE",
               target = "Lcom/teldavo/cultivation/cultivation/world/WorldRealmRules;"
                        + "slowGains(Lnet/minecraft/resources/ResourceKey;"
                        + "Lcom/teldavo/cultivation/cultivation/realm/Realm;)Z"),
      remap = false,
      require = 0)
  private boolean realmexp$accountedInFull(ResourceKey<Level> world, Realm realm) {
    // The original rule is still asked first with the same world and realm, so its answer stays
    // the baseline and this redirect only filters it.
    boolean theirs = WorldRealmRules.slowGains(world, realm);
    // A false answer passes through unchanged, so the ceiling can only switch slow gains off,
    // never on. The owner lookup runs only when slow gains would otherwise apply.
    if (!theirs) return false;
    // Where the ceiling is lifted for the owner, skip the slow-gain path.
    return !WorldCeiling.liftedFor(((CultivationData) (Object) this).worldCultivation().owner());
  }
}
