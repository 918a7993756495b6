/* Stand-in for Minecraft's LightningBolt (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void m_20874_(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    /** tick: strikes what stands around it on the first tick (unless Forge's event spares it), then fades. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (life == 2 && !visualOnly && !m_9236_().f_46443_) {
            AABB around = new AABB(m_20185_() - 3.0, m_20186_() - 3.0, m_20189_() - 3.0,
                    m_20185_() + 3.0, m_20186_() + 9.0, m_20189_() + 3.0);
            for (Entity struck : m_9236_().m_6249_(this, around, Entity::m_6084_)) {
                if (MinecraftForge.EVENT_BUS.post(new EntityStruckByLightningEvent(struck))) continue;
                struck.m_6469_(m_269291_().lightningBolt(), 5.0F);
                struck.m_20254_(8);
            }
        }
        if (--life < 0) m_146870_();
    }
}
