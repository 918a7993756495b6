/* Stand-in for Minecraft's FishingHook (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * A cast hook: lying in water it waits a while for a bite (less with lure), and a fish once on stays on until the
 * line is reeled in; reeling in then rolls the fishing loot table and throws the catch to the angler.
 */
public class FishingHook extends Entity {
    private Player owner;
    private int lureSpeed;
    private int waiting = -1;
    private boolean biting;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityType.f_20533_, level);
        this.owner = player;
        this.lureSpeed = lureSpeed;
    }

    /** getPlayerOwner */
    public Player m_37168_() {
        return owner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || owner == null) return;
        if (!m_9236_().m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_)) {
            waiting = -1;
            biting = false;
            return;
        }
        if (biting) return;
        if (waiting < 0) waiting = Math.max(1, 100 + f_19796_.m_188503_(501) - lureSpeed * 100);
        if (--waiting <= 0) biting = true;
    }

    /** retrieve: with a fish on, the catch is rolled and thrown to the angler; the hook is gone either way. */
    public int m_37156_(ItemStack rod) {
        if (m_9236_().f_46443_ || owner == null || !(m_9236_() instanceof ServerLevel level)) return 0;
        int pulled = 0;
        if (biting) {
            LootParams params = new LootParams.Builder(level).m_287286_(LootContextParams.f_81460_, m_20182_())
                    .m_287286_(LootContextParams.f_81463_, rod).m_287289_(LootContextParams.f_81455_, this)
                    .m_287235_(LootContextParamSets.f_81414_);
            for (ItemStack caught : level.m_7654_().m_278653_().m_278676_(BuiltInLootTables.f_78720_).m_287195_(params)) {
                ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), caught);
                double dx = owner.m_20185_() - m_20185_();
                double dy = owner.m_20186_() - m_20186_();
                double dz = owner.m_20189_() - m_20189_();
                item.m_20334_(dx * 0.1, dy * 0.1 + Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz)) * 0.08, dz * 0.1);
                level.m_7967_(item);
            }
            pulled = 1;
        }
        m_146870_();
        return pulled;
    }
}
