/*
 * Registers a single-stack star chart item and, on the server, builds one packet that lists every
 * space with its spheres, their stats and visited flags, plus the player's position, look and
 * pace, then sends it to that player. Visited worlds are kept as a string list in the player's
 * persisted data: dimension changes and logins add to it unless space travel is dormant, and show
 * reads it back to mark bodies and count progress. Rules holds the pure logic, such as list
 * growth, counting, course matching and qi scaling, so the event and network paths only gather
 * inputs and apply effects. Curios support is looked up by reflection once and cached in static
 * fields. register must receive the mod bus so the deferred item registry and the creative tab
 * listener are attached.
 */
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
import java.util.function.Supplier;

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
import net.minecraft.world.phys.Vec3;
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

/** The interplanetary star chart: view the spheres and set a course. */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StarChart {

    private StarChart() {
    }

    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /**
     * Filled only once ITEMS has been registered on the mod bus through register; carries and
     * fillCreativeTab depend on that.
     */
    public static final RegistryObject<Item> CHART =
        ITEMS.register("star_chart", ChartItem::new);

    public static final class ChartItem extends Item {

        public ChartItem() {
            super(new Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                          InteractionHand hand) {
            ItemStack held = player.m_21120_(hand);
            // While space travel is dormant the chart never opens; server players only get the
            // asleep message and the held stack is returned unchanged.
            if (SpaceSwitch.dormant()) {
                if (player instanceof ServerPlayer server) {
                    server.m_5661_(
                        Component.m_237115_("message.teldavo_realm_expansion"
                            + ".space_asleep.chart"),
                        true);
                }
                return InteractionResultHolder.m_19098_(held);
            }
            // Only the server-side player builds and sends the chart; on the client the same use
            // just returns the held stack.
            if (player instanceof ServerPlayer server) {
                StarChart.show(server);
            }
            return InteractionResultHolder.m_19092_(held, level.m_5776_());
        }

        @Override
        public void m_7373_(ItemStack stack, Level level,
                            List<Component> tip, TooltipFlag flag) {
            super.m_7373_(stack, level, tip, flag);
            // The use line's argument comes from keyShown, so whatever supplier is installed there
            // decides what the tooltip shows.
            tip.add(Component.m_237110_(USE_KEY, keyShown.get())
                .m_130940_(ChatFormatting.AQUA));
            // Warn in the tooltip while space travel is dormant
            if (SpaceSwitch.dormant()) {
                tip.add(Component.m_237115_(ASLEEP_TIP).m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
    }

    static final String USE_KEY = "tooltip.teldavo_realm_expansion.star_chart.use";

    /** Shown when a chart is requested by a player who carries none. */
    static final String NONE_KEY = "message.teldavo_realm_expansion.star_chart.none";

    /** The tooltip line shown while space travel is dormant. */
    public static final String ASLEEP_TIP =
        "tooltip.teldavo_realm_expansion.star_chart.asleep";

    /**
     * Volatile so a supplier swapped in on one thread is seen by the tooltip code running on
     * another; the default is Component::m_237119_.
     */
    public static volatile Supplier<Component> keyShown = Component::m_237119_;

    /** Persistent-data key of the list of visited worlds. */
    public static final String TAG_VISITED = "teldavo_realm_expansion:visited";

    /** What one stands on, named: {@code world id → surface block id}. Only the spheres we know. */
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

    /** The pure rules of the chart. */
    public static final class Rules {

        private Rules() {
        }

        /** Most visited worlds kept. */
        public static final int MOST_KEPT = 256;

        /** The visited list plus one world. An empty, unknown or already listed world, or a full list, leaves it unchanged. */
        public static List<String> withVisit(List<String> visited, String world) {
            // Works on a copy, so the caller's list is never changed; a null list is treated as
            // empty.
            List<String> out = new ArrayList<>(visited == null ? List.of() : visited);
            // Worlds that Universe.Rules.id does not recognise are rejected, along with null and
            // empty ids.
            if (world == null || world.isEmpty() || Universe.Rules.id(world) == null) {
                return out;
            }
            // Duplicates and a full list leave the size unchanged, and visit relies on that: with
            // 256 entries already kept, a new world is dropped and nothing is written.
            if (!out.contains(world) && out.size() < MOST_KEPT) {
                out.add(world);
            }
            return out;
        }

        /** How many of the charted worlds were visited. */
        public static int counted(Collection<String> visited, Collection<String> charted) {
            if (visited == null || charted == null) {
                return 0;
            }
            // A set makes each lookup cheap, and repeats in visited count once. Example: visited
            // [a, b, x] with charted {a, b, c} gives 2, because x is not charted.
            Set<String> seen = new LinkedHashSet<>(visited);
            int n = 0;
            for (String w : charted) {
                if (seen.contains(w)) {
                    n++;
                }
            }
            return n;
        }

        /** A planet that is neither one of ours nor the overworld. */
        public static boolean theirPlanet(String id, Universe.Kind kind) {
            // The overworld is excluded by id even though it is a PLANET and not one of ours.
            return kind == Universe.Kind.PLANET
                && !HomeWorlds.Rules.ours(id)
                && !"minecraft:overworld".equals(id);
        }

        /** The listed name matching the planet, ignoring case, when standing in the given space; otherwise null. */
        public static String course(String here, boolean hereIsSpace, String space,
                                    List<String> namesHere, String planet) {

            // Only from within the requested space
            if (here == null || !hereIsSpace || space == null || !space.equals(here)
                || planet == null || namesHere == null) {
                // A course is only granted when the player stands in a space and that space is the
                // one the request names; any null input refuses.
                return null;
            }
            for (String name : namesHere) {
                // The request is trimmed and compared ignoring case, but the listed spelling is
                // returned. Example: " jade giant " matches "Jade Giant", and "Jade Giant" is
                // returned.
                if (name != null && name.equalsIgnoreCase(planet.trim())) {
                    return name;
                }
            }
            return null;
        }

        /** The qi shown for an emit rate, scaled and capped; zero when nothing is emitted. */
        public static int qiOf(double emitRate) {
            // Written as !(x > 0) so NaN, zero and negative rates all give 0.
            if (!(emitRate > 0D)) {
                return 0;
            }
            // Rounded before the cap. Example: 0.0025 gives 25, and 15.0 gives 150000, which is
            // capped to 100000.
            return (int) Math.min(100_000L, Math.round(emitRate * 10_000D));
        }
    }

    /** The player's travel pace through space; zero for one who cannot fly. */
    static double pace(ServerPlayer player) {
        // Players who are not flyers get pace 0 before any speed is read.
        if (!UniverseDoors.flyer(player)) {
            return 0D;
        }
        // Automatic void jumps count only when the player has them on and the global voidJumps
        // switch is set.
        return VoidJumps.Rules.pace(SteepedFlight.topSpeedOf(player),
            VoidJumps.auto(player) && UniverseNumbers.voidJumps,
            UniverseNumbers.voidJumpFactor);
    }

    /** Sets a course to the named sphere of the current space, or tells the player it was refused. */
    public static void go(ServerPlayer player, String space, String planet) {

        if (player == null) {
            return;
        }
        // The current dimension id is both the place the course starts from and the space whose
        // spheres are offered.
        String here = Universe.idOf(player.m_9236_().m_46472_());
        List<String> names = new ArrayList<>();
        // When the player is not in a space this list may be empty, and course then refuses anyway
        // because of the isSpace check.
        for (Universe.Sphere sphere : Universe.spheresIn(here)) {
            names.add(sphere.name());
        }
        String found = Rules.course(here, Universe.isSpace(here), space, names, planet);
        if (found == null) {
            // The refused message echoes the requested name, or an empty string when none was
            // given.
            player.m_5661_(
                Component.m_237110_(REFUSED_KEY, planet == null ? "" : planet), true);
            return;
        }
        // The jump is started before the message, and the message only names the destination.
        VoidJumps.go(player, here, found);

        // Name the destination in the message
        Universe.Sphere sphere = VoidJumps.Rules.named(Universe.spheresIn(here), found);
        // When no sphere matches the found name, the raw name is shown; otherwise the target
        // world's display name is used.
        player.m_5661_(
            Component.m_237110_(COURSE_KEY,
                sphere == null ? Component.m_237113_(found) : HomeWorlds.worldName(sphere.target())),
            true);
    }

    public static final String COURSE_KEY =
        "message.teldavo_realm_expansion.star_chart.course";

    public static final String REFUSED_KEY =
        "message.teldavo_realm_expansion.star_chart.refused";

    /**
     * A request for the chart: shown only to a player carrying one; otherwise the player is told they have none.
     */
    public static void requested(ServerPlayer player) {

        if (player == null) {
            return;
        }
        // Requests are refused without a chart, so show is reached only by holders or by using the
        // item directly.
        if (carries(player)) {
            show(player);
        } else {
            player.m_5661_(
                Component.m_237115_(NONE_KEY), true);
        }
    }

    /** Whether the player carries the chart: in the inventory, or worn as a curio. */
    static boolean carries(ServerPlayer player) {
        Item chart = CHART.get();
        if (player.m_150109_().m_36063_(new ItemStack(chart))) {
            return true;
        }
        // Checked only after the plain inventory test fails.
        return wornAsCurio(player, chart);
    }

    private static final String CURIOS = "curios";

    /**
     * Cached reflective handle to the Curios inventory getter; null means Curios is unusable for
     * the rest of the session.
     */
    private static Method curiosInventory;

    /**
     * Set before the lookup runs, so the class and method are looked up at most once even when
     * that lookup throws.
     */
    private static boolean curiosLooked;

    /**
     * Worn in a curio slot? Read by reflection: no build-time dependency on Curios, and any failure counts as no.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static boolean wornAsCurio(LivingEntity who, Item item) {
        // Without the Curios mod loaded no reflection is attempted at all.
        if (!ModList.get().isLoaded(CURIOS)) {
            return false;
        }
        try {
            if (!curiosLooked) {
                curiosLooked = true;
                Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
                curiosInventory = api.getMethod("getCuriosInventory", LivingEntity.class);
            }
            if (curiosInventory == null) {
                return false;
            }
            Object lazy = curiosInventory.invoke(null, who);
            // Anything other than a LazyOptional, including null, counts as not worn.
            if (!(lazy instanceof LazyOptional<?> found)) {
                return false;
            }
            Optional<?> handler = found.resolve();
            if (handler.isEmpty()) {
                return false;
            }
            Object inventory = handler.get();
            // Looked up on the handler's runtime class at each call, because that type is only
            // known at run time.
            Method equipped =
                inventory.getClass().getMethod("isEquipped", Item.class);
            // Boolean.TRUE.equals treats a null or non-boolean result as not worn.
            return Boolean.TRUE.equals(equipped.invoke(inventory, item));
        } catch (Throwable changed) {
            // Any failure clears the cached method, and since curiosLooked stays true the lookup
            // is never tried again, so every later call answers false.
            curiosInventory = null;
            return false;
        }
    }

    /** Sends the chart to the client: every space and its bodies, the visits, the player's position, look and pace. */
    public static void show(ServerPlayer player) {

        Universe.Chart map = Universe.map();
        List<String> visited = visited(player);
        List<StarChartPacket.Space> spaces = new ArrayList<>();
        for (Map.Entry<String, List<Universe.Sphere>> entry : map.spheres().entrySet()) {
            List<StarChartPacket.Body> bodies = new ArrayList<>();
            for (Universe.Sphere sphere : entry.getValue()) {
                String target = sphere.target();
                // A sphere with no target, or a target missing from the map, is shown as a PLANET
                // with gravity -1 and no air.
                Universe.World world = target == null ? null : map.worlds().get(target);
                Universe.Kind kind = world == null ? Universe.Kind.PLANET : world.kind();

                // Gravity is rounded to a whole number; -1 marks it as unknown.
                int gravity = world == null ? -1 : (int) Math.round(world.gravity());
                boolean air = world != null && Universe.hasAir(target);

                // Floor is 0 without a target; otherwise HomeWorlds.Rules.floor is given 64 and
                // whether the target is a planet of theirs.
                int floor = target == null ? 0 : HomeWorlds.Rules.floor(target, 64, Rules.theirPlanet(target, kind));
                String element = "";
                int qi = 0;

                // Qi and element come from the world's surface block
                String ground = target == null ? null : GROUND.get(target);
                // Only worlds listed in GROUND get qi and an element; all others are sent with 0
                // and an empty string.
                if (ground != null) {
                    Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(ground));
                    // An unknown block id or a block with no qi spec leaves qi at 0 and element
                    // empty.
                    BlockQiSpec spec = block == null ? null : BlockQiSpecs.of(block.m_49966_());
                    if (spec != null) {
                        qi = Rules.qiOf(spec.baseEmitRate());
                        element = spec.element() == null ? "" : spec.element().id();
                    }
                }

                Universe.Picture picture = sphere.picture();

                // Empty strings and zero stand in for a missing target or picture, so the packet
                // never carries nulls; visited is false without a target.
                bodies.add(new StarChartPacket.Body(
                    sphere.name(), target == null ? "" : target,
                    sphere.x(), sphere.y(), sphere.z(), sphere.radius(),
                    picture == null ? "" : picture.texture(),
                    picture == null ? 0 : picture.glow(),
                    kind == Universe.Kind.SPACE, gravity, air,
                    floor, qi, element,
                    target != null && visited.contains(target)));
            }
            spaces.add(new StarChartPacket.Space(entry.getKey(), bodies));
        }

        String here = Universe.idOf(player.m_9236_().m_46472_());
        // Only visited worlds that are still in the map are counted, and the total sent is the
        // map's world count, so stale entries never push seen above the total.
        int seen = Rules.counted(visited, map.worlds().keySet());

        Vec3 look = player.m_20154_();
        RealmExpansionNetwork.sendTo(player, new StarChartPacket(
            here, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            look.f_82479_, look.f_82480_, look.f_82481_, pace(player),
            seen, map.worlds().size(), spaces));

        // Bearings are sent after the chart packet.
        PlaneBearings.tell(player);
    }

    /** The visited worlds, read from the persistent player data; empty when none are kept. */
    public static List<String> visited(Player player) {
        // Visits live under Player.PERSISTED_NBT_TAG and not in the root persistent data.
        CompoundTag kept = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        // Type 8 picks out string entries, matching the StringTags that visit writes.
        ListTag list = kept.m_128437_(TAG_VISITED, 8);
        List<String> out = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            out.add(list.m_128778_(i));
        }
        return out;
    }

    /** Records a world as visited in the persistent player data. */
    static void visit(Player player, String world) {

        List<String> before = visited(player);
        List<String> after = Rules.withVisit(before, world);
        // Equal sizes mean withVisit added nothing, so the stored data is not rewritten.
        if (after.size() == before.size()) {
            return;                                         // already listed, or not added
        }
        CompoundTag root = player.getPersistentData();
        CompoundTag kept = root.m_128469_(Player.PERSISTED_NBT_TAG);
        // The whole list is rebuilt from the result, keeping the order in which worlds were first
        // visited.
        ListTag list = new ListTag();
        for (String w : after) {
            list.add(StringTag.m_129297_(w));
        }
        kept.m_128365_(TAG_VISITED, list);
        // The subtag is written back into the root so the list is stored even when the subtag did
        // not exist before.
        root.m_128365_(Player.PERSISTED_NBT_TAG, kept);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // While space travel is dormant no visits are recorded, so worlds reached then never count
        // toward the chart.
        if (SpaceSwitch.dormant()) {
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            // The destination's location string is recorded.
            visit(player, event.getTo().m_135782_().toString());
        }
    }

    /** The world a player logs in to counts as visited. */
    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (SpaceSwitch.dormant()) {
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            // The world the player logs in to is recorded in the same form Universe.idOf gives.
            visit(player, Universe.idOf(player.m_9236_().m_46472_()));
        }
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The chart is offered only in the SpiritualWater creative tab.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        event.accept(CHART);
    }

    /**
     * Call once with the mod bus during setup; CHART and the creative tab entry depend on it.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(StarChart::fillCreativeTab);
    }
}
