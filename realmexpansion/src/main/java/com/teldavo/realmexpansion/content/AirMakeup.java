/*
 * Works out what a world's air is made of and converts it between weights, shares, whole parts per
 * million and NBT. Rules holds the level-free maths: building tables, normalising, rounding to
 * exactly a million, mixing sealed rooms, sorting, and parsing universe JSON into per-world
 * tables. read(files) parses those files into the volatile TABLES bank. of(worldId) then picks
 * told air that has pressure and gases first; otherwise it gives nothing for an airless world, the
 * world's own table, or EARTH. compound and read(CompoundTag) carry ppm maps through NBT for block
 * entities such as the gauge.
 */
package com.teldavo.realmexpansion.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What a world's air is made of: gas tables as relative weights and their
 * parts per million. A world's told air rules; otherwise its own table
 * from the universe data files, else Earth's air; an airless world has
 * no gases.
 */
public final class AirMakeup {

    /** Key of the gas table inside a dimension's data. */
    public static final String KEY = "air_gases";

    private AirMakeup() {}

    /**
     * The air rules - pure maths over gas tables, usable without a level.
     */
    public static final class Rules {

        /** Parts per million in a whole of anything. */
        public static final int MILLION = 1_000_000;

        /* Gas ids: lowercase words joined by underscores, the shape
           named() enforces on file-supplied names. */
        public static final String NITROGEN = "nitrogen";
        public static final String OXYGEN = "oxygen";
        public static final String ARGON = "argon";
        public static final String CARBON_DIOXIDE = "carbon_dioxide";
        public static final String NEON = "neon";
        public static final String HELIUM = "helium";
        public static final String METHANE = "methane";
        public static final String KRYPTON = "krypton";
        public static final String HYDROGEN = "hydrogen";
        public static final String XENON = "xenon";
        public static final String WATER_VAPOUR = "water_vapour";
        public static final String AMMONIA = "ammonia";
        public static final String SULFUR_DIOXIDE = "sulfur_dioxide";

        private Rules() {}

        /** Every known gas; this order breaks ties in {@link #largestFirst}. */
        public static final List<String> GASES = List.of(
                NITROGEN, OXYGEN, ARGON, CARBON_DIOXIDE,
                NEON, HELIUM, METHANE, KRYPTON,
                HYDROGEN, XENON, WATER_VAPOUR, AMMONIA, SULFUR_DIOXIDE);

        /**
         * Earth's air with some water vapour, as relative weights in parts
         * per million - divide by the total for shares.
         */
        public static final Map<String, Double> EARTH = table(
                NITROGEN, 780_840.0,
                OXYGEN, 209_460.0,
                ARGON, 9_340.0,
                CARBON_DIOXIDE, 400.0,
                NEON, 18.18,
                HELIUM, 5.24,
                METHANE, 1.87,
                KRYPTON, 1.14,
                HYDROGEN, 0.55,
                XENON, 0.087,
                WATER_VAPOUR, 2_500.0);

        /**
         * A read-only gas table from ordered gas/weight pairs; a trailing
         * unpaired entry is ignored.
         */
        public static Map<String, Double> table(Object... pairs) {
            // LinkedHashMap keeps pair order, which shares and ppm preserve and ppm uses to break
            // ties. A non-String gas or non-Number weight throws ClassCastException. A repeated
            // gas keeps its first position with its last weight.
            Map<String, Double> gases = new LinkedHashMap<>();
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                gases.put((String) pairs[i], ((Number) pairs[i + 1]).doubleValue());
            }
            return Collections.unmodifiableMap(gases);
        }

        /**
         * Normalises any weight table to shares summing to one, in the
         * table's own order. Non-positive and non-finite entries are
         * dropped; a null or all-empty table answers empty.
         */
        public static Map<String, Double> shares(Map<String, Double> weights) {
            Map<String, Double> out = new LinkedHashMap<>();
            if (weights == null) return out;
            // Example: {a=3, b=-1, c=1} totals 4 over valid entries, giving a=0.75 and c=0.25 and
            // dropping b; NaN fails the positive test too.
            double total = 0.0;
            for (double weight : weights.values()) {
                if (weight > 0.0 && Double.isFinite(weight)) total += weight;
            }
            if (total <= 0.0) return out;
            for (Map.Entry<String, Double> gas : weights.entrySet()) {
                double weight = gas.getValue();
                if (weight > 0.0 && Double.isFinite(weight)) out.put(gas.getKey(), weight / total);
            }
            return out;
        }

        /**
         * Weights to whole parts per million, largest remainder: truncate
         * everything and hand the shortfall one unit at a time down the
         * remainders, ties to the earlier gas in the table's own order.
         * A non-empty result sums to exactly {@link #MILLION}.
         */
        public static Map<String, Integer> ppm(Map<String, Double> shares) {
            Map<String, Integer> out = new LinkedHashMap<>();
            if (shares == null) return out;
            double total = 0.0;
            for (double share : shares.values()) {
                if (share > 0.0 && Double.isFinite(share)) total += share;
            }
            if (total <= 0.0) return out;
            List<String> gases = new ArrayList<>();
            List<Double> remainders = new ArrayList<>();
            long assigned = 0L;
            for (Map.Entry<String, Double> gas : shares.entrySet()) {
                double share = gas.getValue();
                if (share <= 0.0 || !Double.isFinite(share)) continue;
                // Example: shares {a=1, b=1, c=1} total 3, each exact 333333.33. The floors sum to
                // 999999, and the shortfall of 1 goes to a, first among equal remainders, giving
                // 333334, 333333, 333333.
                double exact = share / total * MILLION;
                int floor = (int) Math.floor(exact);
                out.put(gas.getKey(), floor);
                assigned += floor;
                gases.add(gas.getKey());
                remainders.add(exact - floor);
            }
            // Each floor loses less than one unit, so the shortfall is below the number of gases
            // and each gas gains at most one. The cursor wraps only if rounding error says
            // otherwise.
            long shortfall = MILLION - assigned;
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < gases.size(); i++) order.add(i);
            // Order is descending remainder, then ascending index, which is the table's own order.
            order.sort((a, b) -> {
                int byFraction = Double.compare(remainders.get(b), remainders.get(a));
                return byFraction != 0 ? byFraction : Integer.compare(a, b);
            });
            int cursor = 0;
            // A positive total means at least one gas was kept, so order is not empty here; the
            // check still stops the loop.
            while (shortfall > 0L && !order.isEmpty()) {
                String gas = gases.get(order.get(cursor));
                out.put(gas, out.get(gas) + 1);
                shortfall--;
                cursor = (cursor + 1) % order.size();
            }
            return out;
        }

        /**
         * The gas amounts of a sealed room: the given oxygen and carbon
         * dioxide are the room's, and the world's other gases split the
         * rest of the volume in the world's own proportions. A world with
         * no other gases leaves only oxygen and carbon dioxide.
         */
        public static Map<String, Double> room(double oxygen, double co2,
                int volume, Map<String, Double> world) {
            Map<String, Double> room = new LinkedHashMap<>();
            // NaN or infinite amounts count as none and negatives clamp to 0, so those gases are
            // left out below.
            double sealedOxygen = Math.max(0.0, Double.isFinite(oxygen) ? oxygen : 0.0);
            double sealedCo2 = Math.max(0.0, Double.isFinite(co2) ? co2 : 0.0);
            Map<String, Double> rest = new LinkedHashMap<>();
            for (Map.Entry<String, Double> gas : shares(world).entrySet()) {
                if (!OXYGEN.equals(gas.getKey()) && !CARBON_DIOXIDE.equals(gas.getKey())) {
                    rest.put(gas.getKey(), gas.getValue());
                }
            }
            // If oxygen and CO2 already fill or exceed the volume, remaining clamps to 0 and the
            // other gases stay in the map at 0.0. Example: volume 200, oxygen 50, CO2 2 leaves 148
            // split by the rest's shares.
            double remaining = rest.isEmpty() ? 0.0 : Math.max(0.0, volume - sealedOxygen - sealedCo2);
            for (Map.Entry<String, Double> gas : shares(rest).entrySet()) {
                room.put(gas.getKey(), remaining * gas.getValue());
            }
            // Added after the world's gases, so oxygen and CO2 come last in iteration order, and
            // only when positive.
            if (sealedOxygen > 0.0) room.put(OXYGEN, sealedOxygen);
            if (sealedCo2 > 0.0) room.put(CARBON_DIOXIDE, sealedCo2);
            return room;
        }

        /**
         * The amounts a sealed volume carries: every named, positive and
         * finite gas of the told table, then oxygen and carbon dioxide
         * where positive and finite.
         */
        public static Map<String, Double> amounts(double oxygenPpm,
                double co2Ppm, Map<String, Double> told) {
            // Told gases keep their table order. A told oxygen or carbon_dioxide stays in place
            // but takes the given value when that is positive and finite; otherwise the told value
            // stands.
            Map<String, Double> sealed = new LinkedHashMap<>();
            if (told != null) {
                for (Map.Entry<String, Double> gas : told.entrySet()) {
                    if (named(gas.getKey()) && gas.getValue() > 0.0 && Double.isFinite(gas.getValue())) {
                        sealed.put(gas.getKey(), gas.getValue());
                    }
                }
            }
            if (oxygenPpm > 0.0 && Double.isFinite(oxygenPpm)) sealed.put(OXYGEN, oxygenPpm);
            if (co2Ppm > 0.0 && Double.isFinite(co2Ppm)) sealed.put(CARBON_DIOXIDE, co2Ppm);
            return sealed;
        }

        /** Largest first, ties to the earlier gas in {@link #GASES} order. */
        public static List<Map.Entry<String, Integer>> largestFirst(Map<String, Integer> ppm) {
            // Sorts a copy of the entries and leaves the map unchanged. Example: {foo=9340,
            // xenon=9340, argon=9340} orders argon, xenon, foo. Unknown gases share one rank, and
            // the stable sort keeps them in map order.
            List<Map.Entry<String, Integer>> out = new ArrayList<>(ppm.entrySet());
            out.sort((a, b) -> {
                int byAmount = Integer.compare(b.getValue(), a.getValue());
                if (byAmount != 0) return byAmount;
                return Integer.compare(rank(a.getKey()), rank(b.getKey()));
            });
            return out;
        }

        /** Position in {@link #GASES}; unknown gases sort after. */
        static int rank(String gas) {
            int at = GASES.indexOf(gas);
            return at < 0 ? GASES.size() : at;
        }

        /** Whether a name reads as one gas id: words of lowercase letters. */
        public static boolean named(String gas) {
            // Example: "water_vapour" passes; "Water", "co2", "_x" and "a__b" fail, since
            // capitals, digits and empty words are refused.
            return gas != null && gas.matches("[a-z]+(_[a-z]+)*");
        }

        /**
         * A read-only gas table out of a dimension's air_gases object:
         * only well-formed names with positive, finite amounts are kept.
         * An absent or empty object answers empty.
         */
        public static Map<String, Double> parse(JsonObject data) {
            Map<String, Double> gases = new LinkedHashMap<>();
            JsonObject gasTable = Universe.Rules.object(data, KEY);
            // The no-table case answers an empty modifiable map, unlike the read-only map at the
            // end.
            if (gasTable == null) return gases;
            for (Map.Entry<String, JsonElement> gas : gasTable.entrySet()) {
                // With NaN as the default, any entry that number cannot read fails the finite test
                // below and is dropped.
                double amount = Universe.Rules.number(gasTable, gas.getKey(), Double.NaN);
                if (named(gas.getKey()) && amount > 0.0 && Double.isFinite(amount)) {
                    gases.put(gas.getKey(), amount);
                }
            }
            return Collections.unmodifiableMap(gases);
        }

        /**
         * Every told gas table keyed by world id from parsed universe
         * files, read in file-name order; worlds without a table are
         * absent from the answer.
         */
        public static Map<String, Map<String, Double>> tables(Map<String, JsonElement> files) {
            Map<String, Map<String, Double>> tables = new LinkedHashMap<>();
            // A TreeMap sorts by file name; when two files give the same world id, the later
            // name's table replaces the earlier one's. Non-object files, a null id and empty
            // tables are skipped.
            for (Map.Entry<String, JsonElement> file : new TreeMap<>(files).entrySet()) {
                if (!file.getValue().isJsonObject()) continue;
                JsonObject data = file.getValue().getAsJsonObject();
                String id = Universe.Rules.idOf(data);
                Map<String, Double> gases = parse(Universe.Rules.object(data, "dimensional_data"));
                if (id != null && !gases.isEmpty()) tables.put(id, gases);
            }
            return tables;
        }

        /**
         * A world's gas table: nothing when airless, its own table when it
         * has one, Earth's air otherwise.
         */
        public static Map<String, Double> of(boolean breathable, Map<String, Double> told) {
            // An airless world gets no gases even with a told table; an empty told table counts as
            // none.
            if (!breathable) return Map.of();
            return told != null && !told.isEmpty() ? told : EARTH;
        }
    }

    /**
     * Each world's own gas table, keyed by world id. A reload swaps the
     * whole map at once.
     */
    private static volatile Map<String, Map<String, Double>> TABLES = Map.of();

    /** Parses the universe files and swaps the table bank. */
    static void read(Map<String, JsonElement> files) {
        // The full new map is built before the single assignment, so readers of the volatile field
        // see either the old bank or the new one, never a half-filled one.
        TABLES = Rules.tables(files);
    }

    /**
     * The gas table of one world: its told air when that has pressure and
     * gases, else {@link Rules#of} over its air and its own table.
     */
    public static Map<String, Double> of(String worldId) {
        // Told air overrides only with positive pressure and at least one gas; otherwise hasAir
        // and the world's own table decide through Rules.of.
        AirRooms.Rules.WorldAir told = AirRooms.toldAir(worldId);
        if (told != null && told.pressure() > 0.0 && !told.gases().isEmpty()) return told.gases();
        return Rules.of(Universe.hasAir(worldId), TABLES.get(worldId));
    }

    /**
     * Resolves the level's dimension to a world id and defers to of(String).
     */
    public static Map<String, Double> of(net.minecraft.world.level.Level level) {
        return of(Universe.idOf(level.m_46472_()));
    }

    /** A ppm table as NBT, one int per gas. */
    public static net.minecraft.nbt.CompoundTag compound(Map<String, Integer> ppm) {
        // One int per gas under its own name; the gauge keeps this tag and compares it with equals
        // to detect a change.
        net.minecraft.nbt.CompoundTag out = new net.minecraft.nbt.CompoundTag();
        for (Map.Entry<String, Integer> gas : ppm.entrySet()) {
            out.m_128405_(gas.getKey(), gas.getValue());
        }
        return out;
    }

    /**
     * The read-back of {@link #compound}: every key of the tag as a gas;
     * a null tag answers empty.
     */
    public static Map<String, Integer> read(net.minecraft.nbt.CompoundTag gases) {
        Map<String, Integer> out = new LinkedHashMap<>();
        if (gases == null) return out;
        // Every key is taken as a gas and read as an int, so a key holding no number reads as 0
        // rather than being skipped.
        for (String gas : gases.m_128431_()) out.put(gas, gases.m_128451_(gas));
        return out;
    }
}
