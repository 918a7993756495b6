/* Stand-in for Minecraft's RegistryDataLoader (plain stand-in written from the data the mod ships): the start's reading
 * of the data packs' world-generation files, each kind in the game's order, every name a file uses resolved against what
 * is registered or was read before it. A file that can't be read is reported and left out, as the game reports a
 * codec's read error. Nothing is generated from what is read: the host makes no terrain. */
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.EmptyPoolElement;
import net.minecraft.world.level.levelgen.structure.pools.FeaturePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import org.slf4j.Logger;

public final class RegistryDataLoader {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The game's own placement modifier types. */
    private static final Set<String> GAME_PLACEMENTS = Set.of("block_predicate_filter", "rarity_filter",
            "surface_relative_threshold_filter", "surface_water_depth_filter", "biome", "count", "noise_based_count",
            "noise_threshold_count", "count_on_every_layer", "environment_scan", "heightmap", "height_range", "in_square",
            "random_offset", "carving_mask");

    /** The game's structure placements, and the steps of generation a feature or structure is placed in. */
    private static final Set<String> GAME_SPREADS = Set.of("random_spread", "concentric_rings");
    private static final Set<String> STEPS = Set.of("raw_generation", "lakes", "local_modifications",
            "underground_structures", "surface_structures", "strongholds", "underground_ores", "underground_decoration",
            "fluid_springs", "vegetal_decoration", "top_layer_modification");

    /** Forge's biome modifier types. */
    private static final Set<String> FORGE_MODIFIERS = Set.of("forge:none", "forge:add_features", "forge:remove_features",
            "forge:add_spawns", "forge:remove_spawns");

    private final ResourceManager data;
    private final Registry<Biome> biomes;
    /** The ids read so far, by folder. */
    private final Map<String, Set<ResourceLocation>> read = new HashMap<>();

    private RegistryDataLoader(ResourceManager data, Registry<Biome> biomes) {
        this.data = data;
        this.biomes = biomes;
    }

    private interface Reader {
        void read(ResourceLocation id, JsonObject json);
    }

    /**
     * Reads the world-generation files of the data packs: the template pools into {@code pools}, and gives back the
     * noise settings read, by id.
     */
    public static Map<ResourceLocation, NoiseGeneratorSettings> load(ResourceManager data, Registry<Biome> biomes,
                                                                     Registry<StructureTemplatePool> pools) {
        RegistryDataLoader loader = new RegistryDataLoader(data, biomes);
        Map<ResourceLocation, NoiseGeneratorSettings> noise = new HashMap<>();
        loader.each("worldgen/noise_settings", (id, json) -> noise.put(id, loader.noiseSettings(json)));
        loader.each("worldgen/configured_feature", (id, json) -> loader.configuredFeature(json));
        loader.each("worldgen/placed_feature", (id, json) -> loader.placedFeature(json));
        loader.each("worldgen/template_pool", (id, json) -> Registry.m_122965_(pools, id, loader.templatePool(json)));
        loader.each("worldgen/structure", (id, json) -> loader.structure(json));
        loader.each("worldgen/structure_set", (id, json) -> loader.structureSet(json));
        loader.each("forge/biome_modifier", (id, json) -> loader.biomeModifier(json));
        return noise;
    }

    private void each(String folder, Reader reader) {
        Set<ResourceLocation> ids = read.computeIfAbsent(folder, f -> new HashSet<>());
        for (Map.Entry<ResourceLocation, Resource> file : data.m_214159_(folder, id -> id.m_135815_().endsWith(".json")).entrySet()) {
            String path = file.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(file.getKey().m_135827_(),
                    path.substring(folder.length() + 1, path.length() - ".json".length()));
            try (java.io.Reader in = file.getValue().m_215508_()) {
                reader.read(id, JsonParser.parseReader(in).getAsJsonObject());
                ids.add(id);
            } catch (IOException | RuntimeException unreadable) {
                // The game gathers such errors, logs them and then stops the whole load with an
                // exception; here only this file is left out and loading goes on.
                LOGGER.error("{} {} can't be read, it is left out: {}", folder, id, unreadable.getMessage());
            }
        }
    }

    private NoiseGeneratorSettings noiseSettings(JsonObject json) {
        for (Map.Entry<String, JsonElement> function : json.getAsJsonObject("noise_router").entrySet()) {
            parsed(DensityFunction.f_208218_, function.getValue());
        }
        return new NoiseGeneratorSettings(block(json.getAsJsonObject("default_block")),
                block(json.getAsJsonObject("default_fluid")), json.get("sea_level").getAsInt());
    }

    private void configuredFeature(JsonObject json) {
        String type = json.get("type").getAsString();
        Feature<?> feature = BuiltInRegistries.FEATURE.m_7745_(new ResourceLocation(type));
        if (feature == null) throw new IllegalStateException("Unknown feature " + type);
        parsed(feature.configCodec(), json.has("config") ? json.get("config") : new JsonObject());
    }

    private void placedFeature(JsonObject json) {
        // Only a name is taken here; the game also takes a configured feature written out in
        // place.
        known("worldgen/configured_feature", json.get("feature").getAsString());
        for (JsonElement each : json.getAsJsonArray("placement")) {
            ResourceLocation type = new ResourceLocation(each.getAsJsonObject().get("type").getAsString());
            // The game's own modifier types pass unchecked here, while the game reads and checks
            // their fields as well.
            if (type.m_135827_().equals("minecraft") && GAME_PLACEMENTS.contains(type.m_135815_())) continue;
            PlacementModifierType<?> modifier = BuiltInRegistries.PLACEMENT_MODIFIER_TYPE.m_7745_(type);
            if (modifier == null) throw new IllegalStateException("Unknown placement modifier " + type);
            parsed(modifier.m_191845_(), each);
        }
    }

    /** A pool of elements, each as often as its weight. */
    private StructureTemplatePool templatePool(JsonObject json) {
        List<StructurePoolElement> elements = new ArrayList<>();
        for (JsonElement each : json.getAsJsonArray("elements")) {
            JsonObject element = each.getAsJsonObject().getAsJsonObject("element");
            String type = element.get("element_type").getAsString();
            StructurePoolElement made = switch (type) {
                case "minecraft:feature_pool_element" -> new FeaturePoolElement(known("worldgen/placed_feature",
                        element.get("feature").getAsString()));
                case "minecraft:empty_pool_element" -> EmptyPoolElement.f_210175_;
                // The game also takes single, legacy single and list pool elements; here any of
                // them leaves the pool out.
                default -> throw new IllegalStateException("Unknown pool element type " + type);
            };
            for (int i = each.getAsJsonObject().get("weight").getAsInt(); i > 0; i--) elements.add(made);
        }
        // The file's fallback pool and each element's projection are not kept, though the game's
        // pool holds both.
        return new StructureTemplatePool(elements);
    }

    private void structure(JsonObject json) {
        String type = json.get("type").getAsString();
        StructureType<?> structure = BuiltInRegistries.STRUCTURE_TYPE.m_7745_(new ResourceLocation(type));
        if (structure == null) throw new IllegalStateException("Unknown structure type " + type);
        biomes(json.get("biomes"));
        step(json.get("step").getAsString());
        parsed(structure.m_226559_(), json);
    }

    private void structureSet(JsonObject json) {
        for (JsonElement each : json.getAsJsonArray("structures")) {
            known("worldgen/structure", each.getAsJsonObject().get("structure").getAsString());
        }
        ResourceLocation spread = new ResourceLocation(json.getAsJsonObject("placement").get("type").getAsString());
        // Only the game's two placement types pass and their other fields go unread; the game
        // looks the type up in a registry that mods may add to.
        if (!spread.m_135827_().equals("minecraft") || !GAME_SPREADS.contains(spread.m_135815_())) {
            throw new IllegalStateException("Unknown structure placement " + spread);
        }
    }

    private void biomeModifier(JsonObject json) {
        String type = json.get("type").getAsString();
        // Types that other mods register are rejected here, though Forge looks a modifier's type
        // up in a registry.
        if (!FORGE_MODIFIERS.contains(type)) throw new IllegalStateException("Unknown biome modifier type " + type);
        if (!type.equals("forge:add_features")) return;
        biomes(json.get("biomes"));
        JsonElement features = json.get("features");
        for (JsonElement feature : features.isJsonArray() ? features.getAsJsonArray() : List.of(features)) {
            known("worldgen/placed_feature", feature.getAsString());
        }
        step(json.get("step").getAsString());
    }

    /** A biome, a list of biomes, or a biome tag ({@code #ns:path}) that a data pack declares. */
    private void biomes(JsonElement holders) {
        for (JsonElement each : holders.isJsonArray() ? holders.getAsJsonArray() : List.of(holders)) {
            String name = each.getAsString();
            if (name.startsWith("#")) {
                ResourceLocation tag = new ResourceLocation(name.substring(1));
                ResourceLocation file = new ResourceLocation(tag.m_135827_(), "tags/worldgen/biome/" + tag.m_135815_() + ".json");
                if (data.m_214159_("tags/worldgen/biome", file::equals).isEmpty()) {
                    throw new IllegalStateException("Unknown biome tag " + name);
                }
            } else if (biomes.m_7745_(new ResourceLocation(name)) == null) {
                throw new IllegalStateException("Unknown biome " + name);
            }
        }
    }

    private static void step(String step) {
        if (!STEPS.contains(step)) throw new IllegalStateException("Unknown generation step " + step);
    }

    /** A name read before in the folder. */
    private ResourceLocation known(String folder, String name) {
        ResourceLocation id = new ResourceLocation(name);
        if (!read.getOrDefault(folder, Set.of()).contains(id)) throw new IllegalStateException("Unknown " + folder + " " + name);
        return id;
    }

    private static BlockState block(JsonObject state) {
        String name = state.get("Name").getAsString();
        Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(name));
        if (block == null) throw new IllegalStateException("Unknown block " + name);
        // Any Properties in the file are ignored and the default state is returned; the game sets
        // each listed property.
        return block.m_49966_();
    }

    private static <A> A parsed(Codec<A> codec, JsonElement json) {
        DataResult<A> result = codec.parse(JsonOps.INSTANCE, json);
        return result.result().orElseThrow(() -> new IllegalStateException(result.errorMessage().orElse("")));
    }
}
