/*
 * Runs the server-side behaviour of wandering cultivators around spiritual water. Ponds reported
 * through serve heal nearby cultivators and pass qi to them through a method handle that is looked
 * up once and then cached. Player ticks lower favorability when coveted water is shown, and hurt
 * events may take the shown item from the player. Death events drop graded water from a
 * cultivator's pack or a player's inventory. Rules holds the arithmetic as static functions with
 * no world access, so the event handlers only gather inputs and act on the answers.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.common.Mod;

/**
 * Wandering cultivators and spiritual water.
 *
 * <ul>
 *   <li><b>They cultivate in the field.</b> A cultivator standing in a pond's
 *       reach heals and absorbs the pond's qi.</li>
 *   <li><b>They covet the water on the player's person.</b> A coveted item in
 *       hand lowers the favorability of every cultivator within sight of the
 *       player once a second, by an amount set by the item's grade.</li>
 *   <li><b>They snatch.</b> A cultivator that hurts the player has a
 *       configurable chance to take the shown item, either knocking it loose
 *       or putting it into its own inventory.</li>
 *   <li><b>Death spills the water.</b> A dying cultivator drops the water in
 *       its pack; a dying player may drop the water carried.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WildCultivators {

    /** Cultivators inside this radius of the player can covet what is shown. */
    private static final double SIGHT = 24.0;

    private WildCultivators() {}

    /** Pure rules. */
    public static final class Rules {

        /** Favorability below which a cultivator turns hostile. */
        public static final int HOSTILE_BELOW = -10;

        private Rules() {}

        /**
         * Favorability a cultivator loses per second of seeing water of this
         * grade. No grade costs nothing.
         */
        public static int greedPerSecond(WaterGrade grade) {
            if (grade == null) return 0;
            // The grade's ordinal is the key into Greed's table, so reordering WaterGrade
            // constants changes the cost.
            return Greed.Rules.greedPerSecond(grade.ordinal());
        }

        /**
         * Seconds of sustained display that push the regard below
         * {@link #HOSTILE_BELOW}, or {@link Integer#MAX_VALUE} if never.
         */
        public static int secondsToTurn(int regard, WaterGrade grade) {
            int greed = greedPerSecond(grade);
            if (greed <= 0) return Integer.MAX_VALUE;
            // A regard already below the line needs no more seconds; a regard of exactly -10 still
            // needs one more second.
            if (regard < HOSTILE_BELOW) return 0;
            // With regard 0 and a greed of 3: (0 + 10) / 3 + 1 = 4, and four seconds take the
            // regard to -12, below -10, while three seconds leave it at -9.
            return (regard - HOSTILE_BELOW) / greed + 1;
        }

        /**
         * Whether a roll in [0, 100) lands under the snatch chance; a chance of
         * 0 never hits and 100 or more always does.
         */
        public static boolean snatches(int roll, int chancePercent) {
            // A chance above 100 is clamped, so any roll from nextInt(100) hits; for example, roll
            // 37 hits against a chance of 40 and misses against 37.
            return chancePercent > 0 && roll >= 0 && roll < Math.min(100, chancePercent);
        }

        /** The higher of the two hands' grades, or whichever one is present. */
        public static WaterGrade treasure(WaterGrade main, WaterGrade off) {
            if (main == null) return off;
            if (off == null) return main;
            // On equal grades the main hand wins.
            return off.ordinal() > main.ordinal() ? off : main;
        }

        /** Qi a cultivator takes from a pond: contact qi in the water, aura qi otherwise. */
        public static int qiFor(SpiritualWaterField.Pond pond, boolean submerged) {
            if (pond == null) return 0;
            return submerged ? pond.contactQi() : pond.auraQi();
        }

        /** Like {@link #qiFor}, with the aura sampled at the given position. */
        public static int qiAt(SpiritualWaterField.Pond pond, boolean submerged,
                               double x, double y, double z) {
            if (pond == null) return 0;
            // Unlike qiFor, the aura value can vary with the sampled position, while the contact
            // value does not.
            return submerged ? pond.contactQi() : pond.auraQiAt(x, y, z);
        }
    }

    /** Grade of the spiritual water in a stack, or null if it holds none. */
    public static WaterGrade gradeOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        // A bucket always reports its tier; a vessel reports its grade only when its fluid
        // contents are not empty.
        if (stack.getItem() instanceof SpiritualWater.Bucket bucket) return bucket.tier();
        if (SpiritualVessel.isVessel(stack)) {
            FluidStack held = SpiritualVesselItem.contents(stack);
            return held.isEmpty() ? null : SpiritualVessel.grade(stack);
        }
        return null;
    }

    // ---- Appetite in the field ----

    /** A pond source already served in the current tick. */
    private record Served(String dimension, long core) {}

    /**
     * Holds the pond cores already fed during the tick stored in servedAt and is cleared when the
     * game time moves on, so several callers in one tick cannot feed the same source twice.
     */
    private static final Set<Served> SERVED = new HashSet<>();
    private static long servedAt = Long.MIN_VALUE;

    /** Reflective handle to the cultivator's qi absorption, looked up once. */
    private static volatile MethodHandle absorber;
    /**
     * Set only after the lookup has finished, so a failed lookup leaves absorber null permanently
     * and is never tried again.
     */
    private static volatile boolean looked;

    /** Feeds the cultivators standing at the given ponds, each pond source at most once per tick. */
    public static void serve(ServerLevel level, List<SpiritualWaterField.Pond> ponds) {
        // Returns before the tick bookkeeping when cultivation is disabled or there are no ponds,
        // so SERVED is only reset on calls that can feed.
        if (!WaterNumbers.cultivatorsCultivate || ponds == null || ponds.isEmpty()) return;
        if (absorber() == null) return;                   // no absorption available
        long now = level.getGameTime();
        if (now != servedAt) {                           // at most once per world-tick
            SERVED.clear();
            servedAt = now;
        }
        for (SpiritualWaterField.Pond pond : ponds) {
            if (pond.core() == null || pond.reach() <= 0) continue;
            // The key joins the dimension name and the packed core position, so equal coordinates
            // in two dimensions count as separate sources.
            if (!SERVED.add(new Served(level.dimension().location().toString(), pond.core().asLong()))) continue; // same source, this pass
            feed(level, pond);
        }
    }

    private static void feed(ServerLevel level, SpiritualWaterField.Pond pond) {
        double reach = pond.reach();
        SpiritualWaterField.Box rim = pond.box();
        // Block bounds are inclusive, so the max side is widened by one to cover the full last
        // block before the reach is added; the box is only a coarse query, and covers filters it
        // exactly.
        AABB area = new AABB(rim.minX() - reach, rim.minY() - reach, rim.minZ() - reach,
                rim.maxX() + 1 + reach, rim.maxY() + 1 + reach, rim.maxZ() + 1 + reach);
        for (WanderingCultivatorEntity npc : level.getEntitiesOfClass(
                WanderingCultivatorEntity.class, area, LivingEntity::isAlive)) {
            if (!pond.covers(npc.getX(), npc.getY(), npc.getZ())) continue;
            if (!LivingLand.absorbing(npc)) continue;
            if (npc.getHealth() < npc.getMaxHealth()) {
                float heal = LivingLand.cultivatorHeal(npc, pond.tier());
                if (heal > 0f) npc.heal(heal);
            }
            // Counts as submerged only when the water tier at the cultivator's own block matches
            // this pond's tier.
            boolean submerged = SpiritualWaterField.tierAt(level, npc.blockPosition()) == pond.tier();
            int qi = Rules.qiAt(pond, submerged, npc.getX(), npc.getY(), npc.getZ());
            // Meditating on a cushion adds the configured bonus.
            if (npc.isMeditatingOnCushion()) {
                qi = NpcCushions.Session.seatedQi(qi, RealmExpansionConfig.npcCushionQiBonus());
            }
            // Checked after the cushion bonus, so a positive bonus cannot create qi from a
            // position that yields none.
            if (qi <= 0) continue;
            long absorbed = absorb(npc, qi);
            if (absorbed <= 0) continue;                  // nothing taken in
            // Particles follow only an absorption that took something, and then on about one pass
            // in three.
            if (level.getRandom().nextInt(3) == 0) {
                level.sendParticles(ParticleTypes.ENCHANT,
                        npc.getX(), npc.getY() + 1.4, npc.getZ(), 6, 0.4, 0.5, 0.4, 0.4);
            }
        }
    }

    private static MethodHandle absorber() {
        if (!looked) {
            // Double-checked locking: the volatile flag lets later calls skip the lock, and the
            // second check stops two threads from both doing the lookup.
            synchronized (WildCultivators.class) {
                if (!looked) {
                    try {
                        // Uses the public lookup, so only a public long absorbCultivationQi(long)
                        // on the cultivator class is found.
                        absorber = MethodHandles.publicLookup().findVirtual(
                                WanderingCultivatorEntity.class, "absorbCultivationQi",
                                MethodType.methodType(long.class, long.class));
                    } catch (Throwable notThere) {
                        absorber = null;
                    }
                    looked = true;
                }
            }
        }
        return absorber;
    }

    /** Feeds qi to a cultivator; returns the amount absorbed. */
    static long feedQi(WanderingCultivatorEntity npc, int qi) {
        // Non-positive qi is never passed to the handle and yields 0.
        return qi > 0 ? absorb(npc, qi) : 0;
    }

    private static long absorb(WanderingCultivatorEntity npc, int qi) {
        MethodHandle call = absorber();
        if (call == null) return 0;
        try {
            // The int qi is widened to long to match the handle's method type, and any exception
            // from the call counts as nothing absorbed.
            return (long) call.invoke(npc, (long) qi);
        } catch (Throwable refused) {
            return 0;
        }
    }

    // ---- The covet ----

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!WaterNumbers.cultivatorsCovet) return;
        if (player.isCreative() || player.isSpectator()) return;
        // Adding the entity id spreads players across the 20 ticks: id 7 is checked when the game
        // time mod 20 is 13.
        if ((player.level().getGameTime() + player.getId()) % 20L != 0L) return;   // once a second

        InteractionHand hand = Greed.handShowing(player);
        if (hand == null) return;
        ItemStack shown = player.getItemInHand(hand);
        Greed.Find held = Greed.coveted(shown);
        if (held == null) return;
        int greed = Greed.Rules.greedPerSecond(held.grade());
        if (greed <= 0) return;

        // Computed once outside the loop; the sect-mate message is used only when sect shelters
        // are off.
        boolean noShelter = !Greed.level().sectShelters();
        ServerLevel level = player.serverLevel();
        for (WanderingCultivatorEntity npc : level.getEntitiesOfClass(
                WanderingCultivatorEntity.class,
                player.getBoundingBox().inflate(SIGHT), LivingEntity::isAlive)) {
            if (!npc.hasLineOfSight(player)) continue;
            // Hostility is read before and after the change so the message is sent only on the
            // tick the cultivator crosses over.
            boolean was = npc.isPersonallyHostileTo(player);
            // Each cultivator in line of sight loses the same greed per second, whatever its
            // distance within SIGHT.
            npc.addFavorabilityToward(player, -greed);
            if (!was && npc.isPersonallyHostileTo(player)) {
                // the cultivator just turned hostile; a sect mate gets its own message
                boolean sectMate = noShelter && Greed.sameSect(level, npc, player);
                player.displayClientMessage(Component.translatable(sectMate
                                ? "message.teldavo_realm_expansion.cultivator.covets_sect"
                                : "message.teldavo_realm_expansion.cultivator.covets",
                        npc.getDisplayName(), shown.getHoverName()), true);
            }
        }
    }

    // ---- The snatch ----

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getSource().getEntity() instanceof WanderingCultivatorEntity npc)) return;
        if (player.isCreative()) return;

        InteractionHand hand = Greed.handShowing(player);
        if (hand == null) return;

        // Runs at LOW priority, after handlers at higher priorities; there is no grade check here,
        // so the roll applies to whatever hand Greed.handShowing returns.
        if (!Rules.snatches(player.getRandom().nextInt(100),
                WaterNumbers.snatchChance)) return;
        // The stack is copied before the hand is emptied, so the copy is the only live stack from
        // then on.
        ItemStack taken = player.getItemInHand(hand).copy();
        player.setItemInHand(hand, ItemStack.EMPTY);

        if (RealmExpansionConfig.npcTreasureScramble()) {
            // Knocked loose: the item flies toward the cultivator and lands on the ground.
            ItemEntity knocked = new ItemEntity(player.level(),
                    player.getX(), player.getEyeY() - 0.3, player.getZ(), taken,
                    (npc.getX() - player.getX()) * 0.08, 0.3,
                    (npc.getZ() - player.getZ()) * 0.08);
            // Twenty ticks, one second, before anyone can pick the item up.
            knocked.setPickUpDelay(20);
            player.level().addFreshEntity(knocked);
            player.displayClientMessage(Component.translatable(
                    "message.teldavo_realm_expansion.cultivator.knocked_loose",
                    npc.getDisplayName(), taken.getHoverName()), true);
        } else {
            ItemStack leftover = npc.getInventory().addItem(taken);
            if (!leftover.isEmpty()) npc.spawnAtLocation(leftover); // a full pack drops at its feet
            player.displayClientMessage(Component.translatable(
                    "message.teldavo_realm_expansion.cultivator.snatched",
                    npc.getDisplayName(), taken.getHoverName()), true);
        }
    }

    // ---- Death ----

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Runs at LOWEST priority, after other listeners have handled the death.
        if (event.getEntity().level().isClientSide) return;

        if (event.getEntity() instanceof WanderingCultivatorEntity npc) {
            // TreasureRun.spill runs before the pack is scanned; the return keeps cultivators out
            // of the player branch.
            TreasureRun.spill(npc);
            dropFrom(npc.getInventory(), npc);
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player && WaterNumbers.dropOnDeath) {
            Inventory pack = player.getInventory();
            // Main inventory, armor and offhand slots are all scanned, and any stack for which
            // gradeOf finds water is removed and dropped.
            for (List<ItemStack> part : List.of(pack.items, pack.armor, pack.offhand)) {
                for (int i = 0; i < part.size(); i++) {
                    ItemStack stack = part.get(i);
                    if (gradeOf(stack) == null) continue;
                    // The slot is emptied before the drop so the same stack is not also kept in
                    // the inventory.
                    part.set(i, ItemStack.EMPTY);
                    player.drop(stack, true, false);
                }
            }
        }
    }

    /** Drops every stack of spiritual water in the cultivator's pack. */
    private static void dropFrom(SimpleContainer pack, WanderingCultivatorEntity npc) {
        for (int i = 0; i < pack.getContainerSize(); i++) {
            ItemStack stack = pack.getItem(i);
            if (gradeOf(stack) == null) continue;
            // As with the player, the slot is cleared first so the stack leaves the pack and
            // exists only as the dropped entity.
            pack.setItem(i, ItemStack.EMPTY);
            npc.spawnAtLocation(stack);
        }
    }

}
