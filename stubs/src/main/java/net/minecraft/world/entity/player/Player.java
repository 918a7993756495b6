/* Stand-in for Minecraft's Player (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.item.ItemTossEvent;

/**
 * Keeps inventory, abilities, food, cooldowns and stats in its own fields and records every
 * message shown to it in a list, which Minecraft's Player does not have.
 */
public class Player extends LivingEntity {
    /** Forge: the key under the persistent data that survives death. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final List<Component> receivedMessages = new ArrayList<>();
    private final Map<Stat<?>, Integer> stats = new HashMap<>();
    private int attackStrengthTicker;

    /** inventoryMenu, containerMenu */
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    /** fishing */
    public FishingHook f_36083_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        m_20084_(gameProfile.getId());
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        m_21051_(Attributes.f_22279_).m_22100_(0.1);
        m_21051_(Attributes.f_22281_).m_22100_(1.0);
        m_21153_(m_21233_());
    }

    @Override
    protected Set<Attribute> extraAttributes() {
        return Set.of(Attributes.f_22281_);
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Inventory getInventory() {
        return m_150109_();
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    /** canEat */
    public boolean m_36391_(boolean canAlwaysEat) {
        return abilities.f_35934_ || canAlwaysEat || foodData.m_38721_();
    }

    @Override
    public ItemStack m_5584_(Level level, ItemStack stack) {
        FoodProperties food = stack.m_41720_().m_41473_();
        if (food != null) foodData.m_38707_(food.m_38744_(), food.m_38745_());
        return super.m_5584_(level, stack);
    }

    /** onUpdateAbilities: a player that may no longer fly stops flying. */
    public void m_6885_() {
        if (!abilities.f_35936_) abilities.f_35935_ = false;
    }

    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    public boolean isCreative() {
        return m_7500_();
    }

    @Override
    public net.minecraft.sounds.SoundSource m_5720_() {
        return SoundSource.PLAYERS;
    }

    /** The messages shown to this player (chat and action bar), oldest first. */
    public List<Component> receivedMessages() {
        return receivedMessages;
    }

    /** displayClientMessage: recorded as received. */
    public void m_5661_(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        m_5661_(message, actionBar);
    }

    /** sendSystemMessage: recorded as received. */
    public void m_213846_(Component message) {
        receivedMessages.add(message);
    }

    public void sendSystemMessage(Component message) {
        m_213846_(message);
    }

    /** awardStat: counted per statistic. */
    public void m_36246_(Stat<?> stat) {
        stats.merge(stat, 1, Integer::sum);
    }

    // ---- equipment through the inventory ----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    /** drop (Forge: onPlayerTossEvent): ItemTossEvent is posted first, and a cancelled toss adds nothing. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        return drop(stack, false, includeThrower, true);
    }

    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrower) {
        return drop(stack, dropAround, includeThrower, false);
    }

    /** drop: thrown from the eyes along the look, picked up again after two seconds. */
    private ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrower, boolean toss) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (includeThrower) item.m_32052_(m_20148_());
        if (dropAround) {
            double angle = m_217043_().m_188500_() * Math.PI * 2.0;
            double speed = m_217043_().m_188501_() * 0.5;
            item.m_20334_(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            item.m_20256_(m_20154_().m_82490_(0.3).m_82520_(0.0, 0.1, 0.0));
        }
        if (toss && MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return null;
        m_9236_().m_7967_(item);
        return item;
    }

    /** mayBuild */
    public boolean m_36326_() {
        return abilities.f_35938_;
    }

    /** mayUseItemAt */
    public boolean m_36204_(BlockPos pos, Direction face, ItemStack stack) {
        // Position, face and stack are ignored; Minecraft also lets a player without build rights
        // use an item where the item's adventure-mode place tags allow it.
        return abilities.f_35938_;
    }

    /** isSecondaryUseActive: sneaking. */
    public boolean m_36341_() {
        return m_6144_();
    }

    public float m_36336_() {
        return 0.0F;
    }

    /** Forge: how far the player reaches blocks. */
    public double getBlockReach() {
        return m_7500_() ? 5.0 : 4.5;
    }

    /** resetAttackStrengthTicker */
    public void m_36334_() {
        attackStrengthTicker = 0;
    }

    /** getAttackStrengthScale: how far the attack has recharged (4 attacks a second). */
    public float m_36403_(float partialTick) {
        // The recharge always spans five ticks, ignoring the held item's attack speed, which sets
        // this span in Minecraft.
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / 5.0F));
    }

    /** sweepAttack: the sweep particles and sound are for clients. */
    public void m_36346_() {
    }

    /** hurt: an invulnerable (creative) player takes nothing. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Refuses every source, including those that Minecraft lets through invulnerability, such
        // as the void or the kill command.
        if (abilities.f_35934_) return false;
        return super.m_6469_(source, amount);
    }

    /** aiStep: then picks up what it walks into. */
    @Override
    public void m_8107_() {
        inventory.m_36068_();
        super.m_8107_();
        if (!m_5833_() && m_6084_()) {
            for (net.minecraft.world.entity.Entity touched : m_9236_().m_6249_(this,
                    m_20191_().m_82377_(1.0, 0.5, 1.0), e -> e.m_6084_())) {
                touched.m_6123_(this);
            }
        }
    }

    /** tick: with Forge's player tick events before and after. */
    @Override
    public void m_8119_() {
        ForgeEventFactory.onPlayerPreTick(this);
        attackStrengthTicker++;
        cooldowns.m_41518_();
        super.m_8119_();
        ForgeEventFactory.onPlayerPostTick(this);
    }

    /** travel: flying players move freely without gravity. */
    @Override
    public void travel(Vec3 input) {
        // Input and flying speed are ignored, so a flying player only drifts on its current
        // motion, slowed each tick, while Minecraft steers it by input.
        if (abilities.f_35935_) {
            m_6478_(net.minecraft.world.entity.MoverType.SELF, m_20184_());
            m_20256_(m_20184_().m_82490_(0.6));
            m_183634_();
            return;
        }
        super.travel(input);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Abilities go in as flat keys and the inventory is not saved, whereas Minecraft nests
        // abilities under an abilities tag and stores the inventory.
        tag.m_128379_("flying", abilities.f_35935_);
        tag.m_128379_("mayfly", abilities.f_35936_);
        tag.m_128379_("instabuild", abilities.f_35937_);
        tag.m_128379_("invulnerable", abilities.f_35934_);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        abilities.f_35935_ = tag.m_128471_("flying");
        abilities.f_35936_ = tag.m_128471_("mayfly");
        abilities.f_35937_ = tag.m_128471_("instabuild");
        abilities.f_35934_ = tag.m_128471_("invulnerable");
    }
}
