/* Stand-in for Minecraft's Explosion (plain stand-in written from the mod's callers). */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * A blast of a radius at a point. explode() finds the blocks it breaks (their resistance weakens it on the way
 * out) and hurts the entities near it; finalizeExplosion() breaks the blocks, dropping what they give.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius,
            BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.blockInteraction = blockInteraction;
    }

    public Vec3 getPosition() {
        return new Vec3(x, y, z);
    }

    public boolean m_254884_() {
        return blockInteraction != BlockInteraction.KEEP;
    }

    public List<BlockPos> m_46081_() {
        return toBlow;
    }

    public Entity m_253049_() {
        return source;
    }

    /**
     * Each block in range is judged by its distance plus a random factor, not by Minecraft's rays,
     * so nearer blocks never shield those behind them.
     */
    public void m_46061_() {
        int reach = (int) Math.ceil(radius);
        BlockPos centre = BlockPos.m_274561_(x, y, z);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    BlockPos pos = centre.m_7918_(dx, dy, dz);
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (distance > radius) continue;
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    float power = radius * (0.7F + level.f_46441_.m_188501_() * 0.6F) - (float) distance;
                    power -= (state.m_60734_().m_7325_() + 0.3F) * 0.3F;
                    if (power > 0.0F && level.m_46739_(pos)) toBlow.add(pos);
                }
            }
        }
        double reachOut = radius * 2.0;
        List<Entity> hit = level.m_6249_(source, new AABB(x - reachOut, y - reachOut, z - reachOut, x + reachOut,
                y + reachOut, z + reachOut), e -> true);
        ForgeEventFactory.onExplosionDetonate(level, this, hit, reachOut);
        for (Entity entity : hit) {
            // Damage ignores how much of the entity the blast can see, and no knockback is
            // applied, unlike Minecraft.
            double distance = Math.sqrt(entity.m_20275_(x, y, z)) / reachOut;
            if (distance > 1.0) continue;
            double impact = 1.0 - distance;
            entity.m_6469_(level.m_269111_().m_269093_(this), (float) ((impact * impact + impact) / 2.0 * 7.0 * reachOut + 1.0));
        }
    }

    /**
     * spawnParticles is ignored, and no sound or fire comes. The loot params get the radius for
     * every destroying blast, whereas Minecraft adds it only for DESTROY_WITH_DECAY.
     */
    public void m_46075_(boolean spawnParticles) {
        if (!m_254884_()) return;
        for (BlockPos pos : toBlow) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            if (level instanceof ServerLevel server) {
                LootParams.Builder params = new LootParams.Builder(server)
                        .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                        .m_287289_(LootContextParams.f_81461_, state)
                        .m_287289_(LootContextParams.f_81464_, radius);
                for (ItemStack drop : state.m_60734_().m_49635_(state, params)) Block.m_49840_(level, pos, drop);
            }
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY
    }
}
