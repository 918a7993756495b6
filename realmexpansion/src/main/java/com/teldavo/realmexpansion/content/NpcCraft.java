/*
 * Runs a once-per-beat work loop for a WanderingCultivatorEntity. tick gates the work, refine
 * converts what the pack already holds, and nextGoal picks the first entry in Rules.GOALS not yet
 * owned; then either craft spends its recipe or gather walks to one block and breaks it. Progress
 * between beats lives in the entity's persistent CompoundTag under the TASK, BLOWS, DEADLINE, REST
 * and STATION keys, so one job spans many beats. A placed crafting table or furnace is recorded
 * there as well, and gather takes it up before leaving, so at most one station stands at a time.
 * Rules holds the string-only logic with no world access.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 无宗门的散修自食其力：伐活树取木、有镐后采地表裸石，在随手放下又收起的工作台上做木、石工具；
 * 开了 workIron 再采露头的铁矿、放下熔炉用煤或木头炼铁，做铁剑、铁镐、铁斧与一整套铁甲（先胸甲）。
 *
 * <p>做出的东西都进背包，拔哪把剑、穿哪件甲由修仙模组自己定。只伐长在自生树叶里的树，不拆任何搭建之物；
 * 游戏规则不许生物改动世界之处一概不动手。</p>
 */
public final class NpcCraft {

    /** 正在伐或采的那一格 */
    static final String TASK_KEY = "teldavo_realm_expansion.craft_task";
    /** 那一格已挨了几下 */
    static final String BLOWS_KEY = "teldavo_realm_expansion.craft_blows";
    /** 走去那一格的限期 */
    static final String DEADLINE_KEY = "teldavo_realm_expansion.craft_deadline";
    /** 此刻之前不另找活 */
    static final String REST_KEY = "teldavo_realm_expansion.craft_rest";
    /** 放下的工作台或熔炉 */
    static final String STATION_KEY = "teldavo_realm_expansion.craft_station";

    /** 找不到活后的歇刻 */
    static final long FAILED_REST = 1200L;
    /** 走去一格的限期 */
    static final long WALK_TICKS = 400L;
    /** 够得着的距离平方 */
    static final double REACH_SQ = 12.0D;
    /** 上下各找几格 */
    static final int LOOK_UP_DOWN = 6;

    private NpcCraft() {
    }

    /** 纯规则：做什么、缺什么、要挨几下。 */
    public static final class Rules {

        private Rules() {
        }

        /** 要去弄来的东西 */
        public enum Need { NONE, WOOD, STONE, IRON }

        /**
         * 一件要做的东西：产物、种类与档次、主料及件数、木棍数、要不要工作台、是否属炼铁一路。
         */
        public record Goal(String out, String kind, int tier, String head, int heads, int sticks,
                           boolean table, boolean iron) {}

        /** 按先后要做的东西；先胸甲。 */
        public static final List<Goal> GOALS = List.of(
                new Goal("crafting_table", "crafting_table", 0, "planks", 4, 0, false, false),
                new Goal("wooden_pickaxe", "pickaxe", 1, "planks", 3, 2, true, false),
                new Goal("wooden_axe", "axe", 1, "planks", 3, 2, true, false),
                new Goal("wooden_sword", "sword", 1, "planks", 2, 1, true, false),
                new Goal("stone_pickaxe", "pickaxe", 2, "cobblestone", 3, 2, true, false),
                new Goal("stone_axe", "axe", 2, "cobblestone", 3, 2, true, false),
                new Goal("stone_sword", "sword", 2, "cobblestone", 2, 1, true, false),
                new Goal("furnace", "furnace", 0, "cobblestone", 8, 0, true, true),
                new Goal("iron_sword", "sword", 3, "iron_ingot", 2, 1, true, true),
                new Goal("iron_pickaxe", "pickaxe", 3, "iron_ingot", 3, 2, true, true),
                new Goal("iron_axe", "axe", 3, "iron_ingot", 3, 2, true, true),
                new Goal("iron_chestplate", "chestplate", 3, "iron_ingot", 8, 0, true, true),
                new Goal("iron_leggings", "leggings", 3, "iron_ingot", 7, 0, true, true),
                new Goal("iron_helmet", "helmet", 3, "iron_ingot", 5, 0, true, true),
                new Goal("iron_boots", "boots", 3, "iron_ingot", 4, 0, true, true));

        /** 一件工具或甲的档次：木与金 1、石 2、铁 3、钻石 4、下界合金 5，其余 0。 */
        public static int tier(String path) {
            // Prefixes are tested from highest to lowest. For example, "diamond_sword" gives 4,
            // "golden_helmet" gives 1, and "stick" or the empty string gives 0.
            if (path == null) return 0;
            if (path.startsWith("netherite_")) return 5;
            if (path.startsWith("diamond_")) return 4;
            if (path.startsWith("iron_")) return 3;
            if (path.startsWith("stone_")) return 2;
            return path.startsWith("wooden_") || path.startsWith("golden_") ? 1 : 0;
        }

        /** 种类：剑、镐、斧、胸甲……（路径最后一段）；工作台与熔炉即其名。 */
        public static String kind(String path) {
            // The last underscore segment gives the kind: "iron_chestplate" becomes "chestplate",
            // and "crafting_table" ends in "table", which is mapped back to "crafting_table".
            // "furnace" has no underscore and is returned whole, so each result matches a kind
            // string used in GOALS.
            if (path == null) return "";
            int cut = path.lastIndexOf('_');
            String last = cut < 0 ? path : path.substring(cut + 1);
            return "table".equals(last) ? "crafting_table" : last;
        }

        /** 一根原木劈成的木板数、两块木板做成的木棍数。 */
        public static final int PLANKS_PER_LOG = 4, STICKS_PER_TWO_PLANKS = 4;

        /** 砍一格要挨几下：空手 8，木斧/镐 6，石 4，铁及以上 2。 */
        public static int blows(int toolTier) {
            // Each blow lands on one 20-tick beat. A bare-handed block therefore takes 8 beats
            // (160 ticks), and an iron or better tool takes 2 beats (40 ticks).
            return toolTier >= 3 ? 2 : toolTier == 2 ? 4 : toolTier == 1 ? 6 : 8;
        }

        /**
         * 原木对应的木板；认不出时为橡木板。例：{@code stripped_spruce_log} → {@code spruce_planks}。
         */
        public static String planksOf(String logPath) {
            // Example: "crimson_stem" gives "crimson_planks". A name with none of the four endings
            // falls back to oak.
            if (logPath == null) return "oak_planks";
            String wood = logPath.startsWith("stripped_") ? logPath.substring("stripped_".length()) : logPath;
            for (String end : new String[] {"_log", "_wood", "_stem", "_hyphae"}) {
                if (wood.endsWith(end)) return wood.substring(0, wood.length() - end.length()) + "_planks";
            }
            return "oak_planks";
        }

        /** 缺主料时该去弄什么：木板要木，圆石要石，铁锭要铁（或先要柴）。 */
        public static Need need(String head, boolean hasFuel) {
            // Ingots need fuel before ore, because refine smelts one raw iron per unit of fuel.
            // With no coal, charcoal or planks, the NPC is sent for wood first, and refine turns
            // that wood into planks that count as fuel.
            return switch (head) {
                case "planks" -> Need.WOOD;
                case "cobblestone" -> Need.STONE;
                case "iron_ingot" -> hasFuel ? Need.IRON : Need.WOOD;
                default -> Need.NONE;
            };
        }
    }

    /**
     * Each call does at most one action: one refine step, one station placement, one craft or one
     * gather step.
     */
    public static void tick(WanderingCultivatorEntity npc, ServerLevel level, boolean ready) {
        // 阶尾修为已满时自有破境之事，不去干活。
        if (ready) return;
        long now = level.m_46467_();
        // 每 20 刻一拍，按实体 id 错开
        if (Math.floorMod(now + npc.m_19879_(), 20L) != 0L) return;
        // Returning here leaves the stored task untouched, so a gather job resumes once the NPC is
        // free. Its deadline may have passed by then.
        if (!NpcCushions.idle(npc) || npc.isMeditatingOnCushion() || NpcTrades.dealing(npc)) return;
        // 闲时的别样差事：与近旁散修做买卖，或去池边偷水、过后喝下。
        if (NpcTrades.seek(npc, level, now)) return;
        BlockPos water = PondThieves.target(npc, level, now);
        if (water != null) {
            PondThieves.step(npc, level, water, now);
            return;
        }
        // Drinking is checked before the config switch, so with gathering turned off the NPC still
        // trades and steals water.
        if (PondThieves.drink(npc, level, now) || !RealmExpansionConfig.npcGatherAndCraft()) return;

        CompoundTag data = npc.getPersistentData();
        SimpleContainer pack = npc.m_35311_();
        // The switch is read on every beat, so turning workIron off stops the NPC at stone tools
        // from the next beat on.
        boolean iron = RealmExpansionConfig.npcWorkIron();

        // 先就手边材料劈板、削棍、炼铁，一拍一件。
        if (refine(npc, level, pack, data)) return;

        Rules.Goal goal = nextGoal(npc, pack, iron);
        if (goal == null) {
            // With nothing left to make, any station still standing from earlier is picked back
            // up.
            takeUpStation(npc, level, data);
            return;
        }
        // craft does not check its own takes, so this test of head count and sticks is its
        // precondition.
        if (has(pack, goal.head(), goal.heads()) && count(pack, is("stick")) >= goal.sticks()) {
            // Placing and crafting happen on separate beats. This beat only sets the table down,
            // and the craft follows once stationStands sees the table.
            if (goal.table() && !stationStands(level, data, "crafting_table")) {
                setDownStation(npc, level, pack, data, "crafting_table");
                return;
            }
            craft(npc, level, pack, goal);
            return;
        }
        // 木棍不够时先补木板。
        Rules.Need need = count(pack, is("stick")) < goal.sticks() && !has(pack, "planks", 2)
                ? Rules.Need.WOOD
                : Rules.need(goal.head(), fuel(pack) > 0);
        // Example: goal stone_sword needs 2 cobblestone and 1 stick. Holding 2 cobblestone, no
        // sticks and 1 plank, the need becomes WOOD rather than STONE.
        gather(npc, level, pack, data, need, now);
    }

    // ---- 手边的活 ----------------------------------------------------------

    /** 原木劈板（木板不足 8 时）、木板削棍（木棍不足 2 时）、有熔炉与柴时炼一块铁。 */
    static boolean refine(WanderingCultivatorEntity npc, ServerLevel level, SimpleContainer pack, CompoundTag data) {
        // refine makes at most one conversion and returns true after it, which ends the beat in
        // tick.
        int log = slotOf(pack, NpcCraft::isLog);
        // Logs are split only while fewer than 8 planks are held. With 6 planks and a log, the log
        // becomes 4 planks (10 in all), and any further log waits until the count drops below 8.
        if (count(pack, NpcCraft::isPlanks) < 8 && log >= 0) {
            String planks = Rules.planksOf(pathOf(pack.m_8020_(log)));
            ItemStack made = new ItemStack(item(planks), Rules.PLANKS_PER_LOG);
            // An empty stack here means the derived planks name gave no item, so oak planks are
            // made instead.
            if (made.m_41619_()) made = new ItemStack(item("oak_planks"), Rules.PLANKS_PER_LOG);
            pack.m_8020_(log).m_41774_(1);
            give(npc, pack, made);
            return true;
        }
        // Two planks make 4 sticks. This runs only while fewer than 2 sticks are held, which keeps
        // planks available for heads.
        if (count(pack, is("stick")) < 2 && count(pack, NpcCraft::isPlanks) >= 2) {
            take(pack, NpcCraft::isPlanks, 2);
            give(npc, pack, new ItemStack(item("stick"), Rules.STICKS_PER_TWO_PLANKS));
            return true;
        }
        // A furnace counts whether it is in the pack or already standing. One from the pack is set
        // down on this beat, and smelting starts on a later beat.
        if (count(pack, is("raw_iron")) > 0 && fuel(pack) > 0 && (count(pack, is("furnace")) > 0
                || stationStands(level, data, "furnace"))) {
            if (!stationStands(level, data, "furnace")) {
                setDownStation(npc, level, pack, data, "furnace");
                return true;
            }
            // 煤先烧，没煤烧木板。
            if (!take(pack, is("coal"), 1) && !take(pack, is("charcoal"), 1)) take(pack, NpcCraft::isPlanks, 1);
            // fuel(pack) > 0 above guarantees that one of the three fuel takes succeeds before the
            // raw iron is used. Each ingot costs one unit, so 8 planks smelt 8 iron.
            take(pack, is("raw_iron"), 1);
            give(npc, pack, new ItemStack(item("iron_ingot")));
            return true;
        }
        return false;
    }

    /** 头一件还没有（也没有更好的）的东西；炼铁一路未开则止于石器。 */
    static Rules.Goal nextGoal(WanderingCultivatorEntity npc, SimpleContainer pack, boolean iron) {
        // GOALS lists every non-iron entry before the first iron one. Returning at the first iron
        // goal therefore ends the search after the stone tools when iron is off.
        for (Rules.Goal goal : Rules.GOALS) {
            if (goal.iron() && !iron) return null;
            if (!owns(npc, pack, goal)) return goal;
        }
        return null;
    }

    /**
     * Tiered goals are met by any packed or equipped item of the same kind at equal or higher
     * tier. An iron_sword in any equipment slot satisfies both wooden_sword and stone_sword, and
     * golden tools count as tier 1. A station recorded in the data counts as owned from its stored
     * kind alone, even in an unloaded chunk.
     */
    static boolean owns(WanderingCultivatorEntity npc, SimpleContainer pack, Rules.Goal goal) {
        if (goal.tier() == 0) {
            // 工作台与熔炉：背包里有，或已放下。
            return count(pack, is(goal.out())) > 0
                    || npc.getPersistentData().m_128461_(STATION_KEY + ".kind").equals(goal.out());
        }
        Predicate<ItemStack> asGood = stack -> {
            String path = pathOf(stack);
            return Rules.kind(path).equals(goal.kind()) && Rules.tier(path) >= goal.tier();
        };
        if (count(pack, asGood) > 0) return true;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (asGood.test(npc.m_6844_(slot))) return true;
        }
        return false;
    }

    /**
     * Plank recipes accept any wood type and may mix them, for example 2 oak and 1 spruce for a
     * pickaxe.
     */
    static void craft(WanderingCultivatorEntity npc, ServerLevel level, SimpleContainer pack, Rules.Goal goal) {
        if ("planks".equals(goal.head())) {
            take(pack, NpcCraft::isPlanks, goal.heads());
        } else {
            take(pack, is(goal.head()), goal.heads());
        }
        take(pack, is("stick"), goal.sticks());
        give(npc, pack, new ItemStack(item(goal.out())));
        npc.m_6674_(InteractionHand.MAIN_HAND);
    }

    // ---- 工作台与熔炉：放下，用完收起 ----------------------------------------

    static boolean stationStands(ServerLevel level, CompoundTag data, String kind) {
        // Both the stored kind and the actual block at the stored position must match. A station
        // broken or replaced by anyone else reads as absent, and so does one in an unloaded chunk.
        if (!data.m_128441_(STATION_KEY) || !kind.equals(data.m_128461_(STATION_KEY + ".kind"))) return false;
        BlockPos at = BlockPos.m_122022_(data.m_128454_(STATION_KEY));
        return level.m_46749_(at) && kind.equals(pathOf(level.m_8055_(at).m_60734_()));
    }

    static void setDownStation(WanderingCultivatorEntity npc, ServerLevel level, SimpleContainer pack,
                               CompoundTag data, String kind) {
        if (!ForgeEventFactory.getMobGriefingEvent(level, npc)) return;
        // 一次只放一座：另一座先收起。
        takeUpStation(npc, level, data);
        // If the old station could not be taken up because its chunk is not loaded, the record
        // stays and nothing new is placed.
        if (data.m_128441_(STATION_KEY)) return;
        int slot = slotOf(pack, is(kind));
        if (slot < 0 || !(pack.m_8020_(slot).m_41720_() instanceof BlockItem block)) return;
        BlockPos spot = NpcCushions.besides(level, npc.m_20183_(), npc.m_217043_());
        // The block is placed before the item is removed, so having no free spot or a failed
        // placement costs nothing. Flag 3 is passed to the block-setting call.
        if (spot == null || !level.m_7731_(spot, block.m_40614_().m_49966_(), 3)) return;
        pack.m_8020_(slot).m_41774_(1);
        pack.m_6596_();
        // The position is stored as a packed long, with the kind in a second key beside it.
        data.m_128356_(STATION_KEY, spot.m_121878_());
        data.m_128359_(STATION_KEY + ".kind", kind);
    }

    static void takeUpStation(WanderingCultivatorEntity npc, ServerLevel level, CompoundTag data) {
        if (!data.m_128441_(STATION_KEY)) return;
        BlockPos at = BlockPos.m_122022_(data.m_128454_(STATION_KEY));
        String kind = data.m_128461_(STATION_KEY + ".kind");
        if (!level.m_46749_(at)) return;   // 未载入，下回再收
        // The record is cleared before the block is checked. A station that has vanished is
        // forgotten with no item returned; only an intact one is removed and given back.
        data.m_128473_(STATION_KEY);
        data.m_128473_(STATION_KEY + ".kind");
        if (!kind.equals(pathOf(level.m_8055_(at).m_60734_()))) return;   // 已不在
        level.m_7471_(at, false);
        give(npc, npc.m_35311_(), new ItemStack(item(kind)));
    }

    // ---- 伐木、采石、采铁 ----------------------------------------------------

    static void gather(WanderingCultivatorEntity npc, ServerLevel level, SimpleContainer pack, CompoundTag data,
                       Rules.Need need, long now) {
        // With no need, or with mob griefing denied, the beat ends before any stored task or
        // station is touched.
        if (need == Rules.Need.NONE || !ForgeEventFactory.getMobGriefingEvent(level, npc)) return;
        // 出去干活前把放下的工作台或熔炉收起，要用时再放。
        takeUpStation(npc, level, data);
        // 采石要有镐，采铁要石镐及以上。
        int pick = bestTier(npc, pack, "pickaxe");
        // && binds tighter than ||, so this reads as (STONE and no pickaxe) or (IRON and below a
        // stone pickaxe). A wooden pickaxe (tier 1) mines stone, but iron needs tier 2.
        if (need == Rules.Need.STONE && pick < 1 || need == Rules.Need.IRON && pick < 2) return;

        BlockPos task = data.m_128441_(TASK_KEY) ? BlockPos.m_122022_(data.m_128454_(TASK_KEY)) : null;
        // A stored task is checked again on every beat. It is dropped if its chunk is unloaded or
        // its block no longer qualifies, for example after someone else broke it.
        if (task != null && (!level.m_46749_(task) || !wanted(level, task, need))) {
            task = null;
            forget(data);
        }
        if (task == null) {
            // After a failed search or a missed deadline, the NPC waits FAILED_REST ticks (60
            // beats) before scanning again, which spares the wide cube scan in find.
            if (now < data.m_128454_(REST_KEY)) return;
            task = find(level, npc.m_20183_(), need, RealmExpansionConfig.npcGatherRadius());
            if (task == null) {
                data.m_128356_(REST_KEY, now + FAILED_REST);
                return;
            }
            data.m_128356_(TASK_KEY, task.m_121878_());
            data.m_128405_(BLOWS_KEY, 0);
            data.m_128356_(DEADLINE_KEY, now + WALK_TICKS);
        }

        // The aim point is the block centre in x and z.
        double x = task.m_123341_() + 0.5D, y = task.m_123342_(), z = task.m_123343_() + 0.5D;
        // 树从脚下往上伐：头顶上的那截，站在树下便够得着。
        if (need == Rules.Need.WOOD) y = Math.min(y, npc.m_20186_());
        // A REACH_SQ of 12 is about 3.46 blocks. The deadline applies only while out of reach, so
        // a walk longer than 400 ticks (20 beats) abandons the task and starts a rest.
        if (npc.m_20275_(x, y, z) > REACH_SQ) {
            if (now > data.m_128454_(DEADLINE_KEY)) {
                forget(data);
                data.m_128356_(REST_KEY, now + FAILED_REST);
                return;
            }
            // The path is set again each beat with speed factor 0.9.
            npc.m_21573_().m_26519_(x, y, z, 0.9D);
            return;
        }

        // 够得着：挨一下；挨够了这格便下来。斧伐木、镐采石，越好越快。
        npc.m_21573_().m_26573_();
        npc.m_6674_(InteractionHand.MAIN_HAND);
        // Example: with a stone axe (tier 2) a log needs 4 blows. Beats 1 to 3 store the count,
        // and the 4th removes the block.
        int blows = data.m_128451_(BLOWS_KEY) + 1;
        int tool = need == Rules.Need.WOOD ? bestTier(npc, pack, "axe") : pick;
        if (blows < Rules.blows(tool)) {
            data.m_128405_(BLOWS_KEY, blows);
            return;
        }
        BlockState state = level.m_8055_(task);
        // The removal call passes false, and the NPC's yield is the one stack given below: the log
        // block's own item for wood, one cobblestone for stone, one raw iron for either iron ore.
        level.m_7471_(task, false);
        ItemStack got = switch (need) {
            case WOOD -> new ItemStack(state.m_60734_().m_5456_());
            case STONE -> new ItemStack(item("cobblestone"));
            default -> new ItemStack(item("raw_iron"));
        };
        give(npc, pack, got);

        // 一棵树一截一截伐完：接着伐紧挨的下一截。
        BlockPos next = need == Rules.Need.WOOD ? nextLog(level, task) : null;
        // The next log is not checked as part of a living tree here. The next beat's wanted check
        // drops it if it does not qualify.
        if (next != null) {
            data.m_128356_(TASK_KEY, next.m_121878_());
            data.m_128405_(BLOWS_KEY, 0);
            data.m_128356_(DEADLINE_KEY, now + WALK_TICKS);
        } else {
            forget(data);
        }
    }

    /**
     * Only the task fields are cleared; REST_KEY and the station record stay as they are.
     */
    static void forget(CompoundTag data) {
        data.m_128473_(TASK_KEY);
        data.m_128473_(BLOWS_KEY);
        data.m_128473_(DEADLINE_KEY);
    }

    /** 离 around 最近的一格可取之物；没有便 null。 */
    static BlockPos find(ServerLevel level, BlockPos around, Rules.Need need, int reach) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // The scan covers (2r+1)² columns of 13 layers each. A radius of 16, for example, tests 33
        // × 33 × 13 = 14,157 cells on each call.
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                for (int dy = -LOOK_UP_DOWN; dy <= LOOK_UP_DOWN; dy++) {
                    at.m_122178_(around.m_123341_() + dx, around.m_123342_() + dy, around.m_123343_() + dz);
                    double d = (double) dx * dx + (double) dy * dy + (double) dz * dz;
                    // Only a strictly nearer cell replaces best, so ties keep the first cell
                    // found.
                    if (d >= bestD || !level.m_46749_(at) || !wanted(level, at, need)) continue;
                    // A copy is taken because the mutable position is reused on the next step of
                    // the loop.
                    best = at.m_7949_();
                    bestD = d;
                }
            }
        }
        return best;
    }

    /** 这一格是不是要的：活树的原木、地表裸石、露头的铁矿。 */
    static boolean wanted(ServerLevel level, BlockPos pos, Rules.Need need) {
        BlockState state = level.m_8055_(pos);
        return switch (need) {
            case WOOD -> state.m_204336_(BlockTags.f_13106_) && living(level, pos);
            // Only a block whose path is "stone" with air directly above qualifies, which keeps to
            // surface rock.
            case STONE -> "stone".equals(pathOf(state.m_60734_())) && level.m_8055_(pos.m_7494_()).m_60795_();
            case IRON -> {
                String path = pathOf(state.m_60734_());
                // The ore must touch air on at least one face, so buried ore is never chosen.
                yield ("iron_ore".equals(path) || "deepslate_iron_ore".equals(path)) && shows(level, pos);
            }
            default -> false;
        };
    }

    /** 一截原木属于活树：顺着树干往上，树顶两格内有自生的树叶。 */
    static boolean living(ServerLevel level, BlockPos log) {
        // The climb up the trunk stops after 16 logs, or at the first non-log block above.
        BlockPos top = log;
        for (int i = 0; i < 16 && level.m_8055_(top.m_7494_()).m_204336_(BlockTags.f_13106_); i++) top = top.m_7494_();
        // The leaf search is a 5 × 4 × 5 box around the top log, reaching from one block below it
        // to two above. Leaves count only if they carry that LeavesBlock property and have it set
        // to false.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockState near = level.m_8055_(top.m_7918_(dx, dy, dz));
                    if (near.m_204336_(BlockTags.f_13035_) && near.m_61138_(LeavesBlock.f_54419_)
                            && !near.m_61143_(LeavesBlock.f_54419_)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** 紧挨着（上方或四旁，含斜上）的下一截原木。 */
    static BlockPos nextLog(ServerLevel level, BlockPos cut) {
        // The same layer is scanned before the layer above, covering 17 neighbours. Lower layers
        // are never checked, because the tree is cut from the bottom up.
        for (int dy = 0; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    BlockPos at = cut.m_7918_(dx, dy, dz);
                    if (level.m_8055_(at).m_204336_(BlockTags.f_13106_)) return at;
                }
            }
        }
        return null;
    }

    /** 至少一面挨着空气：崖壁、洞口、河岸上露出来的。 */
    static boolean shows(ServerLevel level, BlockPos pos) {
        // All six faces are tested.
        for (Direction side : Direction.values()) {
            if (level.m_8055_(pos.m_121945_(side)).m_60795_()) return true;
        }
        return false;
    }

    // ---- 背包 ----------------------------------------------------------------

    static Item item(String path) {
        // Every path is looked up in the minecraft namespace only.
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", path));
    }

    static String pathOf(ItemStack stack) {
        // An empty string for null, empty or unregistered items means predicates such as is never
        // match them.
        if (stack == null || stack.m_41619_()) return "";
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id == null ? "" : id.m_135815_();
    }

    static String pathOf(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id == null ? "" : id.m_135815_();
    }

    static Predicate<ItemStack> is(String path) {
        return stack -> path.equals(pathOf(stack));
    }

    static boolean isPlanks(ItemStack stack) {
        // Planks from any namespace match here, unlike lookups through item().
        return pathOf(stack).endsWith("_planks");
    }

    static boolean isLog(ItemStack stack) {
        // The block item's default state is tested against the same log tag that wanted uses for
        // blocks in the world.
        return stack.m_41720_() instanceof BlockItem block
                && block.m_40614_().m_49966_().m_204336_(BlockTags.f_13106_);
    }

    static boolean has(SimpleContainer pack, String head, int heads) {
        // "planks" is a family name, not an item path, so it is matched by suffix rather than by
        // an exact path.
        return count(pack, "planks".equals(head) ? NpcCraft::isPlanks : is(head)) >= heads;
    }

    /** 可烧的：煤、木炭、木板。 */
    static int fuel(SimpleContainer pack) {
        // Coal, charcoal and planks each count as one unit, matching the one unit refine spends
        // per ingot.
        return count(pack, is("coal")) + count(pack, is("charcoal")) + count(pack, NpcCraft::isPlanks);
    }

    /**
     * Only pack slots and the main hand are read. Armour and offhand slots are ignored, unlike in
     * owns.
     */
    static int bestTier(WanderingCultivatorEntity npc, SimpleContainer pack, String kind) {
        int best = 0;
        for (int i = 0; i < pack.m_6643_(); i++) {
            String path = pathOf(pack.m_8020_(i));
            if (Rules.kind(path).equals(kind)) best = Math.max(best, Rules.tier(path));
        }
        String held = pathOf(npc.m_21205_());
        if (Rules.kind(held).equals(kind)) best = Math.max(best, Rules.tier(held));
        return best;
    }

    static int count(SimpleContainer pack, Predicate<ItemStack> which) {
        int n = 0;
        for (int i = 0; i < pack.m_6643_(); i++) {
            ItemStack stack = pack.m_8020_(i);
            // The total sums stack sizes, not slots.
            if (!stack.m_41619_() && which.test(stack)) n += stack.m_41613_();
        }
        return n;
    }

    static int slotOf(SimpleContainer pack, Predicate<ItemStack> which) {
        for (int i = 0; i < pack.m_6643_(); i++) {
            ItemStack stack = pack.m_8020_(i);
            if (!stack.m_41619_() && which.test(stack)) return i;
        }
        return -1;
    }

    /** 取走 n 件；不够时一件不取。 */
    static boolean take(SimpleContainer pack, Predicate<ItemStack> which, int n) {
        // Zero or negative amounts succeed without taking anything, as with tier-0 goals that need
        // no sticks.
        if (n <= 0) return true;
        // The take is all or nothing. Taking 3 planks from slots holding 2 oak and 2 spruce
        // removes 2 from the first slot and 1 from the second.
        if (count(pack, which) < n) return false;
        for (int i = 0; i < pack.m_6643_() && n > 0; i++) {
            ItemStack stack = pack.m_8020_(i);
            if (stack.m_41619_() || !which.test(stack)) continue;
            int off = Math.min(n, stack.m_41613_());
            stack.m_41774_(off);
            n -= off;
        }
        pack.m_6596_();
        return true;
    }

    /** 放进背包；塞不下的掉在脚边。 */
    static void give(WanderingCultivatorEntity npc, SimpleContainer pack, ItemStack stack) {
        // Empty stacks are skipped, so nothing is dropped when a lookup gave no item.
        if (stack.m_41619_()) return;
        ItemStack left = pack.m_19173_(stack);
        if (!left.m_41619_()) npc.m_19983_(left);
    }
}
