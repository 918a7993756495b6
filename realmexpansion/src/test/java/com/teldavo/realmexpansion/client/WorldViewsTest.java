/*
 * Client-side checks of what appears in the world round the local player. Each test runs inside
 * at(), which gives it a fresh spot. In a finally block, at() resets the 9 by 5 by 9 box round
 * that spot, empties the main hand, sets one player flag back to false and returns the player to
 * where he stood. Tests build a scene with pool() or single block writes, then move time on by
 * posting client tick events through clientTicks() or by ticking the host. They then read the
 * counters shared through ClientTests: stage(BLOCKS) for drawing, and particles() and sounds() for
 * effects.
 */
package com.teldavo.realmexpansion.client;

import static com.teldavo.realmexpansion.client.ClientTests.mc;
import static com.teldavo.realmexpansion.client.ClientTests.me;
import static com.teldavo.realmexpansion.client.ClientTests.particles;
import static com.teldavo.realmexpansion.client.ClientTests.place;
import static com.teldavo.realmexpansion.client.ClientTests.sounds;
import static com.teldavo.realmexpansion.client.ClientTests.stage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.content.HigherStones;
import com.teldavo.realmexpansion.content.PondSurvey;
import com.teldavo.realmexpansion.content.SpiritStoneLevels;
import com.teldavo.realmexpansion.content.SpiritualGear;
import com.teldavo.realmexpansion.content.SpiritualLand;
import com.teldavo.realmexpansion.content.SpiritualWater;
import com.teldavo.realmexpansion.content.WaterGrade;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** What the client draws or sounds in the world round the player: ponds, lying stones, previews, gear. */
class WorldViewsTest {
    /**
     * The one render stage every drawing check in these tests counts, whether it expects something
     * drawn or zero.
     */
    static final RenderLevelStageEvent.Stage BLOCKS = RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS;

    static void clientTicks(int ticks) {
        // Posts END-phase client tick events straight onto the Forge bus, so client tick handlers
        // run without the game loop advancing; clientTicks(1) is one such pass.
        for (int i = 0; i < ticks; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Runs the body at a fresh spot of the client's world, the player standing over it; everything put there is cleared after. */
    static void at(Consumer<BlockPos> body) {
        BlockPos spot = Game.freshSpot();
        // The three coordinates read here go back into place() in the finally block, so each test
        // leaves the player where it found him.
        double x = me().m_20185_(), y = me().m_20186_(), z = me().m_20189_();
        try {
            body.accept(spot);
        } finally {
            // Clears a box from -4 to +4 in x and z and -2 to +2 in y round the spot, 9 × 5 × 9 =
            // 405 positions, which covers the 3 by 3 pool with its floor one below.
            for (BlockPos p : BlockPos.m_121940_(spot.m_7918_(-4, -2, -4), spot.m_7918_(4, 2, 4))) {
                mc().f_91073_.m_46597_(p, Blocks.f_50016_.m_49966_());
            }
            // Empties the main hand so a held stone or grass block cannot keep drawing its preview
            // in a later test.
            me().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            me().m_20260_(false);
            // Yaw and pitch are both reset to 0, whatever the test turned the player to.
            place(x, y, z, 0f, 0f);
        }
    }

    /** A three by three pool of spiritual water with its surface at the spot. */
    static void pool(BlockPos spot, WaterGrade grade) {
        BlockState water = SpiritualWater.set(grade).block().get().m_49966_();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The floor goes one block below the water, so each of the nine water cells sits
                // on a solid block instead of over whatever was there.
                mc().f_91073_.m_46597_(spot.m_7918_(dx, -1, dz), Blocks.f_50652_.m_49966_());
                mc().f_91073_.m_46597_(spot.m_7918_(dx, 0, dz), water);
            }
        }
    }

    @Test
    void aProjectingPondRaisesItsMembraneAndMotesRoundIt() {
        at(spot -> {
            pool(spot, WaterGrade.HIGH);
            // Stands 6.5 blocks east of the pool's centre, about 5 blocks past its edge (the pool
            // spans -1 to +1), turned with yaw 90.
            place(spot.m_123341_() + 6.5, spot.m_123342_() + 1, spot.m_123343_() + 0.5, 90f, 0f);
            particles(ParticleTypes.f_123810_);
            particles(ParticleTypes.f_175827_);
            Game.host().tick(RESCAN);
            assertEquals(1, SpiritualWaterDome.nearby().size(), "the pool is found");
            assertTrue(stage(BLOCKS) > 0, "membrane drawn");
            // Either kind of particle counts, so the check passes if the rescan produced any of
            // the two.
            assertTrue(particles(ParticleTypes.f_123810_) + particles(ParticleTypes.f_175827_) > 0, "motes at the doorway");
        });
        // By now at() has cleared the pool, so after a further rescan the dome list should be
        // empty and nothing should be drawn.
        Game.host().tick(RESCAN);
        assertEquals(0, stage(BLOCKS), "away from the pond nothing is drawn");
    }

    /** Ticks until the dome has looked for ponds again. */
    static final int RESCAN = 41;

    @Test
    void standingByAPondItsHumIsHeard() throws Exception {
        at(spot -> {
            pool(spot, WaterGrade.HIGH);
            // Stands over the middle of the pool, one block above its surface.
            place(spot.m_123341_() + 0.5, spot.m_123342_() + 1, spot.m_123343_() + 0.5, 0f, 0f);
            sounds();
            Game.host().tick(RESCAN);
            assertTrue(sounds().stream().anyMatch(s -> s.m_8070_() == SoundSource.AMBIENT), "the pool hums");
        });
        // Same pool and the same standing place as the first half, so the setting is the only
        // thing that differs between the two runs.
        try (AutoCloseable quiet = ClientTests.setting("spiritualWater.pondHum", false)) {
            at(spot -> {
                pool(spot, WaterGrade.HIGH);
                place(spot.m_123341_() + 0.5, spot.m_123342_() + 1, spot.m_123343_() + 0.5, 0f, 0f);
                sounds();
                Game.host().tick(RESCAN);
                assertTrue(sounds().stream().noneMatch(s -> s.m_8070_() == SoundSource.AMBIENT));
            });
        }
    }

    @Test
    void anUnstableStoneLyingOnTheGroundSendsUpABeam() {
        at(spot -> {
            mc().f_91073_.m_46597_(spot, Blocks.f_50652_.m_49966_());
            // The stone is placed 1.5 blocks above the block at spot, so it starts in the air and
            // has half a block to fall.
            ItemEntity stone = new ItemEntity(mc().f_91073_, spot.m_123341_() + 0.5, spot.m_123342_() + 1.5, spot.m_123343_() + 0.5,
                    new ItemStack(HigherStones.item(3, 0, 1)));
            // as the game places an entity it hears of
            stone.m_6027_(spot.m_123341_() + 0.5, spot.m_123342_() + 1.5, spot.m_123343_() + 0.5);
            mc().f_91073_.m_7967_(stone);
            try {
                // The player stands 20.5 blocks north of the stone and looks up 20 degrees, so the
                // beam is checked from a distance and not at the stone itself.
                place(spot.m_123341_() + 0.5, spot.m_123342_() + 1, spot.m_123343_() - 20.5, 0f, -20f);
                clientTicks(1);
                assertEquals(0, stage(BLOCKS), "still falling: no beam");
                // A one-block move down brings the item from 1.5 above the block onto its top,
                // because the collision stops it there. The next line confirms that before the
                // beam is expected.
                stone.m_6478_(MoverType.SELF, new Vec3(0, -1, 0));
                assertTrue(stone.m_20096_());
                clientTicks(1);
                assertTrue(stage(BLOCKS) > 0, "the beam rises");
            } finally {
                // at() clears only blocks, so the item entity is removed here by itself.
                stone.m_146870_();
            }
        });
    }

    @Test
    void holdingASpiritStoneOverWaterShowsTheWaterItWouldMake() {
        at(spot -> {
            mc().f_91073_.m_46597_(spot, Blocks.f_49990_.m_49966_());
            // Pitch 90 turns the player straight down at the block just below him.
            place(spot.m_123341_() + 0.5, spot.m_123342_() + 1, spot.m_123343_() + 0.5, 0f, 90f);
            clientTicks(1);
            assertEquals(0, stage(BLOCKS), "empty-handed: nothing");
            // The preview appears only once a spirit stone is held; the same block and view with
            // an empty hand drew nothing above.
            me().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SpiritStoneLevels.item(0, 1)));
            clientTicks(1);
            assertTrue(stage(BLOCKS) > 0, "outline, faint stone and grade name");
        });
    }

    @Test
    void holdingSpiritualGrassShowsWhereTheNextBlockFloats() throws Exception {
        at(spot -> {
            // Ten blocks above the spot with nothing placed there, so whatever is drawn comes from
            // the held item alone.
            place(spot.m_123341_() + 0.5, spot.m_123342_() + 10, spot.m_123343_() + 0.5, 0f, 0f);
            me().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SpiritualLand.GRASS_BLOCK_ITEM.get()));
            clientTicks(1);
            assertTrue(stage(BLOCKS) > 0, "ghost block drawn");
        });
        try (AutoCloseable off = ClientTests.setting("spiritualWater.levitatingGrassGhost", false)) {
            at(spot -> {
                place(spot.m_123341_() + 0.5, spot.m_123342_() + 10, spot.m_123343_() + 0.5, 0f, 0f);
                me().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SpiritualLand.GRASS_BLOCK_ITEM.get()));
                clientTicks(1);
                assertEquals(0, stage(BLOCKS));
            });
        }
    }

    @Test
    void aSneakingUseOfDarkMatterOutlinesThePondItWouldGrow() {
        at(spot -> {
            // A MID pool with the player two blocks above and looking straight down, so the use
            // has a pond in view.
            pool(spot, WaterGrade.MID);
            place(spot.m_123341_() + 0.5, spot.m_123342_() + 2, spot.m_123343_() + 0.5, 0f, 90f);
            me().m_21008_(InteractionHand.MAIN_HAND,
                    new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("teldavo_realm_expansion", "dark_matter_block"))));
            // Clears any preview left by an earlier use, so the null check after the first
            // right-click is meaningful.
            PondSurvey.forgetPreview();
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(me(), InteractionHand.MAIN_HAND));
            assertEquals(null, PondSurvey.preview(), "a plain use surveys nothing");
            // at() resets this flag to false, so the sneaking state set here does not outlast the
            // test.
            me().m_20260_(true);
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(me(), InteractionHand.MAIN_HAND));
            assertTrue(PondSurvey.preview() != null);
            assertTrue(stage(BLOCKS) > 0, "the pond's cells outlined");
            // The preview is dropped again so it is not drawn in later tests.
            PondSurvey.forgetPreview();
        });
    }

    @Test
    void anotherPlayersSpiritualGearSparkles() {
        // A second client player with a random id, made with the same client, level and connection
        // as the local one.
        LocalPlayer other = new LocalPlayer(mc(), mc().f_91073_, mc().m_91403_(), new GameProfile(UUID.randomUUID(), "Other"));
        // Three blocks along x from the local player, close enough to be in view.
        other.m_6034_(me().m_20185_() + 3, me().m_20186_(), me().m_20189_());
        other.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(SpiritualGear.steep(Items.f_42388_, WaterGrade.IMMORTAL)));
        mc().f_91073_.m_7967_(other);
        try {
            particles(ParticleTypes.DUST);
            // Forty host ticks give the sparkle handler time to run before the dust count is read.
            Game.host().tick(40);
            assertTrue(particles(ParticleTypes.DUST) > 0, "sparkles round the sword");
            // Only the invisibility changes between the two counts; the gear and the position stay
            // the same.
            other.m_6842_(true);
            Game.host().tick(40);
            assertEquals(0, particles(ParticleTypes.DUST), "an invisible player gives nothing away");
        } finally {
            // Removes the extra player even when an assertion fails, so later tests see only the
            // local one.
            other.m_146870_();
        }
    }
}
