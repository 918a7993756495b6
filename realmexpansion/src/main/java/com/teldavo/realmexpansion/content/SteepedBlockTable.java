/*
 * Builds SOURCES once, when the class loads, by calling small helpers that expand shared naming
 * patterns into several {source, kind, param} rows each; rows appear in the same order as the
 * calls. family writes the log-type and plank rows and then calls woodShapes. stone writes a cube
 * row and then calls shapes, which adds stairs, a slab and an optional wall. Every helper ends in
 * the four-argument row, which appends to the one mutable list t. That list is published only
 * through the copy at the end of the static block. LIGHTS is a separate fixed list and shares no
 * code with SOURCES.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.List;

/**
 * 浸渍方块名录：原版“建筑方块”栏的全部 348 种方块，按栏中顺序；另有火把与灯笼。
 *
 * <p>{@link #SOURCES} 每行 {源方块, kind, 参数}。参数按 kind：fence_gate 为木材类型；door、trapdoor 为
 * 方块组类型；button 为“组类型:按下刻数:箭可按”；plate 为“组类型:mobs 或 everything”；
 * weighted_plate 为“组类型:最大重量”；其余为空。{@link #LIGHTS} 每行 {源方块, torch 或 lantern,
 * 对应墙上火把或空}。
 */
public final class SteepedBlockTable {

    /**
     * Holds only static tables, so it is never instantiated.
     */
    private SteepedBlockTable() {}

    /** 建筑方块栏，按原版顺序。 */
    public static final List<String[]> SOURCES;

    /** 火把与灯笼。 */
    public static final List<String[]> LIGHTS = List.of(
            new String[] {"torch", "torch", "wall_torch"},
            new String[] {"soul_torch", "torch", "soul_wall_torch"},
            new String[] {"lantern", "lantern", ""},
            new String[] {"soul_lantern", "lantern", ""});

    static {
        // Scratch list for the static block; only the copy made at the end is visible outside.
        List<String[]> t = new ArrayList<>();
        // Each wood yields 13 rows. For "oak" these are oak_log, oak_wood, stripped_oak_log,
        // stripped_oak_wood, oak_planks, oak_stairs and oak_slab, then the six shapes from
        // woodShapes.
        for (String wood : new String[] {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"}) {
            family(t, wood, wood + "_log", wood + "_wood");
        }
        // family would derive bamboo_log and bamboo_wood, so bamboo's blocks and its mosaic
        // variants are listed by hand and only the woodShapes part is shared.
        row(t, "bamboo_block", "pillar");
        row(t, "stripped_bamboo_block", "pillar");
        row(t, "bamboo_planks", "cube");
        row(t, "bamboo_mosaic", "cube");
        row(t, "bamboo_stairs", "stairs");
        row(t, "bamboo_mosaic_stairs", "stairs");
        row(t, "bamboo_slab", "slab");
        row(t, "bamboo_mosaic_slab", "slab");
        woodShapes(t, "bamboo");
        // Crimson and warped pass stem and hyphae as the log and whole names, giving rows such as
        // stripped_crimson_stem and stripped_crimson_hyphae.
        family(t, "crimson", "crimson_stem", "crimson_hyphae");
        family(t, "warped", "warped_stem", "warped_hyphae");

        row(t, "stone", "cube");
        row(t, "stone_stairs", "stairs");
        row(t, "stone_slab", "slab");
        // Stone plate and button take "mobs" and "20:false", while wood ones built in woodShapes
        // take "everything" and "30:true".
        row(t, "stone_pressure_plate", "plate", "stone:mobs");
        row(t, "stone_button", "button", "stone:20:false");
        stone(t, "cobblestone", "cobblestone", true);
        stone(t, "mossy_cobblestone", "mossy_cobblestone", true);
        row(t, "smooth_stone", "cube");
        row(t, "smooth_stone_slab", "slab");
        // The block name is plural but the shape prefix is singular, so shapes gets "stone_brick"
        // and yields stone_brick_stairs, stone_brick_slab and stone_brick_wall.
        row(t, "stone_bricks", "cube");
        row(t, "cracked_stone_bricks", "cube");
        shapes(t, "stone_brick", true);
        row(t, "chiseled_stone_bricks", "cube");
        stone(t, "mossy_stone_bricks", "mossy_stone_brick", true);
        // Each rock gives the block, its stairs, slab and wall, then the polished block with
        // stairs and slab but no wall: 7 rows per pass.
        for (String rock : new String[] {"granite", "diorite", "andesite"}) {
            stone(t, rock, rock, true);
            stone(t, "polished_" + rock, "polished_" + rock, false);
        }
        row(t, "deepslate", "pillar");
        stone(t, "cobbled_deepslate", "cobbled_deepslate", true);
        row(t, "chiseled_deepslate", "cube");
        stone(t, "polished_deepslate", "polished_deepslate", true);
        row(t, "deepslate_bricks", "cube");
        row(t, "cracked_deepslate_bricks", "cube");
        shapes(t, "deepslate_brick", true);
        row(t, "deepslate_tiles", "cube");
        row(t, "cracked_deepslate_tiles", "cube");
        shapes(t, "deepslate_tile", true);
        row(t, "reinforced_deepslate", "cube");
        // stone keeps the block name and the shape prefix apart: bricks is the cube row, while
        // brick_stairs, brick_slab and brick_wall are its shapes.
        stone(t, "bricks", "brick", true);
        row(t, "packed_mud", "cube");
        stone(t, "mud_bricks", "mud_brick", true);
        // Each pass writes 10 rows. For example, sandstone gives sandstone plus stairs, slab and
        // wall, then chiseled_sandstone, smooth_sandstone with stairs and slab, cut_sandstone and
        // cut_sandstone_slab.
        for (String sand : new String[] {"sandstone", "red_sandstone"}) {
            stone(t, sand, sand, true);
            row(t, "chiseled_" + sand, "cube");
            stone(t, "smooth_" + sand, "smooth_" + sand, false);
            row(t, "cut_" + sand, "cube");
            row(t, "cut_" + sand + "_slab", "slab");
        }
        row(t, "sea_lantern", "cube");
        stone(t, "prismarine", "prismarine", true);
        stone(t, "prismarine_bricks", "prismarine_brick", false);
        stone(t, "dark_prismarine", "dark_prismarine", false);
        row(t, "netherrack", "cube");
        row(t, "nether_bricks", "cube");
        row(t, "cracked_nether_bricks", "cube");
        shapes(t, "nether_brick", true);
        // Kind "fence" with an empty param, unlike the wood fence gates, which carry their wood
        // type.
        row(t, "nether_brick_fence", "fence");
        row(t, "chiseled_nether_bricks", "cube");
        stone(t, "red_nether_bricks", "red_nether_brick", true);
        row(t, "basalt", "pillar");
        row(t, "smooth_basalt", "cube");
        row(t, "polished_basalt", "pillar");
        row(t, "blackstone", "cube");
        row(t, "gilded_blackstone", "cube");
        // The blackstone cube row was already written above, so only its stairs, slab and wall are
        // added here, after gilded_blackstone.
        shapes(t, "blackstone", true);
        row(t, "chiseled_polished_blackstone", "cube");
        stone(t, "polished_blackstone", "polished_blackstone", true);
        row(t, "polished_blackstone_pressure_plate", "plate", "polished_blackstone:mobs");
        row(t, "polished_blackstone_button", "button", "polished_blackstone:20:false");
        row(t, "polished_blackstone_bricks", "cube");
        row(t, "cracked_polished_blackstone_bricks", "cube");
        shapes(t, "polished_blackstone_brick", true);
        row(t, "end_stone", "cube");
        stone(t, "end_stone_bricks", "end_stone_brick", true);
        row(t, "purpur_block", "cube");
        row(t, "purpur_pillar", "pillar");
        shapes(t, "purpur", false);

        row(t, "coal_block", "cube");
        row(t, "iron_block", "cube");
        row(t, "iron_bars", "bars");
        row(t, "iron_door", "door", "iron");
        row(t, "iron_trapdoor", "trapdoor", "iron");
        // The two weighted plates differ only in their group type and the number after the colon:
        // 150 for iron, 15 for gold.
        row(t, "heavy_weighted_pressure_plate", "weighted_plate", "iron:150");
        row(t, "chain", "chain");
        row(t, "gold_block", "cube");
        row(t, "light_weighted_pressure_plate", "weighted_plate", "gold:15");
        // Gets its own kind "powered" rather than "cube".
        row(t, "redstone_block", "powered");
        row(t, "emerald_block", "cube");
        row(t, "lapis_block", "cube");
        row(t, "diamond_block", "cube");
        row(t, "netherite_block", "cube");
        row(t, "quartz_block", "cube");
        row(t, "chiseled_quartz_block", "cube");
        row(t, "quartz_bricks", "cube");
        row(t, "quartz_pillar", "pillar");
        shapes(t, "quartz", false);
        stone(t, "smooth_quartz", "smooth_quartz", false);
        row(t, "amethyst_block", "amethyst");
        // Two wax prefixes times four ages give 8 passes of 4 rows each, so 32 rows. For wax
        // "waxed_" and age "exposed_" the rows are waxed_exposed_copper, waxed_exposed_cut_copper,
        // and its stairs and slab.
        for (String wax : new String[] {"", "waxed_"}) {
            for (String age : new String[] {"", "exposed_", "weathered_", "oxidized_"}) {
                // An empty age would give plain "copper", so the unaged block is named
                // copper_block instead. Its waxed form becomes waxed_copper_block.
                row(t, wax + (age.isEmpty() ? "copper_block" : age + "copper"), "cube");
                row(t, wax + age + "cut_copper", "cube");
                shapes(t, wax + age + "cut_copper", false);
            }
        }
        // The list becomes unmodifiable, but the String[] rows inside are the same arrays, so a
        // write into any row is seen by every reader.
        SOURCES = List.copyOf(t);
    }

    private static void row(List<String[]> t, String source, String kind) {
        // Fills param with "", so every row has exactly three entries and readers can take index 2
        // without a null check.
        row(t, source, kind, "");
    }

    private static void row(List<String[]> t, String source, String kind, String param) {
        // Appends in call order with no duplicate check; a repeated source would yield two rows.
        t.add(new String[] {source, kind, param});
    }

    /** 一种木：原木、木头、两种去皮形、木板，及其各形。 */
    private static void family(List<String[]> t, String wood, String log, String whole) {
        // Both the log and the whole name get a stripped_ form, so four pillar rows come before
        // the planks.
        row(t, log, "pillar");
        row(t, whole, "pillar");
        row(t, "stripped_" + log, "pillar");
        row(t, "stripped_" + whole, "pillar");
        row(t, wood + "_planks", "cube");
        row(t, wood + "_stairs", "stairs");
        row(t, wood + "_slab", "slab");
        woodShapes(t, wood);
    }

    /** 木栅栏、栅栏门、门、活板门、压力板、按钮。 */
    private static void woodShapes(List<String[]> t, String wood) {
        // Only the fence carries no param; the gate, door and trapdoor carry the wood name.
        row(t, wood + "_fence", "fence");
        row(t, wood + "_fence_gate", "fence_gate", wood);
        row(t, wood + "_door", "door", wood);
        row(t, wood + "_trapdoor", "trapdoor", wood);
        // For "oak" the params are "oak:everything" for the plate and "oak:30:true" for the
        // button.
        row(t, wood + "_pressure_plate", "plate", wood + ":everything");
        row(t, wood + "_button", "button", wood + ":30:true");
    }

    /** 一种石：整块，及其楼梯、台阶（与墙）。 */
    private static void stone(List<String[]> t, String block, String shape, boolean wall) {
        row(t, block, "cube");
        // The prefix may differ from the block name, as with prismarine_bricks and
        // prismarine_brick.
        shapes(t, shape, wall);
    }

    /**
     * Adds stairs and then a slab, plus a wall only when wall is true: 2 or 3 rows.
     */
    private static void shapes(List<String[]> t, String shape, boolean wall) {
        row(t, shape + "_stairs", "stairs");
        row(t, shape + "_slab", "slab");
        if (wall) row(t, shape + "_wall", "wall");
    }
}
