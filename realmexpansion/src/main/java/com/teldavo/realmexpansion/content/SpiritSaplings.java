/*
 * Turns vanilla saplings steeped in spiritual water into spirit saplings and, when one grows into
 * a tree, swaps the vanilla logs and leaves it produced for spirit ones. The static block
 * registers one block and one item for each entry of Rules.KINDS, using the grower and plain
 * lookups, and register attaches both registers and the creative tab to the mod bus. On growth,
 * SpiritSapling snapshots the tree zone with look and lets the vanilla grower run. turnWhatGrew
 * then compares the zone with that snapshot using the same Rules.index layout, picks one element
 * from the lowest new log and rewrites every new log and leaf.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.RegistryObject;

/**
 * 灵木树苗 —— 原版树苗浸于灵性之水而得。长成之时，把新长出的原版木与叶换为灵木之木与叶，
 * 全树之族由最低一块木（树根）处定。
 */
public final class SpiritSaplings {
    private SpiritSaplings() {}

    /** 不依赖 Minecraft 的纯规则。 */
    public static final class Rules {
        private Rules() {}

        /** 有树苗的木（顺序即创造栏顺序）。 */
        public static final List<String> KINDS = List.of(
                "oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling",
                "acacia_sapling", "dark_oak_sapling", "mangrove_propagule", "cherry_sapling",
                "azalea", "flowering_azalea");

        /** 树域水平所及（格）。 */
        public static final int REACH = 10;
        /** 树域苗下所及（格）。 */
        public static final int BELOW = 3;
        /** 树域苗上所及（格）。 */
        public static final int ABOVE = 40;
        /** 树域格数。 */
        public static final int SIZE = (2 * REACH + 1) * (BELOW + 1 + ABOVE) * (2 * REACH + 1);

        /** 树苗之名。 */
        public static String idOf(String kind) {
            // The same id names both the block and its item, e.g. oak_sapling gives
            // spiritual_oak_sapling.
            return "spiritual_" + kind;
        }

        /**
         * 原版树苗浸于灵性之水所成灵苗之名；无水、非原版或不在 {@link #KINDS} 之内则 null。
         */
        public static String steepInto(String namespace, String path, WaterGrade water) {
            // Only vanilla ids qualify, and the grade itself is never inspected: any non-null
            // water works.
            if (water == null || !"minecraft".equals(namespace) || path == null) return null;
            // The path must match a kind exactly, so minecraft:oak_sapling gives
            // spiritual_oak_sapling, while a vanilla item outside KINDS gives null.
            return KINDS.contains(path) ? idOf(path) : null;
        }

        /** 红树胎生苗与杜鹃亦可种于黏土。 */
        public static boolean takesClay(String kind) {
            return "mangrove_propagule".equals(kind) || "azalea".equals(kind) || "flowering_azalea".equals(kind);
        }

        /** 杜鹃为丛，外形另定。 */
        public static boolean bush(String kind) {
            return "azalea".equals(kind) || "flowering_azalea".equals(kind);
        }

        /**
         * 树域内相对坐标之索引（look 与 turnWhatGrew 共用）；出界则 -1。
         */
        public static int index(int dx, int dy, int dz) {
            // These bounds match the loops in look and turnWhatGrew, so inside those loops the
            // result is never -1.
            if (Math.abs(dx) > REACH || Math.abs(dz) > REACH || dy < -BELOW || dy > ABOVE) return -1;
            final int side = 2 * REACH + 1;
            // The layout is y first, then x, then z, the same nesting as the scan loops, so cells
            // fill in order. Example: the sapling's own cell (0,0,0) gives ((0+3)*21+10)*21+10 =
            // 1543, the corner (-10,-3,-10) gives 0 and (10,40,10) gives 19403, the last slot.
            return ((dy + BELOW) * side + (dx + REACH)) * side + (dz + REACH);
        }

        /** 此格方块已变，且今为原版木或叶，则算新长。 */
        public static boolean grew(boolean otherBlock, boolean logOrLeafNow) {
            // Both must hold. An unchanged cell, even a log, is never counted, so trees already
            // standing nearby are untouched; a changed cell that became anything else is ignored.
            return otherBlock && logOrLeafNow;
        }
    }

    /**
     * Entries are added in the static block below; register must attach this register and ITEMS to
     * the mod bus for them to take effect.
     */
    public static final net.minecraftforge.registries.DeferredRegister<net.minecraft.world.level.block.Block> BLOCKS =
            net.minecraftforge.registries.DeferredRegister.create(
                    net.minecraftforge.registries.ForgeRegistries.BLOCKS,
                    "teldavo_realm_expansion");
    public static final net.minecraftforge.registries.DeferredRegister<net.minecraft.world.item.Item> ITEMS =
            net.minecraftforge.registries.DeferredRegister.create(
                    net.minecraftforge.registries.ForgeRegistries.ITEMS,
                    "teldavo_realm_expansion");

    /** #3FE0B0。 */
    public static final int COLOR = 0x3FE0B0;

    /**
     * LinkedHashMap keeps KINDS order, which fillCreativeTab relies on to list saplings in
     * creative-tab order; keys are bare kind names, not full ids.
     */
    public static final java.util.Map<String, RegistryObject<net.minecraft.world.level.block.Block>> SAPLINGS =
            new java.util.LinkedHashMap<>();
    public static final java.util.Map<String, RegistryObject<net.minecraft.world.item.Item>> SAPLING_ITEMS =
            new java.util.LinkedHashMap<>();

    /** 杜鹃丛之形：上半为冠，下为细茎。 */
    private static final VoxelShape BUSH;

    static {
        for (String kind : Rules.KINDS) {
            // Each block takes the matching vanilla sapling's properties and a grower chosen for
            // its kind.
            RegistryObject<Block> block = BLOCKS.register(Rules.idOf(kind),
                    () -> new SpiritSapling(kind, grower(kind), BlockBehaviour.Properties.m_60926_(plain(kind))));
            SAPLINGS.put(kind, block);
            // The item supplier calls block.get(), so it can only run once the block registry has
            // built the block.
            SAPLING_ITEMS.put(kind, ITEMS.register(Rules.idOf(kind), () -> new SaplingItem(block.get())));
        }
        // The crown box fills the full width from half height to the top; the stem is a centred
        // column 4 units wide running from the ground to half height.
        BUSH = Shapes.m_83110_(Block.m_49796_(0.0, 8.0, 0.0, 16.0, 16.0, 16.0),
                Block.m_49796_(6.0, 0.0, 6.0, 10.0, 8.0, 10.0));
    }

    /**
     * Must be called with the mod event bus during setup; without it the saplings and their items
     * are never registered and the tab never receives them.
     */
    public static void register(net.minecraftforge.eventbus.api.IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(SpiritSaplings::fillCreativeTab);
    }

    /** 灵苗投入本模组之创造栏。 */
    private static void fillCreativeTab(net.minecraftforge.event.BuildCreativeModeTabContentsEvent event) {
        // Every other tab is left alone; only the tab named by SpiritualWater.TAB receives the
        // saplings.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        for (RegistryObject<net.minecraft.world.item.Item> item : SAPLING_ITEMS.values()) event.accept(item);
    }

    /** 一种木之灵苗。 */
    public static final class SpiritSapling extends net.minecraft.world.level.block.SaplingBlock {
        private final String kind;

        SpiritSapling(String kind, net.minecraft.world.level.block.grower.AbstractTreeGrower grower,
                net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
            super(grower, properties);
            this.kind = kind;
        }

        public String kind() {
            return kind;
        }

        /** 原版可种之地外，{@link Rules#takesClay} 者亦可种于黏土。 */
        @Override
        protected boolean m_6266_(net.minecraft.world.level.block.state.BlockState ground,
                                   net.minecraft.world.level.BlockGetter level,
                                   net.minecraft.core.BlockPos pos) {
            // Java's && binds tighter than ||, so clay is accepted only for the three kinds
            // takesClay lists, while the vanilla ground check applies to all kinds.
            return super.m_6266_(ground, level, pos)
                    || Rules.takesClay(kind) && ground.m_60713_(net.minecraft.world.level.block.Blocks.f_50129_);
        }

        /** 杜鹃丛用 {@link #BUSH} 之形。 */
        @Override
        public net.minecraft.world.phys.shapes.VoxelShape m_5940_(
                net.minecraft.world.level.block.state.BlockState state,
                net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
                net.minecraft.world.phys.shapes.CollisionContext context) {
            return Rules.bush(kind) ? BUSH : super.m_5940_(state, level, pos, context);
        }

        /** 第 0 阶段只长一阶；成树时先记下四周原状，长完再把新木新叶换成灵木。 */
        @Override
        public void m_222000_(net.minecraft.server.level.ServerLevel level,
                               net.minecraft.core.BlockPos pos,
                               net.minecraft.world.level.block.state.BlockState state,
                               net.minecraft.util.RandomSource random) {
            // Stage 0 only advances the sapling, so the 19404-cell scan is skipped there.
            if (state.m_61143_(f_55973_) == 0) {
                super.m_222000_(level, pos, state, random);
                return;
            }
            // The snapshot must be taken before super runs; taken afterwards, it would already
            // contain the new tree and nothing would count as grown.
            net.minecraft.world.level.block.state.BlockState[] before = look(level, pos);
            super.m_222000_(level, pos, state, random);
            // If the grower placed nothing, no cell differs and turnWhatGrew changes nothing.
            turnWhatGrew(level, pos, before);
        }
    }

    /**
     * Every name in KINDS has its own case, and both azaleas share one grower; the oak fallback is
     * reached only for names outside KINDS.
     */
    static net.minecraft.world.level.block.grower.AbstractTreeGrower grower(String kind) {
        return switch (kind) {
            case "oak_sapling" -> new net.minecraft.world.level.block.grower.OakTreeGrower();
            case "spruce_sapling" -> new net.minecraft.world.level.block.grower.SpruceTreeGrower();
            case "birch_sapling" -> new net.minecraft.world.level.block.grower.BirchTreeGrower();
            case "jungle_sapling" -> new net.minecraft.world.level.block.grower.JungleTreeGrower();
            case "acacia_sapling" -> new net.minecraft.world.level.block.grower.AcaciaTreeGrower();
            case "dark_oak_sapling" -> new net.minecraft.world.level.block.grower.DarkOakTreeGrower();
            case "mangrove_propagule" -> new net.minecraft.world.level.block.grower.MangroveTreeGrower(0.85F);
            case "cherry_sapling" -> new net.minecraft.world.level.block.grower.CherryTreeGrower();
            case "azalea", "flowering_azalea" -> new net.minecraft.world.level.block.grower.AzaleaTreeGrower();
            default -> new net.minecraft.world.level.block.grower.OakTreeGrower();
        };
    }

    /** 对应之原版树苗（灵苗照其方块属性）。 */
    static net.minecraft.world.level.block.Block plain(String kind) {
        // Mirrors grower: one case per kind, with oak for anything else.
        return switch (kind) {
            case "oak_sapling" -> net.minecraft.world.level.block.Blocks.f_50746_;
            case "spruce_sapling" -> net.minecraft.world.level.block.Blocks.f_50747_;
            case "birch_sapling" -> net.minecraft.world.level.block.Blocks.f_50748_;
            case "jungle_sapling" -> net.minecraft.world.level.block.Blocks.f_50749_;
            case "acacia_sapling" -> net.minecraft.world.level.block.Blocks.f_50750_;
            case "dark_oak_sapling" -> net.minecraft.world.level.block.Blocks.f_50751_;
            case "mangrove_propagule" -> net.minecraft.world.level.block.Blocks.f_220831_;
            case "cherry_sapling" -> net.minecraft.world.level.block.Blocks.f_271334_;
            case "azalea" -> net.minecraft.world.level.block.Blocks.f_152541_;
            case "flowering_azalea" -> net.minecraft.world.level.block.Blocks.f_152542_;
            default -> net.minecraft.world.level.block.Blocks.f_50746_;
        };
    }

    /**
     * 原版树苗浸润所得灵苗之物品；无则 null。
     */
    public static net.minecraft.world.item.Item steepInto(net.minecraft.world.item.Item item, WaterGrade water) {
        // Looks the item up by its registry key and hands namespace and path to the pure rule; an
        // item without a key gives null.
        if (item == null || water == null) return null;
        net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return null;
        String into = Rules.steepInto(key.m_135827_(), key.m_135815_(), water);
        if (into == null) return null;
        // SAPLING_ITEMS is keyed by kind, which is the vanilla path the rule has just accepted.
        RegistryObject<net.minecraft.world.item.Item> made = SAPLING_ITEMS.get(key.m_135815_());
        // An entry the registry has not filled yet gives null instead of failing.
        return made == null || !made.isPresent() ? null : made.get();
    }

    /** 此物能否浸成灵苗。 */
    public static boolean watchable(net.minecraft.world.item.Item item) {
        // Rules.steepInto only checks that water is non-null, so asking with the best grade tests
        // whether any water would turn this item.
        return steepInto(item, WaterGrade.best()) != null;
    }

    /** 长前树域各格之原状（顺位同 {@link Rules#index}；未载入之处记 null）。 */
    static net.minecraft.world.level.block.state.BlockState[] look(
            net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos) {
        final net.minecraft.world.level.block.state.BlockState[] states =
                new net.minecraft.world.level.block.state.BlockState[Rules.SIZE];
        // One mutable position is moved through every cell instead of creating a new one per cell.
        final net.minecraft.core.BlockPos.MutableBlockPos at = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int dy = -Rules.BELOW; dy <= Rules.ABOVE; dy++)
            for (int dx = -Rules.REACH; dx <= Rules.REACH; dx++)
                for (int dz = -Rules.REACH; dz <= Rules.REACH; dz++) {
                    at.m_122178_(pos.m_123341_() + dx, pos.m_123342_() + dy, pos.m_123343_() + dz);
                    // Cells that are not loaded are stored as null, so turnWhatGrew skips them
                    // rather than comparing against them.
                    states[Rules.index(dx, dy, dz)] = !level.m_46749_(at) ? null : level.m_8055_(at);
                }
        return states;
    }

    /** 逐格对比长前，新长出的原版木与叶换为灵木之木与叶。 */
    static void turnWhatGrew(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState[] before) {
        final List<net.minecraft.core.BlockPos> logs = new java.util.ArrayList<>();
        final List<net.minecraft.core.BlockPos> leaves = new java.util.ArrayList<>();
        final net.minecraft.core.BlockPos.MutableBlockPos at = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int dy = -Rules.BELOW; dy <= Rules.ABOVE; dy++)
            for (int dx = -Rules.REACH; dx <= Rules.REACH; dx++)
                for (int dz = -Rules.REACH; dz <= Rules.REACH; dz++) {
                    // A null entry means the cell was not loaded at snapshot time; it is skipped
                    // without reading the world there.
                    net.minecraft.world.level.block.state.BlockState was = before[Rules.index(dx, dy, dz)];
                    if (was == null) continue;
                    at.m_122178_(pos.m_123341_() + dx, pos.m_123342_() + dy, pos.m_123343_() + dz);
                    net.minecraft.world.level.block.state.BlockState now = level.m_8055_(at);
                    // A block that already carries a SpiritualLand element is left out, so spirit
                    // wood is never counted as new vanilla wood.
                    boolean log = now.m_204336_(net.minecraft.tags.BlockTags.f_13106_) && SpiritualLand.elementOf(now) == null;
                    boolean leaf = now.m_204336_(net.minecraft.tags.BlockTags.f_13035_) && SpiritualLand.elementOf(now) == null;
                    // Example: air before and a vanilla log now counts; a log that was already
                    // there does not, and neither does a changed block that matches neither tag.
                    if (!Rules.grew(now.m_60734_() != was.m_60734_(), log || leaf)) continue;
                    // A block matching both tags goes to logs. The list must not hold at itself,
                    // since the loop keeps moving it.
                    if (log) logs.add(at.m_7949_());
                    else leaves.add(at.m_7949_());
                }
        // With no new logs nothing is converted, not even the new leaves.
        if (logs.isEmpty()) return;
        // 最低之木为根，以其处定全树之族。
        net.minecraft.core.BlockPos lowest = logs.get(0);
        // logs is filled with dy rising, so its first entry already has the lowest y; the strict <
        // keeps that entry on ties, i.e. the one with the smallest dx, then dz.
        for (net.minecraft.core.BlockPos log : logs)
            if (log.m_123342_() < lowest.m_123342_()) lowest = log;
        // One element is chosen for the whole tree, so every log and leaf below gets the same
        // spirit family.
        SpiritualLand.Element element = SpiritualLand.treeElement(level, lowest, false);
        for (net.minecraft.core.BlockPos log : logs) {
            net.minecraft.world.level.block.state.BlockState state = level.m_8055_(log);
            // The wood property records which vanilla wood the old log was, as
            // SpiritualLand.woodOf reports it.
            net.minecraft.world.level.block.state.BlockState next = SpiritualLand.LOGS.get(element).get()
                    .m_49966_().m_61124_(TreeLooks.WOOD, SpiritualLand.woodOf(state));
            // The pillar axis is carried over only when the old state has it, so sideways branch
            // logs stay sideways.
            if (state.m_61138_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_))
                next = next.m_61124_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_,
                        state.m_61143_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_));
            level.m_7731_(log, next, 18);
        }
        for (net.minecraft.core.BlockPos leaf : leaves) {
            net.minecraft.world.level.block.state.BlockState state = level.m_8055_(leaf);
            net.minecraft.world.level.block.state.BlockState next = SpiritualLand.LEAVES.get(element).get()
                    .m_49966_().m_61124_(TreeLooks.LEAVES, SpiritualLand.leavesKindOf(state));
            // Each of these three leaf properties is copied only when the old state has it, since
            // not every replaced block need carry all three.
            if (state.m_61138_(net.minecraft.world.level.block.LeavesBlock.f_54418_))
                next = next.m_61124_(net.minecraft.world.level.block.LeavesBlock.f_54418_,
                        state.m_61143_(net.minecraft.world.level.block.LeavesBlock.f_54418_));
            if (state.m_61138_(net.minecraft.world.level.block.LeavesBlock.f_54419_))
                next = next.m_61124_(net.minecraft.world.level.block.LeavesBlock.f_54419_,
                        state.m_61143_(net.minecraft.world.level.block.LeavesBlock.f_54419_));
            if (state.m_61138_(net.minecraft.world.level.block.LeavesBlock.f_221367_))
                next = next.m_61124_(net.minecraft.world.level.block.LeavesBlock.f_221367_,
                        state.m_61143_(net.minecraft.world.level.block.LeavesBlock.f_221367_));
            level.m_7731_(leaf, next, 18);
        }
        // 全部换完，再逐叶安顿其状态。
        for (net.minecraft.core.BlockPos leaf : leaves) {
            // Running this as a separate pass means every neighbouring log and leaf has already
            // been swapped before any leaf is settled.
            SpiritualLand.settle(level, leaf);
        }
    }

    /** 灵苗之物品，附一行提示。 */
    static final class SaplingItem extends net.minecraft.world.item.BlockItem {
        SaplingItem(net.minecraft.world.level.block.Block block) {
            super(block, new net.minecraft.world.item.Item.Properties());
        }

        @Override
        public void m_7373_(net.minecraft.world.item.ItemStack stack,
                            net.minecraft.world.level.Level level,
                            List<net.minecraft.network.chat.Component> lines,
                            net.minecraft.world.item.TooltipFlag flag) {
            // Appends one grey translated line under the shared spiritual_sapling key.
            lines.add(net.minecraft.network.chat.Component.m_237115_("tooltip.teldavo_realm_expansion.spiritual_sapling")
                    .m_130940_(net.minecraft.ChatFormatting.GRAY));
        }
    }
}
