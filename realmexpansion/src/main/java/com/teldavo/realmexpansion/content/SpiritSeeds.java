/*
 * Turns wheat seeds steeped in spiritual water into herb seeds registered under another namespace,
 * gated by WaterNumbers.seedsToHerbSeeds. steepInto builds the item's full registry id, asks
 * Rules.into for the target id and looks it up in the item registry, so a missing target yields
 * null.
 */
package com.teldavo.realmexpansion.content;

/**
 * 灵种 —— 小麦种浸于灵性之水，成修仙之灵草种（须 {@code WaterNumbers.seedsToHerbSeeds} 开启）。
 */
public final class SpiritSeeds {
    private SpiritSeeds() {}

    /** 不依赖 Minecraft 的纯规则。 */
    public static final class Rules {
        private Rules() {}

        /** 原物品 id 到所成物品 id。 */
        public static final java.util.Map<String, String> INTO =
                java.util.Map.of("minecraft:wheat_seeds", "teldavo_cultivation:herb_seeds");

        /**
         * 开启且有水时，id 所浸成之物。
         *
         * @return 所成之物 id；无则 null。
         */
        public static String into(String id, WaterGrade water, boolean on) {
            if (!on || water == null || id == null) return null;
            // The grade is only checked for null; any id absent from INTO gives null.
            return INTO.get(id);
        }
    }

    /**
     * 浸所得之物；未开启、无水、无对应或所成之物未注册时为 null。
     *
     * @return 所成之物。
     */
    public static net.minecraft.world.item.Item steepInto(net.minecraft.world.item.Item item, WaterGrade water) {
        if (item == null) return null;
        net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return null;
        String into = Rules.into(key.toString(), water, WaterNumbers.seedsToHerbSeeds);
        if (into == null) return null;
        net.minecraft.world.item.Item made = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(
                new net.minecraft.resources.ResourceLocation(into));
        // A lookup that returns null or Items.f_41852_ is treated as the target not being
        // registered.
        return made == null || made == net.minecraft.world.item.Items.f_41852_ ? null : made;
    }

    /** 此物能否浸成灵种。 */
    public static boolean watchable(net.minecraft.world.item.Item item) {
        // Rules.into rejects only a null grade, so asking with the best grade tests whether any
        // water would turn this item.
        return steepInto(item, WaterGrade.best()) != null;
    }
}
