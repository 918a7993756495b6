/* Stand-in for Forge's BuildCreativeModeTabContentsEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event;

import java.util.Objects;
import java.util.function.Supplier;

import it.unimi.dsi.fastutil.Hash;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus once per creative tab; handlers add or arrange the tab's stacks. */
public class BuildCreativeModeTabContentsEvent extends Event implements CreativeModeTab.Output {
    /** Two stacks are one entry when they hold the same item with the same tag. */
    private static final Hash.Strategy<ItemStack> SAME_ITEM_AND_TAG = new Hash.Strategy<>() {
        @Override
        public int hashCode(ItemStack stack) {
            return stack == null ? 0 : 31 * System.identityHashCode(stack.m_41720_()) + Objects.hashCode(stack.m_41783_());
        }

        @Override
        public boolean equals(ItemStack a, ItemStack b) {
            if (a == b) return true;
            if (a == null || b == null) return false;
            return a.m_41720_() == b.m_41720_() && Objects.equals(a.m_41783_(), b.m_41783_());
        }
    };

    private final ResourceKey<CreativeModeTab> tabKey;
    private final MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries =
            new MutableHashedLinkedMap<>(SAME_ITEM_AND_TAG);

    /**
     * Takes only the key and builds its own empty map, unlike Forge, whose constructor also
     * receives the tab, the feature flags, the permission flag and the entries map that the tab's
     * contents are read from.
     */
    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> getEntries() {
        return entries;
    }

    public void accept(Supplier<? extends ItemLike> item) {
        accept(item, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }

    public void accept(Supplier<? extends ItemLike> item, CreativeModeTab.TabVisibility visibility) {
        m_246267_(new ItemStack(item.get()), visibility);
    }

    @Override
    public void m_246267_(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        entries.put(stack, visibility);
    }
}
