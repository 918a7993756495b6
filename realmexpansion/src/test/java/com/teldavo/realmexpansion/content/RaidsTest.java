/*
 * Follows a raid from start to end: the warning, the landing round a nascent-soul player's base,
 * the raid bar shown to him, a thief emptying a chest three blocks off, and a slain raider
 * dropping one grade of spirit stone. The second test kills single raiders tagged with a home
 * world and checks their world's material drops. It also checks that every home world in
 * HomeWorlds.Rules.OURS names a loot table other than the empty one. The bars are read from
 * RaidBar's private static WATCHES map.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.registry.ModItems;
import com.teldavo.realmexpansion.Game;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A raid on a player at his base: the war horn warns him, a party from another world lands around him, a bar shows
 * how many are left, and a raider the player kills drops spoils of his grade, and the thieves among them rob the chests by his bed.
 */
class RaidsTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    /** The raid bars shown now. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> bars() throws ReflectiveOperationException {
        // The field is static, so get is called with null, and setAccessible opens the private
        // field.
        Field watches = RaidBar.class.getDeclaredField("WATCHES");
        watches.setAccessible(true);
        return (Map<String, Object>) watches.get(null);
    }

    private static ServerBossEvent barOf(Object watch) throws ReflectiveOperationException {
        // Watches are typed as Object here, so the bar field is looked up on each watch's own
        // runtime class and cast to a server boss bar.
        Field bar = watch.getClass().getDeclaredField("bar");
        bar.setAccessible(true);
        return (ServerBossEvent) bar.get(watch);
    }

    @Test
    void aWarnedRaidLandsShowsItsBarAndItsRaidersDropSpoils() {
        PlayerActs.inSpace(() -> {
            ServerLevel level = Game.overworld();
            BlockPos base = Game.freshSpot();
            MortalActs.ground(level, base, 55);
            ServerPlayer player = PlayerActs.playerAt(base);
            CultivationData data = PlayerActs.freshData(player);
            data.setRealm(Realm.NASCENT_SOUL);
            // Sets the player's overworld respawn point to the base; the finally block clears it
            // by passing null.
            player.m_9158_(Level.f_46428_, base, 0.0F, true, false);
            BlockPos chest = base.m_7918_(3, 0, 3);
            level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
            ((Container) level.m_7702_(chest)).m_6836_(0, new ItemStack(Items.f_42416_, 16));
            List<WanderingCultivatorEntity> raiders = List.of();
            try (AutoCloseable soon = PlayerActs.setting("raidWarningSeconds", 10)) {
                int before = player.receivedMessages().size();
                Raids.announce(player, level, "minecraft:overworld", base, level.m_46467_());
                assertTrue(PlayerActs.toldSince(player, before).stream().anyMatch(line -> Game.says(line, Raids.WARNED)));
                for (int i = 0; i < 300 && PlayerActs.toldSince(player, before).stream()
                        .noneMatch(line -> Game.says(line, Raids.LANDED)); i++) {
                    Game.host().tick(1);
                }
                raiders = level.m_6443_(WanderingCultivatorEntity.class, new AABB(base).m_82400_(60.0), Raids::raiding);
                assertFalse(raiders.isEmpty(), "the party landed");

                // Waits one full RaidBar.Rules.EVERY interval plus a tick, so the bar has had a
                // chance to add the player.
                Game.host().tick(RaidBar.Rules.EVERY + 1);
                boolean shown = false;
                for (Object watch : bars().values()) shown |= barOf(watch).m_8324_().contains(player);
                assertTrue(shown, "the raid bar is shown to the player");

                before = player.receivedMessages().size();
                Container box = (Container) level.m_7702_(chest);
                // Waits up to 600 ticks for slot 0 to empty; before was reset just above, so only
                // messages from this stretch are searched for the theft.
                for (int i = 0; i < 600 && !box.m_8020_(0).m_41619_(); i++) Game.host().tick(1);
                assertTrue(box.m_8020_(0).m_41619_(), "a thief emptied the chest by the bed");
                assertTrue(PlayerActs.toldSince(player, before).stream().anyMatch(line -> Game.says(line, RaidThieves.STOLE)));

                // Skips any raider already removed from the world during the ticks above.
                WanderingCultivatorEntity slain = raiders.stream().filter(r -> !r.m_213877_()).findFirst().orElseThrow();
                // The drop area, two blocks round the raider's box, is taken before the kill
                // because the body is gone afterwards.
                AABB fell = slain.m_20191_().m_82400_(2.0);
                // A million damage points, credited to the player, kills outright, and the removal
                // is checked with no tick in between.
                slain.m_6469_(player.m_269291_().m_269075_(player), 1.0E6F);
                assertTrue(slain.m_213877_());
                List<ItemEntity> spoils = level.m_6443_(ItemEntity.class, fell, e -> true);
                // Any of the four stone grades passes, because which one drops follows the
                // raider's grade.
                assertTrue(spoils.stream().anyMatch(e -> e.m_32055_().m_41720_() == ModItems.LOW_SPIRIT_STONE.get()
                        || e.m_32055_().m_41720_() == ModItems.MID_SPIRIT_STONE.get()
                        || e.m_32055_().m_41720_() == ModItems.HIGH_SPIRIT_STONE.get()
                        || e.m_32055_().m_41720_() == ModItems.SUPREME_SPIRIT_STONE.get()), "spirit stones: " + spoils);
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                raiders.forEach(WanderingCultivatorEntity::m_146870_);
                player.m_9158_(Level.f_46428_, null, 0.0F, false, false);
            }
        });
    }

    /** A raider from the given home, slain by a player: what lies where he fell. */
    private static List<ItemEntity> spoilsOf(String home) {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = PlayerActs.playerAt(spot);
        WanderingCultivatorEntity raider = PlayerActs.cultivator(level, spot.m_7918_(2, 0, 0));
        // The raid flag and the home-world id go into the raider's persistent data before he is
        // added to the world.
        raider.getPersistentData().m_128379_(Raids.TAG_RAID, true);
        raider.getPersistentData().m_128359_(HomeWorlds.TAG_HOME, home);
        level.m_7967_(raider);
        AABB fell = raider.m_20191_().m_82400_(2.0);
        raider.m_6469_(player.m_269291_().m_269075_(player), 1.0E6F);
        // No tick runs between the kill and the search, so the spoils must spawn during the damage
        // call.
        return level.m_6443_(ItemEntity.class, fell, e -> true);
    }

    /**
     * A raider from a home world of ours drops that world's material beside his stones, a vanilla block too (the
     * ashfall's basalt); every home world has its table.
     */
    @Test
    void aRaiderDropsHisHomeWorldsMaterialAndEveryHomeWorldHasItsSpoils() {
        // Exactly one peak-stone item entity must lie there; the count is of entities, not of
        // items inside their stacks.
        assertTrue(spoilsOf("teldavo_realm_expansion:nine_peaks").stream()
                .filter(e -> e.m_32055_().m_41720_() == XiaoWorlds.PEAK_STONE_ITEM.get()).count() == 1, "a handful of peak stone");
        List<ItemEntity> ashfall = spoilsOf("teldavo_realm_expansion:ashfall");
        assertTrue(ashfall.stream().anyMatch(e -> BuiltInRegistries.ITEM.m_7981_(e.m_32055_().m_41720_()).toString()
                .equals("minecraft:basalt")), "basalt: " + ashfall);

        LootDataManager tables = Game.host().server.m_278653_();
        for (String home : HomeWorlds.Rules.OURS.keySet()) {
            // Each table named by worldTable must be some table other than LootTable's shared
            // empty constant.
            assertNotSame(LootTable.f_79105_, tables.m_278676_(new ResourceLocation("teldavo_realm_expansion",
                    RaidSpoils.Rules.worldTable(home))), home);
        }
    }
}
