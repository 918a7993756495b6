/*
 * Registers, for every water grade plus the sealed immortal set, a steeped copy of each vanilla
 * block listed in SteepedBlockTable, and works out which item a given item becomes when steeped.
 * Rules holds the pure naming and selection logic: ids take the form {set}_spiritual_{source},
 * parse and steepInto read and advance them, and made and tabOrder decide which kinds exist under
 * the two startup switches. register walks sets × table rows, queues block and item suppliers on
 * the deferred registers and records them in insertion-ordered maps that the lookups at the end
 * read. Every block subclass copies its source block's properties, takes its display name from
 * name and its drops from drops, and the item wrappers add the grade tooltip. The lookups return
 * something only after register has run and the registry has filled the objects.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AmethystBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.PoweredBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.WeightedPressurePlateBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * 灵水浸渍方块：按品阶（各灵水品阶 + 仙品）为名录中的原版方块注册对应的浸渍方块与物品。
 */
public final class SteepedBlocks {

    /** 仙品方块的 set 名。 */
    public static final String SEALED = "sealed_immortal";

    private SteepedBlocks() {}

    // ── 浸渍信息 + 接口 ───────────────────────────

    /** 浸渍信息；sealed=仙品方块（其 grade 为 IMMORTAL）。 */
    public record Info(String set, String source, WaterGrade grade, boolean sealed) {}

    /** 浸渍/仙品方块共有的接口。 */
    public interface Steeped {
        /**
         * Every block subclass here implements this, so code holding a plain Block can reach its
         * set, source and grade, as sourceItems does with an instanceof test.
         */
        Info info();
    }

    // ── 规则 ────────────

    public static final class Rules {

        private Rules() {}

        /** 品阶名（set）：各灵水品阶的小写名 + 仙品。 */
        public static List<String> sets() {
            // Order matters: grades in declaration order, then SEALED last. parse tries the
            // prefixes in this order and tabOrder groups the creative tab by it. A fresh list is
            // built on every call.
            List<String> out = new ArrayList<>();
            for (WaterGrade grade : WaterGrade.values()) out.add(word(grade));
            out.add(SEALED);
            return out;
        }

        /** 品阶名 = 小写 grade 名。 */
        public static String word(WaterGrade grade) { return grade.name().toLowerCase(Locale.ROOT); }

        /** 注册名 = {set}_spiritual_{source}。 */
        public static String idOf(String set, String source) { return set + "_spiritual_" + source; }

        /** 注册路径 → {set,source}；不是浸渍件则 null。 */
        public static String[] parse(String path) {
            // Example: with stone_bricks in the table, "sealed_immortal_spiritual_stone_bricks"
            // matches only the sealed head and yields {sealed_immortal, stone_bricks}.
            if (path == null) return null;
            for (String set : sets()) {
                String head = set + "_spiritual_";
                // The length check rejects a path that is the head alone, so a returned source is
                // never empty.
                if (!path.startsWith(head) || path.length() <= head.length()) continue;
                String source = path.substring(head.length());
                // The first head that matches decides: if the remainder is not a listed source the
                // result is null, and later sets are not tried.
                return isSource(source) ? new String[] { set, source } : null;
            }
            return null;
        }

        /** 品阶名 → 品阶；非品阶返回 null。 */
        public static WaterGrade gradeOf(String set) {
            // SEALED maps to IMMORTAL, so the sealed set and the plain immortal set share a grade;
            // only Info.sealed tells them apart.
            if (SEALED.equals(set)) return WaterGrade.IMMORTAL;
            for (WaterGrade grade : WaterGrade.values()) {
                if (word(grade).equals(set)) return grade;
            }
            // Unknown names, including null, fall through to null.
            return null;
        }

        /** 是否名录中的源方块。 */
        public static boolean isSource(String source) { return kindOf(source) != null; }

        /**
         * Source name → kind, filled once by the static block below from both tables; a light row
         * overwrites a source row with the same name.
         */
        private static final Map<String, String> KINDS = new HashMap<>();
        /**
         * Torch source → wall variant name, only for light rows whose third column is non-empty.
         */
        private static final Map<String, String> WALLS = new HashMap<>();
        /** 建筑方块 tab id。 */
        public static final String TAB = "building";

        /** 火把源 → 对应墙上火把名（无则 null）。 */
        public static String wallOf(String source) { return source == null ? null : WALLS.get(source); }

        /**
         * Null for null and for unlisted sources; isSource and made both depend on that null to
         * reject a name.
         */
        public static String kindOf(String source) { return source == null ? null : KINDS.get(source); }

        static {
            // Each SOURCES row is {source, kind, param}; only the first two columns are indexed
            // here, and make reads the third.
            for (String[] row : SteepedBlockTable.SOURCES) KINDS.put(row[0], row[1]);
            // Each LIGHTS row is {source, kind, wall}.
            for (String[] row : SteepedBlockTable.LIGHTS) {
                KINDS.put(row[0], row[1]);
                if (!row[2].isEmpty()) WALLS.put(row[0], row[2]);
            }
        }

        /** 火把/灯笼名录（副本）。 */
        public static List<String[]> lights() {
            // Rows are cloned so callers cannot write into the shared table arrays, and the outer
            // list is read-only.
            List<String[]> out = new ArrayList<>();
            for (String[] row : SteepedBlockTable.LIGHTS) out.add(row.clone());
            return Collections.unmodifiableList(out);
        }

        /** 源方块名录（副本）。 */
        public static List<String[]> sources() {
            List<String[]> out = new ArrayList<>();
            for (String[] row : SteepedBlockTable.SOURCES) out.add(row.clone());
            return Collections.unmodifiableList(out);
        }

        /** 是否造件：总开关开启，且形状开关开启或 kind 属全方块/光源档。 */
        public static boolean made(String kind, boolean on, boolean shapes) {
            // Example: on=true, shapes=false gives true for cube or torch and false for stairs;
            // on=false gives false for every kind, and an unlisted source, whose kind is null, is
            // never made.
            if (!on || kind == null) return false;
            return shapes || FULL.contains(kind) || LIGHT.contains(kind);
        }

        /** 创造物品栏顺序：按品阶，先源方块名录序，再火把/灯笼名录序。 */
        public static List<String> tabOrder(boolean on, boolean shapes) {
            // Within each set, SOURCES rows come before LIGHTS rows, the reverse of register's
            // order, so the tab layout does not follow registration order. Wall torch ids never
            // appear, because only the table's first-column ids are listed.
            List<String> out = new ArrayList<>();
            for (String set : sets()) {
                for (String[] row : SteepedBlockTable.SOURCES) {
                    if (made(row[1], on, shapes)) out.add(idOf(set, row[0]));
                }
                for (String[] row : SteepedBlockTable.LIGHTS) {
                    if (made(row[1], on, shapes)) out.add(idOf(set, row[0]));
                }
            }
            return out;
        }

        /**
         * 浸渍推导：灵水 + 物品 → 目标浸渍件注册名；null=无效组合。
         * 原版源方块可直接浸渍；已浸渍件只升不降，仙品方块不可再浸。
         */
        public static String steepInto(String namespace, String path, WaterGrade water) {
            // Example: minecraft:stone_bricks with IMMORTAL water yields
            // immortal_spiritual_stone_bricks, provided stone_bricks is listed; an unlisted
            // vanilla path gives null.
            if (water == null || namespace == null || path == null) return null;
            if ("minecraft".equals(namespace))
                return isSource(path) ? idOf(word(water), path) : null;
            // Any namespace other than vanilla or this mod is not steepable.
            if (!"teldavo_realm_expansion".equals(namespace)) return null;
            String[] parsed = parse(path);
            // Sealed pieces never steep further, whatever the water.
            if (parsed == null || SEALED.equals(parsed[0])) return null;
            WaterGrade had = gradeOf(parsed[0]);
            // Strictly upward only: an equal or lower ordinal returns null, so an immortal piece
            // in immortal water gives nothing. An upgrade keeps the source and swaps only the set.
            if (had == null || had.ordinal() >= water.ordinal()) return null;
            return idOf(word(water), parsed[1]);
        }

        /** 只有仙品灵水浸渍件（非仙品方块）参与清浊判定。 */
        public static boolean cleanses(String set, WaterGrade water, int done) {
            // The set must be exactly the immortal grade word, so sealed_immortal pieces, which
            // share the IMMORTAL grade, are excluded here; the rest of the decision is delegated
            // with the grade fixed to IMMORTAL and the last flag false.
            return word(WaterGrade.IMMORTAL).equals(set)
                    && Infusion.Cleansing.cleanses(WaterGrade.IMMORTAL, water, done, false);
        }

        // ── kind 分档 ────────────────

        /** 全方块档：不受形状开关限制。 */
        public static final Set<String> FULL = Set.of("cube", "pillar", "powered", "amethyst");

        /** 光源档：同样不受形状开关限制。 */
        public static final Set<String> LIGHT = Set.of("torch", "lantern");

        /** 火把/灯笼的光照等级。 */
        public static final int LIGHT_LEVEL = 15;

        /** 各 kind 的方块状态数。 */
        public static int states(String kind) {
            // Counts follow the vanilla property sets: stairs 4 facings × 2 halves × 5 shapes × 2
            // waterlogged = 80, slab 3 types × 2 waterlogged = 6, wall 2 up × 3^4 sides × 2
            // waterlogged = 324. Unknown kinds count as 1, like cube.
            return switch (kind) {
                case "cube" -> 1;
                case "pillar" -> 3;
                case "stairs" -> 80;
                case "slab" -> 6;
                case "wall" -> 324;
                case "fence" -> 32;
                case "fence_gate" -> 32;
                case "door" -> 64;
                case "trapdoor" -> 64;
                case "button" -> 24;
                case "plate" -> 2;
                case "weighted_plate" -> 16;
                case "bars" -> 32;
                case "chain" -> 6;
                case "torch" -> 5;
                case "lantern" -> 4;
                default -> 1;
            };
        }
    }

    // ── 注册表 ───────────────────────────────────────────────

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    /**
     * Items use the same namespace and the same ids as their blocks.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");
    /**
     * Holds the single building tab, which is queued only when at least one block exists.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "teldavo_realm_expansion");

    /** 全部浸渍方块/物品（按注册顺序）。 */
    private static final Map<String, RegistryObject<Block>> BLOCK_BY_ID = new LinkedHashMap<>();
    /**
     * Keyed by registry path. A torch adds two block entries, standing and wall, but only one item
     * entry, under the standing id.
     */
    private static final Map<String, RegistryObject<Item>> ITEM_BY_ID = new LinkedHashMap<>();

    /** 全部浸渍方块。 */
    public static List<RegistryObject<Block>> blocks() { return List.copyOf(BLOCK_BY_ID.values()); }

    /** 全部浸渍物品。 */
    public static List<RegistryObject<Item>> items() { return List.copyOf(ITEM_BY_ID.values()); }

    /** 某 set×source 的浸渍物品（未造件→null）。 */
    public static Item item(String set, String source) {
        // Null when the switches left this set×source unmade or the registry has not filled the
        // object yet.
        var made = ITEM_BY_ID.get(Rules.idOf(set, source));
        return made != null && made.isPresent() ? made.get() : null;
    }

    /** 登记注册项；开关读自磁盘上的启动配置。 */
    public static void register(IEventBus modBus) {
        // Both switches default to true, and their values fix which ids exist for the whole run,
        // since the registers are filled only in this method.
        boolean on = RealmExpansionConfig.startupFlagOnDisk(
                "spiritualWater.steepBuildingBlocks", true);
        boolean shapes = RealmExpansionConfig.startupFlagOnDisk(
                "spiritualWater.steepBuildingShapes", true);
        // The outer loop is the set, so every block of one grade is queued before the next grade
        // starts.
        for (String set : Rules.sets()) {
            WaterGrade grade = Rules.gradeOf(set);
            // sealed marks the extra set; gradeOf gives it the IMMORTAL grade.
            boolean sealed = SEALED.equals(set);
            // 火把/灯笼
            for (String[] row : SteepedBlockTable.LIGHTS) {
                String source = row[0];
                String kind = row[1];
                String wall = row[2];
                // Skipping here leaves the id out of both maps, so item, steepInto and the tab all
                // treat the piece as absent.
                if (!Rules.made(kind, on, shapes)) continue;
                String id = Rules.idOf(set, source);
                Info info = new Info(set, source, grade, sealed);
                // A torch needs two blocks. The wall variant takes its id from the table's third
                // column and its properties from the vanilla block of that name, and both blocks
                // share the standing torch's Info, so the wall block reports the standing source.
                if ("torch".equals(kind)) {
                    RegistryObject<Block> standing = BLOCKS.register(id,
                            () -> new Torch(light(source, sealed), info));
                    String wallId = Rules.idOf(set, wall);
                    RegistryObject<Block> onWall = BLOCKS.register(wallId,
                            () -> new WallTorch(light(wall, sealed), info));
                    BLOCK_BY_ID.put(id, standing);
                    BLOCK_BY_ID.put(wallId, onWall);
                    // The item supplier calls get on both block objects, so it depends on the
                    // blocks being filled before the items.
                    ITEM_BY_ID.put(id, ITEMS.register(id, () -> new SteepedTorchItem(
                            standing.get(), onWall.get(), itemProperties(source), info)));
                } else {
                    // Any light kind other than torch becomes a Lantern.
                    RegistryObject<Block> block = BLOCKS.register(id,
                            () -> new Lantern(light(source, sealed), info));
                    BLOCK_BY_ID.put(id, block);
                    ITEM_BY_ID.put(id, ITEMS.register(id,
                            () -> new SteepedItem(block.get(), itemProperties(source), info)));
                }
            }
            for (String[] row : SteepedBlockTable.SOURCES) {
                String source = row[0];
                String kind = row[1];
                String param = row[2];
                if (!Rules.made(kind, on, shapes)) continue;
                String id = Rules.idOf(set, source);
                Info info = new Info(set, source, grade, sealed);
                // make runs only when the registry invokes the supplier, so a bad source name or
                // param fails then, not here.
                var block = BLOCKS.register(id, () -> make(info, kind, param));
                BLOCK_BY_ID.put(id, block);
                // Door items use the two-block-high item class; every other kind gets the plain
                // block item.
                ITEM_BY_ID.put(id, ITEMS.register(id, () -> "door".equals(kind)
                        ? new SteepedDoorItem(block.get(), itemProperties(source), info)
                        : new SteepedItem(block.get(), itemProperties(source), info)));
            }
        }
        // Skipped when the switches produced nothing, so an empty tab is never registered.
        if (!BLOCK_BY_ID.isEmpty()) registerTab(on, shapes);
        // The three registers attach to the mod bus only after every entry is queued.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        TABS.register(modBus);
    }

    private static void registerTab(boolean on, boolean shapes) {
        // Needs SpiritualGear's DEMONIC_TABS to hold an IMMORTAL entry by the time this runs; its
        // key sets where this tab sorts.
        var after = SpiritualGear.DEMONIC_TABS.get(WaterGrade.IMMORTAL).getKey();
        // The title, icon and contents are given as suppliers and builders, so the icon and the
        // item list are computed when the game builds the tab, not at registration.
        TABS.register(Rules.TAB, () -> CreativeModeTab.builder()
                .m_257941_(Component.m_237115_("itemGroup.teldavo_realm_expansion."
                        + Rules.TAB))
                .m_257737_(() -> new ItemStack(icon(Rules.word(WaterGrade.INFERIOR))))
                .withTabsBefore(after) // 排在仙品魔道 tab 之后
                .m_257501_((params, out) -> {
                    // Recomputes the order from the same switches used at registration and skips
                    // ids whose objects are absent.
                    for (String id : Rules.tabOrder(on, shapes)) {
                        var made = ITEM_BY_ID.get(id);
                        if (made != null && made.isPresent()) out.m_246326_(made.get());
                    }
                })
                .m_257652_());
    }

    /** 图标：该品阶的石砖，没有就首个造出的物品。 */
    private static Item icon(String set) {
        // Called here only with the inferior grade. If that grade's stone bricks were not made,
        // the first present item in registration order is used instead.
        Item bricks = item(set, "stone_bricks");
        if (bricks != null) return bricks;
        for (var made : ITEM_BY_ID.values()) {
            if (made.isPresent()) return made.get();
        }
        return Items.f_42018_; // 兜底
    }

    // ── 注册期助手 ────

    private static Item.Properties itemProperties(String source) {
        // Starts from default item properties and carries over one flag from the vanilla item with
        // the same path, when that item exists and reports it.
        var props = new Item.Properties();
        var vanilla = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("minecraft", source));
        if (vanilla != null && vanilla.m_41475_()) props.m_41486_();
        return props;
    }

    /** 源方块查找（缓存）；查不到或为空气则抛出。 */
    private static final Map<String, Block> SOURCE_BLOCKS = new ConcurrentHashMap<>();

    /**
     * Cached per name. ConcurrentHashMap.computeIfAbsent stores nothing when the lambda throws, so
     * a missing name fails again on every call.
     */
    static Block sourceBlock(String source) {
        return SOURCE_BLOCKS.computeIfAbsent(source, path -> {
            Block found = ForgeRegistries.BLOCKS.getValue(
                    new ResourceLocation("minecraft", path));
            if (found == null || found == Blocks.f_50016_) // AIR=未命中
                throw new IllegalStateException("the game has no block " + path);
            return found;
        });
    }

    /** 源方块属性的副本；仙品方块另设不可破坏并阻止活塞推动。 */
    private static BlockBehaviour.Properties properties(Block source, boolean sealed) {
        var props = BlockBehaviour.Properties.m_60926_(source);
        // Only the sealed set gets hardness -1 and resistance 3,600,000; every graded set keeps
        // the source block's values.
        if (sealed) props.m_60913_(-1.0F, 3_600_000.0F)
                .m_278166_(PushReaction.BLOCK);
        return props;
    }

    /** 按名字找 BlockSetType，找不到取默认。 */
    static BlockSetType setType(String name) {
        // Linear search over all registered set types by name; an unknown name silently falls back
        // to the default instead of failing.
        return BlockSetType.m_271801_().filter(t -> t.f_271253_().equals(name)).findFirst()
                .orElse(BlockSetType.f_271198_);
    }

    /** 按名字找 WoodType，找不到取默认。 */
    static WoodType woodType(String name) {
        // Same lookup for wood types, used only by fence gates.
        return WoodType.m_61843_().filter(t -> t.f_61839_().equals(name)).findFirst()
                .orElse(WoodType.f_61830_);
    }

    /** 火把/灯笼属性：复制源方块 + 满级光照。 */
    private static BlockBehaviour.Properties light(String source, boolean sealed) {
        // The level function ignores its state argument, so every state of the torch or lantern
        // gives LIGHT_LEVEL.
        return properties(sourceBlock(source), sealed).m_60953_(state -> Rules.LIGHT_LEVEL);
    }

    /** 火焰粒子：品阶色的尘埃粒子。 */
    static ParticleOptions flame(WaterGrade grade) {
        // tint is read as 0xRRGGBB: 0xFF8000 gives (1.0, 0.502, 0.0). Bits above the low 24 are
        // ignored, and the particle scale is 1.0.
        int color = grade.tint();
        return new DustParticleOptions(new Vector3f(
                ((color >> 16) & 0xFF) / 255f,
                ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f), 1.0F);
    }

    /** 按 kind 造一个方块实例；param 为冒号分隔的形态参数。 */
    private static Block make(Info info, String kind, String param) {
        // The source block and the property copy are resolved before the switch, so every kind
        // needs a valid source name even if it ignores param.
        Block source = sourceBlock(info.source());
        var props = properties(source, info.sealed());
        // Param layouts: gate, door and trapdoor read field 0 as a type name; button reads
        // type:ticks:arrows; plate reads type:sensitivity, where only "mobs" picks MOBS;
        // weighted_plate reads type:weight. A missing field or a non-numeric count throws when the
        // supplier runs.
        String[] parts = param.split(":");
        return switch (kind) {
            case "cube" -> new Cube(props, info);
            case "pillar" -> new Pillar(props, info);
            case "stairs" -> new Stairs(source, props, info);
            case "slab" -> new Slab(props, info);
            case "wall" -> new Wall(props, info);
            case "fence" -> new Fence(props, info);
            case "fence_gate" -> new Gate(props, woodType(parts[0]), info);
            case "door" -> new Door(props, setType(parts[0]), info);
            case "trapdoor" -> new Trapdoor(props, setType(parts[0]), info);
            case "button" -> new Button(props, setType(parts[0]),
                    Integer.parseInt(parts[1]), Boolean.parseBoolean(parts[2]), info);
            case "plate" -> new Plate("mobs".equals(parts[1])
                    ? PressurePlateBlock.Sensitivity.MOBS
                    : PressurePlateBlock.Sensitivity.EVERYTHING, props, setType(parts[0]), info);
            case "weighted_plate" -> new WeightedPlate(
                    Integer.parseInt(parts[1]), props, setType(parts[0]), info);
            case "bars" -> new Bars(props, info);
            case "chain" -> new Chain(props, info);
            case "powered" -> new Powered(props, info);
            case "amethyst" -> new Amethyst(props, info);
            // An unknown kind still registers, as a plain cube.
            default -> new Cube(props, info);
        };
    }

    /** 方块显示名：按 set 格式化源方块名。 */
    static MutableComponent name(Info info) {
        // The translation key varies by set and gets the source block's own name as its argument,
        // so one format string per set covers every source.
        return Component.m_237110_(
                "format.teldavo_realm_expansion.steeped_block." + info.set(),
                sourceBlock(info.source()).m_49954_());
    }

    /** 掉落自身物品：双格方块上半不掉，双层台阶掉两个。 */
    static List<ItemStack> drops(Block self, BlockState state, LootParams.Builder builder) {
        // Only states that have the double-block-half property reach this check; the upper half
        // drops nothing, so a door yields one item.
        if (state.m_61138_(BlockStateProperties.f_61401_)
                && state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER)
            return List.of();
        // 爆炸破坏时按 1/半径 的概率掉落
        Float radius = builder.m_287159_(LootContextParams.f_81464_);
        // Example: radius 4 keeps the drop only when the random float is at most 0.25, about one
        // time in four. With no radius or a radius of zero the drop is kept.
        if (radius != null && radius > 0F
                && builder.m_287258_().m_213780_().m_188501_() > 1F / radius)
            return List.of();
        // A double slab returns 2 items and every other state 1. The item is the block's own item,
        // so a steeped block drops itself, never the vanilla source.
        int count = state.m_61138_(BlockStateProperties.f_61397_)
                && state.m_61143_(BlockStateProperties.f_61397_) == SlabType.DOUBLE ? 2 : 1;
        return List.of(new ItemStack(self.m_5456_(), count));
    }

    // ── 各形态方块（仙品与普通浸渍共用）──────────────────

    /** 全方块。 */
    static final class Cube extends Block implements Steeped {

        /**
         * Set at construction and never changed; the block and its item receive the same Info, so
         * both report the same set and source.
         */
        private final Info info;

        Cube(BlockBehaviour.Properties props, Info info) {
            super(props);
            this.info = info;
        }

        @Override public Info info() { return info; }

        /**
         * The name comes from name, which formats the source block's name per set; every subclass
         * below overrides the name in the same way.
         */
        @Override public MutableComponent m_49954_() { return name(info); }

        /**
         * Returns false for every state, replacing the inherited answer; Stairs and Slab do the
         * same.
         */
        @Override public boolean m_6724_(BlockState state) { return false; }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            // Drops come from drops instead of the inherited implementation; every subclass below
            // delegates the same way.
            return drops(this, state, builder);
        }
    }

    /** 红石块类。 */
    static final class Powered extends PoweredBlock implements Steeped {

        private final Info info;

        Powered(BlockBehaviour.Properties props, Info info) {
            super(props);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 紫水晶块类。 */
    static final class Amethyst extends AmethystBlock implements Steeped {

        private final Info info;

        Amethyst(BlockBehaviour.Properties props, Info info) {
            super(props);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 原木/柱状。 */
    static final class Pillar extends RotatedPillarBlock implements Steeped {

        private final Info info;

        Pillar(BlockBehaviour.Properties props, Info info) {
            super(props);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 楼梯。 */
    static final class Stairs extends StairBlock implements Steeped {

        private final Info info;

        Stairs(Block source, BlockBehaviour.Properties props, Info info) {
            // 以源方块的默认状态作为楼梯的基础状态
            super(source::m_49966_, props);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public boolean m_6724_(BlockState state) { return false; }

        // 爆炸抗性取自身属性值
        @Override public float m_7325_() { return f_60444_; }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 台阶。 */
    static final class Slab extends SlabBlock implements Steeped {

        private final Info info;

        Slab(BlockBehaviour.Properties props, Info info) {
            super(props);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public boolean m_6724_(BlockState state) { return false; }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 墙。 */
    static final class Wall extends WallBlock implements Steeped {

        private final Info info;

        Wall(BlockBehaviour.Properties props, Info info) {
            super(props);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 栅栏。 */
    static final class Fence extends FenceBlock implements Steeped {

        private final Info info;

        Fence(BlockBehaviour.Properties props, Info info) {
            super(props);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 栅栏门。 */
    static final class Gate extends FenceGateBlock implements Steeped {

        private final Info info;

        Gate(BlockBehaviour.Properties props, WoodType wood, Info info) {
            // The wood type comes from woodType in make and falls back to the default for an
            // unknown name.
            super(props, wood);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 门。 */
    static final class Door extends DoorBlock implements Steeped {

        private final Info info;

        Door(BlockBehaviour.Properties props, BlockSetType type, Info info) {
            // The set type comes from setType, the same lookup used by the trapdoor, button and
            // plate kinds.
            super(props, type);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 活板门。 */
    static final class Trapdoor extends TrapDoorBlock implements Steeped {

        private final Info info;

        Trapdoor(BlockBehaviour.Properties props, BlockSetType type, Info info) {
            super(props, type);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 按钮：按下时长与能否被箭触发由参数决定。 */
    static final class Button extends ButtonBlock implements Steeped {

        private final Info info;

        Button(BlockBehaviour.Properties props, BlockSetType type, int ticks, boolean arrows, Info info) {
            // ticks and arrows are the second and third param fields, parsed in make.
            super(props, type, ticks, arrows);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 压力板。 */
    static final class Plate extends PressurePlateBlock implements Steeped {

        private final Info info;

        Plate(PressurePlateBlock.Sensitivity sensitivity, BlockBehaviour.Properties props, BlockSetType type, Info info) {
            super(sensitivity, props, type);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 测重压力板。 */
    static final class WeightedPlate extends WeightedPressurePlateBlock implements Steeped {

        private final Info info;

        WeightedPlate(int maxWeight, BlockBehaviour.Properties props, BlockSetType type, Info info) {
            // maxWeight is the second param field, parsed as an int in make.
            super(maxWeight, props, type);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 栏杆。 */
    static final class Bars extends IronBarsBlock implements Steeped {

        private final Info info;

        Bars(BlockBehaviour.Properties props, Info info) {
            super(props);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 锁链。 */
    static final class Chain extends ChainBlock implements Steeped {

        private final Info info;

        Chain(BlockBehaviour.Properties props, Info info) {
            super(props);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 火把：火焰粒子取品阶色。 */
    static final class Torch extends TorchBlock implements Steeped {

        private final Info info;

        Torch(BlockBehaviour.Properties props, Info info) {
            // The flame particle is fixed at construction from the grade, so the sealed set,
            // graded IMMORTAL, gets the immortal colour.
            super(props, SteepedBlocks.flame(info.grade()));
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 墙上火把：火焰粒子取品阶色。 */
    static final class WallTorch extends WallTorchBlock implements Steeped {

        private final Info info;

        WallTorch(BlockBehaviour.Properties props, Info info) {
            // Uses the same grade flame as the standing torch, because both blocks are built from
            // one Info.
            super(props, SteepedBlocks.flame(info.grade()));
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    /** 灯笼。 */
    static final class Lantern extends LanternBlock implements Steeped {

        private final Info info;

        Lantern(BlockBehaviour.Properties props, Info info) {
            // Only the properties from light make it glow; LanternBlock itself receives nothing
            // grade-specific.
            super(props);
            this.info = info;
        }

        @Override public Info info() { return info; }

        @Override public MutableComponent m_49954_() { return name(info); }

        @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return drops(this, state, builder);
        }
    }

    // ── 物品（tooltip + 方块名）──────────────────────────

    /** tooltip：仙品方块写封印行；其余写浸渍品阶，仙品灵水浸渍件另写清浊次数。 */
    static void tooltip(Info info, ItemStack stack, List<Component> lines) {
        // Key prefix shared by the three tooltip lines.
        String key = "tooltip.teldavo_realm_expansion.steeped_block.";
        if (info.sealed()) {
            lines.add(Component.m_237115_(key + "sealed")
                    .m_130940_(ChatFormatting.GOLD));
            // Sealed pieces stop after the seal line, so they show no grade and no counter.
            return;
        }
        lines.add(Component.m_237110_(key + "steeped",
                Component.m_237115_(info.grade().nameKey())).m_130940_(ChatFormatting.GRAY));
        // Plain immortal-grade pieces also show the cleansing counter; lower grades show only the
        // grade line.
        if (info.grade() == WaterGrade.IMMORTAL) {
            CompoundTag tag = stack.m_41783_();
            // A stack with no tag counts as 0 cleansings. The 9 it is shown against is a constant
            // here; the actual decision is made in Rules.cleanses.
            int done = tag == null ? 0
                    : tag.m_128451_("teldavo_realm_expansion.cleansings");
            lines.add(Component.m_237110_(key + "cleansed", done,
                    9).m_130940_(ChatFormatting.AQUA));
        }
    }

    /** 浸渍方块物品：名字/tooltip 来自 Info。 */
    static final class SteepedItem extends BlockItem {

        /**
         * Kept so infoOf can recover the set and source from an Item without going through its
         * block.
         */
        private final Info info;

        SteepedItem(Block block, Item.Properties props, Info info) {
            super(block, props);
            this.info = info;
        }

        Info info() { return info; }

        /**
         * The item name ignores the stack, so it always matches the block's name.
         */
        @Override public Component m_7626_(ItemStack stack) { return SteepedBlocks.name(info); }

        @Override public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            SteepedBlocks.tooltip(info, stack, lines);
        }
    }

    /** 浸渍门物品（双格）。 */
    static final class SteepedDoorItem extends DoubleHighBlockItem {

        private final Info info;

        SteepedDoorItem(Block block, Item.Properties props, Info info) {
            super(block, props);
            this.info = info;
        }

        Info info() { return info; }

        @Override public Component m_7626_(ItemStack stack) { return SteepedBlocks.name(info); }

        @Override public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            SteepedBlocks.tooltip(info, stack, lines);
        }
    }

    /** 浸渍火把物品：按放置面放立式或墙上火把。 */
    static final class SteepedTorchItem extends StandingAndWallBlockItem {

        private final Info info;

        SteepedTorchItem(Block standing, Block wall, Item.Properties props, Info info) {
            // Passes Direction.DOWN to the parent, as the vanilla torch item does, so the same
            // item places either the standing or the wall block.
            super(standing, wall, props, Direction.DOWN);
            this.info = info;
        }

        Info info() { return info; }

        @Override public Component m_7626_(ItemStack stack) { return SteepedBlocks.name(info); }

        @Override public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            SteepedBlocks.tooltip(info, stack, lines);
        }
    }

    /** 取浸渍物品的信息；非浸渍件→null。 */
    public static Info infoOf(Item item) {
        // Only the three item classes here carry Info; any other item, vanilla sources included,
        // yields null.
        if (item instanceof SteepedItem steeped) return steeped.info();
        if (item instanceof SteepedDoorItem door) return door.info();
        if (item instanceof SteepedTorchItem torch) return torch.info();
        return null;
    }

    /** 已造件对应的原版源物品集（懒加载一次）。 */
    private static volatile Set<Item> sourceItems;

    private static Set<Item> sourceItems() {
        // Reads the volatile once into a local, so the null test and the return use the same
        // reference.
        Set<Item> known = sourceItems;
        // Built on the first call only and never refreshed, so it must not be called before the
        // registries have filled the blocks. Concurrent first calls may each build the set; the
        // contents are equal and the last write is kept.
        if (known == null) {
            Set<Item> out = new HashSet<>();
            for (var made : BLOCK_BY_ID.values()) {
                // Each present steeped block adds the vanilla item named like its source; wall
                // torches add the standing torch's source, since they share its Info.
                if (made.isPresent() && made.get() instanceof Steeped steeped) {
                    var vanilla = ForgeRegistries.ITEMS.getValue(
                            new ResourceLocation("minecraft", steeped.info().source()));
                    if (vanilla != null && vanilla != Items.f_41852_) out.add(vanilla);
                }
            }
            // Stored as an immutable copy, so callers cannot change the cached set.
            sourceItems = known = Set.copyOf(out);
        }
        return known;
    }

    /** 该物品是否需要关注：非仙品方块的浸渍件，或已造件的原版源物品。 */
    public static boolean watchable(Item item) {
        // Returns false for every item when no block was registered, which also keeps sourceItems
        // from being built then.
        if (item == null || BLOCK_BY_ID.isEmpty()) return false;
        Info info = infoOf(item);
        // Sealed pieces are never watched, since they never steep further; other steeped pieces
        // are watched whatever their grade.
        if (info != null) return !info.sealed();
        return sourceItems().contains(item);
    }

    /** 物品 + 灵水 → 目标浸渍物品；无效组合→null。 */
    public static Item steepInto(Item item, WaterGrade water) {
        // Empty maps mean nothing was registered, so every item maps to null.
        if (item == null || water == null || BLOCK_BY_ID.isEmpty()) return null;
        var key = ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return null;
        // The registry id is split into namespace and path and handed to the string rules; only
        // the resulting id is looked up here.
        String into = Rules.steepInto(key.m_135827_(), key.m_135815_(), water);
        if (into == null) return null;
        var made = ITEM_BY_ID.get(into);
        // Also null when the target id was not made, for example a stairs target while the shapes
        // switch is off.
        return made != null && made.isPresent() ? made.get() : null;
    }

    /** 该物品能否被此灵水清浊。 */
    public static boolean cleansable(ItemStack stack, WaterGrade water) {
        // Empty stacks and non-steeped items are never cleansable.
        if (stack == null || stack.m_41619_()) return false;
        Info info = infoOf(stack.m_41720_());
        if (info == null) return false;
        CompoundTag tag = stack.m_41783_();
        // The counter uses the same tag key as tooltip, so the count shown and the decision read
        // one value, with 0 for a stack with no tag.
        return Rules.cleanses(info.set(), water,
                tag == null ? 0 : tag.m_128451_(
                        "teldavo_realm_expansion.cleansings"));
    }

    /** 仙品灵水浸渍件 → 对应的仙品方块物品；否则 null。 */
    public static Item sealedOf(Item item) {
        Info info = infoOf(item);
        // Only plain immortal-grade pieces qualify; sealed ones and lower grades give null. The
        // result is the sealed item with the same source, or null if it was not made.
        if (info == null || info.sealed() || info.grade() != WaterGrade.IMMORTAL) return null;
        return item(SEALED, info.source());
    }
}
