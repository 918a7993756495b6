/*
 * Supplies a placement modifier that keeps a natural pool placement with a chance of one in
 * WaterNumbers.naturalPoolRarity. The rarity is read anew at each placement. register() must hook
 * the deferred register to the mod bus so that RARITY resolves. Rarity reports that registered
 * type and serializes as a stateless unit codec.
 */
package com.teldavo.realmexpansion.content;

import com.mojang.serialization.Codec;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** A placement modifier that thins natural pools by the configured rarity. */
public final class NaturalPools {
    private NaturalPools() {
    }

    /** The rarity roll: one pool in {@code rarity} placements is kept. */
    public static final class Rules {
        private Rules() {
        }

        public static boolean keeps(int rarity, int roll) {
            // With a roll from roll(), this keeps a placement only on 0. Rarity 4 rolls 0..3 and
            // keeps one in four. Rarity 1 always keeps, and rarity 0 or less never does.
            return rarity > 0 && roll >= 0 && roll < 1;
        }

        public static int roll(RandomSource random, int rarity) {
            // For rarity above 1 the roll is 0..rarity-1. At 1 or below no random draw is taken.
            return rarity <= 1 ? 0 : random.m_188503_(rarity);
        }

        /** Pools per thousand chunks for the given spacing and rarity. */
        public static int perThousandChunks(int chunksPerPool, int rarity) {
            // Uses integer division: 8 chunks per pool at rarity 4 gives 1000 / 32 = 31.
            return chunksPerPool > 0 && rarity > 0 ? 1000 / (chunksPerPool * rarity) : 0;
        }
    }

    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENT_MODIFIERS =
            DeferredRegister.create(Registries.f_256843_, "teldavo_realm_expansion");

    /** The registry name the placed feature JSON refers to. */
    public static final String RARITY_NAME = "natural_pool_rarity";

    /**
     * The modifier type has a single method, so the lambda only hands out Rarity's codec.
     */
    public static final RegistryObject<PlacementModifierType<NaturalPools.Rarity>> RARITY =
            PLACEMENT_MODIFIERS.register(RARITY_NAME, () -> (PlacementModifierType<NaturalPools.Rarity>) () -> Rarity.CODEC);

    public static final class Rarity extends PlacementModifier {
        /**
         * A single shared instance, which the unit codec always returns.
         */
        static final NaturalPools.Rarity INSTANCE = new NaturalPools.Rarity();

        // Stateless: the rarity is read from the config at placement time.
        public static final Codec<NaturalPools.Rarity> CODEC = Codec.unit(() -> INSTANCE);

        @Override
        public Stream<BlockPos> m_213676_(PlacementContext context, RandomSource random, BlockPos pos) {
            int rarity = WaterNumbers.naturalPoolRarity;
            // Returns the incoming position or nothing, so each pool is kept or dropped whole.
            return Rules.keeps(rarity, Rules.roll(random, rarity)) ? Stream.of(pos) : Stream.empty();
        }

        @Override
        public PlacementModifierType<?> m_183327_() {
            return RARITY.get();
        }
    }

    public static void register(IEventBus modBus) {
        PLACEMENT_MODIFIERS.register(modBus);
    }
}
