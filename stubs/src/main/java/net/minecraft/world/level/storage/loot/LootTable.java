/* Stand-in for Minecraft's LootTable (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * A loot table as a data pack writes it: each pool is rolled its number of times, each roll takes one item entry
 * by weight (of alternatives, the last), and set_count gives the count. Of the conditions, only a block's state
 * (block_state_property) is judged; the others pass.
 */
public class LootTable {
    public static final LootTable f_79105_ = new LootTable(new JsonArray());

    private final JsonArray pools;

    public LootTable(JsonArray pools) {
        this.pools = pools;
    }

    /** getRandomItems */
    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        RandomSource random = params.level().m_213780_();
        BlockState state = params.param(LootContextParams.f_81461_);
        for (JsonElement each : pools) {
            JsonObject pool = each.getAsJsonObject();
            if (!holds(pool, state)) continue;
            // Luck and bonus_rolls go unread here, but the game adds bonus_rolls times luck to the
            // rolls.
            int rolls = number(pool.get("rolls"), random);
            JsonArray entries = pool.has("entries") ? pool.getAsJsonArray("entries") : new JsonArray();
            for (int i = 0; i < rolls; i++) {
                // An entry whose conditions fail still counts in the weighted pick and then gives
                // nothing, while the game leaves it out of the pick and out of the total weight.
                JsonObject entry = pick(entries, random);
                ItemStack stack = entry == null ? ItemStack.f_41583_ : stack(entry, random, state);
                if (!stack.m_41619_()) out.add(stack);
            }
        }
        return out;
    }

    private static JsonObject pick(JsonArray entries, RandomSource random) {
        int total = 0;
        for (JsonElement entry : entries) total += weight(entry.getAsJsonObject());
        if (total <= 0) return null;
        int at = random.m_188503_(total);
        for (JsonElement each : entries) {
            JsonObject entry = each.getAsJsonObject();
            at -= weight(entry);
            if (at < 0) return entry;
        }
        return null;
    }

    /**
     * Quality is ignored here, but the game adds quality times luck to the weight.
     */
    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static ItemStack stack(JsonObject entry, RandomSource random, BlockState state) {
        String type = entry.has("type") ? entry.get("type").getAsString() : "";
        if (type.equals("minecraft:alternatives") && entry.has("children")) {
            JsonArray children = entry.getAsJsonArray("children");
            // The game takes the first child whose conditions pass.
            return children.isEmpty() ? ItemStack.f_41583_ : stack(children.get(children.size() - 1).getAsJsonObject(), random, state);
        }
        if (!type.equals("minecraft:item") || !holds(entry, state)) return ItemStack.f_41583_;
        Item item = BuiltInRegistries.ITEM.m_7745_(new ResourceLocation(entry.get("name").getAsString()));
        if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;
        int count = 1;
        // Every function but set_count is skipped here, and so is set_count's add flag.
        if (entry.has("functions")) {
            for (JsonElement function : entry.getAsJsonArray("functions")) {
                JsonObject f = function.getAsJsonObject();
                if ("minecraft:set_count".equals(f.get("function").getAsString()) && holds(f, state)) {
                    count = number(f.get("count"), random);
                }
            }
        }
        // The game splits a stack bigger than the item's stack size into several stacks, but here
        // it stays whole.
        return count <= 0 ? ItemStack.f_41583_ : new ItemStack(item, count);
    }

    /** Whether the block state conditions of a pool, entry or function hold for the broken block's state. */
    private static boolean holds(JsonObject part, BlockState state) {
        if (!part.has("conditions")) return true;
        for (JsonElement each : part.getAsJsonArray("conditions")) {
            JsonObject condition = each.getAsJsonObject();
            if (!"minecraft:block_state_property".equals(condition.get("condition").getAsString())) continue;
            if (state == null || condition.has("block") && !condition.get("block").getAsString()
                    .equals(String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())))) return false;
            JsonObject wanted = condition.has("properties") ? condition.getAsJsonObject("properties") : new JsonObject();
            for (String name : wanted.keySet()) {
                boolean met = false;
                for (Property<?> property : state.m_61147_()) {
                    met |= property.m_61708_().equals(name)
                            && property.m_6215_(wanted.get(name).getAsString()).equals(Optional.of(state.m_61143_(property)));
                }
                if (!met) return false;
            }
        }
        return true;
    }

    /** A number provider: a constant, or a uniform {min, max}. */
    private static int number(JsonElement value, RandomSource random) {
        if (value == null) return 1;
        if (value.isJsonPrimitive()) return (int) Math.floor(value.getAsDouble());
        JsonObject range = value.getAsJsonObject();
        if (range.has("value")) return (int) Math.floor(range.get("value").getAsDouble());
        double min = range.has("min") ? range.get("min").getAsDouble() : 0.0;
        double max = range.has("max") ? range.get("max").getAsDouble() : min;
        return (int) Math.floor(min + random.m_188500_() * (max - min + 1.0));
    }
}
