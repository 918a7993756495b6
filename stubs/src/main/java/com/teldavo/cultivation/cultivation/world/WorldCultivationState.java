/* Stand-in for the base mod teldavo_cultivation's WorldCultivationState (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.world;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** The world a cultivator stands in, as far as its realm rules go. */
public class WorldCultivationState {
    private final LivingEntity owner;

    public WorldCultivationState(LivingEntity owner) {
        this.owner = owner;
    }

    public LivingEntity owner() {
        return owner;
    }

    /** True when bound to a body on the server side. */
    public boolean serverBound() {
        return owner != null && owner.m_9236_() != null && !owner.m_9236_().f_46443_;
    }

    public ResourceKey<Level> world() {
        return owner == null || owner.m_9236_() == null ? null : owner.m_9236_().m_46472_();
    }

    /** Whether this world lets the body step up to the given realm and stage. */
    public boolean mayAdvance(Realm next, SubStage to) {
        ResourceKey<Level> world = world();
        return world == null || !WorldRealmRules.pressured(world, next);
    }

    /** Clamps an attempted progress to the cap where the world holds the realm back. */
    public long gain(Realm realm, long cap, long attempted) {
        ResourceKey<Level> world = world();
        return world != null && WorldRealmRules.pressured(world, realm) ? Math.min(cap, attempted) : attempted;
    }
}
