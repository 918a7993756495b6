/*
 * Runs with the other mods left out and checks that the sects bridge stays inert. Its mixin plugin
 * refuses the reservoir mixin and sets no claim property, and the reservoir class gains no hold
 * interface. The recipe map also keeps both entries, and a stone's tooltip lists no reservoir
 * trade. The second test checks the bridge's reflective method lookup and its pure rules for beast
 * health gain by layer and the near-immortal test.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import com.teldavo.sectaddon.menu.ReservoirBlockEntity;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.WorldGenLevel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** The sects add-on left out: its mixins stay off; and the bridge's answers. */
@Tag(Game.WITHOUT_OTHER_MODS)
class SectsTest {

    @BeforeAll
    static void boot() {
        // Starts the host before any test, so mixins and registries are settled before they are
        // checked.
        Game.host();
    }

    @Test
    void withoutTheSectsModItsMixinsStayOff() {
        assertFalse(SectsBridge.present());
        // the plugin the sects mixin config names, asked as the agent asks it
        SectsBridgePlugin plugin = new SectsBridgePlugin();
        // The plugin is loaded with the sects mixin package name, as the mixin agent would load
        // it, before it is asked about any target.
        plugin.onLoad("com.teldavo.realmexpansion.mixin.sects");
        assertFalse(plugin.shouldApplyMixin("com.teldavo.sectaddon.menu.ReservoirBlockEntity",
                "com.teldavo.realmexpansion.mixin.sects.SectsReservoirEntityMixin"));
        assertNull(System.getProperty(SectsBridgePlugin.CLAIM), "the bridge is not claimed without the mod");
        assertFalse(ReservoirHold.class.isAssignableFrom(ReservoirBlockEntity.class), "the bowl mixins did not apply");

        // Rules.applies takes two flags and a mixin name: the reservoir mixin passes with only the
        // first flag, while the beast-state mixin passes only when the second is set as well.
        assertTrue(SectsBridgePlugin.Rules.applies(true, false, "a.b.SectsReservoirBlockMixin"));
        assertFalse(SectsBridgePlugin.Rules.applies(true, false, "a.b.SectsBeastStateMixin"), "an answering mixin needs the claim");
        assertTrue(SectsBridgePlugin.Rules.applies(true, true, "SectsBeastStateMixin"));
        assertFalse(SectsBridge.Rules.shouldBridge(true, "someone_else"));

        // no sects mod, no bowl recipe replaced
        Map<ResourceLocation, Object> recipes = new HashMap<>();
        recipes.put(new ResourceLocation(SpiritReservoir.Rules.THEIR_RECIPE), "theirs");
        recipes.put(new ResourceLocation(SpiritReservoir.Rules.OUR_RECIPE), "ours");
        // With the sects mod absent, a size of 2 shows that neither the add-on's recipe nor this
        // mod's was removed.
        SpiritReservoir.replaceRecipe(recipes);
        assertEquals(2, recipes.size());

        // no reservoir, no reservoir trade on a stone's tooltip
        Minecraft.m_91087_().f_91066_.f_92090_.m_7249_(true);
        // The option switched on just above is switched off again in finally, so other tests see
        // it off whatever the assert does.
        try {
            List<String> lines = StoneWorthTest.tooltip(new ItemStack(SpiritStoneLevels.item(SpiritStoneLevels.Rules.HIGH, 3)))
                    .stream().map(SteepingKit::key).toList();
            assertEquals(List.of(StoneWorthTest.KEY + "head", StoneWorthTest.KEY + "qi", StoneWorthTest.KEY + "qi",
                    StoneWorthTest.KEY + "steeped"), lines);
        } finally {
            Minecraft.m_91087_().f_91066_.f_92090_.m_7249_(false);
        }
    }

    @Test
    void theBridgeAnswersOnlyTheSettlementsTwoArgumentLookup() throws Exception {
        Method answered = SectsBridge.declaredMethod(Class.forName(SectsBridge.Rules.FEATURE), SectsBridge.Rules.RESOLVE,
                new Class<?>[] {WorldGenLevel.class, Object.class});
        assertSame(SectsBridge.class, answered.getDeclaringClass());
        // A name with no declared method must raise NoSuchMethodException rather than return null.
        assertThrows(NoSuchMethodException.class, () -> SectsBridge.declaredMethod(SectsBridge.class, "nothing", new Class<?>[0]));
        assertEquals(1.2, SectsBridge.Rules.beastHealthGain(3), 1e-9);
        assertEquals(19.0, SectsBridge.Rules.beastHealthGain(20), 1e-9, "past the table the last entry holds");
        assertTrue(SectsBridge.Rules.nearImmortal(5, 8, 12_000));
        assertFalse(SectsBridge.Rules.nearImmortal(-1, 8, 500));
    }
}
