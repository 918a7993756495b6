/* Stand-in for the base mod teldavo_cultivation's AlchemyRecipe (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.alchemy;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;

/** A furnace recipe: ingredients in, one pill per tier out depending on how well it was brewed. */
public class AlchemyRecipe {
    private final List<Item> ingredients;
    private final Map<PillTier, Item> outputs;

    public AlchemyRecipe(List<Item> ingredients, Map<PillTier, Item> outputs) {
        this.ingredients = List.copyOf(ingredients);
        this.outputs = new EnumMap<>(outputs);
    }

    public List<Item> ingredients() {
        return ingredients;
    }

    public Map<PillTier, Item> outputs() {
        return outputs;
    }
}
