package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.qi.BlockQiSpec;
import com.teldavo.cultivation.cultivation.qi.BlockQiSpecs;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.StarChartPacket;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The star chart — your map of the sky. Carrying one and using it (right-click,
 * or the bound key) opens the star-system view: the worlds of each space, each
 * with its picture, gravity, air, floor and ground qi. The map itself is
 * {@link Universe}.
 *
 * <p>It is also a record: the worlds you have set foot on are kept as you
 * travel, so the chart can show how many of the charted worlds you have visited.</p>
 *
 * <p>The carry test reads the main inventory first, and only asks the Curios API
 * if that comes back empty; the lookup is reflective and, when Curios is absent,
 * simply does not happen.</p>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StarChart {
    private StarChart() {
    }

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");
    public static final RegistryObject<Item> CHART =
            ITEMS.register("star_chart", ChartItem::new);

    static final String USE_KEY = "tooltip.teldavo_realm_expansion.star_chart.use";
    static final String NONE_KEY = "message.teldavo_realm_expansion.star_chart.none";

    /** Persisted-data key of the list of visited world ids. */
    public static final String TAG_VISITED = "teldavo_realm_expansion:visited";

    /**
     * The ground block of each world the chart knows, used to read that world's
     * qi and element from the block's qi spec.
     */
    static final Map<String, String> GROUND = Map.ofEntries(
            Map.entry("teldavo_realm_expansion:spirit_moon", "teldavo_realm_expansion:moon_jade"),
            Map.entry("teldavo_realm_expansion:jade_giant", "teldavo_realm_expansion:giant_jade"),
            Map.entry("teldavo_realm_expansion:ember", "teldavo_realm_expansion:ember_rock"),
            Map.entry("teldavo_realm_expansion:frostvein", "teldavo_realm_expansion:frost_stone"),
            Map.entry("teldavo_realm_expansion:nine_peaks", "teldavo_realm_expansion:peak_stone"),
            Map.entry("teldavo_realm_expansion:asteroid_belt", "teldavo_realm_expansion:asteroid_rock"),
            Map.entry("teldavo_realm_expansion:immortal_realm", "teldavo_realm_expansion:immortal_rock"),
            Map.entry("teldavo_realm_expansion:sunscar", "minecraft:sandstone"),
            Map.entry("teldavo_realm_expansion:pearlsea", "minecraft:prismarine"),
            Map.entry("teldavo_realm_expansion:starglass", "minecraft:calcite"),
            Map.entry("teldavo_realm_expansion:wildheart", "minecraft:packed_mud"),
            Map.entry("teldavo_realm_expansion:ashfall", "minecraft:basalt"),
            Map.entry("teldavo_realm_expansion:sporemoor", "minecraft:tuff"),
            Map.entry("teldavo_realm_expansion:petal_vale", "minecraft:stone"));

    /** The Curios mod id. */
    private static final String CURIOS = "curios";

    /** Reflected once, and only on first real use. */
    private static Method curiosInventory;
    private static boolean curiosLooked;

    // ---- pure rules --------------------------------------------------------

    /** Rules that need no game state. */
    public static final class Rules {
        /** The most worlds kept in the record. */
        public static final int MOST_KEPT = 256;

        private Rules() {
        }

        /**
         * The visited list with {@code world} added, each id kept once and the
         * list bounded. Non-ids are ignored, so a bad dimension name can never
         * write garbage into a player's save.
         */
        public static List<String> withVisit(List<String> visited, String world) {
            List<String> out = new java.util.ArrayList<>(visited == null ? List.of() : visited);
            if (world == null || world.isEmpty() || Universe.Rules.id(world) == null) return out;
            if (out.contains(world) || out.size() >= MOST_KEPT) return out;
            out.add(world);
            return out;
        }

        /** How many of the charted worlds are in the visited list. */
        public static int counted(Collection<String> visited, Collection<String> charted) {
            if (visited == null || charted == null) return 0;
            Set<String> seen = new LinkedHashSet<>(visited);
            int n = 0;
            for (String w : charted) {
                if (seen.contains(w)) n++;
            }
            return n;
        }

        /** A planet that is neither one of the home worlds nor the overworld. */
        public static boolean theirPlanet(String id, Universe.Kind kind) {
            return kind == Universe.Kind.PLANET && !HomeWorlds.Rules.ours(id) && !"minecraft:overworld".equals(id);
        }

        /**
         * The qi shown for a ground block's emit rate: the rate times 10000,
         * rounded. Non-positive rates give zero, and the result is capped at 100000.
         */
        public static int qiOf(double emitRate) {
            if (!(emitRate > 0.0)) return 0;
            return (int) Math.min(100_000L, Math.round(emitRate * 10_000d));
        }
    }

    // ---- the item ---------------------------------------------------------

    public static final class ChartItem extends Item {
        public ChartItem() {
            super(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(
                Level level, Player player, InteractionHand hand) {
            ItemStack held = player.m_21120_(hand);
            if (player instanceof ServerPlayer sp) {
                show(sp);
            }
            return InteractionResultHolder.m_19092_(held, level.m_5776_());
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tip,
                TooltipFlag flag) {
            super.m_7373_(stack, level, tip, flag);
            tip.add(Component.m_237115_(USE_KEY).m_130940_(ChatFormatting.AQUA));
        }
    }

    // ---- opening the chart (server side) ----------------------------------

    /**
     * The bound-key request: open the chart if carried, otherwise tell the
     * player they have none.
     */
    public static void requested(ServerPlayer player) {
        if (player == null) return;
        if (carries(player)) {
            show(player);
        } else {
            player.m_5661_(Component.m_237115_(NONE_KEY), true);
        }
    }

    /** Main inventory first; Curios only when the vanilla slots came back empty. */
    static boolean carries(ServerPlayer player) {
        Item chart = CHART.get();
        if (player.m_150109_().m_36063_(new ItemStack(chart))) return true;
        return wornAsCurio(player, chart);
    }

    /** Build the sphere view of every space and send it. */
    public static void show(ServerPlayer player) {
        Universe.Chart map = Universe.map();
        List<String> visited = visited(player);
        List<StarChartPacket.Space> spaces = new ArrayList<>();
        for (var e : map.spheres().entrySet()) {
            List<StarChartPacket.Body> bodies = new ArrayList<>();
            for (Universe.Sphere s : e.getValue()) {
                String id = s.target();
                Universe.World w = id == null ? null : map.worlds().get(id);
                Universe.Kind kind = w == null ? Universe.Kind.PLANET : w.kind();
                int g = w == null ? -1 : (int) Math.round(w.gravity());
                boolean air = w != null && Universe.hasAir(id);
                int floor = id == null ? 0 : HomeWorlds.Rules.floor(id, 64, Rules.theirPlanet(id, kind));
                String element = "";
                int qi = 0;
                String vein = id == null ? null : GROUND.get(id);
                if (vein != null) {
                    Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(vein));
                    BlockQiSpec spec = block == null ? null : BlockQiSpecs.of(block.m_49966_());
                    if (spec != null) {
                        qi = Rules.qiOf(spec.baseEmitRate());
                        element = spec.element() == null ? "" : spec.element().id();
                    }
                }
                Universe.Picture pic = s.picture();
                bodies.add(new StarChartPacket.Body(s.name(), id == null ? "" : id,
                        s.x(), s.z(), s.radius(), pic == null ? "" : pic.texture(),
                        pic == null ? 0 : pic.glow(), kind == Universe.Kind.SPACE,
                        g, air, floor, qi, element, id != null && visited.contains(id)));
            }
            spaces.add(new StarChartPacket.Space(e.getKey(), bodies));
        }
        String here = Universe.idOf(player.m_9236_().m_46472_());
        int seen = Rules.counted(visited, map.worlds().keySet());
        RealmExpansionNetwork.sendTo(player, new StarChartPacket(here,
                player.m_20185_(), player.m_20189_(), seen, map.worlds().size(), spaces));
        // Also give the player their bearings.
        PlaneBearings.tell(player);
    }

    // ---- the record of places walked --------------------------------------

    public static List<String> visited(Player player) {
        CompoundTag kept = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        ListTag list = kept.m_128437_(TAG_VISITED, 8);
        List<String> out = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            out.add(list.m_128778_(i));
        }
        return out;
    }

    static void visit(Player player, String world) {
        List<String> before = visited(player);
        List<String> after = Rules.withVisit(before, world);
        if (after.size() == before.size()) return;

        CompoundTag root = player.getPersistentData();
        CompoundTag kept = root.m_128469_(Player.PERSISTED_NBT_TAG);
        ListTag list = new ListTag();
        for (String w : after) {
            list.add(StringTag.m_129297_(w));
        }
        kept.m_128365_(TAG_VISITED, list);
        root.m_128365_(Player.PERSISTED_NBT_TAG, kept);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            visit(sp, event.getTo().m_135782_().toString());
        }
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            visit(sp, Universe.idOf(sp.m_9236_().m_46472_()));
        }
    }

    /** Ask the Curios API, if installed, whether {@code who} wears the chart.
     *  Any failure reads as "not worn" and disables further lookups. */
    static boolean wornAsCurio(LivingEntity who, Item item) {
        if (!ModList.get().isLoaded(CURIOS)) return false;
        try {
            if (!curiosLooked) {
                curiosLooked = true;
                curiosInventory = Class.forName("top.theillusivec4.curios.api.CuriosApi")
                        .getMethod("getCuriosInventory", LivingEntity.class);
            }
            if (curiosInventory == null) return false;
            Object maybe = curiosInventory.invoke(null, who);
            if (!(maybe instanceof LazyOptional<?> lazy)) return false;
            Optional<?> handler = lazy.resolve();
            if (handler.isEmpty()) return false;
            Object inv = handler.get();
            Method equipped = inv.getClass().getMethod("isEquipped", Item.class);
            return Boolean.TRUE.equals(equipped.invoke(inv, item));
        } catch (Throwable ignored) {
            curiosInventory = null;
            return false;
        }
    }

    // ---- creative tab ------------------------------------------------------

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        event.accept(CHART);
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(StarChart::fillCreativeTab);
    }
}
