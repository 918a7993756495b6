/*
 * Registers seven world-generation features under one deferred register and implements them with
 * six feature classes: a fluid fall out of a wall beside a pool, a walled ruin with two palettes,
 * a hollow spire with a chest and shulker keepers, a floating shard, a terraced crop field and a
 * branching trunk. Each placement method takes the level and random source from the context,
 * rejects an unsuitable site before writing, and then writes blocks with flag 2. Heights, shares,
 * field layout and shard shape come from the pure arithmetic in Rules. Ruin, TerraceField and
 * Spire share the footing site check.
 */
package com.teldavo.realmexpansion.content;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class PlaneFeatures {
    private PlaneFeatures() {
    }

    /**
     * All seven entries hang off this register, which uses the same namespace as the loot table
     * locations. Each supplier builds its feature instance only when the register fires on the bus
     * attached in register.
     */
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(ForgeRegistries.FEATURES, "teldavo_realm_expansion");

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> LAVA_FALL =
            FEATURES.register("lava_fall", () -> new LavaFall(NoneFeatureConfiguration.f_67815_));
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> RUIN =
            FEATURES.register("plane_ruin", () -> new Ruin(NoneFeatureConfiguration.f_67815_, Ruin.BLACKSTONE));
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> SPIRE =
            FEATURES.register("plane_spire", () -> new Spire(NoneFeatureConfiguration.f_67815_));
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> SHARD =
            FEATURES.register("void_shard", () -> new Shard(NoneFeatureConfiguration.f_67815_));
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> TERRACE_FIELD =
            FEATURES.register("terrace_field", () -> new TerraceField(NoneFeatureConfiguration.f_67815_));
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> WITHERED_TREE =
            FEATURES.register("withered_tree", () -> new WitheredTree(NoneFeatureConfiguration.f_67815_));
    /**
     * Reuses Ruin with the GREY palette, which swaps both the block set and the loot table, so the
     * two ruins differ only by that constructor argument.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> DEPTHS_RUIN =
            FEATURES.register("depths_ruin", () -> new Ruin(NoneFeatureConfiguration.f_67815_, Ruin.GREY));

    /**
     * Handed to RandomizableContainerBlockEntity.m_222766_ with the chest position and the
     * feature's random: Ruin picks RUIN_LOOT or DEPTHS_LOOT by palette, and Spire uses SPIRE_LOOT.
     */
    public static final ResourceLocation RUIN_LOOT = new ResourceLocation("teldavo_realm_expansion", "chests/plane_ruin");
    public static final ResourceLocation SPIRE_LOOT = new ResourceLocation("teldavo_realm_expansion", "chests/plane_spire");
    public static final ResourceLocation DEPTHS_LOOT = new ResourceLocation("teldavo_realm_expansion", "chests/depths_ruin");

    /**
     * Pure arithmetic with no world access, so each size, share and shape rule can be checked on
     * its own. Shares are percent thresholds compared against m_188503_(100).
     */
    public static final class Rules {
        public static final int FALL_GROUND = 10;
        public static final int FALL_SEARCH = 10;

        public static final int RUIN_SIDE = 10;
        public static final int RUIN_WALL = 10;

        public static final int SPIRE_SIDE = 10;
        public static final int SPIRE_SHORTEST = 20;
        public static final int SPIRE_TALLEST = 40;
        public static final int KEEPER_EVERY = 10;

        public static final int SHARD_REACH = 10;
        public static final int SHARD_CRYSTAL = 20;

        public static final int FIELD_SIDE = 10;
        public static final int CHANNEL_EVERY = 5;
        /**
         * Percent of rim cells that get a bush. TEA_IN_FLOWER is then the percent of those bushes
         * that take the first of the two bush states.
         */
        public static final int TEA_SHARE = 60;
        public static final int TEA_IN_FLOWER = 30;

        public static final int TRUNK_SHORTEST = 10;
        public static final int TRUNK_TALLEST = 20;
        public static final int BRANCH_SHARE = 50;

        private Rules() {
        }

        public enum FieldCell {TEA, WATER, RICE}

        /**
         * Rim cells of the square become TEA. Inside, each row whose dz leaves remainder 3 modulo
         * CHANNEL_EVERY is a WATER channel, and the rest are RICE. For side 10 the interior rows
         * run dz 1 to 8, so channels fall on dz 3 and 8, and dz 8 sits against the far rim.
         */
        public static FieldCell fieldCell(int dx, int dz, int side) {
            if (rim(dx, dz, side)) {
                return FieldCell.TEA;
            }
            return dz % CHANNEL_EVERY == CHANNEL_EVERY - 2 ? FieldCell.WATER : FieldCell.RICE;
        }

        /**
         * Scans interior rows z 1 to side-2 at dx 1 and returns the distance from dz to the
         * nearest WATER row. For side 10 and dz 5 the channels are 3 and 8, giving min(2, 3) = 2.
         * If no scanned row is a channel, as with side 4 where only rows 1 and 2 are scanned, the
         * result stays Integer.MAX_VALUE.
         */
        public static int rowsToWater(int dz, int side) {
            int best = Integer.MAX_VALUE;
            for (int z = 1; z < side - 1; z++) {
                if (fieldCell(1, z, side) == FieldCell.WATER) {
                    best = Math.min(best, Math.abs(z - dz));
                }
            }
            return best;
        }

        /**
         * Maps a roll in [0, 1) evenly onto 10..20 inclusive. The clamp to 0.999999 keeps a roll
         * of 1 or more from producing 21. Roll 0.5 gives 10 + floor(5.5) = 15, and roll 1.0 gives
         * 10 + floor(10.99999) = 20.
         */
        public static int trunkHeight(double roll) {
            double r = Math.max(0D, Math.min(0.999999D, roll));
            return TRUNK_SHORTEST + (int) Math.floor(r * (TRUNK_TALLEST - TRUNK_SHORTEST + 1));
        }

        /**
         * A third of the trunk, at least 1: trunks of 10, 15 and 20 give reach 3, 5 and 6.
         */
        public static int branchReach(int trunk) {
            return Math.max(1, trunk / 3);
        }

        /**
         * Same clamped mapping as trunkHeight, over 20..40: roll 0.5 gives 20 + floor(10.5) = 30.
         */
        public static int spireHeight(double roll) {
            double r = Math.max(0D, Math.min(0.999999D, roll));
            return SPIRE_SHORTEST + (int) Math.floor(r * (SPIRE_TALLEST - SPIRE_SHORTEST + 1));
        }

        /**
         * True on the outer ring of a square whose cells run 0 to side-1. With side 10 that is 36
         * of the 100 cells.
         */
        public static boolean rim(int dx, int dz, int side) {
            return dx == 0 || dz == 0 || dx == side - 1 || dz == side - 1;
        }

        /**
         * Squaring the clamped roll skews heights toward 1 while keeping the range 1..most. With
         * most 5, roll 0.5 gives 1 + floor(1.25) = 2 and roll 0.9 gives 1 + floor(4.05) = 5. Any
         * roll below about 0.63 gives 1 or 2.
         */
        public static int brokenWall(int most, double roll) {
            double r = Math.max(0D, Math.min(0.999999D, roll));
            return 1 + (int) Math.floor(r * r * most);
        }

        /**
         * Ellipsoid test scaled by reach. Distance above the centre is doubled, so the top half is
         * half as tall as the bottom, and the cut-off moves from 0.7 to 1.0 with the roll. With
         * reach 4, (2, 1, 0) gives flat 2 and d = (4 + 4) / 16 = 0.5, which is inside for any
         * roll. (2, 2, 0) gives d = (4 + 16) / 16 = 1.25, which is outside for any roll.
         */
        public static boolean inShard(int dx, int dy, int dz, int reach, double roll) {
            // A reach of zero or less would make the divisors below zero, so it counts as an empty
            // shape.
            if (reach <= 0) {
                return false;
            }
            double flat = dy > 0 ? dy * 2.0D : -dy * 1.0D;
            double d = (dx * dx + dz * dz) / (double) (reach * reach)
                    + flat * flat / (double) (reach * reach);
            return d <= 0.7D + 0.3D * roll;
        }
    }

    /**
     * Places one block f_49991_ in a wall beside a pool position of fluid f_76195_, then calls
     * m_186469_ for that fluid at the placed position. At most one such block is placed per call.
     */
    static final class LavaFall extends Feature<NoneFeatureConfiguration> {
        LavaFall(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.m_159774_();
            context.m_225041_();
            BlockPos lake = context.m_159777_();
            // The origin must hold fluid f_76195_ that passes both m_192917_ and m_76170_, and the
            // block above must pass m_60795_. Otherwise nothing is written.
            if (!level.m_6425_(lake).m_192917_(Fluids.f_76195_) || !level.m_6425_(lake).m_76170_()) {
                return false;
            }
            if (!level.m_8055_(lake.m_7494_()).m_60795_()) {
                return false;
            }
            // Every position 1 to FALL_GROUND blocks out in each of the four horizontal directions
            // must pass m_280296_ or hold the same fluid. A single failure among these 40
            // positions rejects the site.
            for (Direction way : Direction.Plane.HORIZONTAL) {
                for (int i = 1; i <= Rules.FALL_GROUND; i++) {
                    BlockPos at = lake.m_5484_(way, i);
                    BlockState state = level.m_8055_(at);
                    if (!state.m_280296_() && !level.m_6425_(at).m_192917_(Fluids.f_76195_)) {
                        return false;
                    }
                }
            }
            // One layer above the origin, each direction is walked up to FALL_SEARCH blocks.
            // Positions passing m_60795_ are skipped, and the first other block ends that
            // direction; it is used only if it passes m_280296_ and held. The first direction that
            // succeeds places the block and returns true.
            for (Direction way : Direction.Plane.HORIZONTAL) {
                // The cursor restarts from just above the origin for each direction, so one
                // direction's walk never offsets the next.
                BlockPos.MutableBlockPos at = lake.m_6630_(1).m_122032_();
                for (int i = 0; i < Rules.FALL_SEARCH; i++) {
                    at.m_122173_(way);
                    BlockState state = level.m_8055_(at);
                    if (state.m_60795_()) {
                        continue;
                    }
                    if (state.m_280296_() && held(level, at.m_7949_(), way)) {
                        level.m_7731_(at, Blocks.f_49991_.m_49966_(), 2);
                        level.m_186469_(at.m_7949_(), Fluids.f_76195_, 0);
                        return true;
                    }
                    break;
                }
            }
            return false;
        }

        /**
         * A wall block qualifies only above m_141937_() + 1. The block beyond it in the search
         * direction, the two from m_122427_ and m_122428_, and the block below must all pass
         * m_280296_ with m_60800_ of at least 0. The wall itself also needs m_60800_ of at least
         * 0. The face back toward the origin and the face above are not checked.
         */
        private static boolean held(WorldGenLevel level, BlockPos wall, Direction from) {
            if (wall.m_123342_() <= level.m_141937_() + 1) {
                return false;
            }
            for (Direction side : new Direction[]{from, from.m_122427_(), from.m_122428_(), Direction.DOWN}) {
                BlockPos at = wall.m_121945_(side);
                BlockState state = level.m_8055_(at);
                if (!state.m_280296_() || state.m_60800_(level, at) < 0.0F) {
                    return false;
                }
            }
            return level.m_8055_(wall).m_60800_(level, wall) >= 0.0F;
        }
    }

    /**
     * Lays a RUIN_SIDE square floor one below the origin layer, raises broken walls on its rim and
     * puts a loot chest in the middle.
     */
    static final class Ruin extends Feature<NoneFeatureConfiguration> {
        static final int BLACKSTONE = 0;
        static final int GREY = 1;

        /**
         * BLACKSTONE or GREY. Any value other than GREY is handled like BLACKSTONE.
         */
        private final int palette;

        Ruin(Codec<NoneFeatureConfiguration> codec, int palette) {
            super(codec);
            this.palette = palette;
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.m_159774_();
            RandomSource random = context.m_225041_();
            int side = Rules.RUIN_SIDE;
            // Half a side back on x and z, so the origin is the centre cell: side 10 puts the
            // corner at -5, covering cells -5..4.
            BlockPos corner = context.m_159777_().m_7918_(-side / 2, 0, -side / 2);
            // footing runs before any block is written, so a rejected ruin leaves the level
            // untouched.
            if (!footing(level, corner, side)) {
                return false;
            }
            BlockState floor = palette == GREY ? Blocks.f_50222_.m_49966_() : Blocks.f_50734_.m_49966_();
            BlockState cracked = palette == GREY ? Blocks.f_50224_.m_49966_() : Blocks.f_50736_.m_49966_();
            for (int dx = 0; dx < side; dx++) {
                for (int dz = 0; dz < side; dz++) {
                    BlockPos ground = corner.m_7918_(dx, -1, dz);
                    // Every floor cell is replaced, rim included, and about one in five takes the
                    // cracked state.
                    level.m_7731_(ground, random.m_188503_(100) < 20 ? cracked : floor,
                            2);
                    if (!Rules.rim(dx, dz, side)) {
                        continue;
                    }
                    // The wall height (1..5) is rolled before the 20% gap roll, even for columns
                    // that then become gaps. This fixes how many rolls each rim cell uses;
                    // reordering these calls changes what a given seed generates.
                    int tall = Rules.brokenWall(5, random.m_188500_());
                    if (random.m_188503_(100) < 20) {
                        continue;
                    }
                    // Walls rise from the origin layer and stop at the first position failing
                    // m_60795_, so existing blocks are never overwritten.
                    for (int y = 0; y < tall; y++) {
                        BlockPos at = corner.m_7918_(dx, y, dz);
                        if (!level.m_8055_(at).m_60795_()) {
                            break;
                        }
                        level.m_7731_(at, wallBlock(random), 2);
                    }
                }
            }
            // The centre cell (5, 0, 5) gets a chest with a random horizontal facing, and block
            // f_50682_ goes at +x (6, 0, 5). Both sit inside the walls, since only rim cells get
            // walls.
            BlockPos chest = corner.m_7918_(side / 2, 0, side / 2);
            level.m_7731_(chest, Blocks.f_50087_.m_49966_()
                    .m_61124_(ChestBlock.f_51478_,
                            Direction.Plane.HORIZONTAL.m_235690_(random)), 2);
            RandomizableContainerBlockEntity.m_222766_(level, random, chest,
                    palette == GREY ? DEPTHS_LOOT : RUIN_LOOT);
            level.m_7731_(chest.m_7918_(1, 0, 0), Blocks.f_50682_.m_49966_(), 2);
            return true;
        }

        /**
         * Picks one wall block from a single roll. GREY splits 20/20/20/10/30 over five states;
         * the other palette splits 10/30/10/50 over four. In both, the second band reuses the
         * cracked floor state, and GREY's last band is its floor state.
         */
        private BlockState wallBlock(RandomSource random) {
            int r = random.m_188503_(100);
            if (palette == GREY) {
                if (r < 20) {
                    return Blocks.f_50223_.m_49966_();
                }
                if (r < 40) {
                    return Blocks.f_50224_.m_49966_();
                }
                if (r < 60) {
                    return Blocks.f_50652_.m_49966_();
                }
                if (r < 70) {
                    return Blocks.f_50079_.m_49966_();
                }
                return Blocks.f_50222_.m_49966_();
            }
            if (r < 10) {
                return Blocks.f_50706_.m_49966_();
            }
            if (r < 40) {
                return Blocks.f_50736_.m_49966_();
            }
            if (r < 50) {
                return Blocks.f_50730_.m_49966_();
            }
            return Blocks.f_50735_.m_49966_();
        }
    }

    /**
     * Turns a FIELD_SIDE square of ground into a field: rim cells may get a bush on top, channel
     * rows become water, and every other cell becomes farmland with a crop at a random stage.
     */
    static final class TerraceField extends Feature<NoneFeatureConfiguration> {
        TerraceField(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.m_159774_();
            RandomSource random = context.m_225041_();
            int side = Rules.FIELD_SIDE;
            BlockPos corner = context.m_159777_().m_7918_(-side / 2, 0, -side / 2);
            if (!footing(level, corner, side)) {
                return false;
            }
            for (int dx = 0; dx < side; dx++) {
                for (int dz = 0; dz < side; dz++) {
                    BlockPos ground = corner.m_7918_(dx, -1, dz);
                    Rules.FieldCell cell = Rules.fieldCell(dx, dz, side);
                    // A channel cell becomes water only when the block under it passes m_280296_.
                    // Otherwise the cell fails the TEA test too and is planted like RICE, so
                    // unsupported water is never placed.
                    if (cell == Rules.FieldCell.WATER && level.m_8055_(ground.m_7495_()).m_280296_()) {
                        level.m_7731_(ground, Blocks.f_49990_.m_49966_(), 2);
                    } else if (cell == Rules.FieldCell.TEA) {
                        // Rim ground blocks stay as they are. A 60% roll decides a bush, 30% of
                        // those use the first state, and the bush is placed one above only if
                        // m_60710_ allows it there.
                        if (random.m_188503_(100) < Rules.TEA_SHARE) {
                            BlockState bush = random.m_188503_(100) < Rules.TEA_IN_FLOWER
                                    ? Blocks.f_152542_.m_49966_()
                                    : Blocks.f_152541_.m_49966_();
                            if (bush.m_60710_(level, ground.m_7494_())) {
                                level.m_7731_(ground.m_7494_(), bush, 2);
                            }
                        }
                    } else {
                        // Farmland gets f_53243_ set to 7, and the crop above gets a random
                        // f_52244_ value from 0 to 7, so plants generate at mixed stages.
                        level.m_7731_(ground, Blocks.f_50093_.m_49966_()
                                .m_61124_(FarmBlock.f_53243_, 7), 2);
                        level.m_7731_(ground.m_7494_(), Blocks.f_50092_.m_49966_()
                                .m_61124_(CropBlock.f_52244_, random.m_188503_(8)), 2);
                    }
                }
            }
            // Returns true once footing has passed, even if no bush was placed.
            return true;
        }
    }

    /**
     * Grows a straight trunk of 10 to 20 blocks from the origin with up to four sideways branches.
     * The whole trunk column is checked before any block is written.
     */
    static final class WitheredTree extends Feature<NoneFeatureConfiguration> {
        WitheredTree(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.m_159774_();
            RandomSource random = context.m_225041_();
            BlockPos root = context.m_159777_();
            BlockState ground = level.m_8055_(root.m_7495_());
            if (!ground.m_280296_() || ground.m_60800_(level, root.m_7495_()) < 0.0F) {
                return false;
            }
            int height = Rules.trunkHeight(random.m_188500_());
            // Needs two blocks of headroom over the trunk below m_151558_(): root y 100 with
            // height 15 requires 117 to be below that limit.
            if (root.m_123342_() + height + 2 >= level.m_151558_()) {
                return false;
            }
            // Any occupied position in the trunk column cancels the tree, so a rejected site never
            // gets a partial trunk.
            for (int y = 0; y < height; y++) {
                if (!level.m_8055_(root.m_6630_(y)).m_60795_()) {
                    return false;
                }
            }
            BlockState trunk = Blocks.f_50004_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
            for (int y = 0; y < height; y++) {
                level.m_7731_(root.m_6630_(y), trunk, 2);
            }
            int reach = Rules.branchReach(height);
            // Each horizontal direction gets a branch on its own 50% roll, so a tree may have none
            // or all four.
            for (Direction way : Direction.Plane.HORIZONTAL) {
                if (random.m_188503_(100) >= Rules.BRANCH_SHARE) {
                    continue;
                }
                // height/2 plus a roll below height/2: height 15 gives 7 + 0..6, that is 7 to 13,
                // so a branch always starts below the trunk top. max(1, ...) keeps the roll bound
                // positive.
                int from = height / 2 + random.m_188503_(Math.max(1, height / 2));
                BlockPos.MutableBlockPos at = root.m_6630_(from).m_122032_();
                // Each branch is laid along the axis of its own direction from m_122434_.
                BlockState branch = Blocks.f_50004_.m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, way.m_122434_());
                // Each step moves one block out and, after the first, climbs one more on a coin
                // flip, so a branch of reach 5 can rise up to 4 blocks. It stops at the first
                // occupied position.
                for (int i = 0; i < reach; i++) {
                    at.m_122173_(way);
                    if (i > 0 && random.m_188499_()) {
                        at.m_122173_(Direction.UP);
                    }
                    if (!level.m_8055_(at).m_60795_()) {
                        break;
                    }
                    level.m_7731_(at, branch, 2);
                }
            }
            return true;
        }
    }

    /**
     * Builds a hollow 5 by 5 tower 20 to 40 blocks tall with corner pillars, windowed walls and
     * floors every 10 layers, then places a base chest and shulker keepers on the upper floors.
     */
    static final class Spire extends Feature<NoneFeatureConfiguration> {
        Spire(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.m_159774_();
            RandomSource random = context.m_225041_();
            int side = 5;
            BlockPos corner = context.m_159777_().m_7918_(-side / 2, 0, -side / 2);
            if (!footing(level, corner, side)) {
                return false;
            }
            // With height 30, floors sit at y 0, 10 and 20, windows at y 5, 15 and 25, and the
            // ragged top covers y 21 to 29.
            int height = Rules.spireHeight(random.m_188500_());
            if (corner.m_123342_() + height + 2 >= level.m_151558_()) {
                return false;
            }
            for (int y = 0; y < height; y++) {
                for (int dx = 0; dx < side; dx++) {
                    for (int dz = 0; dz < side; dz++) {
                        BlockPos at = corner.m_7918_(dx, y, dz);
                        boolean rim = Rules.rim(dx, dz, side);
                        boolean cornerPost = (dx == 0 || dx == side - 1) && (dz == 0 || dz == side - 1);
                        // 顶部十层随机缺块，形成残破的塔尖
                        if (y > height - 10 && random.m_188503_(100) < 40) {
                            // The gap roll is drawn for each cell of those top layers before the
                            // occupancy and type checks, including interior cells that get
                            // nothing. This shifts every later roll, so moving it alters
                            // generation for a seed.
                            continue;
                        }
                        // Blocks failing both m_60795_ and m_247087_ are kept, so the tower wraps
                        // around terrain it meets.
                        if (!level.m_8055_(at).m_60795_() && !level.m_8055_(at).m_247087_()) {
                            continue;
                        }
                        BlockState block;
                        // Corners take a vertical pillar. Other rim cells take the wall state, or
                        // the window state f_50016_ at y % 10 == 5 in the middle of a side (dx or
                        // dz 2). The interior 3 by 3 is filled only where y % 10 == 0.
                        if (cornerPost) {
                            block = Blocks.f_50441_.m_49966_()
                                    .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
                        } else if (rim) {
                            boolean window = y % 10 == 5 && (dx == side / 2 || dz == side / 2);
                            block = window ? Blocks.f_50016_.m_49966_() : Blocks.f_50492_.m_49966_();
                        } else if (y == 0 || y % 10 == 0) {
                            block = Blocks.f_50469_.m_49966_();
                        } else {
                            continue;
                        }
                        level.m_7731_(at, block, 2);
                    }
                }
            }
            // The chest goes on the centre cell one above the ground floor. Because it is written
            // after the tower, it replaces anything the tower left there, and block f_50489_ goes
            // straight above it.
            BlockPos chest = corner.m_7918_(side / 2, 1, side / 2);
            level.m_7731_(chest, Blocks.f_50087_.m_49966_()
                    .m_61124_(ChestBlock.f_51478_,
                            Direction.Plane.HORIZONTAL.m_235690_(random)), 2);
            RandomizableContainerBlockEntity.m_222766_(level, random, chest, SPIRE_LOOT);
            level.m_7731_(chest.m_7494_(), Blocks.f_50489_.m_49966_(), 2);
            // Keepers start at floor 10 and repeat every KEEPER_EVERY while below height - 10:
            // height 20 gets none, 30 gets one at 10, and 40 gets two, at 10 and 20.
            for (int floor = Rules.SPIRE_SHORTEST / 2; floor < height - Rules.SPIRE_SHORTEST / 2;
                 floor += Rules.KEEPER_EVERY) {
                // Interior x and z are 1 + a roll below 3, so 1 to 3, one above the floor layer.
                // An occupied spot skips that keeper.
                BlockPos at = corner.m_7918_(1 + random.m_188503_(Math.max(1, side - 2)), floor + 1,
                        1 + random.m_188503_(Math.max(1, side - 2)));
                if (!level.m_8055_(at).m_60795_()) {
                    continue;
                }
                Shulker keeper = EntityType.f_20521_.m_20615_(level.m_6018_());
                // A null result skips this keeper and the loop goes on.
                if (keeper != null) {
                    // Centred on the block in x and z with zero rotation, then set up with
                    // MobSpawnType.STRUCTURE before being passed to m_47205_.
                    keeper.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, 0.0F, 0.0F);
                    keeper.m_6518_(level, level.m_6436_(at), MobSpawnType.STRUCTURE, null, null);
                    keeper.m_21530_();
                    level.m_47205_(keeper);
                }
            }
            return true;
        }
    }

    /**
     * Places a floating, ragged, flat-topped lump around the origin only where a box around it is
     * fully clear, then scatters single blocks f_152492_ on its upper surface.
     */
    static final class Shard extends Feature<NoneFeatureConfiguration> {
        Shard(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.m_159774_();
            RandomSource random = context.m_225041_();
            BlockPos heart = context.m_159777_();
            // 5 * (60..99) / 100 in integer arithmetic gives 3 for rolls 0 to 19 and 4 for rolls
            // 20 to 39, so reach is 3 or 4.
            int reach = Math.max(1, 5 * (60 + random.m_188503_(40)) / 100);
            // The clearance box is one block wider than the shape on every side, running from
            // reach+1 below to reach/2+1 above: with reach 4 that is 11 by 9 by 11 positions. Any
            // position where m_151570_ is true or that fails m_60795_ rejects the site.
            for (int dx = -reach - 1; dx <= reach + 1; dx++) {
                for (int dy = -reach - 1; dy <= reach / 2 + 1; dy++) {
                    for (int dz = -reach - 1; dz <= reach + 1; dz++) {
                        BlockPos at = heart.m_7918_(dx, dy, dz);
                        if (level.m_151570_(at) || !level.m_8055_(at).m_60795_()) {
                            return false;
                        }
                    }
                }
            }
            boolean any = false;
            for (int dx = -reach; dx <= reach; dx++) {
                // The upward span stops at reach/2 because inShard doubles distance above the
                // centre. A fresh roll per cell gives each cell its own cut-off, which roughens
                // the edge.
                for (int dy = -reach; dy <= reach / 2; dy++) {
                    for (int dz = -reach; dz <= reach; dz++) {
                        if (!Rules.inShard(dx, dy, dz, reach, random.m_188500_())) {
                            continue;
                        }
                        BlockPos at = heart.m_7918_(dx, dy, dz);
                        // 20% of cells take one of two crystal states on a coin flip, and the rest
                        // take f_50080_.
                        BlockState block = random.m_188503_(100) < Rules.SHARD_CRYSTAL
                                ? random.m_188499_() ? Blocks.f_152490_.m_49966_() : Blocks.f_50723_.m_49966_()
                                : Blocks.f_50080_.m_49966_();
                        level.m_7731_(at, block, 2);
                        any = true;
                    }
                }
            }
            if (!any) {
                return false;
            }
            // Each column gets a 20% chance. A cursor drops from reach/2+1 above the centre while
            // it passes m_60795_ and stays above heart y - reach. If it stops on a block passing
            // m_280296_ and the position above passes m_60795_, that position gets f_152492_.
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    if (random.m_188503_(100) >= Rules.SHARD_CRYSTAL) {
                        continue;
                    }
                    BlockPos.MutableBlockPos at = heart.m_7918_(dx, reach / 2 + 1, dz).m_122032_();
                    while (at.m_123342_() > heart.m_123342_() - reach
                            && level.m_8055_(at).m_60795_()) {
                        at.m_122173_(Direction.DOWN);
                    }
                    if (level.m_8055_(at).m_280296_()) {
                        BlockPos top = at.m_7494_();
                        if (level.m_8055_(top).m_60795_()) {
                            level.m_7731_(top, Blocks.f_152492_.m_49966_(), 2);
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Site check for a side-by-side square whose ground layer lies one below corner. Each ground
     * cell must have m_151570_ false, pass m_280296_ and have m_60800_ of at least 0, and the cell
     * above must pass m_60795_ or m_247087_. The first failure returns false.
     */
    static boolean footing(WorldGenLevel level, BlockPos corner, int side) {
        for (int dx = 0; dx < side; dx++) {
            for (int dz = 0; dz < side; dz++) {
                BlockPos ground = corner.m_7918_(dx, -1, dz);
                if (level.m_151570_(ground)) {
                    return false;
                }
                if (!level.m_8055_(ground).m_280296_()) {
                    return false;
                }
                if (level.m_8055_(ground).m_60800_(level, ground) < 0.0F) {
                    return false;
                }
                // 地面上不能有带方块实体的方块
                if (level.m_8055_(ground).m_155947_()) {
                    return false;
                }
                if (!level.m_8055_(ground.m_7494_()).m_60795_()
                        && !level.m_8055_(ground.m_7494_()).m_247087_()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Attaches FEATURES to the mod event bus. The RegistryObject fields resolve only after the bus
     * has run registration, so this has to be called during mod setup before any feature is used.
     */
    public static void register(IEventBus modBus) {
        FEATURES.register(modBus);
    }
}
