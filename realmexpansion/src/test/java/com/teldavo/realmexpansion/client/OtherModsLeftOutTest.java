/*
 * Runs under the tag for a game without the other mods and checks how the mod carries on without
 * them. No config-editor tabs or descriptions are registered, and the health bar is drawn by this
 * mod. A stone in a Curios slot counts neither as worn nor gets its outline, and no Ad Astra
 * planet files are read.
 */
package com.teldavo.realmexpansion.client;

import static com.teldavo.realmexpansion.client.ClientTests.frame;
import static com.teldavo.realmexpansion.client.ClientTests.hud;
import static com.teldavo.realmexpansion.client.ClientTests.me;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.configext.client.ConfigDescriptionRegistry;
import com.teldavo.configext.client.CustomTabManager;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.content.AdAstraWorlds;
import com.teldavo.realmexpansion.content.SpiritStoneLevels;
import com.teldavo.realmexpansion.content.StoneCharms;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** The code's own ways where the other mods it names are left out: the config editor, Curios, Ad Astra. */
@Tag(Game.WITHOUT_OTHER_MODS)
class OtherModsLeftOutTest {

    @Test
    void withoutTheConfigEditorNoTabsAreAddedAndTheHealthBarIsOurs() {
        // The host is started before the static registries are read, so their emptiness reflects a
        // completed start.
        Game.host();
        assertFalse(ModList.get().isLoaded("teldavo_config_ext"));
        assertTrue(CustomTabManager.tabs().isEmpty());
        assertTrue(ConfigDescriptionRegistry.TAB_DESCRIPTIONS.isEmpty());
        assertTrue(ConfigDescriptionRegistry.ENTRIES.isEmpty());
        // from the first heart, though the bar is left to the config editor as the settings ship
        assertTrue(hud().contains("20 / 20"));
    }

    @Test
    void withoutCuriosNoStoneIsWornNorMarkedBesideTheBar() {
        // The Curios API classes are still there and yield an inventory; the test shows that a
        // stone put into it is ignored.
        CuriosApi.Inventory slots = CuriosApi.getCuriosInventory(me()).resolve().orElseThrow();
        try {
            slots.setStackInSlot(0, new ItemStack(SpiritStoneLevels.item(SpiritStoneLevels.Rules.SUPREME, 2)));
            assertTrue(StoneCharms.worn(me()).isEmpty(), "no Curios to wear it in");
            // No fill in the frame may use the mark's outline colour.
            assertFalse(frame().fills.stream().anyMatch(f -> f.colour() == StoneCharmMark.OUTLINE));
        } finally {
            slots.setStackInSlot(0, ItemStack.f_41583_);
        }
    }

    @Test
    void withoutAdAstraItsPlanetFilesAreNotRead() {
        Game.host();
        // An empty list means no planet was read.
        assertTrue(AdAstraWorlds.planets().isEmpty());
    }
}
