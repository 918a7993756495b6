/*
 * Loads the spiritual water recipe shipped in the mod's data and checks both its matching rule and
 * its crafting side effect. The recipe is parsed by whichever serializer its type field names,
 * then tried on a 3 by 3 grid. Sixty-three stones fail, a second bucket fails, and an extra item
 * fails; exactly one water bucket with 64 Low stones matches. The assembled result must be the
 * Inferior spiritual water bucket, and after the crafted event is posted every grid slot must be
 * empty.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldavo.realmexpansion.Game;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One water bucket and 64 spirit stones crafted together make a bucket of spiritual water, and use the whole grid. */
class StoneDissolveRecipeTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    /** A 3 by 3 crafting grid. */
    private static final class Grid extends SimpleContainer implements CraftingContainer {
        Grid() {
            // Nine slots, matching the width and height of 3 reported below.
            super(9);
        }

        @Override
        public int m_39347_() {
            return 3;
        }

        @Override
        public int m_39346_() {
            return 3;
        }
    }

    /** The shipped recipe file, read through the serializer its type names, as the game's recipe manager does. */
    @SuppressWarnings("unchecked")
    private static Recipe<CraftingContainer> shippedRecipe() throws Exception {
        String path = "data/teldavo_realm_expansion/recipes/spiritual_water_from_spirit_stones.json";
        JsonObject json;
        // The file is read from the test classpath; if the resource is absent the stream is null
        // and constructing the reader throws.
        try (Reader reader = new InputStreamReader(StoneDissolveRecipeTest.class.getClassLoader().getResourceAsStream(path), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // The serializer is looked up by the JSON's type string, so a type the registry does not
        // know shows up in the null check that follows.
        RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(json.get("type").getAsString()));
        assertNotNull(serializer, "the recipe's serializer is registered");
        // The recipe is given an id that matches its file name.
        return (Recipe<CraftingContainer>) serializer.m_6729_(new ResourceLocation("teldavo_realm_expansion", "spiritual_water_from_spirit_stones"), json);
    }

    @Test
    void aWaterBucketAndSixtyFourStonesCraftSpiritualWaterAndEmptyTheGrid() throws Exception {
        Recipe<CraftingContainer> recipe = shippedRecipe();
        Grid grid = new Grid();
        grid.m_6836_(0, new ItemStack(Items.f_42447_));
        // Slot 4 is the centre of the grid and slot 0 holds the bucket.
        grid.m_6836_(4, new ItemStack(SpiritStoneBlocks.looseStone(WaterGrade.Stone.LOW), 63));
        assertFalse(recipe.matches(grid, SteepingKit.level()), "63 stones are not enough");
        grid.m_6836_(4, new ItemStack(SpiritStoneBlocks.looseStone(WaterGrade.Stone.LOW), 64));
        grid.m_6836_(8, new ItemStack(Items.f_42447_));
        assertFalse(recipe.matches(grid, SteepingKit.level()), "two buckets are refused");
        grid.m_6836_(8, new ItemStack(Items.f_42446_));
        assertFalse(recipe.matches(grid, SteepingKit.level()), "anything else in the grid is refused");
        // Emptying slot 8 leaves exactly the bucket and the 64 stones, which must match.
        grid.m_6836_(8, ItemStack.f_41583_);
        assertTrue(recipe.matches(grid, SteepingKit.level()));

        ItemStack made = recipe.assemble(grid, SteepingKit.level().m_9598_());
        assertSame(SpiritualWater.set(WaterGrade.INFERIOR).bucket().get(), made.m_41720_());
        // Posting the crafted event with this grid lets the mod's handlers act on it; the loop
        // then requires all nine slots to be empty, stones included.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(Game.player(), made, grid));
        for (int slot = 0; slot < grid.m_6643_(); slot++) assertTrue(grid.m_8020_(slot).m_41619_());
    }
}
