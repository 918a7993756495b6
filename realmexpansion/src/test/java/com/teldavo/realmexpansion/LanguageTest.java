/*
 * Checks the mod's English language file from two sides. The first test checks that command
 * output, an item's tooltip and a screen reach the player as finished text. The second gathers
 * every translation key the built classes can produce: first the KeyScan bytecode scan, then
 * completion lists, built from the mod's own rule tables, enums, registries and loaded levels, for
 * keys the scan only knows up to a hole. It then adds the names of everything registered in the
 * mod's namespace and the sound subtitles, and asserts that each one has a line in en_us.json.
 */
package com.teldavo.realmexpansion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldavo.realmexpansion.client.HudEditorScreen;
import com.teldavo.realmexpansion.client.PlaneSkies;
import com.teldavo.realmexpansion.client.StarChartScreen;
import com.teldavo.realmexpansion.content.AirMakeup;
import com.teldavo.realmexpansion.content.AirRooms;
import com.teldavo.realmexpansion.content.BreakthroughOdds;
import com.teldavo.realmexpansion.content.Errands;
import com.teldavo.realmexpansion.content.GasValves;
import com.teldavo.realmexpansion.content.HigherStones;
import com.teldavo.realmexpansion.content.HomeWorlds;
import com.teldavo.realmexpansion.content.PondGrowth;
import com.teldavo.realmexpansion.content.SkyLayers;
import com.teldavo.realmexpansion.content.SpiritStoneLevels;
import com.teldavo.realmexpansion.content.SpiritualEssence;
import com.teldavo.realmexpansion.content.SpiritualWaterField;
import com.teldavo.realmexpansion.content.StarChart;
import com.teldavo.realmexpansion.content.StartWorlds;
import com.teldavo.realmexpansion.content.SteepedBlocks;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.VoidBearings;
import com.teldavo.realmexpansion.content.WaterGrade;
import com.teldavo.realmexpansion.content.WorldMaterials;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;
import org.junit.jupiter.api.Test;

/** The mod's language file: the player reads lines, not keys. */
class LanguageTest {
    /**
     * The namespace that marks the mod's own keys, registry ids and asset folders; the filters
     * below keep only ids in it, and the first test treats any read line still containing it as a
     * key shown raw.
     */
    private static final String NS = "teldavo_realm_expansion";

    @Test
    void commandsTooltipsAndScreensReadAsText() {
        // The check for "raise <players> top" proves the help output was actually collected, so
        // the final noneMatch cannot pass on a nearly empty list.
        List<String> read = new ArrayList<>(Game.host().command("/realmexpansion help"));
        read.addAll(Game.host().command("/realmexpansion presets"));
        assertTrue(read.stream().anyMatch(line -> line.contains("raise <players> top")), read.toString());
        Minecraft mc = Minecraft.m_91087_();
        ItemStack chart = new ItemStack(StarChart.CHART.get());
        // A mutable list, so tooltip listeners reached through the posted event can append their
        // lines to the stack's name before every line is read as plain text.
        List<Component> tip = new ArrayList<>(List.of(chart.m_41786_()));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(chart, mc.f_91074_, tip, () -> false));
        tip.forEach(line -> read.add(line.getString()));
        // The editor is set on the client and handed a fresh GuiGraphics; whatever strings end up
        // in g.texts join the lines read.
        HudEditorScreen editor = new HudEditorScreen();
        mc.m_91152_(editor);
        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        editor.m_88315_(g, 0, 0, 0f);
        editor.m_7379_();
        g.texts.forEach(text -> read.add(text.text()));
        // Both expected strings come from Game.text for the two keys; the noneMatch after them
        // catches any line that still carries the namespace, which a key with no translation
        // would.
        assertTrue(read.contains(Game.text("item." + NS + ".star_chart")), read.toString());
        assertTrue(read.contains(Game.text("screen." + NS + ".hud_editor.title")), read.toString());
        assertTrue(read.stream().noneMatch(line -> line.contains(NS)), read.toString());
    }

    /**
     * Every key the built classes can hand to the game has a line: the keys found by scanning
     * them, those they complete at run time from the lists and enums below, and the names of all
     * the mod registers.
     */
    @Test
    void everyKeyTheCodeCanMakeHasALine() throws Exception {
        // Called only for its effect: the registries, levels and server read below come from the
        // game it hosts.
        Game.host();
        JsonObject lines;
        try (Reader reader = new InputStreamReader(LanguageTest.class.getResourceAsStream("/assets/" + NS + "/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            lines = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // What the code builds at run time, by the text before its first unknown part; a prefix
        // marked whole (!) also covers every key the scan pieces together beneath it.
        Map<String, List<String>> completions = new TreeMap<>();
        // Each trigram supplies two keys, its name key and its meaning key, so both must have
        // lines.
        completions.put("bearing." + NS + ".", Stream.of(VoidBearings.Trigram.values())
                .flatMap(t -> Stream.of(t.nameKey(), t.meaningKey())).toList());
        // rangeClosed includes GROWN itself: if GROWN were 3, the keys would run from stage.0 to
        // stage.3.
        completions.put("block." + NS + ".spiritual_essence_cluster.stage.", IntStream.rangeClosed(0, SpiritualEssence.Rules.GROWN)
                .mapToObj(stage -> "block." + NS + ".spiritual_essence_cluster.stage." + stage).toList());
        // The description id of every fluid type registered in the namespace. Under the "!" prefix
        // this whole list replaces any scanned fluid key; it is also added to wanted directly
        // further down.
        List<String> fluids = RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.FLUID_TYPES).getKeys().stream()
                .filter(id -> id.m_135827_().equals(NS))
                .map(id -> RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.FLUID_TYPES).getValue(id).getDescriptionId()).toList();
        completions.put("!fluid." + NS + ".", fluids);
        completions.put("format." + NS + ".steeped_block.", prefixed("format." + NS + ".steeped_block.", SteepedBlocks.Rules.sets()));
        // Gas names from four rule tables in one list; a gas listed in several tables is harmless,
        // since the keys end up in a TreeSet. The same list completes both the gas names and the
        // gas messages.
        List<String> gases = new ArrayList<>(AirMakeup.Rules.EARTH.keySet());
        gases.addAll(GasValves.Rules.FILTERED);
        gases.addAll(AirRooms.Rules.DEADLY_PPM.keySet());
        gases.addAll(AirRooms.Rules.FUELS.keySet());
        completions.put("gas." + NS + ".", prefixed("gas." + NS + ".", gases));
        completions.put("message." + NS + ".gas.", prefixed("message." + NS + ".gas.", gases));
        completions.put("hud." + NS + ".errand.", prefixed("hud." + NS + ".errand.",
                List.of(Errands.Rules.FLEE, Errands.Rules.RAID, Errands.Rules.FOLLOW, Errands.Rules.STAY, Errands.Rules.HUNT)));
        // The key of each of the mod's creative tabs, taken from its title; the cast expects every
        // such title to be translatable. Both gear prefixes are completed with this same full
        // list.
        List<String> tabs = BuiltInRegistries.CREATIVE_MODE_TAB.m_6566_().stream().filter(id -> id.m_135827_().equals(NS))
                .map(id -> ((TranslatableContents) BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(id).m_40786_().getContents()).getKey())
                .toList();
        completions.put("itemGroup." + NS + ".gear_", tabs);
        completions.put("itemGroup." + NS + ".demonic_gear_", tabs);
        completions.put("layer." + NS + ".", prefixed("layer." + NS + ".", Stream.of(SkyLayers.Layer.values()).map(SkyLayers.Layer::key).toList()));
        // lower turns enum constant names into key endings, for example a constant named TOO_DEEP
        // into "too_deep"; Locale.ROOT keeps the lowercasing independent of the machine's
        // language.
        completions.put("message." + NS + ".pond_growth.", prefixed("message." + NS + ".pond_growth.",
                lower(PondGrowth.Rules.Refusal.values(), PondGrowth.Rules.Refusal::name)));
        completions.put("plane." + NS + ".", Stream.of(PlaneSkies.Rules.SKIES).map(sky -> PlaneSkies.Rules.nameKey(sky.name)).toList());
        completions.put("reservoir." + NS + ".tier.", IntStream.range(0, SpiritStoneLevels.Rules.GRADES.length)
                .mapToObj(tier -> "reservoir." + NS + ".tier." + tier).toList());
        completions.put("screen." + NS + ".odds.tier.", IntStream.rangeClosed(1, BreakthroughOdds.Rules.TIERS)
                .mapToObj(tier -> "screen." + NS + ".odds.tier." + tier).toList());
        // Levels 1 to 100 are mapped through qiLevel and deduplicated, so a level that several
        // inputs share gives only one key.
        completions.put("screen." + NS + ".star_chart.qi.", IntStream.rangeClosed(1, 100).map(StarChartScreen.Rules::qiLevel)
                .distinct().mapToObj(level -> "screen." + NS + ".star_chart.qi." + level).toList());
        completions.put("screen." + NS + ".start_world.kind.", prefixed("screen." + NS + ".start_world.kind.",
                lower(StartWorlds.Rules.Kind.values(), StartWorlds.Rules.Kind::name)));
        // Three fixed start worlds plus every listed one; each needs both its name key and that
        // key with ".line" added.
        List<String> startWorlds = new ArrayList<>(List.of(StartWorlds.Rules.NETHER, StartWorlds.Rules.SPIRIT_REALM, StartWorlds.Rules.DEMON_REALM));
        StartWorlds.Rules.WORLDS.forEach(world -> startWorlds.add(world.id()));
        completions.put("!screen." + NS + ".start_world.world.", startWorlds.stream()
                .flatMap(world -> Stream.of(StartWorlds.Rules.nameKey(world), StartWorlds.Rules.nameKey(world) + ".line")).toList());
        completions.put("spiritual_water." + NS + ".grade.", Stream.of(SpiritualWaterField.Grade.values())
                .map(SpiritualWaterField.Grade::nameKey).toList());
        completions.put("spiritual_water." + NS + ".tier.", Stream.of(WaterGrade.values()).map(WaterGrade::nameKey).toList());
        completions.put("tooltip." + NS + ".", prefixed("tooltip." + NS + ".", WorldMaterials.Rules.TIPPED));
        completions.put("tooltip." + NS + ".unstable_stone.case_holds.", prefixed("tooltip." + NS + ".unstable_stone.case_holds.",
                Arrays.asList(HigherStones.Rules.TIERS)));
        List<String> worlds = new ArrayList<>();
        // Each loaded level in the vanilla or mod namespace contributes its name key and that key
        // with OF appended.
        for (ServerLevel level : Game.host().server.m_129785_()) {
            // another mod's world (Ad Astra's moon) falls back to its readable path, as the code says
            if (!List.of("minecraft", NS).contains(level.m_46472_().m_135782_().m_135827_())) continue;
            String key = HomeWorlds.Rules.nameKey(Universe.idOf(level.m_46472_()));
            worlds.addAll(List.of(key, key + HomeWorlds.Rules.OF));
        }
        completions.put("!world." + NS + ".", worlds);

        Set<String> wanted = new TreeSet<>();
        Set<String> unknown = new TreeSet<>();
        // The folder the mod's classes were loaded from; only the mod's own package under it is
        // scanned.
        Path classes = Path.of(TeldavoRealmExpansion.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        for (String key : new KeyScan(classes.resolve("com/teldavo/realmexpansion")).keys) {
            // Keeps only keys shaped "word.namespace" or "word.namespace.rest", so
            // "gas.teldavo_realm_expansion.x" passes while ids and other mods' keys do not; a key
            // ending in "." is only a prefix and is skipped.
            if (!key.matches("[A-Za-z_]+\\." + NS + "(\\..*)?") || key.endsWith(".")) continue;
            int hole = key.indexOf(KeyScan.OPEN);
            // The text before the first hole, or the whole key when it has none.
            String known = hole < 0 ? key : key.substring(0, hole);
            // A "!" prefix covers any key whose known part starts with it, such as
            // "screen.teldavo_realm_expansion.start_world.world." followed by a hole and ".line";
            // findFirst takes the first in the TreeMap's sorted order.
            String whole = completions.keySet().stream().filter(p -> p.startsWith("!") && known.startsWith(p.substring(1)))
                    .findFirst().orElse(null);
            if (whole != null) {
                wanted.addAll(completions.get(whole));
            } else if (hole < 0) {
                wanted.add(key);
            } else if (completions.containsKey(known)) {
                wanted.addAll(completions.get(known));
            } else {
                unknown.add(key.replace(KeyScan.OPEN, '{').replace(KeyScan.CLOSE, '}'));
            }
        }
        assertEquals(Set.of(), unknown, "keys built at run time with no completions in this test");
        // A lower bound showing that the scan found keys at all, so an empty scan cannot pass the
        // missing-line check.
        assertTrue(wanted.size() > 800, "the scan found " + wanted.size() + " keys");

        // the names of what the mod registers
        names(wanted, BuiltInRegistries.ITEM, item -> item.m_5524_());
        // Each block registered in the namespace adds the key its m_7705_ returns, the same way
        // items do just above.
        names(wanted, BuiltInRegistries.f_256975_, block -> block.m_7705_());
        // Fluids and tabs are wanted even when no scanned key reaches them, because they are
        // registered.
        wanted.addAll(fluids);
        wanted.addAll(tabs);
        // Effect and entity keys are built from the registry path, as "effect.namespace.path" and
        // "entity.namespace.path".
        for (ResourceLocation id : BuiltInRegistries.MOB_EFFECT.m_6566_()) {
            if (id.m_135827_().equals(NS)) wanted.add("effect." + NS + "." + id.m_135815_());
        }
        for (ResourceLocation id : BuiltInRegistries.ENTITY_TYPE.m_6566_()) {
            if (id.m_135827_().equals(NS)) wanted.add("entity." + NS + "." + id.m_135815_());
        }
        // Damage types come from the running server's registries; each one in the namespace wants
        // "death.attack." followed by its message id.
        Registry<DamageType> damage = Game.host().server.m_206579_().m_175515_(Registries.f_268580_);
        for (ResourceLocation id : damage.m_6566_()) {
            if (id.m_135827_().equals(NS)) wanted.add("death.attack." + damage.m_7745_(id).msgId());
        }
        try (Reader reader = new InputStreamReader(LanguageTest.class.getResourceAsStream("/assets/" + NS + "/sounds.json"),
                StandardCharsets.UTF_8)) {
            // Only sound entries that declare a subtitle add a key; the subtitle string itself is
            // the key.
            for (Map.Entry<String, JsonElement> sound : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                JsonElement subtitle = sound.getValue().getAsJsonObject().get("subtitle");
                if (subtitle != null) wanted.add(subtitle.getAsString());
            }
        }

        // Only wanted keys absent from the file fail the test; extra lines in en_us.json are
        // allowed.
        Set<String> missing = new TreeSet<>(wanted);
        missing.removeAll(lines.keySet());
        assertEquals(Set.of(), missing, "keys with no line in en_us.json");
    }

    /**
     * Prepends the same prefix to each ending, keeping the order of the list.
     */
    private static List<String> prefixed(String prefix, List<String> ends) {
        return ends.stream().map(end -> prefix + end).toList();
    }

    private static <E> List<String> lower(E[] values, Function<E, String> name) {
        return Stream.of(values).map(v -> name.apply(v).toLowerCase(Locale.ROOT)).toList();
    }

    /**
     * Adds the key that the given function gives for each entry of the registry whose id is in the
     * mod's namespace.
     */
    private static <T> void names(Set<String> wanted, Registry<T> registry, Function<T, String> key) {
        for (ResourceLocation id : registry.m_6566_()) {
            if (id.m_135827_().equals(NS)) wanted.add(key.apply(registry.m_7745_(id)));
        }
    }
}
