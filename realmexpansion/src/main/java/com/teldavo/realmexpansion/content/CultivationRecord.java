/*
 * Keeps a per-player log of climbs and shows it through a book item. A caller takes a Before frame
 * with before() ahead of a climb and passes it to landed() afterward. landed() compares the two
 * places slot by slot, and only on a real rise does it build an entry from the data as it now
 * stands, stir the qi ripple and append the entry with add(). heavenLanded() skips the comparison
 * and always appends. Entries live as a list of compounds under TAG in the player's persisted
 * data; read() returns them oldest first, and using the book sends them whole to the client.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.IHeavenState;
import com.teldavo.realmexpansion.LayerWords;
import com.teldavo.realmexpansion.PeakIntent;
import com.teldavo.realmexpansion.QiLayers;
import com.teldavo.realmexpansion.network.CultivationRecordPacket;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The cultivation record — a book that shows the player the landings of their
 * climb: each rise in realm, stage or layer leaves one entry, and the record
 * keeps the last hundred, read ten to a page.
 *
 * <p>The record is kept in the player's {@code PlayerPersisted} compound.
 */
public final class CultivationRecord {

    private CultivationRecord() {}

    /**
     * Items exist only once this register has been attached to the mod bus by register().
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    public static final RegistryObject<Item> BOOK =
            ITEMS.register("cultivation_record", BookItem::new);

    /** The {@code PlayerPersisted} key the landings ride on — namespaced so it
     *  cannot be mistaken for another mod's. */
    public static final String TAG = "teldavo_realm_expansion:record";
    /**
     * Prefix for every translation key the record's words use; each key is this plus a suffix such
     * as "day", "from" or "and".
     */
    static final String KEY = "record.teldavo_realm_expansion.";
    static final String USE_KEY = "tooltip.teldavo_realm_expansion.cultivation_record.use";

    /** Pure, engine-free: how many entries the record keeps, and how it pages. */
    public static final class Rules {
        private Rules() {}

        /** The most entries the record keeps. */
        public static final int MOST_KEPT = 100;
        /** Entries on one page. */
        public static final int PER_PAGE = 10;
        /** A Minecraft day, in ticks. */
        public static final long TICKS_PER_DAY = 24000L;

        /** A climb to record: where it stood, when, and what carried it there. */
        public record Entry(String realm, String stage, int layer, int layers,
                            long day, int step, int steps, int tier, boolean perfect,
                            boolean tribulation, int odds, boolean legend) {

            /** An entry without odds, never a legend. */
            public Entry(String realm, String stage, int layer, int layers,
                         long day, int step, int steps, int tier,
                         boolean perfect, boolean tribulation) {
                // Entries built this way carry zero odds and no legend, so words() adds no legend
                // part for them.
                this(realm, stage, layer, layers, day, step, steps, tier, perfect, tribulation, 0, false);
            }

            /** Whether the landing came from a step of the way. */
            public boolean fromStep() {
                // Both counts must be positive. An entry written with step and steps of zero, as
                // heavenLanded() and non-leaving landings write, never reads as from a step.
                return step >= 1 && steps >= 1;
            }

            /** Whether that step was the last of the steps. */
            public boolean fromPerfection() {
                // Example: step 5 of 5 is perfection and step 3 of 5 is not. Because the test is
                // at-least, step 6 of 5 also counts.
                return fromStep() && step >= steps;
            }
        }

        /** The record with {@code added} kept last, holding only the last
         *  {@link #MOST_KEPT}: the oldest fall away. A missing record reads as empty. */
        public static <T> List<T> kept(List<T> record, T added) {
            // Copies first, so the caller's list is never changed; a null record starts empty.
            List<T> out = new ArrayList<>(record == null ? List.of() : record);
            // A null added only trims. Example: a full record of 100 plus one new entry is 101
            // long, so index 0, the oldest, is dropped to leave 100.
            if (added != null) out.add(added);
            while (out.size() > MOST_KEPT) out.remove(0);
            return out;
        }

        /** The kept record, newest first. */
        public static <T> List<T> newestFirst(List<T> record) {
            List<T> out = new ArrayList<>(record == null ? List.of() : record);
            // Reverses a copy, since read() and kept() hold entries oldest first.
            Collections.reverse(out);
            return out;
        }

        /** How many pages a record of {@code count} entries fills — at least one, so
         *  a fresh record reads as its empty first page. */
        public static int pages(int count) {
            int safe = Math.max(0, count);
            // Ceiling division, floored at one page, with a negative count treated as zero.
            // Example: 0 entries give 1 page, 10 give 1, and 11 give (11 + 9) / 10 = 2.
            return Math.max(1, (safe + PER_PAGE - 1) / PER_PAGE);
        }

        /** A requested page, pulled inside the pages that exist. */
        public static int clampPage(int page, int count) {
            // Example: 11 entries make 2 pages, so page 5 becomes 1 and page -3 becomes 0.
            return Math.max(0, Math.min(pages(count) - 1, page));
        }

        /** The one page of a newest-first record — never more than
         *  {@link #PER_PAGE} entries. */
        public static <T> List<T> page(List<T> newestFirst, int page) {
            // An empty record gives an empty page instead of reaching subList with a start past
            // the end.
            if (newestFirst == null || newestFirst.isEmpty()) return List.of();
            int p = clampPage(page, newestFirst.size());
            int from = p * PER_PAGE;
            // Example: with 23 entries, page 2 starts at 20 and ends at min(23, 30) = 23, so it
            // holds three entries. Copying keeps the page from being a view onto the caller's
            // list.
            return new ArrayList<>(newestFirst.subList(from, Math.min(newestFirst.size(), from + PER_PAGE)));
        }

        /** A day-time tick count turned into the day it falls on. */
        public static long day(long dayTime) {
            // A negative time counts as day zero. Example: 50000 ticks falls on day 2.
            return Math.max(0L, dayTime) / TICKS_PER_DAY;
        }

        /** Whether {@code after} stands higher than {@code before}, compared slot
         *  by slot from the realm down; a missing place never rose. */
        public static boolean rose(long[] before, long[] after) {
            if (before == null || after == null) return false;
            // Only the slots both arrays have are compared, so with unequal lengths the shorter
            // one's prefix decides.
            int n = Math.min(before.length, after.length);
            for (int i = 0; i < n; i++) {
                // The first differing slot decides, and earlier slots outrank later ones. Example:
                // before {2, 1, 3, 0} and after {2, 2, 0, 0} first differ at the stage slot, so
                // this is a rise even though the layer fell.
                if (after[i] == before[i]) continue;
                return after[i] > before[i];
            }
            // Identical places are not a rise.
            return false;
        }
    }

    /** The book. Using it shows the kept record. */
    public static final class BookItem extends Item {
        public BookItem() {
            // Stacks to one; using it does not consume it.
            super(new Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
        }

        /**
         * On the server the use sends the record to the player. On either side the held stack is
         * handed back as it was, so the book is not used up.
         */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack held = player.m_21120_(hand);
            // Only a server-side player is sent the record; the client-side call does nothing
            // here.
            if (player instanceof ServerPlayer server) {
                CultivationRecord.show(server);
            }
            return InteractionResultHolder.m_19092_(held, level.m_5776_());
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            super.m_7373_(stack, level, lines, flag);
            // The use hint is appended after whatever lines the base item adds.
            lines.add(Component.m_237115_(USE_KEY).m_130940_(ChatFormatting.AQUA));
        }
    }

    /** Sends the player their kept record. */
    public static void show(ServerPlayer player) {
        // The whole kept record goes in one packet, oldest first as read() returns it.
        RealmExpansionNetwork.sendTo(player, new CultivationRecordPacket(read(player)));
    }

    /** The kept record in a player's own tag, oldest first — empty until the
     *  first landing is kept. */
    public static List<Rules.Entry> read(Player player) {
        CompoundTag root = player.getPersistentData();
        // A player with no stored compound or list gets empty ones back, so a new player reads as
        // an empty record.
        CompoundTag data = root.m_128469_("PlayerPersisted");
        ListTag list = data.m_128437_(TAG, 10);
        List<Rules.Entry> out = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            // Each compound goes through Tags.fromTag, so keys it lacks come back as zero, empty
            // or false.
            out.add(Tags.fromTag(list.m_128728_(i)));
        }
        return out;
    }

    /** Keeps one more entry at the end of the player's record, trimmed to the last
     *  {@link Rules#MOST_KEPT}. */
    public static void add(Player player, Rules.Entry entry) {
        // A null player or entry leaves the record untouched.
        if (player == null || entry == null) return;
        // The stored list is read, extended and trimmed in full, and then written back as a new
        // list that replaces the old one.
        List<Rules.Entry> after = Rules.kept(read(player), entry);
        CompoundTag root = player.getPersistentData();
        CompoundTag data = root.m_128469_("PlayerPersisted");
        ListTag list = new ListTag();
        for (Rules.Entry e : after) list.add(Tags.toTag(e));
        data.m_128365_(TAG, list);
        // Putting the compound back under PlayerPersisted matters when it was missing, because the
        // compound read above would then be a new one not held by root, and the record would be
        // lost.
        root.m_128365_("PlayerPersisted", data);
    }

    /** NBT in and out; both directions use the same keys. */
    static final class Tags {
        private Tags() {}

        /**
         * Writes every field under its own key. A new Entry field must be added here and in
         * fromTag with the same key and type.
         */
        static CompoundTag toTag(Rules.Entry e) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("realm", e.realm());
            t.m_128359_("stage", e.stage());
            t.m_128405_("layer", e.layer());
            t.m_128405_("layers", e.layers());
            t.m_128356_("day", e.day());
            t.m_128405_("step", e.step());
            t.m_128405_("steps", e.steps());
            t.m_128405_("tier", e.tier());
            t.m_128379_("perfect", e.perfect());
            t.m_128379_("tribulation", e.tribulation());
            t.m_128405_("odds", e.odds());
            t.m_128379_("legend", e.legend());
            return t;
        }

        /**
         * Reads the keys toTag writes, in the record's component order. A key missing from an
         * older tag reads as 0, empty or false, so such entries load with no odds and no legend.
         */
        static Rules.Entry fromTag(CompoundTag t) {
            return new Rules.Entry(
                    t.m_128461_("realm"), t.m_128461_("stage"),
                    t.m_128451_("layer"), t.m_128451_("layers"), t.m_128454_("day"),
                    t.m_128451_("step"), t.m_128451_("steps"), t.m_128451_("tier"),
                    t.m_128471_("perfect"), t.m_128471_("tribulation"),
                    t.m_128451_("odds"), t.m_128471_("legend"));
        }
    }

    // ---------------------------------------------------------------- capture

    /** Where a cultivation stood and what step it was on before a climb, so the
     *  landing can be compared against it. */
    public record Before(UUID who, long[] place, int step, int steps, boolean leaving, boolean perfect) {}

    /** Where the cultivation stands — realm, stage, layer, and the qi-layer count —
     *  as ordinals and counts. */
    public static long[] place(CultivationData data) {
        Realm realm = data.getRealm();
        SubStage stage = data.getSubStage();
        int[] layer = layerOf(data);
        // The slot order (realm, stage, layer, qi layer) is the order rose() compares in, so a
        // realm change outranks everything below it. A null stage counts as 0, and the layer is 0
        // whenever layerOf cannot read it.
        return new long[]{realm.ordinal(), stage == null ? 0 : stage.ordinal(), layer[0], data.getQiLayer()};
    }

    /** The before-frame of a climb; {@code null} when reading it fails. */
    public static Before before(ServerPlayer player, CultivationData data) {
        // Returns null for missing input, and landed() then records nothing.
        if (player == null || data == null) return null;
        try {
            // leaving is true only for the LEAVE intent; landed() credits the step only in that
            // case.
            boolean leaving = PeakIntent.of(data) == PeakIntent.Kind.LEAVE;
            return new Before(player.m_20148_(), place(data),
                    PeakIntent.step(data), PeakIntent.steps(data), leaving, PeakIntent.perfect(data));
        } catch (Throwable unreadable) {
            // Any failure while reading gives null, so taking the frame never interrupts the
            // climb.
            return null;
        }
    }

    /** Records a landing when the cultivation has risen since {@code before}, and
     *  stirs the qi ripple for it. */
    public static void landed(ServerPlayer player, CultivationData data, Before before, boolean tribulationFired) {
        // The UUID check keeps a frame taken for one player from being applied to another.
        if (player == null || data == null || before == null || !before.who().equals(player.m_20148_())) return;
        try {
            long[] after = place(data);
            // No rise means no entry and no ripple.
            if (!Rules.rose(before.place(), after)) return;
            // Example: a player leaving at step 3 of 5 gets step 3, steps 5 and the tier from
            // BreakthroughOdds.Rules.opened. When not leaving, step, steps and tier are all 0 and
            // perfect is false.
            boolean fromStep = before.leaving() && before.step() >= 1 && before.steps() >= 1;
            int tier = fromStep ? BreakthroughOdds.Rules.opened(before.step(), before.steps(), before.perfect()) : 0;
            Rules.Entry entry = entryNow(player, data,
                    fromStep ? before.step() : 0, fromStep ? before.steps() : 0, tier,
                    fromStep && before.perfect(), tribulationFired);
            // The chance feeds only the odds and legend fields written below.
            double chance = HeavenDefying.landingChance(player);
            // A change of realm is a great climb.
            boolean great = before.place()[0] != after[0];
            // The ripple has its own catch, so a failure there does not stop the entry from being
            // kept.
            try { QiRipple.climbed(player, great); } catch (Throwable ignored) {}
            // The entry from entryNow is rebuilt to fill in odds and legend, which its short
            // constructor leaves at 0 and false.
            add(player, new Rules.Entry(
                    entry.realm(), entry.stage(), entry.layer(), entry.layers(),
                    entry.day(), entry.step(), entry.steps(), entry.tier(),
                    entry.perfect(), entry.tribulation(),
                    HeavenDefying.Rules.odds(chance), HeavenDefying.Rules.legend(great, chance)));
        } catch (Throwable ignored) {
            // a landing that cannot be written down must still be a landing.
        }
    }

    /** A heaven-ladder rise stirs the qi ripple and leaves an entry too. */
    public static void heavenLanded(ServerPlayer player, CultivationData data, boolean tribulationFired) {
        if (player == null || data == null) return;
        try {
            // There is no before-frame and no rise test, so every call keeps an entry with no
            // step, tier or perfection. The ripple's second argument here is the tribulation flag.
            try { QiRipple.climbed(player, tribulationFired); } catch (Throwable ignored) {}
            add(player, entryNow(player, data, 0, 0, 0, false, tribulationFired));
        } catch (Throwable ignored) {
            // a landing that cannot be written down must still be a landing.
        }
    }

    /** The entry a landing leaves, read off the data as it now stands. */
    static Rules.Entry entryNow(ServerPlayer player, CultivationData data, int step, int steps, int tier, boolean perfect, boolean tribulationFired) {
        Realm realm = data.getRealm();
        int[] layer = layerOf(data);
        boolean heaven = HeavenLadder.climbing(data);
        // While on the heaven ladder no stage is recorded.
        SubStage stage = data.getSubStage();
        // An empty stage name makes reached() take its stageless branches, which is how ladder
        // entries show layer of layers.
        String stageName = heaven || stage == null ? "" : stage.name();
        // The level's time is turned into a day number by Rules.day.
        long day = Rules.day(player.m_9236_().m_46468_());
        return new Rules.Entry(realm.name(), stageName, layer[0], layer[1],
                day, step, steps, tier, perfect, tribulationFired);
    }

    /** The layer reached and the number of layers, as {@code {layer, layers}};
     *  {@code {0, 0}} when it cannot be read. */
    static int[] layerOf(CultivationData data) {
        try {
            // On the heaven ladder the count is of the ladder's layers.
            if (HeavenLadder.climbing(data)) {
                // On the ladder the layer comes through the IHeavenState cast, and the count is
                // the fixed 13.
                return new int[]{((IHeavenState) data).realmexp$heavenLayer(), 13};
            }
            Realm realm = data.getRealm();
            if (realm == Realm.QI_REFINING && QiLayers.counted(data)) {
                // The qi layer is a long; it is capped before the cast so a huge count cannot wrap
                // to a negative int.
                return new int[]{(int) Math.min(Integer.MAX_VALUE, QiLayers.qiLayer(data)), QiLayers.steps(data)};
            }
            return LayerWords.layerOf(data, realm);
        } catch (Throwable unreadable) {
            // Any failure gives {0, 0}, which reached() shows as the bare realm or stage.
            return new int[]{0, 0};
        }
    }

    // ---------------------------------------------------------------- words

    /** One kept landing as two lines: the day and what was reached, then how it
     *  was won. */
    public static List<Component> words(Rules.Entry e) {
        List<Component> lines = new ArrayList<>(2);
        MutableComponent first = Component.m_237110_(KEY + "day", e.day(), reached(e));
        // Legend entries colour the whole first line.
        lines.add(e.legend() ? first.m_130940_(ChatFormatting.DARK_RED) : first);

        List<Component> how = new ArrayList<>();
        if (e.legend()) {
            // The stored odds are shown as a percentage by BreakthroughOdds.Rules.percent.
            how.add(Component.m_237110_(KEY + "legend", BreakthroughOdds.Rules.percent(e.odds())).m_130940_(ChatFormatting.RED));
        }
        // The tier is clamped so the key suffix is always 1 to 4. Example: tier 0 reads as tier 1
        // and tier 7 as tier 4.
        how.add(e.fromStep()
                ? Component.m_237110_(KEY + "from", e.step(),
                        Component.m_237115_("screen.teldavo_realm_expansion.odds.tier."
                                + Math.max(1, Math.min(4, e.tier()))))
                : Component.m_237115_(KEY + "from_none"));
        // Only an entry whose step was the last one says whether it was perfect.
        if (e.fromPerfection()) {
            how.add(Component.m_237115_(KEY + (e.perfect() ? "perfect" : "unfinished")));
        }
        if (e.tribulation()) {
            how.add(Component.m_237115_(KEY + "tribulation"));
        }
        // The "and" key goes between parts and never before the first. Example: a legend from a
        // step with a tribulation reads legend, and, from, and, tribulation.
        MutableComponent second = Component.m_237119_();
        for (int i = 0; i < how.size(); i++) {
            if (i > 0) second.m_7220_(Component.m_237115_(KEY + "and"));
            second.m_7220_(how.get(i));
        }
        lines.add(second);
        return lines;
    }

    /** What a landing reached: the realm, with its stage and layer count where
     *  they are known. */
    static Component reached(Rules.Entry e) {
        Component realm = realmName(e.realm());
        Component stage = stageName(e.stage());
        // Example: QI_REFINING with layer 12 of 9 counted layers is eternal.
        boolean eternal = Realm.QI_REFINING.name().equals(e.realm()) && e.layers() >= 1 && e.layer() > e.layers();
        // Qi refining past its last counted layer.
        if (eternal) {
            return Component.m_237110_(KEY + "reached_eternal", realm, e.layer());
        }
        // With no stage, an entry that carries a layer count shows layer of layers; without one,
        // only the realm is shown.
        if (stage == null) {
            if (e.layer() >= 1 && e.layers() >= 1) {
                return Component.m_237110_(KEY + "reached_heaven", realm, e.layer(), e.layers());
            }
            return realm;
        }
        // A counted layer; the last layer of the peak stage reads as perfection.
        if (e.layer() >= 1 && e.layers() >= 1) {
            // Example: PEAK at layer 9 of 9 reads as perfection, while layer 8 of 9 uses the plain
            // reached format.
            if (SubStage.PEAK.name().equals(e.stage()) && e.layer() >= e.layers()) {
                return Component.m_237110_(KEY + "reached_perfection", realm, stage);
            }
            return Component.m_237110_(KEY + "reached", realm, stage, e.layer(), e.layers());
        }
        // No layer count: the stage alone.
        return Component.m_237110_(KEY + "reached_stage", realm, stage);
    }

    /** What a realm calls itself; an unknown name falls back to itself. */
    static Component realmName(String name) {
        try {
            // valueOf throws on an unknown or null name, and the catch falls back to the raw name
            // as text.
            return Realm.valueOf(name).displayName();
        } catch (Throwable unknown) {
            return Component.m_237113_(name);
        }
    }

    /** What a sub-stage calls itself; an unknown name falls back to itself, and
     *  no name gives {@code null}. */
    static Component stageName(String name) {
        // Null, rather than text, lets reached() choose its stageless formats.
        if (name == null || name.isEmpty()) return null;
        try {
            return SubStage.valueOf(name).displayName();
        } catch (Throwable unknown) {
            return Component.m_237113_(name);
        }
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The book is added only to the tab whose key matches SpiritualWater.TAB.
        if (!event.getTabKey().equals(com.teldavo.realmexpansion.content.SpiritualWater.TAB.getKey())) return;
        event.accept(BOOK);
    }

    /**
     * Takes the mod event bus, since both the item register and the tab listener are attached to
     * it.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(CultivationRecord::fillCreativeTab);
    }
}
