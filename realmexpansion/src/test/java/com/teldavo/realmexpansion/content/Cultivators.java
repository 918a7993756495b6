package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** What the cultivation tests share: the player's data set to a realm, or back to a new cultivator's. */
final class Cultivators {
    private Cultivators() {
    }

    static CultivationData data(ServerPlayer player) {
        return CultivationCapability.get(player).orElseThrow();
    }

    /** The player's data as a new cultivator's: a mortal at the start, nothing taken, nothing failed. */
    static CultivationData fresh(ServerPlayer player) {
        CultivationData data = data(player);
        data.deserializeNBT(new CultivationData().serializeNBT());
        return data;
    }

    /** A cultivator who has chosen who he is, at the start of the realm's stage. */
    static CultivationData at(ServerPlayer player, Realm realm, SubStage stage) {
        CultivationData data = fresh(player);
        data.chooseIdentity("test", com.teldavo.cultivation.cultivation.race.Race.HUMAN,
                com.teldavo.cultivation.cultivation.Physique.ORDINARY, com.teldavo.cultivation.cultivation.SpiritRoot.MIXED);
        data.setRealm(realm);
        data.setSubStage(stage);
        return data;
    }

    /** At the last layer of the realm's peak, its bar full: the next success leaves the realm. */
    static CultivationData atTop(ServerPlayer player, Realm realm) {
        CultivationData data = at(player, realm, SubStage.PEAK);
        data.setCultivationProgress(Long.MAX_VALUE / 4);
        return data;
    }

    /** What the tests brought into the world, to be taken out after each. */
    private static final List<Entity> SPAWNED = new ArrayList<>();

    /** A new entity of the type, standing at the place, added to the level. */
    static <T extends Entity> T spawn(EntityType<T> type, Level level, double x, double y, double z) {
        T entity = type.m_20615_(level);
        entity.m_6034_(x, y, z);
        level.m_7967_(entity);
        SPAWNED.add(entity);
        return entity;
    }

    /** Takes every spawned entity out of its world again, so none hunts the player in the next test. */
    static void clear() {
        for (Entity entity : SPAWNED) {
            if (entity instanceof Mob mob) mob.m_6710_(null);
            entity.m_146870_();
        }
        SPAWNED.clear();
    }
}
