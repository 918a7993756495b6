/*
 * Tests that a bow and a crossbow steeped in top water become the top spiritual bow and crossbow,
 * and that arrows tied to them strike by WaterGrade.TOP.weaponScale(). Each arrow comes from the
 * local arrow() helper and is not yet in the level. Its plain value is read first, then read again
 * after the level adds it, or after the steeped bow's customArrow takes it. The second test puts a
 * charged steeped crossbow only in the off hand and expects a bolt from the vanilla crossbow in
 * the main hand to stay plain.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Bows and crossbows steeped in the ponds; their arrows strike by the grade's weapon scale. */
class SteepedBowsTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    /**
     * A local arrow type, so that arrows can be built straight from AbstractArrow's constructor
     * for the tests.
     */
    private static final EntityType<AbstractArrow> ARROW = new EntityType<>(AbstractArrow::new, MobCategory.MISC, 0.5F, 0.5F, "minecraft:arrow");

    /**
     * Owned by the shooter, flagged from the crossbow argument and placed 1.5 above his feet. It
     * is not added to the level, so the caller can read its plain value first.
     */
    private static AbstractArrow arrow(ServerLevel level, ServerPlayer shooter, boolean fromCrossbow) {
        AbstractArrow arrow = new AbstractArrow(ARROW, level);
        arrow.m_5602_(shooter);
        arrow.m_36793_(fromCrossbow);
        arrow.m_6034_(shooter.m_20185_(), shooter.m_20186_() + 1.5, shooter.m_20189_());
        return arrow;
    }

    @Test
    void bowsSteepAndTheirArrowsStrikeHarder() {
        List<ItemStack> out = SteepingKit.steep(WaterGrade.TOP, new ItemStack(SteepingKit.item("minecraft:bow")), new ItemStack(SteepingKit.item("minecraft:crossbow")));
        assertSame(SteepingKit.item("teldavo_realm_expansion:top_spiritual_bow"), out.get(0).m_41720_());
        assertSame(SteepingKit.item("teldavo_realm_expansion:top_spiritual_crossbow"), out.get(1).m_41720_());

        ServerLevel level = SteepingKit.level();
        BlockPos at = SteepingKit.ground(level, Blocks.f_50652_);
        // A copy is tagged Charged so the player holds a loaded steeped crossbow while the bolt is
        // added.
        ItemStack crossbow = out.get(1).m_41777_();
        crossbow.m_41784_().m_128379_("Charged", true);
        ServerPlayer player = SteepingKit.stand(level, at, crossbow);
        AbstractArrow bolt = arrow(level, player, true);
        // Read before the level adds the bolt, which is where the raise is expected to happen.
        double plain = bolt.m_36789_();
        level.m_7967_(bolt);
        assertEquals(plain * WaterGrade.TOP.weaponScale(), bolt.m_36789_(), 1e-9);
        // Adding the same bolt again must leave it at plain × scale, not plain × scale × scale.
        level.m_7967_(bolt);
        assertEquals(plain * WaterGrade.TOP.weaponScale(), bolt.m_36789_(), 1e-9, "an arrow is raised once");
        // Taken out of the shared level so that later tests don't meet it.
        bolt.m_146870_();

        // The bow's path goes through customArrow rather than the level. The same plain value is
        // expected because arrow() builds both arrows alike.
        AbstractArrow shot = ((net.minecraft.world.item.BowItem) out.get(0).m_41720_()).customArrow(arrow(level, player, false));
        assertEquals(plain * WaterGrade.TOP.weaponScale(), shot.m_36789_(), 1e-9);
    }

    @Test
    void aVanillaCrossbowsBoltIsNotRaisedByASteepedOneChargedInTheOffHand() {
        ServerLevel level = SteepingKit.level();
        ItemStack vanilla = new ItemStack(SteepingKit.item("minecraft:crossbow"));
        vanilla.m_41784_().m_128379_("Charged", true);
        ItemStack steeped = new ItemStack(SteepingKit.item("teldavo_realm_expansion:top_spiritual_crossbow"));
        steeped.m_41784_().m_128379_("Charged", true);
        ServerPlayer player = SteepingKit.stand(level, SteepingKit.ground(level, Blocks.f_50652_), vanilla);
        player.m_21008_(InteractionHand.OFF_HAND, steeped);
        AbstractArrow bolt = arrow(level, player, true);
        double plain = bolt.m_36789_();
        level.m_7967_(bolt);
        // The off hand is emptied before the assertion, so the shared player is cleared even when
        // the check fails.
        player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        bolt.m_146870_();
        assertEquals(plain, bolt.m_36789_(), 1e-9);
    }
}
