/* Stand-in for Minecraft's ItemStack (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;

import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ToolAction;

public final class ItemStack {
    /** EMPTY, under both names (one stack) */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);
    public static final ItemStack EMPTY = f_41583_;

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    // ---- item and count ----

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public Item getItem() {
        return m_41720_();
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public boolean isEmpty() {
        return m_41619_();
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    /** isStackable */
    public boolean m_41753_() {
        return m_41741_() > 1 && !m_41768_();
    }

    public int m_41741_() {
        return m_41720_().m_41459_();
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** is(tag): the tag's members come from the item registry. */
    public boolean m_204117_(TagKey<Item> tagKey) {
        for (Holder<Item> holder : BuiltInRegistries.ITEM.m_206058_(tagKey)) {
            if (holder.m_203334_() == m_41720_()) return true;
        }
        return false;
    }

    // ---- copies ----

    public ItemStack m_41777_() {
        return m_255036_(m_41613_());
    }

    public ItemStack copy() {
        return m_41777_();
    }

    public ItemStack m_255036_(int count) {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** split: takes up to the amount off this stack. */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = m_255036_(taken);
        m_41774_(taken);
        return part;
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
        // A tag that is present but empty counts the same as no tag here. Vanilla compares the two
        // tags directly, so in vanilla an empty tag and a missing one differ.
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.usedTag(), b.usedTag());
    }

    private CompoundTag usedTag() {
        return tag == null || tag.m_128456_() ? null : tag;
    }

    // ---- tag ----

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    /** getTagElement */
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        CompoundTag element = m_41737_(key);
        if (element == null) {
            element = new CompoundTag();
            m_41784_().m_128365_(key, element);
        }
        return element;
    }

    /** removeTagKey */
    public void m_41749_(String key) {
        if (tag == null) return;
        tag.m_128473_(key);
        if (tag.m_128456_()) tag = null;
    }

    /** save: id, count and tag. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.ITEM.m_7981_(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** of: the stack saved by save. */
    public static ItemStack m_41712_(CompoundTag saved) {
        // Vanilla's of catches a runtime failure, such as a malformed id, and returns the empty
        // stack. Here that exception reaches the caller.
        Item item = BuiltInRegistries.ITEM.get(new ResourceLocation(saved.m_128461_("id")));
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack stack = new ItemStack(item, saved.m_128445_("Count"));
        if (saved.m_128425_("tag", 10)) stack.tag = saved.m_128469_("tag").m_6426_();
        return stack;
    }

    // ---- damage ----

    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    public int m_41776_() {
        return m_41720_().m_41462_();
    }

    public boolean m_41763_() {
        return !m_41619_() && m_41720_().m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    public boolean m_41768_() {
        return m_41763_() && m_41773_() > 0;
    }

    /** hurtAndBreak: wears the item; when it breaks the callback runs and the stack is used up. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().f_46443_ || !m_41763_()) return;
        if (entity instanceof Player player && player.m_150110_().f_35937_) return;
        // Every point of wear lands here. Vanilla also has an Unbreaking chance to skip damage, a
        // durability trigger and a broken-item statistic, and this stub has none of them.
        m_41721_(m_41773_() + amount);
        if (m_41773_() >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    // ---- use and show ----

    /** inventoryTick */
    public void m_41666_(Level level, net.minecraft.world.entity.Entity holder, int slot, boolean selected) {
        if (!m_41619_()) m_41720_().m_6883_(this, level, holder, slot, selected);
    }

    public InteractionResult m_41661_(UseOnContext context) {
        // Vanilla also refuses placement in adventure mode without a CanPlaceOn match, and counts
        // a use statistic on success. This stub only forwards to the item.
        return m_41720_().m_6225_(context);
    }

    /** finishUsingItem */
    public ItemStack m_41671_(Level level, LivingEntity entity) {
        return m_41720_().m_5922_(this, level, entity);
    }

    /** getUseDuration */
    public int m_41779_() {
        return m_41720_().m_8105_(this);
    }

    public Component m_41786_() {
        // Vanilla first shows a custom name stored under display.Name. This stub always gives the
        // item's own name.
        return m_41720_().m_7626_(this);
    }

    public Component getHoverName() {
        return m_41786_();
    }

    /** Forge: whether the item can do a tool action (till, strip, flatten). */
    public boolean canPerformAction(ToolAction action) {
        return m_41720_().canPerformAction(this, action);
    }

    /** Forge: ticks a dropped stack lasts. */
    public int getEntityLifespan(Level level) {
        return m_41720_().getEntityLifespan(this, level);
    }

    /** getAttributeModifiers */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        // Vanilla first uses modifiers stored in the stack's AttributeModifiers tag and lets
        // Forge's event adjust them. This stub takes only the item's defaults.
        return m_41720_().m_7167_(slot);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
