/* Stand-in for the sect add-on mod's TmBeasts (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon.compat.tm;

import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.realm.Realm;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** The beasts mod's beasts as cultivating beasts: the realm each kind is born at, set when one first joins a level. */
public final class TmBeasts {
    public static final String BEASTS_MOD = "threateningly_mobs";
    /** The mark a beast gets once it is set up. */
    public static final String INIT = "teldavo_tm_init";

    public static final Map<String, Realm> TABLE = Map.of(
            "threateningly_mobs:dire_wolf", Realm.QI_REFINING);

    private TmBeasts() {
    }

    public static Realm bornAt(String entityId) {
        return TABLE.getOrDefault(entityId, Realm.MORTAL);
    }

    /**
     * A beast of the beasts mod, new to the world, gets its kind's realm (unless it was given one), the
     * bloodline of its profile (the beasts mod gives its beasts no nature), and the mark.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (event.getLevel().f_46443_ || id == null || !id.m_135827_().equals(BEASTS_MOD)) return;
        CompoundTag tag = entity.getPersistentData();
        if (tag.m_128471_(INIT)) return;
        BeastCapability.get(entity).ifPresent(data -> {
            if (data.getRealm() == Realm.MORTAL) data.setRealm(bornAt(id.toString()));
            data.setLineage(TmBeastState.lineage(new TmBeastState.Profile(id.toString(), null, data.getRealm())));
            tag.m_128379_(INIT, true);
        });
    }
}
