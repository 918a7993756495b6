/* Stand-in for the game and its mod loader (Forge's part of starting the game): finds the mods on the
 * class path, constructs them and wires their buses, fires registration, config and setup, starts a
 * server with its levels and one player, and runs typed commands as that player. No renderer, no
 * network: a plain host that lets the mods' code run. */
package launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.LoadingModList.ModInfo;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.GameData;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;

public final class Host {
    public static final String BASE_MOD = "teldavo_cultivation";
    private static final Logger LOGGER = LogUtils.getLogger();
    private static Host shared;

    public final boolean client;
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final ClientSide clientSide;
    /** The server's data packs, found once at start as the game's pack repository finds them. */
    private List<PackResources> packs;
    /** Each mod's own bus, by mod id. */
    private final Map<String, IEventBus> modBuses = new HashMap<>();

    /** What a class of a mod file is annotated with. */
    private static final class Scanned {
        String name;
        String modValue;
        boolean subscriber;
        String subscriberModId = "";
        String bus = "FORGE";
        final List<String> dists = new ArrayList<>();
    }

    private Host(boolean client, Path gameDir) throws Exception {
        this.client = client;
        FMLPaths.loadAbsolutePaths(gameDir);
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        Dist dist = FMLEnvironment.dist;

        // 1. the mod list: the loading list's (every mods.toml on the class path, but the mods left out)
        List<ModInfo> mods = new ArrayList<>(LoadingModList.get().getMods());
        sortByNeeds(mods);
        for (ModInfo mod : mods) ModList.get().addMod(mod);

        // 2. construct each mod with its own mod bus, then its event subscribers
        List<IEventBus> buses = new ArrayList<>();
        Map<Path, List<Scanned>> scanned = new HashMap<>();
        for (ModInfo mod : mods) {
            if (!scanned.containsKey(mod.root())) scanned.put(mod.root(), scan(mod.root()));
            List<Scanned> classes = scanned.get(mod.root());
            EventBus bus = new ModBus(mod.modId());
            buses.add(bus);
            modBuses.put(mod.modId(), bus);
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(mod.modId(), bus);
            for (Scanned c : classes) {
                if (mod.modId().equals(c.modValue)) construct(Class.forName(c.name), context);
            }
            // a mod whose required mods are missing fails to load, as Forge reports it: none of its handlers run
            List<String> missing = mod.needs().stream().filter(n -> !ModList.get().isLoaded(n)).toList();
            if (!missing.isEmpty()) LOGGER.error("Mod {} needs {}, which is not loaded: its event subscribers are not registered", mod.modId(), missing);
            for (Scanned c : classes) {
                if (!c.subscriber || !missing.isEmpty()) continue;
                String owner = c.subscriberModId.isEmpty() ? mod.modId() : c.subscriberModId;
                if (!owner.equals(mod.modId())) continue;
                if (!c.dists.isEmpty() && !c.dists.contains(dist.name())) continue;
                IEventBus target = c.bus.equals("MOD") ? bus : MinecraftForge.EVENT_BUS;
                target.register(Class.forName(c.name, false, Host.class.getClassLoader()));
            }
        }

        // 3. registration, the common config, setup
        for (IEventBus bus : buses) GameData.postRegisterEvents(bus);
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        if (client) ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        for (IEventBus bus : buses) bus.post(new FMLCommonSetupEvent());
        clientSide = client ? new ClientSide(buses) : null;
        for (int i = 0; i < mods.size(); i++) buses.get(i).post(new InterModProcessEvent(mods.get(i).modId()));
        CreativeModeTab.modBuses = buses;
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.m_269498_(new CreativeModeTab.ItemDisplayParameters());

        // 4. the server: its levels, its data, its commands, then one player
        server = new MinecraftServer();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        Registry<Biome> biomes = server.m_206579_().m_175515_(Registries.f_256952_);
        for (String biome : VANILLA_BIOMES) {
            boolean cold = biome.contains("snow") || biome.contains("frozen") || biome.contains("ice");
            boolean dry = biome.contains("desert") || biome.contains("badlands") || biome.contains("savanna")
                    || biome.startsWith("nether") || biome.contains("forest") && biome.contains("crimson")
                    || biome.contains("warped") || biome.contains("soul") || biome.contains("basalt") || biome.startsWith("end")
                    || biome.equals("the_end") || biome.equals("the_void") || biome.contains("small_end");
            Registry.m_122965_(biomes, new ResourceLocation(biome), new Biome(!dry, cold ? 0.0F : dry ? 2.0F : 0.8F,
                    MobSpawnSettings.f_48338_));
        }
        packs = dataPacks(buses);
        MultiPackResourceManager data = new MultiPackResourceManager(PackType.SERVER_DATA, packs);
        DensityFunctions.m_208342_(BuiltInRegistries.DENSITY_FUNCTION_TYPE);
        Registry<LevelStem> stems = levels(data, biomes,
                RegistryDataLoader.load(data, biomes, server.m_206579_().m_175515_(Registries.TEMPLATE_POOL)));
        for (LevelStem stem : stems) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, stems.m_7981_(stem));
            server.addLevel(key, new ServerLevel(server, key, stem.f_63975_().m_203334_(), stem.f_63976_(), 0L));
        }
        loadData(data);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        player = new ServerPlayer(server, server.m_129783_(), new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"));
        NetworkRegistry.setLocalPlayer(() -> player);
        if (clientSide != null) clientSide.join(server, player);
        server.m_6846_().m_11261_(new Connection("Dev"), player);
    }

    /** A mod's own bus: while it hands on an event, its mod is the active one (as Forge's mod container makes it). */
    private static final class ModBus extends EventBus {
        private final String modId;

        ModBus(String modId) {
            this.modId = modId;
        }

        @Override
        public boolean post(Event event) {
            ModLoadingContext.get().setActive(modId, this);
            return super.post(event);
        }
    }

    /** The mod's own bus (its mod events: registration, setup, inter-mod messages...); null for a mod not loaded. */
    public IEventBus modBus(String modId) {
        return modBuses.get(modId);
    }

    /**
     * The host the tests share: booted once per JVM, as a client (so both sides run), with every mod
     * found but those the JVM's system property {@value LoadingModList#WITHOUT} leaves out.
     */
    public static synchronized Host get() {
        try {
            return shared != null ? shared : get(Files.createTempDirectory("game"));
        } catch (IOException e) {
            throw new IllegalStateException("the host could not start the game", e);
        }
    }

    /** Runs a command line as the player, ticks once, and gives back what the player was told meanwhile. */
    public List<String> command(String line) {
        int before = player.receivedMessages().size();
        CommandSourceStack source = new CommandSourceStack(player::m_213846_, player.m_20182_(), player.m_284548_(), 4,
                player.m_7755_().getString(), player.m_7755_(), server, player);
        server.m_129892_().m_230957_(source, line);
        tick(1);
        List<String> told = new ArrayList<>();
        for (Component message : player.receivedMessages().subList(before, player.receivedMessages().size())) {
            told.add(message.getString());
        }
        return told;
    }

    /** Ticks the server (and, on a client, the client) the given number of times. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.m_5705_(() -> true);
            if (clientSide != null) clientSide.tick();
        }
    }

    /**
     * The start: {@code --client} also runs the client side; {@code --without <modid>[,<modid>...]} leaves
     * those mods out of the mod list, {@code --without-base} the base mod. They are added to the system
     * property {@value LoadingModList#WITHOUT}, which the Mixin agent has read already: a mod it asks
     * about must be left out by that property from the JVM's start. Then each line read is run as a
     * command, and what the player is told printed.
     */
    public static void main(String[] args) throws Exception {
        List<String> flags = List.of(args);
        List<String> without = new ArrayList<>(LoadingModList.leftOut());
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--without-base")) without.add(BASE_MOD);
            if (args[i].equals("--without") && i + 1 < args.length) without.add(args[++i]);
        }
        System.setProperty(LoadingModList.WITHOUT, String.join(",", without));
        Host host = new Host(flags.contains("--client"), Path.of("").toAbsolutePath());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            for (String told : host.command(line.trim())) System.out.println(told);
        }
    }

    // ----------------------------------------------------------------------------------------------
    // mods

    /** Mods after the mods they need (as Forge orders a dependency AFTER). */
    private static void sortByNeeds(List<ModInfo> mods) {
        List<ModInfo> sorted = new ArrayList<>();
        List<ModInfo> left = new ArrayList<>(mods);
        while (!left.isEmpty()) {
            ModInfo next = left.stream()
                    .filter(m -> m.needs().stream().noneMatch(n -> left.stream().anyMatch(o -> o != m && o.modId().equals(n))))
                    .findFirst().orElse(left.get(0));
            left.remove(next);
            sorted.add(next);
        }
        mods.clear();
        mods.addAll(sorted);
    }

    private static void construct(Class<?> modClass, FMLJavaModLoadingContext context) throws Exception {
        for (Constructor<?> c : modClass.getConstructors()) {
            if (c.getParameterCount() == 1 && c.getParameterTypes()[0] == FMLJavaModLoadingContext.class) {
                c.newInstance(context);
                return;
            }
        }
        modClass.getConstructor().newInstance();
    }

    /** Reads the annotations of every class under a mod's root without loading the classes. */
    private static List<Scanned> scan(Path root) throws IOException {
        String mod = "L" + Mod.class.getName().replace('.', '/') + ";";
        String subscriber = "L" + Mod.EventBusSubscriber.class.getName().replace('.', '/') + ";";
        List<Scanned> found = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : files) {
            Scanned s = new Scanned();
            new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public void visit(int version, int access, String name, String sig, String superName, String[] ifs) {
                    s.name = name.replace('/', '.');
                }

                @Override
                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    if (desc.equals(mod)) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                s.modValue = (String) value;
                            }
                        };
                    }
                    if (!desc.equals(subscriber)) return null;
                    s.subscriber = true;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if (name.equals("modid")) s.subscriberModId = (String) value;
                        }

                        @Override
                        public void visitEnum(String name, String d, String value) {
                            if (name.equals("bus")) s.bus = value;
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String n, String d, String value) {
                                    s.dists.add(value);
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            if (s.modValue != null || s.subscriber) found.add(s);
        }
        return found;
    }

    // ----------------------------------------------------------------------------------------------
    // levels and data

    /**
     * The shared host, as {@link #get()} gives it, but started in the given game folder: a test writes a config there
     * first, as a player sets one before a start (space switched on, say). A host already started is kept.
     */
    public static synchronized Host get(Path gameDir) {
        if (shared == null) {
            try {
                shared = new Host(true, gameDir);
            } catch (Exception e) {
                throw new IllegalStateException("the host could not start the game", e);
            }
        }
        return shared;
    }

    /**
     * The game's three levels, then one for each dimension the data packs declare, baked together as the game bakes
     * a world's dimensions. A dimension file that can't be read (it names a block, a biome, a biome source or noise
     * settings that nothing registered) is reported and its level left out, as the game reports a codec's read error.
     */
    private static Registry<LevelStem> levels(MultiPackResourceManager data, Registry<Biome> biomes,
                                             Map<ResourceLocation, NoiseGeneratorSettings> noise) {
        MappedRegistry<LevelStem> own = new MappedRegistry<>(Registries.f_256862_, Lifecycle.stable());
        own.m_255290_(stem(Level.f_46428_), new LevelStem(Holder.m_205709_(new DimensionType(true, false, false, 1.0, -64, 384, 384)),
                generator(fixed("plains", "minecraft:overworld"), biomes, noise)), Lifecycle.stable());
        own.m_255290_(stem(Level.f_46429_), new LevelStem(Holder.m_205709_(new DimensionType(false, true, true, 8.0, 0, 256, 128)),
                generator(fixed("nether_wastes", "minecraft:nether"), biomes, noise)), Lifecycle.stable());
        own.m_255290_(stem(Level.f_46430_), new LevelStem(Holder.m_205709_(new DimensionType(false, false, false, 1.0, 0, 256, 256)),
                generator(fixed("the_end", "minecraft:end"), biomes, noise)), Lifecycle.stable());
        MappedRegistry<LevelStem> fromPacks = new MappedRegistry<>(Registries.f_256862_, Lifecycle.stable());
        Map<ResourceLocation, Resource> types = data.m_214159_("dimension_type", id -> id.m_135815_().endsWith(".json"));
        for (Map.Entry<ResourceLocation, Resource> dimension
                : data.m_214159_("dimension", id -> id.m_135815_().endsWith(".json")).entrySet()) {
            ResourceLocation id = fileId(dimension.getKey(), "dimension/");
            JsonObject json = read(dimension.getValue()).getAsJsonObject();
            ResourceLocation typeId = new ResourceLocation(json.get("type").getAsString());
            Resource typeFile = types.get(new ResourceLocation(typeId.m_135827_(), "dimension_type/" + typeId.m_135815_() + ".json"));
            JsonObject type = typeFile == null ? new JsonObject() : read(typeFile).getAsJsonObject();
            ChunkGenerator generator;
            try {
                generator = generator(json.getAsJsonObject("generator"), biomes, noise);
            } catch (IllegalStateException unreadable) {
                LOGGER.error("Dimension {} can't be read, its level is left out: {}", id, unreadable.getMessage());
                continue;
            }
            fromPacks.m_255290_(ResourceKey.m_135785_(Registries.f_256862_, id), new LevelStem(Holder.m_205709_(new DimensionType(
                    bool(type, "has_skylight", true), bool(type, "has_ceiling", false), bool(type, "ultrawarm", false),
                    type.has("coordinate_scale") ? type.get("coordinate_scale").getAsDouble() : 1.0,
                    integer(type, "min_y", 0), integer(type, "height", 256), integer(type, "logical_height", 256))),
                    generator), Lifecycle.stable());
        }
        return new WorldDimensions(own.m_203521_()).bake(fromPacks.m_203521_()).f_244049_();
    }

    private static ResourceKey<LevelStem> stem(ResourceKey<Level> level) {
        return ResourceKey.m_135785_(Registries.f_256862_, level.m_135782_());
    }

    private static JsonObject fixed(String biome, String settings) {
        JsonObject source = new JsonObject();
        source.addProperty("type", "minecraft:fixed");
        source.addProperty("biome", "minecraft:" + biome);
        JsonObject generator = new JsonObject();
        generator.addProperty("type", "minecraft:noise");
        generator.add("biome_source", source);
        generator.addProperty("settings", settings);
        return generator;
    }

    /**
     * A noise level's settings: those the data packs declare by that name, or the game's own preset (its stone, its
     * sea's fluid and its sea level).
     */
    private static NoiseGeneratorSettings noiseSettings(JsonObject generator, Map<ResourceLocation, NoiseGeneratorSettings> read) {
        String name = generator.has("settings") && generator.get("settings").isJsonPrimitive()
                ? new ResourceLocation(generator.get("settings").getAsString()).toString() : "minecraft:overworld";
        NoiseGeneratorSettings settings = read.get(new ResourceLocation(name));
        if (settings != null) return settings;
        return switch (name) {
            case "minecraft:nether" -> new NoiseGeneratorSettings(block("netherrack"), block("lava"), 32);
            case "minecraft:end" -> new NoiseGeneratorSettings(block("end_stone"), block("air"), 0);
            case "minecraft:floating_islands" -> new NoiseGeneratorSettings(block("stone"), block("water"), -64);
            case "minecraft:overworld", "minecraft:large_biomes", "minecraft:amplified", "minecraft:caves"
                    -> new NoiseGeneratorSettings(block("stone"), block("water"), 63);
            default -> throw new IllegalStateException("Unknown noise settings " + name);
        };
    }

    /** The block's default state; null for a block the stand-in game does not hold (plain stone). */
    private static BlockState block(String id) {
        Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id));
        return block == null ? null : block.m_49966_();
    }

    /**
     * A level's generator from its dimension file: a flat one keeps its layers, a noise one its biome
     * source (a mod's source is read by the codec the mod registered). No terrain is generated here.
     */
    private static ChunkGenerator generator(JsonObject json, Registry<Biome> biomes,
                                            Map<ResourceLocation, NoiseGeneratorSettings> noise) {
        if (json.get("type").getAsString().equals("minecraft:flat")) {
            JsonObject settings = json.getAsJsonObject("settings");
            List<BlockState> layers = new ArrayList<>();
            for (JsonElement layer : settings.getAsJsonArray("layers")) {
                String id = layer.getAsJsonObject().get("block").getAsString();
                Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id));
                if (block == null) throw new IllegalStateException("Unknown block " + id);
                BlockState state = block.m_49966_();
                for (int i = layer.getAsJsonObject().get("height").getAsInt(); i > 0; i--) layers.add(state);
            }
            return new FlatLevelSource(new FlatLevelGeneratorSettings(layers),
                    new FixedSource(biome(biomes, settings.get("biome").getAsString())));
        }
        JsonObject source = json.getAsJsonObject("biome_source");
        String type = source.get("type").getAsString();
        BiomeSource biomeSource;
        if (type.equals("minecraft:fixed")) {
            biomeSource = new FixedSource(biome(biomes, source.get("biome").getAsString()));
        } else {
            Codec<? extends BiomeSource> codec = BuiltInRegistries.BIOME_SOURCE.m_7745_(new ResourceLocation(type));
            if (codec == null) throw new IllegalStateException("Unknown biome source type " + type);
            DataResult<? extends BiomeSource> read = codec.parse(JsonOps.INSTANCE, source);
            biomeSource = read.result().orElseThrow(() -> new IllegalStateException(type + ": " + read.errorMessage().orElse("")));
        }
        return new NoiseBasedChunkGenerator(biomeSource, Holder.m_205709_(noiseSettings(json, noise)));
    }

    private static Holder<Biome> biome(Registry<Biome> biomes, String id) {
        Biome biome = biomes.m_7745_(new ResourceLocation(id));
        if (biome == null) throw new IllegalStateException("Unknown biome " + id);
        return biomes.m_263177_(biome);
    }

    /** The game's one-biome source. */
    private static final class FixedSource extends BiomeSource {
        private final Holder<Biome> biome;

        FixedSource(Holder<Biome> biome) {
            this.biome = biome;
        }

        @Override
        protected Codec<? extends BiomeSource> m_5820_() {
            return null;
        }

        @Override
        protected Stream<Holder<Biome>> m_274359_() {
            return Stream.of(biome);
        }

        @Override
        public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
            return biome;
        }
    }

    /** The biomes the game itself brings (its data pack's worldgen/biome files). */
    private static final List<String> VANILLA_BIOMES = List.of("the_void", "plains", "sunflower_plains", "snowy_plains",
            "ice_spikes", "desert", "swamp", "mangrove_swamp", "forest", "flower_forest", "birch_forest",
            "dark_forest", "old_growth_birch_forest", "old_growth_pine_taiga", "old_growth_spruce_taiga", "taiga",
            "snowy_taiga", "savanna", "savanna_plateau", "windswept_hills", "windswept_gravelly_hills",
            "windswept_forest", "windswept_savanna", "jungle", "sparse_jungle", "bamboo_jungle", "badlands",
            "eroded_badlands", "wooded_badlands", "meadow", "cherry_grove", "grove", "snowy_slopes", "frozen_peaks",
            "jagged_peaks", "stony_peaks", "river", "frozen_river", "beach", "snowy_beach", "stony_shore",
            "warm_ocean", "lukewarm_ocean", "deep_lukewarm_ocean", "ocean", "deep_ocean", "cold_ocean",
            "deep_cold_ocean", "frozen_ocean", "deep_frozen_ocean", "mushroom_fields", "dripstone_caves",
            "lush_caves", "deep_dark", "nether_wastes", "warped_forest", "crimson_forest", "soul_sand_valley",
            "basalt_deltas", "the_end", "end_highlands", "end_midlands", "small_end_islands", "end_barrens");

    /**
     * The server's data packs, as the game's pack repository finds them: every class-path root that holds a data
     * folder (the game's and the mods' own), then the packs the mods' pack finders offer ({@link AddPackFindersEvent}
     * on each mod bus), each at its place (top or bottom). An offered pack is switched on, as a new pack is for a new
     * world.
     */
    private static List<PackResources> dataPacks(List<IEventBus> buses) throws IOException {
        List<PackResources> packs = new ArrayList<>();
        for (URL url : Collections.list(Host.class.getClassLoader().getResources("data"))) {
            Path data = LoadingModList.path(url);
            packs.add(new PathPackResources(data.getParent().toString(), data.getParent(), true));
        }
        List<RepositorySource> sources = new ArrayList<>();
        for (IEventBus bus : buses) bus.post(new AddPackFindersEvent(PackType.SERVER_DATA, sources::add));
        for (RepositorySource source : sources) {
            source.m_7686_(pack -> packs.add(pack.m_10451_() == Pack.Position.TOP ? packs.size() : 0, pack.m_10445_()));
        }
        return packs;
    }

    /**
     * The data the server loads at start: damage types, tags (bound to their registries), then the
     * reload listeners the game and the mods add, each read from the data packs on the class path.
     */
    private void loadData(MultiPackResourceManager data) {
        Registry<DamageType> damageTypes = server.m_206579_().m_175515_(Registries.f_268580_);
        for (String vanilla : List.of("generic", "magic", "freeze", "fall", "drown", "wither", "player_attack",
                "mob_attack", "lightning_bolt", "explosion", "in_fire", "on_fire", "lava", "starve", "fell_out_of_world",
                "cactus", "sweet_berry_bush", "hot_floor", "in_wall", "generic_kill")) {
            Registry.m_122965_(damageTypes, new ResourceLocation(vanilla), new DamageType(vanilla, 0.1F));
        }
        for (Map.Entry<ResourceLocation, Resource> file
                : data.m_214159_("damage_type", id -> id.m_135815_().endsWith(".json")).entrySet()) {
            JsonObject json = read(file.getValue()).getAsJsonObject();
            Registry.m_122965_(damageTypes, fileId(file.getKey(), "damage_type/"),
                    new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
        }
        Map<String, Registry<?>> tagged = new HashMap<>();
        tagged.put("blocks", BuiltInRegistries.f_256975_);
        tagged.put("items", BuiltInRegistries.ITEM);
        tagged.put("fluids", BuiltInRegistries.f_257020_);
        tagged.put("entity_types", BuiltInRegistries.ENTITY_TYPE);
        tagged.put("damage_type", damageTypes);
        tagged.put("worldgen/biome", server.m_206579_().m_175515_(Registries.f_256952_));
        for (Map.Entry<String, Registry<?>> registry : tagged.entrySet()) bindTags(data, registry.getKey(), registry.getValue());
        reloadListeners(data);
    }

    /** The game's /reload: the reload listeners read the data packs again, then the data goes to every player. */
    public void reload() throws IOException {
        reloadListeners(new MultiPackResourceManager(PackType.SERVER_DATA, packs));
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), null));
    }

    private void reloadListeners(MultiPackResourceManager data) {
        AddReloadListenerEvent reload = new AddReloadListenerEvent(null, server.m_206579_());
        reload.addListener(server.m_129889_());
        reload.addListener(server.m_278653_());
        MinecraftForge.EVENT_BUS.post(reload);
        for (PreparableReloadListener listener : reload.getListeners()) listener.reload(data);
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(server.m_206579_()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bindTags(MultiPackResourceManager data, String folder, Registry registry) {
        Map<ResourceLocation, List<String>> declared = new HashMap<>();
        String prefix = "tags/" + folder + "/";
        // as the game does, a tag's files from every pack add up, unless one of them says "replace"
        for (Map.Entry<ResourceLocation, List<Resource>> files : data.m_214160_("tags/" + folder, id -> id.m_135815_().endsWith(".json")).entrySet()) {
            List<String> values = new ArrayList<>();
            for (Resource file : files.getValue()) {
                JsonObject json = read(file).getAsJsonObject();
                if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                for (JsonElement value : json.getAsJsonArray("values")) {
                    values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                }
            }
            declared.put(fileId(files.getKey(), prefix), values);
        }
        Map<TagKey, List<Holder>> bound = new HashMap<>();
        for (ResourceLocation tag : declared.keySet()) {
            List<Holder> holders = new ArrayList<>();
            collect(registry, declared, tag, holders, new ArrayList<>());
            bound.put(TagKey.m_203882_(registry.m_123023_(), tag), holders);
        }
        ((net.minecraft.core.MappedRegistry) registry).m_205769_(bound);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void collect(Registry registry, Map<ResourceLocation, List<String>> declared, ResourceLocation tag,
                                List<Holder> into, List<ResourceLocation> seen) {
        if (seen.contains(tag)) return;
        seen.add(tag);
        for (String value : declared.getOrDefault(tag, List.of())) {
            if (value.startsWith("#")) {
                collect(registry, declared, new ResourceLocation(value.substring(1)), into, seen);
                continue;
            }
            Object entry = registry.m_7745_(new ResourceLocation(value));
            if (entry != null) into.add(registry.m_263177_(entry));
        }
    }

    private static ResourceLocation fileId(ResourceLocation file, String prefix) {
        String path = file.m_135815_();
        return new ResourceLocation(file.m_135827_(), path.substring(prefix.length(), path.length() - ".json".length()));
    }

    private static JsonElement read(Resource resource) {
        try (Reader reader = resource.m_215508_()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean bool(JsonObject json, String key, boolean fallback) {
        return json.has(key) ? json.get(key).getAsBoolean() : fallback;
    }

    private static int integer(JsonObject json, String key, int fallback) {
        return json.has(key) ? json.get(key).getAsInt() : fallback;
    }
}
