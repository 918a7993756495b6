/*
 * Checks the tooltip lines the mod adds by posting ItemTooltipEvent for a stack with the local
 * player. The lines come back as plain strings, the first being the item name. Checks compare
 * against Game.text and Game.says so they follow the language files, not fixed strings. Tests that
 * change cultivation state save the client's realm and sub-stage, and the server's data as NBT,
 * and restore them in finally blocks.
 */
package com.teldavo.realmexpansion.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.registry.ModItems;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.content.EssenceThief;
import com.teldavo.realmexpansion.content.SpiritStoneLevels;
import com.teldavo.realmexpansion.content.SpiritualGear;
import com.teldavo.realmexpansion.content.SpiritualVessel;
import com.teldavo.realmexpansion.content.SteepedMarks;
import com.teldavo.realmexpansion.content.WaterGrade;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

/** The tooltip lines the mod adds, as the game asks for them: an ItemTooltipEvent on the Forge bus. */
class TooltipsTest {

    /** The tooltip of a stack for the local player, first line the item's name. */
    static List<String> tooltip(ItemStack stack) {
        Game.host();
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41786_());
        // The list starts with the name line only, so any further line comes from a listener. The
        // supplier passes false as the event's last argument.
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, Minecraft.m_91087_().f_91074_, lines, () -> false));
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void bloodEssenceTellsItIsHuntedAndWhoseItWas() {
        ItemStack essence = new ItemStack(ModItems.HUMAN_BLOOD_ESSENCE.get(1).get());
        List<String> plain = tooltip(essence);
        assertTrue(plain.contains(Game.text(BloodEssenceTooltips.HUNTED)), plain.toString());
        // The essence is made from HUMAN_BLOOD_ESSENCE.get(1), and the check expects CLIMBS at the
        // same index, 1.
        assertTrue(plain.contains(Game.text(BloodEssenceTooltips.CLIMBS[1])), plain.toString());
        assertFalse(plain.contains(Game.text(BloodEssenceTooltips.TAKEN)), plain.toString());

        // A KEY_TAKEN string tag on the stack is enough to add the TAKEN line.
        essence.m_41784_().m_128359_(EssenceThief.KEY_TAKEN, "someone");
        assertTrue(tooltip(essence).contains(Game.text(BloodEssenceTooltips.TAKEN)));
    }

    @Test
    void steepedMarksAreListedUnderTheName() {
        ItemStack stick = new ItemStack(Items.f_42416_);
        // A plain item gets only its name line.
        assertEquals(1, tooltip(stick).size());
        // Builds the mark value by applying Rules.with twice, starting from 0. The tooltip must
        // then grow to three lines, the second a steeped-mark line.
        stick.m_41784_().m_128405_(SteepedMarks.KEY, SteepedMarks.Rules.with(SteepedMarks.Rules.with(0, 0), 2));
        List<String> lines = tooltip(stick);
        assertEquals(3, lines.size(), lines.toString());
        assertTrue(Game.says(lines.get(1), "tooltip.teldavo_realm_expansion.steeped_mark"), lines.toString());
    }

    @Test
    void stoneWorthShowsAHintThenTheWorthWithShift() {
        ItemStack stone = new ItemStack(SpiritStoneLevels.item(2, 1));
        assertTrue(tooltip(stone).contains(Game.text(StoneWorthTooltip.KEY + "hint")));
        var shift = Minecraft.m_91087_().f_91066_.f_92090_;
        // Holds f_92090_ down for the worth lines and releases it in finally, so later tooltips
        // show the hint again.
        shift.m_7249_(true);
        try {
            List<String> lines = tooltip(stone);
            assertTrue(lines.contains(Game.text(StoneWorthTooltip.KEY + "head")), lines.toString());
            // two grades below a grade-2 stone, one worth line each
            assertEquals(2, lines.stream().filter(l -> Game.says(l, StoneWorthTooltip.KEY + "qi")).count(), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> Game.says(l, StoneWorthTooltip.KEY + "pressed")), lines.toString());
            // A grade-0 stone gets the "lowest" line instead.
            assertTrue(tooltip(new ItemStack(SpiritStoneLevels.item(0, 1))).contains(Game.text(StoneWorthTooltip.KEY + "lowest")));
            List<String> steeped = tooltip(new ItemStack(SpiritStoneLevels.item(1, 3)));
            assertTrue(steeped.stream().anyMatch(l -> Game.says(l, StoneWorthTooltip.KEY + "steeped")), steeped.toString());
        } finally {
            shift.m_7249_(false);
        }
    }

    @Test
    void pillOddsShowOnlyWhenThePillCounts() {
        Game.host();
        CultivationData data = CultivationCapability.get(Minecraft.m_91087_().f_91074_).orElseThrow();
        Realm realm = data.getRealm();
        SubStage stage = data.getSubStage();
        ItemStack pill = new ItemStack(ModItems.BLOOD_SPIRIT_PILL.get());
        CultivationData server = CultivationCapability.get(Game.player()).orElseThrow();
        // The server's cultivation data is saved whole as NBT and read back in finally, undoing
        // identity, realm, sub-stage and progress together.
        CompoundTag saved = server.serializeNBT();
        try {
            // Chooses an identity only if the client has none yet, before the realm is set.
            if (!data.hasChosenIdentity()) data.chooseIdentity("test", null, null, null);
            // QI_REFINING at EARLY gives "not_now"; moving to PEAK must replace it with one of the
            // five odds keys on line two.
            data.setRealm(Realm.QI_REFINING);
            data.setSubStage(SubStage.EARLY);
            assertTrue(tooltip(pill).contains(Game.text(PillOddsTooltip.KEY + "not_now")), tooltip(pill).toString());
            data.setSubStage(SubStage.PEAK);
            List<String> lines = tooltip(pill);
            assertTrue(lines.size() > 1 && java.util.stream.Stream.of("no_roll", "capped", "nought", "wakes", "rises").anyMatch(k -> Game.says(lines.get(1), PillOddsTooltip.KEY + k)), lines.toString());
            assertFalse(lines.contains(Game.text(PillOddsTooltip.KEY + "not_now")), lines.toString());
            // a ticket pill never shows odds
            assertEquals(1, tooltip(new ItemStack(ModItems.ZHUJI_DAN.get())).size());

            // the bar full at the Peak, the roll is open: the pill's line tells the odds before and after it
            server.chooseIdentity("test", null, null, null);
            server.setRealm(Realm.FOUNDATION_BUILDING);
            server.setSubStage(SubStage.PEAK);
            // A quarter of Long.MAX_VALUE fills the bar, with room left so adding to it cannot
            // overflow a long.
            server.setCultivationProgress(Long.MAX_VALUE / 4);
            data.setRealm(Realm.FOUNDATION_BUILDING);
            Game.host().tick(21);
            // Read only after 21 host ticks, with the client realm matched to the server's. Line
            // two must be the opening of the "rises" text followed by two percentages, for example
            // "… 12% -> 30%".
            String odds = tooltip(pill).get(1);
            assertTrue(odds.matches(Pattern.quote(Game.opening(PillOddsTooltip.KEY + "rises")) + "\\d+% -> \\d+%"), odds);
        } finally {
            data.setRealm(realm);
            data.setSubStage(stage);
            server.deserializeNBT(saved);
        }
    }

    @Test
    void aVesselTellsTheShareOfItsGradeTheRiderDraws() {
        Game.host();
        CultivationData data = CultivationCapability.get(Minecraft.m_91087_().f_91074_).orElseThrow();
        Realm realm = data.getRealm();
        // Takes the first registered vessel; which one doesn't matter for the share lines.
        ItemStack vessel = new ItemStack(SpiritualVessel.all().values().iterator().next().get());
        assertEquals(1, tooltip(vessel).size(), "a plain vessel has no grade to share");
        SpiritualVessel.raiseTo(vessel, WaterGrade.INFERIOR);
        try {
            data.setRealm(Realm.MORTAL);
            List<String> mortal = tooltip(vessel);
            assertTrue(mortal.stream().anyMatch(l -> Game.says(l, "tooltip.teldavo_realm_expansion.vessel_share.draws")), mortal.toString());
            // The last Realm constant is the highest, and at that realm the vessel line says
            // "full".
            data.setRealm(Realm.values()[Realm.values().length - 1]);
            assertTrue(tooltip(vessel).contains(Game.text("tooltip.teldavo_realm_expansion.vessel_share.full")), tooltip(vessel).toString());
        } finally {
            data.setRealm(realm);
        }
    }

    @Test
    void gearTellsItsFlightAndCleansings() {
        ItemStack sword = new ItemStack(SpiritualGear.steep(Items.f_42388_, WaterGrade.IMMORTAL));
        List<String> lines = tooltip(sword);
        assertTrue(lines.stream().anyMatch(l -> Game.says(l, "tooltip.teldavo_realm_expansion.flight") || Game.says(l, "tooltip.teldavo_realm_expansion.flight_hover")), lines.toString());
        // An item steeped at IMMORTAL must list 0 of 9 cleansings.
        assertTrue(lines.contains(Game.text("tooltip.teldavo_realm_expansion.cleansed", 0, 9)), lines.toString());
        // With the Unbreakable tag set, the cleansing line disappears.
        sword.m_41784_().m_128379_("Unbreakable", true);
        assertFalse(tooltip(sword).stream().anyMatch(l -> Game.says(l, "tooltip.teldavo_realm_expansion.cleansed")));

        ItemStack demonic = new ItemStack(SpiritualGear.demonicOf(Items.f_42388_, WaterGrade.LOW));
        assertTrue(tooltip(demonic).stream().anyMatch(l -> Game.says(l, "tooltip.teldavo_realm_expansion.demonic_blade")));
    }
}
