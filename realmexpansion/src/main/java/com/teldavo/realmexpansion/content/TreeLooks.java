/*
 * Defines two block-state properties whose values are enums named after vanilla registry ids. Each
 * constant's id is its lowercased name, and that id is also what m_7912_ returns. byId walks the
 * constants to turn an id back into a constant, and Wood.stripped uses it to find the stripped
 * counterpart by adding a prefix.
 */
package com.teldavo.realmexpansion.content;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * 仙木与仙木叶的外观：原木保留所化原版木的皮色（{@link #WOOD}），树叶保留原版叶形（{@link #LEAVES}）。
 * 每种外观以原版方块的注册名为名，也是它在方块状态与物品 BlockStateTag 里的写法。
 */
public final class TreeLooks {

    private TreeLooks() {}

    /** 仙木原木的皮色。 */
    public static final EnumProperty<Wood> WOOD = EnumProperty.m_61587_("wood", Wood.class);

    /** 仙木叶的叶形。 */
    public static final EnumProperty<Leaves> LEAVES = EnumProperty.m_61587_("kind", Leaves.class);

    /** 原版 logs 标签里的每一种木：原木、木头、菌柄、菌核，及其去皮形。 */
    public enum Wood implements StringRepresentable {
        /**
         * id() lowercases these names, so renaming a constant changes the id it matches. Every
         * unstripped constant has a STRIPPED_ partner below.
         */
        OAK_LOG, OAK_WOOD, SPRUCE_LOG, SPRUCE_WOOD, BIRCH_LOG, BIRCH_WOOD, JUNGLE_LOG, JUNGLE_WOOD,
        ACACIA_LOG, ACACIA_WOOD, DARK_OAK_LOG, DARK_OAK_WOOD, MANGROVE_LOG, MANGROVE_WOOD,
        CHERRY_LOG, CHERRY_WOOD, CRIMSON_STEM, CRIMSON_HYPHAE, WARPED_STEM, WARPED_HYPHAE,
        STRIPPED_OAK_LOG, STRIPPED_OAK_WOOD, STRIPPED_SPRUCE_LOG, STRIPPED_SPRUCE_WOOD,
        STRIPPED_BIRCH_LOG, STRIPPED_BIRCH_WOOD, STRIPPED_JUNGLE_LOG, STRIPPED_JUNGLE_WOOD,
        STRIPPED_ACACIA_LOG, STRIPPED_ACACIA_WOOD, STRIPPED_DARK_OAK_LOG, STRIPPED_DARK_OAK_WOOD,
        STRIPPED_MANGROVE_LOG, STRIPPED_MANGROVE_WOOD, STRIPPED_CHERRY_LOG, STRIPPED_CHERRY_WOOD,
        STRIPPED_CRIMSON_STEM, STRIPPED_CRIMSON_HYPHAE, STRIPPED_WARPED_STEM, STRIPPED_WARPED_HYPHAE;

        /** 原版注册名，如 {@code stripped_oak_log}。 */
        public String id() {
            // Locale.ROOT keeps the lowercasing the same under any default locale, such as
            // Turkish, where "I" would otherwise lowercase differently.
            return name().toLowerCase(Locale.ROOT);
        }

        /** 去皮后的皮色；本已去皮则 null。 */
        public Wood stripped() {
            // Example: OAK_LOG becomes "stripped_oak_log", which gives STRIPPED_OAK_LOG. Because
            // every unstripped constant has a partner, null comes back only for stripped ones.
            return id().startsWith("stripped_") ? null : byId("stripped_" + id());
        }

        /** 按原版注册名找；认不出（或 null）则 null。 */
        public static Wood byId(String id) {
            if (id == null) return null;
            // Linear scan over the 40 constants; the first one whose id matches exactly wins.
            for (Wood wood : values()) {
                if (wood.id().equals(id)) return wood;
            }
            return null;
        }

        /**
         * Returns the same lowercase id, so the stored name and byId's lookup key agree.
         */
        @Override
        public String m_7912_() {
            return id();
        }
    }

    /** 原版 leaves 标签里的每一种叶。 */
    public enum Leaves implements StringRepresentable {
        /**
         * Ten leaf kinds.
         */
        OAK_LEAVES, SPRUCE_LEAVES, BIRCH_LEAVES, JUNGLE_LEAVES, ACACIA_LEAVES, DARK_OAK_LEAVES,
        MANGROVE_LEAVES, CHERRY_LEAVES, AZALEA_LEAVES, FLOWERING_AZALEA_LEAVES;

        /** 原版注册名，如 {@code birch_leaves}。 */
        public String id() {
            // Same Locale.ROOT lowercasing as Wood.id.
            return name().toLowerCase(Locale.ROOT);
        }

        /** 按原版注册名找；认不出（或 null）则 null。 */
        public static Leaves byId(String id) {
            if (id == null) return null;
            // Linear scan; an exact id match is needed, so "Birch_leaves" gives null.
            for (Leaves kind : values()) {
                if (kind.id().equals(id)) return kind;
            }
            return null;
        }

        /**
         * Returns id(), so the name returned here matches the key byId accepts.
         */
        @Override
        public String m_7912_() {
            return id();
        }
    }
}
