/* Stand-in for the base mod teldavo_cultivation's CorpseEntity (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity.npc;

import com.teldavo.cultivation.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A body left where a cultivator died, holding what it carried. */
public class CorpseEntity extends Entity {
    private final SimpleContainer loot = new SimpleContainer(54);

    public CorpseEntity(EntityType<? extends CorpseEntity> type, Level level) {
        super(type, level);
    }

    /** A corpse at the body's place. */
    public static CorpseEntity create(ServerLevel level, LivingEntity body) {
        CorpseEntity corpse = ModEntities.CORPSE.get().m_20615_(level);
        if (corpse != null) corpse.m_6027_(body.m_20185_(), body.m_20186_(), body.m_20189_());
        return corpse;
    }

    public SimpleContainer loot() {
        return loot;
    }

    /** Adds a stack; what does not fit falls next to the corpse. */
    public void addLoot(ItemStack stack) {
        ItemStack left = loot.m_19173_(stack);
        if (!left.m_41619_()) m_19983_(left);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128365_("Loot", loot.m_7927_());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        loot.m_7797_(tag.m_128437_("Loot", 10));
    }
}
