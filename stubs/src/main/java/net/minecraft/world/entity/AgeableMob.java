/* Stand-in for Minecraft's AgeableMob (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class AgeableMob extends PathfinderMob {
    private int age;

    public AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /** isBaby */
    @Override
    public boolean m_6162_() {
        return age < 0;
    }

    /** finalizeSpawn: an ageable mob's spawn always carries group data, made here when none is given. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        SpawnGroupData data, CompoundTag tag) {
        return super.finalizeSpawn(level, difficulty, reason, data == null ? new AgeableMobGroupData(true) : data, tag);
    }

    /** The group data of a spawned group of ageable mobs (whether babies may be among them). */
    public static class AgeableMobGroupData implements SpawnGroupData {
        public AgeableMobGroupData(boolean babiesAllowed) {
        }
    }
}
