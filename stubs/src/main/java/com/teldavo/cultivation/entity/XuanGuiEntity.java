/* Stand-in for the base mod teldavo_cultivation's XuanGuiEntity (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity;

import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.beast.BeastCultivationData;
import com.teldavo.cultivation.cultivation.beast.BeastProgressionRules;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.CultivatorLike;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** The Xuan Gui, a black-tortoise beast that cultivates; its beast realm is mirrored to the client. */
public class XuanGuiEntity extends PathfinderMob implements CultivatorLike, BeastCombatant {
    private static final EntityDataAccessor<String> DATA_REALM =
            SynchedEntityData.m_135353_(XuanGuiEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Long> DATA_QI =
            SynchedEntityData.m_135353_(XuanGuiEntity.class, EntityDataSerializers.f_244073_);

    public XuanGuiEntity(EntityType<? extends XuanGuiEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData() {
        super.defineSynchedData();
        m_20088_().m_135372_(DATA_REALM, Realm.MORTAL.name());
        m_20088_().m_135372_(DATA_QI, 0L);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!m_9236_().f_46443_ && f_19797_ % 20 == 0) {
            BeastCapability.get(this).ifPresent(data -> data.addQi(1L));
            syncCultivationMirror();
        }
    }

    /** Copies the beast record into the synced data the client draws from. */
    public void syncCultivationMirror() {
        BeastCultivationData data = BeastCapability.get(this).orElse(null);
        if (data == null) return;
        m_20088_().m_135381_(DATA_REALM, data.getRealm().name());
        m_20088_().m_135381_(DATA_QI, data.getQiAccumulated());
    }

    public Realm mirroredRealm() {
        try {
            return Realm.valueOf(m_20088_().m_135370_(DATA_REALM));
        } catch (IllegalArgumentException unknown) {
            return Realm.MORTAL;
        }
    }

    @Override
    public LivingEntity asEntity() {
        return this;
    }

    @Override
    public Component realmDisplayName() {
        return BeastProgressionRules.beastDisplayName(mirroredRealm());
    }

    @Override
    public Component stageDisplayName() {
        return Component.m_237119_();
    }

    @Override
    public boolean humanForm() {
        return false;
    }

    @Override
    public boolean isManufacturedSummon() {
        return false;
    }
}
