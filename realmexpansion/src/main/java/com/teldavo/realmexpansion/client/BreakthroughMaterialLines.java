/*
 * Builds odds-screen lines for a breakthrough material named by a resource id string. add asks
 * BreakthroughMaterials.Rules which lines to show, resolves the id to a registered item, and
 * writes a ready or a missing line. For a missing item, where Rules.sources allows, it also adds
 * the source tooltip and a brewed line. The brewed line comes from brewed, which keeps a one-entry
 * answer cache in static fields.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.cultivation.alchemy.AlchemyRecipe;
import com.teldavo.cultivation.item.BreakthroughSourceTooltip;
import com.teldavo.realmexpansion.content.BreakthroughMaterials;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lines on the odds screen about the material a breakthrough needs: whether it
 * is at hand, and if it is missing, where it comes from and whether any loaded
 * alchemy recipe brews it. {@link BreakthroughMaterials.Rules#show} decides
 * which of these are shown.
 */
public final class BreakthroughMaterialLines {

    private BreakthroughMaterialLines() {}

    public static void add(boolean block, String next, boolean book, List<Component> into) {
        BreakthroughMaterials.Rules.Show show = BreakthroughMaterials.Rules.show(block, next, book);
        if (show == BreakthroughMaterials.Rules.Show.NOTHING) return;
        try {
            // A null parse result, or an item that is null or is Items.f_41852_, ends add with no
            // lines.
            var rs = ResourceLocation.m_135820_(next);
            var item = rs == null ? null : ForgeRegistries.ITEMS.getValue(rs);
            if (item == null || item == Items.f_41852_) return;
            var stack = new ItemStack(item);
            if (show == BreakthroughMaterials.Rules.Show.AT_HAND) {
                into.add(Component.m_237110_(KEY + "ready", stack.m_41786_()).m_130940_(ChatFormatting.GREEN));
                return;
            }
            into.add(Component.m_237110_(KEY + "missing", stack.m_41786_()).m_130940_(ChatFormatting.RED));
            // The missing line is already written before this check; only the source and brewed
            // lines depend on sources(show). Lines added before an exception stay in the list.
            if (!BreakthroughMaterials.Rules.sources(show)) return;
            BreakthroughSourceTooltip.append(stack, into, false);
            // Only asks whether any loaded alchemy recipe outputs this item.
            if (brewed(item)) into.add(Component.m_237115_(KEY + "brewed").m_130940_(ChatFormatting.GRAY));
        } catch (Throwable ignored) {
            // A line that cannot be built is left out.
        }
    }

    static final String KEY = "screen.teldavo_realm_expansion.odds.material.";

    /**
     * One-entry cache holding the item, recipe manager and game time of the last brewed question,
     * together with its answer.
     */
    private static Item askedFor;
    private static RecipeManager askedOf;
    private static long askedAt;
    private static boolean answer;

    /** How long, in game ticks, a brewed answer for the same item is reused. */
    static final int ASK_EVERY_TICKS = 20 * 10;

    static boolean brewed(Item item) {
        var level = Minecraft.m_91087_().f_91073_;
        if (level == null) return false;
        var mine = level.m_7465_();
        long now = level.m_46467_();
        // The answer is reused only for the same item and the same RecipeManager instance within
        // ASK_EVERY_TICKS. Asked at tick 1000, a call at 1150 reuses it and one at 1200 scans
        // again. A time earlier than askedAt also scans again.
        if (item == askedFor && mine == askedOf && now >= askedAt && now - askedAt < ASK_EVERY_TICKS) return answer;
        // The scan walks every recipe and stops at the first AlchemyRecipe whose outputs map holds
        // the item as a value.
        boolean yes = false;
        for (var r : mine.m_44051_())
            if (r instanceof AlchemyRecipe b && b.outputs().containsValue(item)) { yes = true; break; }
        askedFor = item;
        askedOf = mine;
        askedAt = now;
        answer = yes;
        return yes;
    }
}
