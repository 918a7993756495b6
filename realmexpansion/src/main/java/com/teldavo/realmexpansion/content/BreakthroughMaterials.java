/*
 * Finds the item the claimant's next breakthrough requires and decides how to show it.
 * requirementId asks BreakthroughAdmission for the item, turns it into its registry key string and
 * bounds that through Rules.id, so the result is either "" or at most MOST_ID characters.
 * Rules.show turns that id, whether the display is open and whether the material is ready into
 * NOTHING, AT_HAND or MISSING. sources allows sources only for MISSING.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.BreakthroughAdmission;
import com.teldavo.cultivation.cultivation.CultivationData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The material the next breakthrough asks for, read from the admission, and how it is shown.
 */
public final class BreakthroughMaterials {

    private BreakthroughMaterials() {
    }

    /**
     * The breakthrough material display rules, with no engine.
     *
     * <p>A material is shown only when the display is open and the id names an item other than air; it is at
     * hand when ready, and missing otherwise.
     */
    public static final class Rules {

        /**
         * An id longer than 200 characters is not cut short; Rules.id turns it into "", so nothing
         * is shown.
         */
        public static final int MOST_ID = 200;

        private Rules() {
        }

        /** How the material is shown. */
        public enum Show { NOTHING, AT_HAND, MISSING }

        /** The requirement as the wire may carry it: empty, or a bounded registry key. */
        public static String id(String id) {
            // null, empty and over-long input all collapse to the same "".
            if (id == null || id.isEmpty() || id.length() > MOST_ID) return "";
            return id;
        }

        /** How a requirement is shown, given whether the display is open and the material is ready. */
        public static Show show(boolean open, String id, boolean ready) {
            String piece = id(id);
            // show runs id itself, so a raw, unbounded id is handled the same way. "minecraft:air"
            // counts as no requirement here too.
            if (!open || piece.isEmpty() || piece.equals("minecraft:air")) return Show.NOTHING;
            // For example, open with "minecraft:diamond" and not ready gives MISSING, and sources
            // then returns true.
            return ready ? Show.AT_HAND : Show.MISSING;
        }

        /** Whether sources for the material are shown: only when it is missing. */
        public static boolean sources(Show show) {
            return show == Show.MISSING;
        }

    }

    /**
     * The registry id of the item the claimant's next breakthrough requires ({@code ""} for no requirement,
     * or when it cannot be read).
     */
    public static String requirementId(CultivationData data) {
        // No data means no requirement, and the admission is never consulted.
        if (data == null) return "";
        try {
            Item item
                    = BreakthroughAdmission.requirementItem(data);
            // A null item and Items.f_41852_ both read as no requirement.
            if (item == null || item == Items.f_41852_) return "";
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            // A missing key gives "". Otherwise the key's string form still passes through the
            // length bound.
            return key == null ? "" : Rules.id(key.toString());
        } catch (Throwable unread) {
            // The requirement could not be read: show no material rather than throw.
            return "";
        }
    }
}
