/*
 * Builds a table of per-world heights from JSON files in datapacks and sends it to players. On
 * each reload a new Loader parses every .json under the folder into Rules.File records, each
 * tagged with its pack's stacking position. It then drops files whose Forge conditions fail, hands
 * the rest to Rules.read, logs what was refused or replaced, and publishes the result with one
 * write to the volatile TABLE. Readers therefore see either the old map or the new one, never a
 * half-built one. Each datapack sync sends the table as it stands in one packet.
 */
package com.teldavo.realmexpansion.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.SkyLinesPacket;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A datapack table naming, per world, the height at which that world's own space begins. It is
 * read from every datapack's {@code xiao_sky_lines} folder on reload, files whose conditions are
 * not met are skipped, and later files replace earlier ones for the same world. The table is sent
 * to players whenever datapacks are synced.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkyLines {
    private SkyLines() {
    }

    /** World id to the height its own space begins at; empty until a reload fills it. */
    private static volatile Map<String, Integer> TABLE = Map.of();

    /** Whether any world is named right now. */
    public static boolean anyLine() {
        // Reads the volatile field once, so the answer comes from a single published table.
        return !TABLE.isEmpty();
    }

    /** The worlds a line names right now, as an immutable snapshot whose reads race no reload. */
    public static Set<String> worldsNamed() {
        // The table is swapped whole rather than mutated, and the copy keeps the caller's set
        // apart from any later swap.
        return Set.copyOf(TABLE.keySet());
    }

    @SubscribeEvent
    public static void onAddSkyLines(AddReloadListenerEvent event) {
        // A new Loader is registered for every reload, so each one holds the condition context of
        // that reload.
        event.addListener(new Loader(event.getConditionContext()));
    }

    /** Sends the table to the joining player, or to every player when no single player is named. */
    @SubscribeEvent
    public static void onSyncSkyLines(OnDatapackSyncEvent event) {
        // The packet is built once from the table as it stands, so every player in the loop
        // receives the same snapshot even if a reload lands meanwhile.
        SkyLinesPacket packet = new SkyLinesPacket(TABLE);
        ServerPlayer joining = event.getPlayer();
        // A null player means the sync covers everyone on the list rather than one joining player.
        if (joining != null) {
            RealmExpansionNetwork.sendTo(joining, packet);
        } else {
            for (ServerPlayer player : event.getPlayerList().m_11314_()) {
                RealmExpansionNetwork.sendTo(player, packet);
            }
        }
    }

    /** Read every line and publish the table once. */
    static final class Loader extends SimplePreparableReloadListener<List<Rules.File>> {
        private final ICondition.IContext conditions;

        Loader(ICondition.IContext conditions) {
            this.conditions = conditions;
        }

        @Override
        protected List<Rules.File> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
            // Pack ids in stacking order. A file's pack is found by its last index in this list,
            // so a later pack gets a higher number and wins in Rules.read. An id missing from the
            // list gives -1, which sorts that file before all others.
            List<String> packs = manager.m_7536_().map(PackResources::m_5542_).toList();
            List<Rules.File> files = new ArrayList<>();
            // Only ids whose path ends in .json are listed; the map is keyed by file id, so each
            // id yields one entry.
            Map<ResourceLocation, Resource> found = manager.m_214159_(Rules.FOLDER, id -> id.m_135815_().endsWith(".json"));
            for (Map.Entry<ResourceLocation, Resource> file : found.entrySet()) {
                String name = file.getKey().toString();
                // try-with-resources closes the reader even when parsing throws.
                try (Reader reader = file.getValue().m_215508_()) {
                    files.add(new Rules.File(packs.lastIndexOf(file.getValue().m_215506_()), name, JsonParser.parseReader(reader)));
                } catch (Exception unreadable) {
                    // Any failure, whether I/O or malformed JSON, drops only this file with a
                    // warning; the remaining files still load.
                    TeldavoRealmExpansion.LOGGER.warn("[{}] The sky line {} could not be read: {}", "teldavo_realm_expansion", name, unreadable.toString());
                }
            }
            // Parsed files go to the apply step untouched; no shared state is written during
            // preparation.
            return files;
        }

        @Override
        protected void m_5787_(List<Rules.File> files, ResourceManager manager, ProfilerFiller profiler) {
            // Files whose conditions fail are dropped before Rules.read, so they neither set a
            // world nor count toward Rules.MOST.
            List<Rules.File> kept = new ArrayList<>();
            for (Rules.File file : files) {
                if (met(file)) {
                    kept.add(file);
                }
            }
            Rules.Read read = Rules.read(kept);
            for (String refused : read.refused()) {
                TeldavoRealmExpansion.LOGGER.warn("[{}] A sky line was passed over: {}", "teldavo_realm_expansion", refused);
            }
            for (String outdone : read.outdone()) {
                TeldavoRealmExpansion.LOGGER.info("[{}] {}", "teldavo_realm_expansion", outdone);
            }
            // The finished map replaces the old table outright. A reload in which every file fails
            // leaves the table empty rather than keeping the previous one.
            TABLE = read.lines();
            TeldavoRealmExpansion.LOGGER.info("[{}] Where space begins: {} world(s) named by data.", "teldavo_realm_expansion", read.lines().size());
        }

        private boolean met(Rules.File file) {
            // A file with no conditions key is kept, and so is one whose root is not an object;
            // the latter is then refused by Rules.fault with its own message.
            if (file.json() instanceof JsonObject root && root.has(Rules.CONDITIONS)) {
                try {
                    // processConditions is true only when every listed condition holds in this
                    // reload's context.
                    return CraftingHelper.processConditions(root, Rules.CONDITIONS, conditions);
                } catch (RuntimeException unreadable) {
                    TeldavoRealmExpansion.LOGGER.warn("[{}] The sky line {} has conditions that could not be read: {}", "teldavo_realm_expansion", file.name(), unreadable.toString());
                    // A malformed conditions block counts as not met, so the file is skipped
                    // rather than applied unconditionally.
                    return false;
                }
            }
            return true;
        }
    }

    /** Every rule of the table, as pure functions over plain data. */
    public static final class Rules {
        /** The datapack folder the reader walks. */
        public static final String FOLDER = "xiao_sky_lines";
        /** The one thing a line names: the world's id. */
        public static final String DIMENSION = "dimension";
        /** The one thing a line sets: the whole block height at which its own space begins. */
        public static final String SPACE_AT = "space_at";
        /** The key Forge leaves a file's conditions under. */
        public static final String CONDITIONS = "forge:conditions";
        /** The lowest height a line may set. */
        public static final int LOWEST = -30_000_000;
        /** The highest height a line may set. */
        public static final int HIGHEST = 30_000_000;
        /** The longest dimension id a line may name. */
        public static final int LONGEST = 120;
        /** At most this many worlds one table holds; further worlds are passed over. */
        public static final int MOST = 1000;

        private Rules() {
        }

        /** An optional namespace and a path over a-z 0-9 _ - . and /. */
        private static final Pattern ID = Pattern.compile("(?:[a-z0-9_.-]+:)?[a-z0-9_./-]+");

        /** One file of the table, the pack it was read from named by the order packs stack in. */
        public record File(int pack, String name, JsonElement json) {
        }

        /** The whole table read from the files: the worlds it names to their heights, every file
         *  passed over with its reason, and a note for every world a later file set again. */
        public record Read(Map<String, Integer> lines, List<String> refused, List<String> outdone) {
        }

        /** The world a dimension value names, or {@code null} when it names none: a string at most
         *  {@link #LONGEST} long over the id grammar, a bare path read against {@code minecraft}. */
        public static String dimension(JsonElement value) {
            // Numbers and booleans are refused even where their text would fit the grammar; only
            // JSON strings can name a world.
            if (!(value instanceof JsonPrimitive text) || !text.isString()) {
                return null;
            }
            String id = text.getAsString();
            // The length check runs first, so an overlong id never reaches the pattern. Upper case
            // fails the pattern: "Mod:moon" gives null.
            if (id.length() > LONGEST || !ID.matcher(id).matches()) {
                return null;
            }
            // A bare path gets the default namespace: "the_end" becomes "minecraft:the_end", while
            // "mymod:moon" stays as written.
            return id.indexOf(':') < 0 ? "minecraft:" + id : id;
        }

        /** The whole number of blocks a height value names: an integral number between
         *  {@link #LOWEST} and {@link #HIGHEST}, whatever its written kind - 2.0 stands,
         *  2.5 and every string or flag give {@code null}. */
        public static Integer height(JsonElement value) {
            if (!(value instanceof JsonPrimitive number) || !number.isNumber()) {
                return null;
            }
            // Every JSON number is read as a double, so 1e3 counts as 1000 and 2.0 as 2.
            double at = number.getAsDouble();
            // NaN fails every comparison, so it is tested on its own. Comparing with rint rejects
            // fractions: 2.5 rounds to 2.0 and differs, while 2.0 stays. Within the bounds every
            // value fits an int, so the cast cannot overflow.
            if (Double.isNaN(at) || at != Math.rint(at) || at < LOWEST || at > HIGHEST) {
                return null;
            }
            return (int) at;
        }

        /**
         * The fault in a line, or {@code null} when it stands: it must be an object of a
         * dimension naming a world and a whole height inside bounds.
         */
        public static String fault(JsonElement json) {
            // Checks run in a fixed order and stop at the first failure, so a line with both a bad
            // id and a bad height reports only the id.
            if (!(json instanceof JsonObject root)) {
                return "not an object of \"" + DIMENSION + "\" and \"" + SPACE_AT + "\"";
            }
            JsonElement named = root.get(DIMENSION);
            // Tested apart from dimension() so a missing or non-string value gets its own message,
            // and so text.getAsString below is always valid.
            if (!(named instanceof JsonPrimitive text) || !text.isString()) {
                return "no \"" + DIMENSION + "\" naming a world";
            }
            if (dimension(named) == null) {
                return "\"" + text.getAsString() + "\" is not a world's id (at most " + LONGEST
                    + " characters of a-z, 0-9, _ - . and / as namespace:path)";
            }
            JsonElement at = root.get(SPACE_AT);
            if (!(at instanceof JsonPrimitive number) || !number.isNumber()) {
                return "no \"" + SPACE_AT + "\" height as a number";
            }
            if (height(at) == null) {
                // getAsString gives the number as written, so a value of 2.5 is reported as 2.5.
                return "\"" + SPACE_AT + "\" " + number.getAsString() + " is not a whole number of blocks from "
                    + LOWEST + " to " + HIGHEST;
            }
            // A null result guarantees that dimension() and height() are both non-null for this
            // JSON, which read() relies on.
            return null;
        }

        /**
         * Read a whole set of files into a table. Files are taken in pack order, then by name, so
         * the later file wins a world two of them name; a file with a fault is passed over, and so
         * is one that would add a world past {@link #MOST}.
         */
        public static Read read(List<File> files) {
            List<File> ordered = new ArrayList<>();
            // A null list, null entries and entries without a name are dropped quietly rather than
            // listed as refused; an entry with null JSON is refused by fault.
            if (files != null) {
                for (File file : files) {
                    if (file != null && file.name() != null) {
                        ordered.add(file);
                    }
                }
            }
            // Sorting makes the winner independent of input order. If pack 0's a.json and pack 1's
            // b.json both name minecraft:overworld, b.json comes last and its height stands.
            // Within one pack names compare as strings, so z.json beats a.json.
            ordered.sort(Comparator.comparingInt(File::pack).thenComparing(File::name));
            // A TreeMap keeps worlds sorted by id, so the published table, and any packet built
            // from it, has a stable order.
            Map<String, Integer> lines = new TreeMap<>();
            // Remembers which file last set each world, used only to word the replacement note.
            Map<String, String> from = new HashMap<>();
            List<String> refused = new ArrayList<>();
            List<String> outdone = new ArrayList<>();
            for (File file : ordered) {
                String fault = fault(file.json());
                if (fault != null) {
                    refused.add(file.name() + " - " + fault);
                    continue;
                }
                JsonObject root = file.json().getAsJsonObject();
                String world = Objects.requireNonNull(dimension(root.get(DIMENSION)));
                // The cap counts distinct worlds. Once 1000 are named, a file for a world already
                // present still replaces its height, but a file for a new world is refused.
                if (!lines.containsKey(world) && lines.size() >= MOST) {
                    refused.add(file.name() + " - past the most worlds a table holds, " + MOST);
                    continue;
                }
                // put returns the previous file's name, which marks this file as a replacement.
                String before = from.put(world, file.name());
                if (before != null) {
                    outdone.add("The sky line of " + world + " in " + before + " is replaced by the newer "
                        + file.name());
                }
                // height cannot be null here because fault() already accepted the same value.
                lines.put(world, height(root.get(SPACE_AT)));
            }
            // The map is wrapped and the lists copied, so whoever holds the Read cannot change the
            // table it publishes.
            return new Read(Collections.unmodifiableMap(lines), List.copyOf(refused), List.copyOf(outdone));
        }
    }
}
