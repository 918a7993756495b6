/* Stand-in for Minecraft's ItemEntity (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;

public class ItemEntity extends Entity {
    private static final int NEVER = 32767;

    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    private UUID thrower;
    /** Forge: ticks until it despawns. */
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, 0.0, 0.2, 0.0);
        m_20334_(m_217043_().m_188500_() * 0.2 - 0.1, 0.2, m_217043_().m_188500_() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_146922_(m_217043_().m_188501_() * 360.0F);
        m_20334_(dx, dy, dz);
        m_32045_(stack);
    }

    public ItemStack m_32055_() {
        return item;
    }

    public void m_32045_(ItemStack stack) {
        this.item = stack;
    }

    public int m_32059_() {
        return age;
    }

    /** setExtendedLifetime */
    public void m_32064_() {
        age = -6000;
    }

    public void m_32010_(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setPickUpDelay(int ticks) {
        m_32010_(ticks);
    }

    /** setDefaultPickUpDelay */
    public void m_32060_() {
        m_32010_(10);
    }

    public boolean m_32063_() {
        return pickupDelay > 0;
    }

    /** setThrower */
    public void m_32052_(UUID thrower) {
        this.thrower = thrower;
    }

    /** getOwner: the thrower, while it is in this level. */
    public Entity m_19749_() {
        return thrower != null && m_9236_() instanceof ServerLevel level ? level.m_8791_(thrower) : null;
    }

    /** tick: falls and slides, waits out the pick-up delay and despawns at the end of its lifespan. */
    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != NEVER) pickupDelay--;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        // Minecraft takes the friction of the block below times 0.98; this stub uses 0.588, a
        // plain block's 0.6 times 0.98, on any ground.
        float friction = m_20096_() ? 0.588F : 0.98F;
        m_20256_(m_20184_().m_82542_(friction, 0.98, friction));
        if (age != -32768) age++;
        // Forge fires an item-expire event here that can lengthen the lifespan instead; this stub
        // always discards the item.
        if (!m_9236_().f_46443_ && age >= lifespan) m_146870_();
    }

    /** playerTouch: the player picks it up once the delay is over. */
    @Override
    public void m_6123_(Player player) {
        // Unlike Minecraft, there is no check for an item reserved to one player, and no
        // cancellable pickup event runs before the inventory takes the stack.
        if (m_9236_().f_46443_ || pickupDelay > 0 || item.m_41619_()) return;
        ItemStack copy = item.m_41777_();
        int before = item.m_41613_();
        if (player.m_150109_().m_36054_(item)) {
            copy.m_41764_(before - item.m_41613_());
            ForgeEventFactory.firePlayerItemPickupEvent(player, this, copy);
            if (item.m_41619_()) m_146870_();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128405_("Lifespan", lifespan);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        if (tag.m_128441_("Lifespan")) lifespan = tag.m_128451_("Lifespan");
        if (tag.m_128403_("Thrower")) thrower = tag.m_128342_("Thrower");
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        if (item.m_41619_()) m_146870_();
    }
}
