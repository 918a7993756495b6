/* Stand-in for the base mod teldavo_cultivation's MaidCultivationAccess (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.compat.maid;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraftforge.registries.ForgeRegistries;

/** Maids (from the maid mod) cultivate too; null for anything that is not one. */
public final class MaidCultivationAccess {
    public static final String MAID_MOD = "touhou_little_maid";

    private MaidCultivationAccess() {
    }

    public static CultivationData find(LivingEntity entity) {
        if (entity == null) return null;
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (type == null || !MAID_MOD.equals(type.m_135827_())) return null;
        return CultivationCapability.find(entity).orElse(null);
    }

    /** A maid and its owner (or two maids of one owner) are friends. */
    public static boolean friendly(LivingEntity maid, LivingEntity other) {
        if (!(maid instanceof OwnableEntity owned) || other == null || owned.m_21805_() == null) return false;
        if (owned.m_21805_().equals(other.m_20148_())) return true;
        return other instanceof OwnableEntity otherOwned && Objects.equals(owned.m_21805_(), otherOwned.m_21805_());
    }
}
