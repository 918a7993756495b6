/*
 * Builds the /realmexpansion command tree when Forge fires the command-registration event, and
 * sends each subcommand to a static handler in this class. Reading handlers take the caller's
 * CultivationData from its capability, or values from RealmExpansionConfig, and print them as chat
 * lines. Writing handlers change config entries and then run ValueSync.syncAll so sub-stage and
 * layer values follow the totals. The raise path walks a player up the layered ladder one
 * advanceOnSuccess at a time, using RaiseWalk.Rules rung arithmetic, and passes anything past True
 * Immortal to HeavenRealms. Handlers return 1, or a count of players, on success and 0 on refusal.
 */
package com.teldavo.realmexpansion.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.FoundationDao;
import com.teldavo.cultivation.cultivation.LifespanHelper;
import com.teldavo.cultivation.cultivation.PhysiqueBonusHelper;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.CapabilityEvents;
import com.teldavo.realmexpansion.Big;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.IFoundationLayerInfo;
import com.teldavo.realmexpansion.IGenericLayerInfo;
import com.teldavo.realmexpansion.IMortalLayerInfo;
import com.teldavo.realmexpansion.IQiRefiningLayerInfo;
import com.teldavo.realmexpansion.LayerPayout;
import com.teldavo.realmexpansion.RealmExpansionLog;
import com.teldavo.realmexpansion.config.AutoScalingCalculator;
import com.teldavo.realmexpansion.config.CurvePreset;
import com.teldavo.realmexpansion.config.MonotonicLayerCalculator;
import com.teldavo.realmexpansion.config.PeakSegments;
import com.teldavo.realmexpansion.config.PresetRewards;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.RealmTotalScaler;
import com.teldavo.realmexpansion.config.ValueSync;
import com.teldavo.realmexpansion.content.HeavenRealms;
import com.teldavo.realmexpansion.content.Infusion;
import com.teldavo.realmexpansion.content.MyriadGates;
import com.teldavo.realmexpansion.content.SpiritualWater;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.VoidJumps;
import com.teldavo.realmexpansion.content.WaterGrade;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The {@code /realmexpansion} command.
 *
 * <p>The reading half ({@code status}, {@code layer}, {@code peak}, {@code curve}, {@code config},
 * {@code total}, {@code rewards}, {@code charged}, {@code verify}, {@code presets}, {@code help})
 * is open to anybody. The writing half (config values, spiritual water, raising players, the
 * heaven ladder and the myriad realms) needs op level 2.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RealmExpansionCommand {

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private RealmExpansionCommand() {}

    /** Realm names offered wherever a realm is typed, read from the auto-scaling realm order. */
    private static final SuggestionProvider<CommandSourceStack> REALM_SUGGESTIONS =
            RealmExpansionCommand::suggestRealms;
    /**
     * Offers the display names of the presets whose real() is true, which are the same names
     * applyPreset lists when it is given an unknown one.
     */
    private static final SuggestionProvider<CommandSourceStack> PRESET_SUGGESTIONS =
            RealmExpansionCommand::suggestPresets;
    /** Water grades offered to {@code steep} and {@code pond}. */
    private static final SuggestionProvider<CommandSourceStack> GRADE_SUGGESTIONS =
            RealmExpansionCommand::suggestGrades;

    /**
     * The whole tree hangs from one literal root. Single-word arguments stop at a space, while
     * applypreset takes the rest of the line, so a preset name may contain spaces. Branches with a
     * level-2 permission check are refused to sources below that level. The go and auto branches
     * and the bare heaven view carry no such check, and neither do the reading branches.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // PLANET_SUGGESTIONS, RAISE_REALMS, RAISE_LAYERS and HEAVEN_REALMS are declared further
        // down. Static fields are all set once class initialisation ends, which happens before any
        // static handler can run, so every provider exists by the time this tree is built.
        dispatcher.register(Commands.m_82127_("realmexpansion")

                // Anybody. Read only.
                .then(Commands.m_82127_("status").executes(RealmExpansionCommand::status))

                .then(Commands.m_82127_("curve")
                        .then(Commands.m_82129_("realm", StringArgumentType.word())
                                .suggests(REALM_SUGGESTIONS)
                                .executes(RealmExpansionCommand::curve)))

                .then(Commands.m_82127_("config").executes(RealmExpansionCommand::configSummary))

                // The layer you stand on, and how far through Peak you are. Read only.
                .then(Commands.m_82127_("layer").executes(RealmExpansionCommand::layerOnly))
                .then(Commands.m_82127_("peak").executes(RealmExpansionCommand::peak))

                // The curve presets. Read only; applypreset is the command that writes.
                .then(Commands.m_82127_("presets").executes(RealmExpansionCommand::presets))

                // Configured totals, layer rewards and what is actually charged. Read only.
                .then(Commands.m_82127_("total")
                        .then(Commands.m_82129_("realm", StringArgumentType.word())
                                .suggests(REALM_SUGGESTIONS)
                                .executes(RealmExpansionCommand::totalShow)))
                .then(Commands.m_82127_("rewards")
                        .then(Commands.m_82129_("realm", StringArgumentType.word())
                                .suggests(REALM_SUGGESTIONS)
                                .executes(RealmExpansionCommand::rewards)))
                .then(Commands.m_82127_("charged")
                        .then(Commands.m_82129_("realm", StringArgumentType.word())
                                .suggests(REALM_SUGGESTIONS)
                                .executes(RealmExpansionCommand::charged)))
                .then(Commands.m_82127_("verify").executes(RealmExpansionCommand::verify))
                .then(Commands.m_82127_("help").executes(RealmExpansionCommand::help))

                // Op level 2. These move state.
                .then(Commands.m_82127_("setlayer")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("layer", IntegerArgumentType.integer(1, 100))
                                .executes(RealmExpansionCommand::setLayer)))
                .then(Commands.m_82127_("settotal")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("realm", StringArgumentType.word())
                                .suggests(REALM_SUGGESTIONS)
                                .then(Commands.m_82129_("value", LongArgumentType.longArg(1L))
                                        .executes(RealmExpansionCommand::setTotal))))
                .then(Commands.m_82127_("applypreset")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("preset", StringArgumentType.greedyString())
                                .suggests(PRESET_SUGGESTIONS)
                                .executes(RealmExpansionCommand::applyPreset)))
                .then(Commands.m_82127_("resync")
                        .requires(source -> source.m_6761_(2))
                        .executes(RealmExpansionCommand::resync))

                // Spiritual water: an operator steeps their held stack at once, or turns the
                // water around them to a grade.
                .then(Commands.m_82127_("steep")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("grade", StringArgumentType.word())
                                .suggests(GRADE_SUGGESTIONS)
                                .executes(RealmExpansionCommand::steep)))
                .then(Commands.m_82127_("pond")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("grade", StringArgumentType.word())
                                .suggests(GRADE_SUGGESTIONS)
                                .executes(ctx -> pond(ctx, 4))
                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 16))
                                        .executes(ctx -> pond(ctx,
                                                IntegerArgumentType.getInteger(ctx, "radius"))))))

                // Void jumps: pick the planet to land on, or switch automatic jumps on or off.
                .then(Commands.m_82127_("go")
                        .then(Commands.m_82129_("planet", StringArgumentType.word())
                                .suggests(PLANET_SUGGESTIONS)
                                .executes(RealmExpansionCommand::go)))
                .then(Commands.m_82127_("auto")
                        .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                .executes(RealmExpansionCommand::auto)))

                // Op level 2: raise players to a layer of a realm, to the top of the layered
                // ladder, or into a Sky Realm. Raising never lowers.
                .then(Commands.m_82127_("raise")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("top")
                                        .executes(ctx -> raise(ctx, true)))
                                .then(Commands.m_82129_("realm", StringArgumentType.word())
                                        .suggests(RAISE_REALMS)
                                        .then(Commands.m_82129_("layer",
                                                        IntegerArgumentType.integer(1, 100))
                                                .suggests(RAISE_LAYERS)
                                                .executes(ctx -> raise(ctx, false))))))
                .then(Commands.m_82127_("usemynumbers")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                .executes(RealmExpansionCommand::useMyNumbers)))

                // The Sky Realms, each climbed in HeavenLadder.Rules.LAYERS layers. Anybody may look; setting a realm
                // and layer is op level 2.
                .then(Commands.m_82127_("heaven")
                        .executes(RealmExpansionCommand::heavenShow)
                        .then(Commands.m_82127_("set")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("realm", StringArgumentType.word())
                                        .suggests(HEAVEN_REALMS)
                                        .then(Commands.m_82129_("layer", IntegerArgumentType.integer(1, HeavenLadder.Rules.LAYERS))
                                                .executes(ctx -> heavenSet(ctx, false))
                                                .then(Commands.m_82127_("full")
                                                        .executes(ctx -> heavenSet(ctx, true)))))))

                // The myriad realms, moved a whole realm at a time.
                .then(Commands.m_82127_("myriad")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("up")
                                .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                        .executes(ctx -> myriad(ctx, true))))
                        .then(Commands.m_82127_("down")
                                .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                        .executes(ctx -> myriad(ctx, false)))))
        );
    }

    /** {@code /realmexpansion heaven}: the player's Sky Realm and layer, and progress toward the next. */
    private static int heavenShow(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        CultivationData data = CultivationCapability.get(player).orElse(null);
        // climbing decides whether the player is on the heaven ladder at all. When it answers
        // false, the player gets the translated "none" line and the command returns 0 without
        // reading realm, layer or progress.
        if (!HeavenLadder.climbing(data)) {
            ctx.getSource().m_288197_(() -> Component.m_237115_(
                    "message.teldavo_realm_expansion.heaven.none"), false);
            return 0;
        }
        // realmOf gives a 1-based place on the heaven ladder, the same numbering heavenRealmIndex
        // returns. HeavenLadder.name turns that place and the layer into the label the status line
        // shows.
        int realm = HeavenLadder.realmOf(data);
        int layer = HeavenLadder.layerOf(data);
        // Progress and requirement are formatted with grouping commas in the root locale, so
        // 1234567 prints as 1,234,567 whatever language the server runs in.
        long have = data.getCultivationProgress();
        long need = HeavenLadder.requirement(data);
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                "message.teldavo_realm_expansion.heaven.status",
                HeavenLadder.name(realm, layer),
                String.format(Locale.ROOT, "%,d", have),
                String.format(Locale.ROOT, "%,d", need)), false);
        return 1;
    }

    /** {@code /realmexpansion heaven set <realm> <layer> [full]}: sets the caller's Sky Realm and layer. */
    private static int heavenSet(CommandContext<CommandSourceStack> ctx, boolean full) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String word = StringArgumentType.getString(ctx, "realm");
        // heavenRealmIndex returns a 1-based place or -1, so anything below 1 is an unknown word.
        // The error then lists HeavenLadder.KEYS joined by commas.
        int realm = heavenRealmIndex(word);
        if (realm < 1) {
            ctx.getSource().m_81352_(Component.m_237110_(
                    "message.teldavo_realm_expansion.raise.unknown_realm",
                    word, String.join(", ", HeavenLadder.KEYS)));
            return 0;
        }
        // The argument type already bounds the layer to 1 through HeavenLadder.Rules.LAYERS, so
        // this handler needs no range check of its own.
        int layer = IntegerArgumentType.getInteger(ctx, "layer");

        // HeavenRealms.set reports a refusal as false. awaitsAscent is asked only to choose which
        // of two translated reasons the caller sees.
        if (!HeavenRealms.set(player, realm, layer, full)) {
            ctx.getSource().m_81352_(Component.m_237115_(HeavenRealms.awaitsAscent(player)
                    ? "message.teldavo_realm_expansion.heaven.set_not_ascended"
                    : "message.teldavo_realm_expansion.heaven.set_refused"));
            return 0;
        }
        // The success reply is built in a supplier, and the true flag also shares it with other
        // operators, because this change moves a player's state.
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                full ? "message.teldavo_realm_expansion.heaven.set_full"
                        : "message.teldavo_realm_expansion.heaven.set",
                HeavenLadder.name(realm, layer)), true);
        return 1;
    }

    /**
     * {@code /realmexpansion myriad up|down <players>} moves each player a whole realm, never a
     * layer. Returns how many were moved.
     */
    private static int myriad(CommandContext<CommandSourceStack> ctx, boolean up)
            throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        // moved counts only the players MyriadGates actually moved. The command's result is that
        // count, and 0 when every move failed or no player was selected.
        int moved = 0;
        for (ServerPlayer player : EntityArgument.m_91477_(ctx, "players")) {
            // sendUp and sendDown each answer whether the move happened. The direction flag picks
            // one of them for every selected player.
            boolean done = up ? MyriadGates.sendUp(player) : MyriadGates.sendDown(player);
            if (done) {
                moved++;
                // Successful moves are also broadcast to operators. A failed move goes back to the
                // issuer only, and the loop carries on with the next player.
                source.m_288197_(() -> Component.m_237110_(
                        up ? "command.teldavo_realm_expansion.myriad.up"
                                : "command.teldavo_realm_expansion.myriad.down",
                        player.m_5446_()), true);
            } else {
                source.m_81352_(Component.m_237110_(
                        "command.teldavo_realm_expansion.myriad.failed",
                        player.m_5446_()));
            }
        }
        return moved;
    }

    // ---- raise ----

    /** Planets in the player's current world, plus "none". */
    private static final SuggestionProvider<CommandSourceStack> PLANET_SUGGESTIONS =
            RealmExpansionCommand::suggestPlanets;

    /** The layered realms, then the Sky Realms. */
    private static final SuggestionProvider<CommandSourceStack> RAISE_REALMS =
            RealmExpansionCommand::suggestRaiseRealms;

    /** Layer numbers up to the count of the realm typed before it. */
    private static final SuggestionProvider<CommandSourceStack> RAISE_LAYERS =
            RealmExpansionCommand::suggestRaiseLayers;

    /** The Sky Realm keys, spelled exactly as {@link HeavenLadder} reads them back. */
    private static final SuggestionProvider<CommandSourceStack> HEAVEN_REALMS = (ctx, builder) -> {
        // The keys are suggested exactly as stored, without lower-casing, because heavenRealmIndex
        // matches them through HeavenLadder.Rules.indexOf.
        for (String realm : HeavenLadder.KEYS) builder.suggest(realm);
        return builder.buildFuture();
    };

    /**
     * Layered realms come first, as lower-cased Realm enum names, and ladder slots for which
     * realmAt gives null are skipped. The Sky Realm keys follow. raiseRealmIndex ignores case, so
     * the lower-cased names resolve back to the same ladder index.
     */
    private static CompletableFuture<Suggestions> suggestRaiseRealms(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        for (int i = 0; i < PresetRewards.Rules.REALMS.length; i++) {
            Realm realm = PresetRewards.realmAt(i);
            if (realm != null) builder.suggest(realm.name().toLowerCase(Locale.ROOT));
        }
        for (String heaven : HeavenLadder.KEYS) builder.suggest(heaven);
        return builder.buildFuture();
    }

    private static CompletableFuture<Suggestions> suggestRaiseLayers(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // The preset's layer count unless the typed realm names its own; a Sky Realm has the ladder's.
        int count = RealmExpansionConfig.LOCKED_PRESET.layerCount();
        // Reading the realm argument while it is still being typed can throw. Any throwable leaves
        // the locked preset's count in place, so suggestions never fail outright.
        try {
            String word = StringArgumentType.getString(ctx, "realm");
            int at = raiseRealmIndex(word);
            // The Sky Realm check runs second, so a word that both lookups accept ends up with the
            // heaven ladder's layer count.
            if (at >= 0) count = RealmExpansionConfig.layerCountFor(PresetRewards.realmAt(at));
            if (heavenRealmIndex(word) >= 1) count = HeavenLadder.Rules.LAYERS;
        } catch (Throwable notYetTyped) {
            // no realm readable yet: keep the preset's count
        }
        // Suggests 1 through count: a count of 9 gives 1 to 9. The layer argument itself still
        // accepts up to 100, and raise checks the real bound for the chosen realm.
        for (int layer = 1; layer <= count; layer++) builder.suggest(String.valueOf(layer));
        return builder.buildFuture();
    }

    /** The ladder index of the layered realm a word names (by name or id), or -1. */
    static int raiseRealmIndex(String word) {
        // Each ladder slot is matched against both its enum name and its id, ignoring case, and
        // the first matching ladder index is returned. Null slots are skipped, and a null word
        // gives -1.
        if (word == null) return -1;
        for (int i = 0; i < PresetRewards.Rules.REALMS.length; i++) {
            Realm realm = PresetRewards.realmAt(i);
            if (realm != null && (realm.name().equalsIgnoreCase(word) || realm.id().equalsIgnoreCase(word))) return i;
        }
        return -1;
    }

    /** The same for a Sky Realm: its 1-based place on the ladder, or -1 when it is not one. */
    static int heavenRealmIndex(String word) {
        if (word == null) return -1;
        // indexOf is 0-based and negative when nothing matches, so adding one gives a place from
        // 1. The first key maps to 1 and an unknown word to -1.
        int at = HeavenLadder.Rules.indexOf(word);
        return at < 0 ? -1 : at + 1;
    }

    /** The layer count of each layered realm, by ladder index. */
    private static int[] climbLayers() {
        // Indexed like PresetRewards.Rules.REALMS, so out[i] is the configured layer count of
        // ladder index i. raise takes the last entry as the top layer of the top realm.
        int[] out = new int[PresetRewards.Rules.REALMS.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = RealmExpansionConfig.layerCountFor(PresetRewards.realmAt(i));
        }
        return out;
    }

    /** The layers per sub-stage of each layered realm, by ladder index. */
    private static int[][] climbStages() {
        // One array per ladder realm, holding the layers in each of its sub-stages. It is passed
        // beside climbLayers to RaiseWalk.Rules.walk when a raise plans what it should pay.
        int[][] out = new int[PresetRewards.Rules.REALMS.length][];
        for (int i = 0; i < out.length; i++) {
            out[i] = RealmExpansionConfig.layersPerStage(PresetRewards.realmAt(i));
        }
        return out;
    }

    /**
     * The layer the player stands on in their current realm, or -1 when no layer counter is
     * readable. Each realm keeps its layer behind its own accessor, so each is asked in turn.
     */
    private static int layerNow(CultivationData data) {
        // Each dedicated accessor is tried only when the realm matches it. Any other realm, or
        // data that lacks the dedicated interface, falls through to the generic accessor keyed by
        // realm.
        Realm realm = data.getRealm();
        if (realm == Realm.MORTAL && data instanceof IMortalLayerInfo mortal) {
            return mortal.realmexp$peekMortalLayer();
        }
        if (realm == Realm.QI_REFINING && data instanceof IQiRefiningLayerInfo qi) {
            return qi.realmexp$peekQiRefiningLayer();
        }
        if (realm == Realm.FOUNDATION_BUILDING && data instanceof IFoundationLayerInfo foundation) {
            return foundation.realmexp$peekFoundationLayer();
        }
        if (data instanceof IGenericLayerInfo generic) {
            return generic.realmexp$peekGenericLayer(realm);
        }
        // -1 when the data implements none of the four layer interfaces. Callers read a negative
        // layer as "no layer readable".
        return -1;
    }

    /** Where the player stands, as {@code raise} counts it. */
    private static int rungNow(CultivationData data, int[] layers) {
        // Folds realm and layer into one rung number, so where a player stands on the whole ladder
        // can be compared as a single integer. The raise loops compare it before and after each
        // advance.
        return RaiseWalk.Rules.rung(PresetRewards.ladderIndex(data.getRealm()), layerNow(data), layers);
    }

    /** The sum of the five attributes. */
    private static long attributesNow(CultivationData data) {
        // The first attribute is cast to long before the additions, so five large int values
        // cannot overflow int while they are summed.
        return (long) data.getAttrConstitution() + data.getAttrPhysique()
                + data.getAttrAgility() + data.getAttrSpellPower() + data.getAttrQiSea();
    }

    /** Years of lifespan left: the cap minus bone age, or 0 when unreadable. */
    private static double yearsLeft(CultivationData data) {
        try {
            // Any throwable from the lifespan lookup gives 0. The raise report takes the before
            // and after values, so an unreadable lifespan shows as no change rather than failing
            // the raise.
            return LifespanHelper.lifespanCap(data) - data.getBoneAge();
        } catch (Throwable notReadable) {
            return 0D;
        }
    }

    /** Extra Zhenyuan per minor level from spirit root and physique, or 0 when unreadable. */
    private static int extraPerMinor(CultivationData data) {
        try {
            // Spirit-root bonus plus physique bonus per minor level. Any failure in either lookup
            // gives 0, and the value only feeds the planned Zhenyuan of a raise walk.
            return data.getSpiritRoot().bonus().extraZhenyuanPerSubLevel()
                    + PhysiqueBonusHelper.extraZhenyuanPerMinor(data.getPhysique());
        } catch (Throwable notReadable) {
            return 0;
        }
    }

    /** A whole number with thousands separators. */
    private static String whole(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    /** Whole years when within 0.05 of a whole number, otherwise one decimal. */
    private static String years(double value) {
        // Values within 0.05 of a whole number print as whole years. For example 12.03 prints as
        // 12, and 12.06 prints as 12.1. Both forms use grouping commas in the root locale.
        return Math.abs(value - Math.rint(value)) < 0.05
                ? String.format(Locale.ROOT, "%,d", (long) Math.rint(value))
                : String.format(Locale.ROOT, "%,.1f", value);
    }

    /** The display name of the layered realm at a ladder index, or "?". */
    private static Component realmName(int at) {
        // Falls back to a literal "?" when no Realm sits at that ladder index, so messages never
        // get a null argument.
        Realm realm = PresetRewards.realmAt(at);
        return realm == null ? Component.m_237113_("?") : realm.displayName();
    }

    /**
     * Resolves the target as a ladder index and layer, then raises each selected player and
     * returns how many were raised. "top" means the last ladder realm at its last layer. A Sky
     * Realm word branches off to raiseOneToHeaven with its own layer bound. A layered realm word
     * is checked against that realm's configured layer count before any player is touched.
     */
    private static int raise(CommandContext<CommandSourceStack> ctx, boolean top)
            throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        Collection<ServerPlayer> players =
                EntityArgument.m_91477_(ctx, "players");
        int[] layers = climbLayers();
        int toRealm;
        int toLayer;
        if (top) {
            // With four ladder realms whose last has 12 layers, this gives toRealm 3 and toLayer
            // 12.
            toRealm = layers.length - 1;
            toLayer = layers[toRealm];
        } else {
            String word = StringArgumentType.getString(ctx, "realm");
            // The Sky Realms first: they climb in layers of their own, off the layered ladder.
            int heaven = heavenRealmIndex(word);
            // This branch returns before the layers-enabled check below. raiseOneToHeaven applies
            // that check itself, and only to players who still have layered realms to walk.
            if (heaven >= 1) {
                int heavenLayer = IntegerArgumentType.getInteger(ctx, "layer");
                // The argument allows up to 100, but a Sky Realm has only
                // HeavenLadder.Rules.LAYERS layers. A larger value is refused with that real
                // count, and nothing is changed.
                if (heavenLayer > HeavenLadder.Rules.LAYERS) {
                    source.m_81352_(Component.m_237110_(
                            "message.teldavo_realm_expansion.raise.no_layer",
                            HeavenLadder.realmName(heaven), String.valueOf(HeavenLadder.Rules.LAYERS), String.valueOf(heavenLayer)));
                    RealmExpansionLog.raiseRefused(source.m_81368_(), "-",
                            "no layer " + heavenLayer + " in " + word);
                    return 0;
                }
                int raised = 0;
                for (ServerPlayer player : players) {
                    raised += raiseOneToHeaven(source, player, heaven, heavenLayer, layers);
                }
                return raised;
            }
            // -1 when no layered realm matches. The error then lists every accepted word: layered
            // names first, then the Sky Realm keys.
            toRealm = raiseRealmIndex(word);
            if (toRealm < 0) {
                StringBuilder known = new StringBuilder();
                for (int i = 0; i < PresetRewards.Rules.REALMS.length; i++) {
                    Realm realm = PresetRewards.realmAt(i);
                    if (realm == null) continue;
                    if (known.length() > 0) known.append(", ");
                    known.append(realm.name().toLowerCase(Locale.ROOT));
                }
                for (String key : HeavenLadder.KEYS) {
                    known.append(", ").append(key);
                }
                source.m_81352_(Component.m_237110_(
                        "message.teldavo_realm_expansion.raise.unknown_realm",
                        word, known.toString()));
                RealmExpansionLog.raiseRefused(source.m_81368_(), "-", "no layered realm called " + word);
                return 0;
            }
            toLayer = IntegerArgumentType.getInteger(ctx, "layer");
            // Layer 0 cannot reach here because the argument is at least 1, so only the upper
            // bound, which depends on the realm, needs checking.
            if (toLayer > layers[toRealm]) {
                source.m_81352_(Component.m_237110_(
                        "message.teldavo_realm_expansion.raise.no_layer",
                        realmName(toRealm), String.valueOf(layers[toRealm]), String.valueOf(toLayer)));
                RealmExpansionLog.raiseRefused(source.m_81368_(), "-",
                        "no layer " + toLayer + " in " + PresetRewards.Rules.REALMS[toRealm]);
                return 0;
            }
        }

        // Raising walks layers, so with layers switched off there is nothing to walk.
        if (!RealmExpansionConfig.layersEnabled()) {
            source.m_81352_(Component.m_237115_("message.teldavo_realm_expansion.raise.layers_off"));
            RealmExpansionLog.raiseRefused(source.m_81368_(), "-", "layers are switched off");
            return 0;
        }

        int raised = 0;
        // Each player adds 1 or 0, so the command's result is the number of players who moved at
        // least one rung.
        for (ServerPlayer player : players) {
            raised += raiseOne(source, player, toRealm, toLayer, layers);
        }
        return raised;
    }

    /**
     * Raises one player to the given rung through ordinary breakthroughs and reports what changed.
     * Refusals come first: no data, a realm off the layered ladder, a target below the player, or
     * the player already there. Each refusal is logged with the issuer's name and the player's
     * profile name.
     */
    private static int raiseOne(CommandSourceStack source, ServerPlayer player,
                                int toRealm, int toLayer, int[] layers) {
        String by = source.m_81368_();
        String who = player.m_36316_().getName();
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) {
            source.m_81352_(Component.m_237110_(
                    "message.teldavo_realm_expansion.raise.no_data", player.m_5446_()));
            RealmExpansionLog.raiseRefused(by, who, "no cultivation data");
            return 0;
        }
        int fromRealm = PresetRewards.ladderIndex(data.getRealm());
        int fromLayer = layerNow(data);
        // The code treats Integer.MIN_VALUE from steps as "not on the layered ladder". That case
        // is handled before REALMS is indexed with fromRealm, so the plain-text labels below are
        // built only for a real ladder index.
        int steps = RaiseWalk.Rules.steps(fromRealm, fromLayer, toRealm, toLayer, layers);
        if (steps == Integer.MIN_VALUE) {
            source.m_81352_(Component.m_237110_(
                    "message.teldavo_realm_expansion.raise.off_ladder",
                    player.m_5446_(), data.getRealm().displayName()));
            RealmExpansionLog.raiseRefused(by, who, "not on a layered realm ("
                    + data.getRealm() + ")");
            return 0;
        }

        // Plain-text ladder names for the log. The chat messages use display names through
        // realmName instead.
        String from = PresetRewards.Rules.REALMS[fromRealm] + " " + fromLayer;
        String to = PresetRewards.Rules.REALMS[toRealm] + " " + toLayer;
        // A negative step count means the target lies below the player's current rung. Raising
        // never lowers, so the player is left untouched and the result is 0.
        if (steps < 0) {
            source.m_81352_(Component.m_237110_(
                    "message.teldavo_realm_expansion.raise.lower",
                    player.m_5446_(), realmName(fromRealm), String.valueOf(fromLayer),
                    realmName(toRealm), String.valueOf(toLayer)));
            RealmExpansionLog.raiseRefused(by, who, "at " + from + ", above " + to
                    + " - raising never lowers");
            return 0;
        }
        // Being already at the target is sent as an ordinary reply rather than an error. It is
        // still logged as a refusal and counts 0 toward the result.
        if (steps == 0) {
            source.m_288197_(() -> Component.m_237110_(
                    "message.teldavo_realm_expansion.raise.already",
                    player.m_5446_(), realmName(toRealm), String.valueOf(toLayer)), false);
            RealmExpansionLog.raiseRefused(by, who, "already at " + to);
            return 0;
        }

        // What every breakthrough along the way should pay, summed, so the log can set it
        // beside what was actually paid.
        RaiseWalk.Rules.Pay planned = RaiseWalk.Rules.total(RaiseWalk.Rules.walk(
                fromRealm, fromLayer, toRealm, toLayer, layers, climbStages(),
                PresetRewards.inForce(), RealmExpansionConfig.mortalRewardsEnabled(),
                extraPerMinor(data)));
        // Snapshots taken before the walk. The differences taken after it are what the report
        // shows as gained.
        long zhenyuanBefore = data.getUnallocatedZhenyuan();
        long pointsBefore = attributesNow(data);
        double yearsBefore = yearsLeft(data);

        // The walk is made by advanceOnSuccess, one breakthrough at a time, so the payoff and the
        // sub-stage bookkeeping are those of an ordinary breakthrough.
        int target = RaiseWalk.Rules.rung(toRealm, toLayer, layers);
        int walked = 0;
        boolean stalled = false;
        // The guard caps the loop at top plus one passes, so it ends even if rungNow kept rising
        // without ever reaching target. Normally it stops as soon as rungNow reaches target; going
        // from rung 3 to rung 7 takes four passes when each advance moves one rung.
        for (int guard = 0; guard <= RaiseWalk.Rules.top(layers)
                && rungNow(data, layers) < target; guard++) {
            int before = rungNow(data, layers);
            data.advanceOnSuccess();
            int after = rungNow(data, layers);
            if (after <= before) {
                // An advance that moved nothing will not move on the next try either.
                stalled = true;
                break;
            }
            // walked counts advances that moved the player. It feeds the log and the return value.
            walked++;
        }

        // Collect the payouts the advances left behind.
        LayerPayout.take(data);
        // takeMortalPayoutText runs whenever the data implements the Mortal interface, whatever
        // realm the player ended in.
        if (data instanceof IMortalLayerInfo mortal) mortal.realmexp$takeMortalPayoutText();
        // The pools refill to the new cap, as a real breakthrough leaves you.
        data.setCurrentQi(data.getMaxQi());
        // The client is synced after every change above, the qi refill included, so the player's
        // screen shows the new realm, layer and pools.
        CapabilityEvents.syncToClient(player);

        // Gains are measured from the data, not taken from the plan. The log prints both, so any
        // gap between what was planned and what was paid shows there.
        long zhenyuan = data.getUnallocatedZhenyuan() - zhenyuanBefore;
        long points = attributesNow(data) - pointsBefore;
        double years = yearsLeft(data) - yearsBefore;
        // realmAt is -1 when the advances carried the player off the layered ladder. The raw Realm
        // then serves as both the log label and the display name.
        int realmAt = PresetRewards.ladderIndex(data.getRealm());
        int layerAt = layerNow(data);
        String now = (realmAt >= 0 ? PresetRewards.Rules.REALMS[realmAt]
                : String.valueOf(data.getRealm())) + " " + layerAt;

        RealmExpansionLog.raised(by, who, from, now, walked,
                zhenyuan, points, years, planned.zhenyuan, planned.points);
        // A stall is reported as an error, and the ordinary result message still follows it with
        // whatever the walk did pay.
        if (stalled) {
            source.m_81352_(Component.m_237110_(
                    "message.teldavo_realm_expansion.raise.stalled",
                    player.m_5446_(),
                    realmAt >= 0 ? realmName(realmAt) : data.getRealm().displayName(),
                    String.valueOf(layerAt)));
        }

        Component realmNow = realmAt >= 0 ? realmName(realmAt) : data.getRealm().displayName();
        Component told = Component.m_237110_(
                "message.teldavo_realm_expansion.raise.done",
                realmNow, String.valueOf(layerAt), whole(zhenyuan), whole(points), years(years));
        // When the issuer is the raised player, one broadcast reply is enough. Otherwise the
        // player is told directly, and the issuer gets the variant that names the player.
        if (source.m_81373_() == player) {
            source.m_288197_(() -> told, true);
        } else {
            player.m_213846_(told);
            source.m_288197_(() -> Component.m_237110_(
                    "message.teldavo_realm_expansion.raise.done_other",
                    player.m_5446_(), realmNow, String.valueOf(layerAt),
                    whole(zhenyuan), whole(points), years(years)), true);
        }
        // 1 when at least one advance moved the player, even if the walk stalled before reaching
        // the target.
        return walked > 0 ? 1 : 0;
    }

    /**
     * One player, one Sky Realm. A player still below True Immortal first walks the layered
     * ladder to its top and breaks through once more; then the heaven ladder raises them to the
     * requested realm and layer.
     */
    private static int raiseOneToHeaven(CommandSourceStack source, ServerPlayer player,
                                        int toHeaven, int toLayer, int[] layers) {
        String by = source.m_81368_();
        String who = player.m_36316_().getName();
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) {
            source.m_81352_(Component.m_237110_(
                    "message.teldavo_realm_expansion.raise.no_data", player.m_5446_()));
            RealmExpansionLog.raiseRefused(by, who, "no cultivation data");
            return 0;
        }

        // Refuse before walking anything when the heaven ladder already says no.
        HeavenRealms.Raised refused = HeavenRealms.refusal(player);
        // refusedToHeaven returns false for answers that have no message of their own. Such a
        // refusal does not stop the command here, and the walk goes ahead.
        if (refused != null && refusedToHeaven(source, player, refused, toHeaven, toLayer)) {
            return 0;
        }

        // A place of 1 or more means the player is already on the heaven ladder, so the log's
        // starting point uses its key and layer. Otherwise it uses the layered realm and layer.
        int heavenFrom = HeavenLadder.realmOf(data);
        String from = heavenFrom >= 1
                ? HeavenLadder.KEYS[heavenFrom - 1] + " " + HeavenLadder.layerOf(data)
                : String.valueOf(data.getRealm()) + " " + layerNow(data);
        // Compared by enum ordinal, so every Realm declared before TRUE_IMMORTAL counts as below
        // it and must first walk the layered ladder.
        boolean below = data.getRealm().ordinal() < Realm.TRUE_IMMORTAL.ordinal();

        // Where the player starts on the layered ladder, read before the walk.
        int fromRealm = PresetRewards.ladderIndex(data.getRealm());
        if (below) {
            // Only players who still have layers to walk need layers switched on. A player at or
            // past True Immortal goes straight to the heaven ladder.
            if (!RealmExpansionConfig.layersEnabled()) {
                source.m_81352_(Component.m_237115_(
                        "message.teldavo_realm_expansion.raise.layers_off"));
                RealmExpansionLog.raiseRefused(by, who, "layers are switched off");
                return 0;
            }
            // A negative rung means the current realm and layer lie off the ladder, for example
            // when ladderIndex gave -1. The player is refused before anything is paid.
            if (RaiseWalk.Rules.rung(fromRealm, layerNow(data), layers) < 0) {
                source.m_81352_(Component.m_237110_(
                        "message.teldavo_realm_expansion.raise.off_ladder",
                        player.m_5446_(), data.getRealm().displayName()));
                RealmExpansionLog.raiseRefused(by, who, "not on a layered realm ("
                        + data.getRealm() + ")");
                return 0;
            }
        }

        // Everything the climb should pay, summed before anything is paid.
        long plannedZhenyuan = 0;
        long plannedPoints = 0;
        // The plan adds up the layered walk to the top rung, then a fixed 5 Zhenyuan and 5 points
        // for each attribute, then HeavenRealms.planned for the climb through the Sky Realms. A
        // player already at or past True Immortal plans only the last part.
        if (below) {
            // place turns the top rung back into a realm index and layer pair, so last[0] and
            // last[1] name the top realm and its final layer for the walk.
            int[] last = RaiseWalk.Rules.place(RaiseWalk.Rules.top(layers), layers);
            RaiseWalk.Rules.Pay walk = RaiseWalk.Rules.total(RaiseWalk.Rules.walk(
                    fromRealm, layerNow(data), last[0], last[1], layers, climbStages(),
                    PresetRewards.inForce(), RealmExpansionConfig.mortalRewardsEnabled(),
                    extraPerMinor(data)));
            plannedZhenyuan += walk.zhenyuan + 5L;
            plannedPoints += walk.points + RaiseWalk.Rules.ATTRIBUTES * 5L;
        }
        // A player not yet on the heaven ladder plans from layer 1 of the Sky Realm whose name
        // matches their current realm. When indexOf finds none, it plans from the first one: -1
        // plus 1 is 0, and Math.max lifts that to 1.
        int heavenFromLayer = heavenFrom >= 1 ? HeavenLadder.layerOf(data) : 1;
        int heavenFromPlace = heavenFrom >= 1 ? heavenFrom : Math.max(1,
                HeavenLadder.Rules.indexOf(data.getRealm().name()) + 1);
        long[] heavenPlan = HeavenRealms.planned(heavenFromPlace, heavenFromLayer, toHeaven, toLayer);
        // heavenSteps is the number of payouts raisePays lists between the two places. NAMES is
        // 0-based, hence the minus one on both places. The count is added to walked only when the
        // heaven raise completes.
        int heavenSteps = HeavenLadder.Rules.raisePays(
                HeavenLadder.Rules.NAMES[heavenFromPlace - 1], heavenFromLayer,
                HeavenLadder.Rules.NAMES[toHeaven - 1], toLayer).length;
        plannedZhenyuan += heavenPlan[0];
        plannedPoints += heavenPlan[1];

        long zhenyuanBefore = data.getUnallocatedZhenyuan();
        long pointsBefore = attributesNow(data);
        double yearsBefore = yearsLeft(data);
        int walked = 0;
        boolean stalled = false;

        if (below) {
            // Walk to the top rung, then one more advance should carry the player into True
            // Immortal. An advance that moves nothing ends the walk as a stall.
            int target = RaiseWalk.Rules.top(layers);
            for (int guard = 0; guard <= RaiseWalk.Rules.top(layers)
                    && rungNow(data, layers) < target; guard++) {
                int before = rungNow(data, layers);
                data.advanceOnSuccess();
                int after = rungNow(data, layers);
                if (after <= before) {
                    stalled = true;
                    break;
                }
                walked++;
            }
            // After the top rung, one more advance should leave the player in True Immortal. If it
            // does not, that counts as a stall, and the heaven raise below is skipped.
            if (!stalled) {
                data.advanceOnSuccess();
                walked++;
                stalled = data.getRealm() != Realm.TRUE_IMMORTAL;
            }
            // Collect the payouts the advances left behind.
            LayerPayout.take(data);
            if (data instanceof IMortalLayerInfo mortal) mortal.realmexp$takeMortalPayoutText();
            // Pools are refilled to the new cap and the client synced once, after the last layered
            // advance, before the heaven ladder takes over.
            data.setCurrentQi(data.getMaxQi());
            CapabilityEvents.syncToClient(player);
        }

        // After a stall the heaven raise is never attempted and raised stays null. Null passes
        // both checks below, so the report still shows what the layered walk gave.
        HeavenRealms.Raised raised = stalled ? null
                : HeavenRealms.raise(player, toHeaven, toLayer);
        if (raised != null && raised != HeavenRealms.Raised.DONE) {
            // The heaven ladder refused; what the walk below it already gave is kept.
            if (refusedToHeaven(source, player, raised, toHeaven, toLayer)) return 0;
        }
        if (raised == HeavenRealms.Raised.DONE) {
            walked += heavenSteps;
        }

        long zhenyuan = data.getUnallocatedZhenyuan() - zhenyuanBefore;
        long points = attributesNow(data) - pointsBefore;
        double years = yearsLeft(data) - yearsBefore;
        // A place below 1 means the player never reached the heaven ladder, so the layered realm
        // and its layer describe where they now stand.
        int realmAt = HeavenLadder.realmOf(data);
        int layerAt = realmAt >= 1 ? HeavenLadder.layerOf(data) : layerNow(data);
        Component realmNow = realmAt >= 1
                ? HeavenLadder.realmName(realmAt) : data.getRealm().displayName();
        String now = (realmAt >= 1 ? HeavenLadder.KEYS[realmAt - 1]
                : String.valueOf(data.getRealm())) + " " + layerAt;

        RealmExpansionLog.raised(by, who, from, now, walked,
                zhenyuan, points, years, plannedZhenyuan, plannedPoints);
        if (stalled) {
            source.m_81352_(Component.m_237110_(
                    "message.teldavo_realm_expansion.raise.stalled",
                    player.m_5446_(), realmNow, String.valueOf(layerAt)));
        }
        Component told = Component.m_237110_(
                "message.teldavo_realm_expansion.raise.done",
                realmNow, String.valueOf(layerAt), whole(zhenyuan), whole(points), years(years));
        if (source.m_81373_() == player) {
            source.m_288197_(() -> told, true);
        } else {
            player.m_213846_(told);
            source.m_288197_(() -> Component.m_237110_(
                    "message.teldavo_realm_expansion.raise.done_other",
                    player.m_5446_(), realmNow, String.valueOf(layerAt),
                    whole(zhenyuan), whole(points), years(years)), true);
        }
        // Unlike raiseOne, success here means no stall, however many steps were walked. A refusal
        // after the walk has already returned 0 above.
        return stalled ? 0 : 1;
    }

    /**
     * Says why the heaven ladder will not be climbed, and returns whether that ends the
     * command. Any answer without a message of its own returns false.
     */
    private static boolean refusedToHeaven(CommandSourceStack source, ServerPlayer player,
                                           HeavenRealms.Raised why, int toHeaven, int toLayer) {
        String by = source.m_81368_();
        String who = player.m_36316_().getName();
        // The data may be null here. The messages that show the player's realm put a literal "-"
        // in its place then.
        CultivationData data = CultivationCapability.get(player).orElse(null);
        switch (why) {
            case LOOSE -> {
                source.m_81352_(Component.m_237110_(
                        "message.teldavo_realm_expansion.raise.loose", player.m_5446_()));
                RealmExpansionLog.raiseRefused(by, who,
                        "a Loose Immortal keeps the cultivation mod's own levels");
            }
            case OTHER_ROAD -> {
                source.m_81352_(Component.m_237110_(
                        "message.teldavo_realm_expansion.raise.other_road",
                        player.m_5446_(),
                        data == null ? Component.m_237113_("-") : data.realmDisplayName(),
                        HeavenLadder.realmName(toHeaven)));
                RealmExpansionLog.raiseRefused(by, who,
                        "on the other road past Daluo Golden Immortal from "
                                + HeavenLadder.KEYS[toHeaven - 1]);
            }
            // The immortal climb being switched off is reported without naming a player, since it
            // applies to everyone.
            case OFF -> {
                source.m_81352_(Component.m_237115_(
                        "message.teldavo_realm_expansion.raise.heaven_off"));
                RealmExpansionLog.raiseRefused(by, who, "the immortal climb is switched off");
            }
            case CALLING -> {
                source.m_81352_(Component.m_237110_(
                        "message.teldavo_realm_expansion.raise.calling", player.m_5446_()));
                RealmExpansionLog.raiseRefused(by, who,
                        "the heavens are already counting down to carry them up");
            }
            case NO_ASCENT -> {
                source.m_81352_(Component.m_237110_(
                        "message.teldavo_realm_expansion.raise.no_ascent", player.m_5446_()));
                RealmExpansionLog.raiseRefused(by, who, "no Sky Realm to carry them up into");
            }
            case LOWER -> {
                // Already past the target: told so, rather than "already there".
                int layer = Math.max(1, HeavenLadder.layerOf(data));
                source.m_81352_(Component.m_237110_(
                        "message.teldavo_realm_expansion.raise.lower",
                        player.m_5446_(),
                        data == null ? Component.m_237113_("-") : data.realmDisplayName(),
                        String.valueOf(layer), HeavenLadder.realmName(toHeaven), String.valueOf(toLayer)));
                RealmExpansionLog.raiseRefused(by, who,
                        "above " + HeavenLadder.KEYS[toHeaven - 1] + " " + toLayer
                                + " - raising never lowers");
            }
            case ALREADY -> {
                source.m_288197_(() -> Component.m_237110_(
                        "message.teldavo_realm_expansion.raise.already",
                        player.m_5446_(), HeavenLadder.realmName(toHeaven), String.valueOf(toLayer)), false);
                RealmExpansionLog.raiseRefused(by, who,
                        "already at " + HeavenLadder.KEYS[toHeaven - 1] + " " + toLayer);
            }
            // Any other answer, DONE included, has no message here and is left for the caller to
            // handle.
            default -> { return false; }
        }
        return true;
    }

    // ---- /realmexpansion go <planet>, /realmexpansion auto <on> ----

    /** "none", then the spheres of the world the player stands in, by name. */
    private static CompletableFuture<Suggestions> suggestPlanets(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // "none" is offered first and unconditionally, since it clears the choice and needs no
        // world.
        builder.suggest("none");
        ServerPlayer player = ctx.getSource().m_230896_();
        // The source may have no player behind it, as from a console. Only "none" is offered then.
        if (player != null) {
            // The player's current dimension is turned into a Universe id, and the names of the
            // spheres listed for that id become the suggestions.
            String here = Universe.idOf(player.m_9236_().m_46472_());
            for (Universe.Sphere sphere : Universe.spheresIn(here)) {
                builder.suggest(sphere.name());
            }
        }
        return builder.buildFuture();
    }

    /**
     * Sets or clears the planet a void jump will land on. "none", in any case, clears it by
     * passing nulls to VoidJumps.go. Any other word is resolved among the spheres of the caller's
     * current world by VoidJumps.Rules.named and stored with that world's id.
     */
    private static int go(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String word = StringArgumentType.getString(ctx, "planet");

        if ("none".equalsIgnoreCase(word)) {
            VoidJumps.go(player, null, null);
            ctx.getSource().m_288197_(() -> Component.m_237115_(
                    "message.teldavo_realm_expansion.go.none"), false);
            return 1;
        }

        String here = Universe.idOf(player.m_9236_().m_46472_());
        Universe.Sphere planet = VoidJumps.Rules.named(Universe.spheresIn(here), word);
        // A name not found among this world's spheres is refused, and the stored choice is left as
        // it was.
        if (planet == null) {
            ctx.getSource().m_81352_(Component.m_237110_(
                    "message.teldavo_realm_expansion.go.unknown", word));
            return 0;
        }
        VoidJumps.go(player, here, planet.name());
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                "message.teldavo_realm_expansion.go.set", planet.name()), false);
        return 1;
    }

    /**
     * Stores the on or off flag for automatic jumps through VoidJumps.auto. The reply goes only to
     * the caller and is not broadcast.
     */
    private static int auto(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        boolean on = BoolArgumentType.getBool(ctx, "on");
        VoidJumps.auto(player, on);
        ctx.getSource().m_288197_(() -> Component.m_237115_(
                on ? "message.teldavo_realm_expansion.auto.on"
                        : "message.teldavo_realm_expansion.auto.off"), false);
        return 1;
    }

    // ---- The spiritual water: /realmexpansion steep <grade>, /realmexpansion pond <grade> [radius] ----

    private static CompletableFuture<Suggestions> suggestGrades(CommandContext<CommandSourceStack> ctx,
                                                                SuggestionsBuilder builder) {
        // Grades are offered as lower-cased enum names. gradeNamed accepts any case, so the
        // suggested forms resolve.
        for (WaterGrade grade : WaterGrade.values()) {
            builder.suggest(grade.name().toLowerCase(Locale.ROOT));
        }
        return builder.buildFuture();
    }

    /** The grade a typed word names, ignoring case, or {@code null}. */
    static WaterGrade gradeNamed(String word) {
        // null for a null word or one matching no WaterGrade. steep and pond turn that into the
        // literal error that lists the grades.
        if (word == null) return null;
        for (WaterGrade grade : WaterGrade.values()) {
            if (grade.name().equalsIgnoreCase(word)) return grade;
        }
        return null;
    }

    /**
     * Replaces the main-hand stack at once with what Infusion.steepNow gives back. A null result
     * means the water would change nothing, and the hand is left alone. Otherwise made[0] becomes
     * the held stack, and made[1] is a second stack given to the player.
     */
    private static int steep(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        WaterGrade grade = gradeNamed(StringArgumentType.getString(ctx, "grade"));
        if (grade == null) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "[Realm Expansion] No such grade - inferior, low, mid, high, top, supreme or immortal."));
            return 0;
        }
        ItemStack held = player.m_21205_();
        ItemStack[] made = Infusion.steepNow(held, grade);
        if (made == null) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "[Realm Expansion] The water would do nothing to "
                            + (held.m_41619_() ? "an empty hand" : held.m_41786_().getString())
                            + " at that grade."));
            return 0;
        }
        // The name is read before the hand is replaced, so the reply can name what went into the
        // water as well as what came out.
        String before = held.m_41786_().getString();
        player.m_21008_(InteractionHand.MAIN_HAND, made[0]);
        // An empty second stack is skipped. Otherwise it is offered to the inventory first and
        // dropped at the player when it does not fit.
        if (!made[1].m_41619_() && !player.m_150109_().m_36054_(made[1])) {
            player.m_36176_(made[1], false);
        }
        say(ctx, "[Realm Expansion] " + before + " steeped in "
                + grade.name().toLowerCase(Locale.ROOT) + " water: "
                + made[0].m_41613_() + " x " + made[0].m_41786_().getString() + ".");
        return 1;
    }

    /**
     * The radius is 4 when the branch has no radius argument, and 1 to 16 when one is typed.
     * SpiritualWater.convert works around the player's block position in their own level and
     * returns how many water blocks changed.
     */
    private static int pond(CommandContext<CommandSourceStack> ctx, int radius)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        WaterGrade grade = gradeNamed(StringArgumentType.getString(ctx, "grade"));
        if (grade == null) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "[Realm Expansion] No such grade - inferior, low, mid, high, top, supreme or immortal."));
            return 0;
        }
        int changed = SpiritualWater.convert(
                player.m_284548_(), player.m_20183_(), radius, grade);
        // Zero blocks changed counts as a failure, so the command returns 0 and says there was no
        // water in range.
        if (changed == 0) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "[Realm Expansion] No water within " + radius + " blocks of you to turn."));
            return 0;
        }
        say(ctx, "[Realm Expansion] " + changed + " blocks of water within " + radius
                + " of you are now "
                + grade.name().toLowerCase(Locale.ROOT) + " spiritual water.");
        return 1;
    }

    private static CompletableFuture<Suggestions> suggestRealms(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Only realms in AutoScalingCalculator.realmOrder are offered, which are also the only
        // ones curve accepts. total, rewards, charged and settotal resolve against every Realm
        // value instead.
        for (Realm realm : AutoScalingCalculator.realmOrder()) {
            builder.suggest(realm.name().toLowerCase(Locale.ROOT));
        }
        return builder.buildFuture();
    }

    // ---- /realmexpansion status ----

    private static int status(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Prints the caller's realm, layer, sub-stage and live qi progress, using the same
        // accessor order as layerNow.
        ServerPlayer player = ctx.getSource().m_81375_();
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Realm Expansion] No cultivation data found for you."));
            return 0;
        }

        Realm realm = data.getRealm();
        int layer;
        int totalLayers;

        // Each realm's layer sits behind its own accessor; -1 when none is readable.
        if (realm == Realm.MORTAL && data instanceof IMortalLayerInfo mortal) {
            layer = mortal.realmexp$peekMortalLayer();
            totalLayers = mortal.realmexp$peekMortalTotalLayers();
        } else if (realm == Realm.QI_REFINING && data instanceof IQiRefiningLayerInfo qi) {
            layer = qi.realmexp$peekQiRefiningLayer();
            totalLayers = qi.realmexp$peekQiRefiningTotalLayers();
        } else if (realm == Realm.FOUNDATION_BUILDING && data instanceof IFoundationLayerInfo foundation) {
            layer = foundation.realmexp$peekFoundationLayer();
            totalLayers = foundation.realmexp$peekFoundationTotalLayers();
        } else if (data instanceof IGenericLayerInfo generic) {
            layer = generic.realmexp$peekGenericLayer(realm);
            totalLayers = generic.realmexp$peekGenericTotalLayers(realm);
        } else {
            layer = -1;
            totalLayers = -1;
        }

        // Both numbers must be positive. A -1 or 0 from any accessor leads to the "not a layered
        // realm" reply, which still returns 1.
        if (layer > 0 && totalLayers > 0) {
            long requirement = data.getMaxCultivation();
            long progress = data.getCultivationProgress();
            // The ternary guards against division by zero: a zero requirement shows 0.0%. For
            // example, 250 of 1,000 shows as 25.0%.
            double percent = requirement > 0 ? (100.0 * progress / requirement) : 0.0;

            ctx.getSource().m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                    "[Realm Expansion] %s - Layer %d of %d (%s stage). Qi: %,d / %,d (%.1f%%).",
                    realm, layer, totalLayers, data.getSubStage(), progress, requirement, percent)), false);
            return 1;
        }

        ctx.getSource().m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "[Realm Expansion] You're in %s, %s stage - not a layered realm right now "
                        + "(or layering is off/unavailable for it).", realm, data.getSubStage())), false);
        return 1;
    }

    // ---- /realmexpansion curve <realm> ----

    private static int curve(CommandContext<CommandSourceStack> ctx) {
        // Only names in AutoScalingCalculator.realmOrder are accepted, ignoring case. The error
        // text lists its realm names as a fixed string.
        String raw = StringArgumentType.getString(ctx, "realm");
        Realm realm = null;
        for (Realm candidate : AutoScalingCalculator.realmOrder()) {
            if (candidate.name().equalsIgnoreCase(raw)) {
                realm = candidate;
                break;
            }
        }
        if (realm == null) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "[Realm Expansion] Unknown realm '" + raw
                            + "'. Try one of: qi_refining, foundation_building, golden_core, "
                            + "nascent_soul, soul_formation, void_refining, body_integration, "
                            + "mahayana, tribulation_transcendence."));
            return 0;
        }

        int totalLayers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
        long seed = RealmExpansionConfig.AUTO_SCALING_SEED_REQUIREMENT.get();
        double layerRate = RealmExpansionConfig.AUTO_SCALING_LAYER_STEP_RATE.get();
        double subStageRate = RealmExpansionConfig.AUTO_SCALING_SUBSTAGE_STEP_RATE.get();
        double realmRate = RealmExpansionConfig.AUTO_SCALING_REALM_STEP_RATE.get();
        // The ON or OFF flag changes only the header wording. The layer values printed below are
        // computed the same way either way.
        boolean active = RealmExpansionConfig.ENABLE_AUTO_SCALING.get();

        StringBuilder line = new StringBuilder();
        line.append(String.format(Locale.ROOT,
                "[Realm Expansion] Auto-scaling curve for %s (mode is currently %s):",
                realm, active ? "ON - these are the real numbers" : "OFF - preview only, " +
                        "real values still use the older math"));

        ctx.getSource().m_288197_(() -> Component.m_237113_(line.toString()), false);

        // The per-realm layer count and Peak setting decide how many lines are printed and whether
        // the last one is labelled Peak.
        totalLayers = RealmExpansionConfig.layerCountFor(realm);
        boolean peak = RealmExpansionConfig.hasPeak(realm);
        // Each layer's value is computed on its own from the seed and the three rates. With a
        // Peak, 10 layers print Layer 1 through Layer 9 and then Peak.
        for (int l = 1; l <= totalLayers; l++) {
            long value = AutoScalingCalculator.compute(realm, l, totalLayers, peak, seed, layerRate, subStageRate, realmRate);
            String label = (peak && l == totalLayers) ? "Peak" : "Layer " + l;
            String msg = String.format(Locale.ROOT, "  %s: %,d Qi", label, value);
            // One chat message per layer. Each line is captured as a final string before the
            // lambda uses it.
            ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        }
        return 1;
    }

    // ---- /realmexpansion config ----

    private static int configSummary(CommandContext<CommandSourceStack> ctx) {
        // Rates print with two decimals and an "x", so 1.5 shows as 1.50x. The seed gets grouping
        // commas.
        boolean active = RealmExpansionConfig.ENABLE_AUTO_SCALING.get();
        long seed = RealmExpansionConfig.AUTO_SCALING_SEED_REQUIREMENT.get();
        double layerRate = RealmExpansionConfig.AUTO_SCALING_LAYER_STEP_RATE.get();
        double subStageRate = RealmExpansionConfig.AUTO_SCALING_SUBSTAGE_STEP_RATE.get();
        double realmRate = RealmExpansionConfig.AUTO_SCALING_REALM_STEP_RATE.get();

        ctx.getSource().m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "[Realm Expansion] Auto-scaling: %s | seed=%,d | layer rate=%.2fx | sub-stage rate=%.2fx | realm rate=%.2fx",
                active ? "ON" : "OFF", seed, layerRate, subStageRate, realmRate)), false);
        return 1;
    }

    // ---- presets, total, applypreset, resync ----

    private static CompletableFuture<Suggestions> suggestPresets(CommandContext<CommandSourceStack> ctx,
                                                                 SuggestionsBuilder builder) {
        // Only presets whose real() is true are suggested. Other enum values exist but are never
        // offered.
        for (CurvePreset preset : CurvePreset.values()) {
            if (preset.real()) {
                builder.suggest(preset.display);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Matches any Realm enum name, ignoring case. On failure it reports the realms that have
     * sub-stage values and returns null, so callers only need to stop on null.
     */
    private static Realm resolveRealm(CommandContext<CommandSourceStack> ctx) {
        String raw = StringArgumentType.getString(ctx, "realm");
        for (Realm candidate : Realm.values()) {
            if (candidate.name().equalsIgnoreCase(raw)) return candidate;
        }
        StringBuilder known = new StringBuilder();
        for (Realm candidate : Realm.values()) {
            if (RealmExpansionConfig.SUB_STAGE_VALUES.containsKey(candidate)) {
                if (known.length() > 0) known.append(", ");
                known.append(candidate.name().toLowerCase(Locale.ROOT));
            }
        }
        ctx.getSource().m_81352_(Component.m_237113_(
                "[Realm Expansion] Unknown realm '" + raw + "'. Try one of: " + known));
        return null;
    }

    /**
     * Every plain-text reply goes through here: a literal component, sent to the caller only and
     * not broadcast to operators.
     */
    private static void say(CommandContext<CommandSourceStack> ctx, String line) {
        ctx.getSource().m_288197_(() -> Component.m_237113_(line), false);
    }

    // ---- /realmexpansion layer, /realmexpansion peak ----

    private static int layerOnly(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Same accessor order as status, but prints only realm, sub-stage and layer. It returns 1
        // even when no layer is readable.
        ServerPlayer player = ctx.getSource().m_81375_();
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Realm Expansion] No cultivation data found for you."));
            return 0;
        }
        Realm realm = data.getRealm();
        int layer = -1;
        int total = -1;
        if (realm == Realm.MORTAL && data instanceof IMortalLayerInfo mortal) {
            layer = mortal.realmexp$peekMortalLayer();
            total = mortal.realmexp$peekMortalTotalLayers();
        } else if (realm == Realm.QI_REFINING && data instanceof IQiRefiningLayerInfo qi) {
            layer = qi.realmexp$peekQiRefiningLayer();
            total = qi.realmexp$peekQiRefiningTotalLayers();
        } else if (realm == Realm.FOUNDATION_BUILDING && data instanceof IFoundationLayerInfo foundation) {
            layer = foundation.realmexp$peekFoundationLayer();
            total = foundation.realmexp$peekFoundationTotalLayers();
        } else if (data instanceof IGenericLayerInfo generic) {
            layer = generic.realmexp$peekGenericLayer(realm);
            total = generic.realmexp$peekGenericTotalLayers(realm);
        }
        if (layer > 0 && total > 0) {
            say(ctx, String.format(Locale.ROOT, "[Realm Expansion] %s %s - layer %d of %d.",
                    realm, data.getSubStage(), layer, total));
            return 1;
        }
        say(ctx, "[Realm Expansion] " + realm + " is not climbed in layers right now.");
        return 1;
    }

    private static int peak(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Realm Expansion] No cultivation data found for you."));
            return 0;
        }
        // Outside Peak the command replies with where the player is and still returns 1, since
        // that is an answer and not an error.
        if (data.getSubStage() != SubStage.PEAK) {
            say(ctx, "[Realm Expansion] You are not at Peak - you are at "
                    + data.getRealm() + " " + data.getSubStage() + ".");
            return 1;
        }
        // fraction is a share from 0 to 1 and is multiplied by 100 for the one-decimal percentage.
        double fraction = PeakSegments.fraction(data.getCultivationProgress(), data.getMaxCultivation());
        say(ctx, String.format(Locale.ROOT, "[Realm Expansion] %s Peak: %s of %s, %.1f%% through.",
                data.getRealm(), Big.say(data.getCultivationProgress()), Big.say(data.getMaxCultivation()),
                fraction * 100.0));
        // With the Peak route off, only the progress line is shown and no tier is listed.
        if (!RealmExpansionConfig.peakFoundationRouteEnabled()) {
            say(ctx, "  The Peak route is switched off, so clearing this opens no tiers.");
            return 1;
        }
        // With segments on, each tier opens at its own share of the Peak; otherwise all at 100%.
        // Whether a tier is open now is the game's own answer for this body.
        boolean segments = RealmExpansionConfig.peakRouteSegments();
        // Tier words are upper-cased into FoundationDao constants, so they must match those
        // constant names. Eligibility is asked of the data with bone age cut to an int.
        String[] tiers = {"human", "blood", "earth", "heaven"};
        for (int i = 0; i < tiers.length; i++) {
            boolean allowed = RealmExpansionConfig.peakRouteOpens(tiers[i]);
            boolean open = data.isEligibleFoundationDao(
                    FoundationDao.valueOf(tiers[i].toUpperCase(Locale.ROOT)), (int) data.getBoneAge());
            // With segments on, tier i+1 of four gets its opening percentage from
            // PeakSegments.percentFor.
            String mark = segments
                    ? " (opens at " + PeakSegments.percentFor(i + 1, tiers.length) + "%)"
                    : " (opens at 100%)";
            // The player's eligibility takes priority: an eligible tier reads OPEN even when the
            // config flag does not allow it, and "not allowed" shows only for a closed tier.
            String state = open ? "OPEN" : !allowed ? "not allowed by the config" : "not yet";
            say(ctx, "  " + tiers[i] + mark + ": " + state);
        }
        return 1;
    }

    /**
     * For each real preset, costOf is summed over every realm that has sub-stage values to give
     * the whole-climb cost. Mortal and Qi Refining are shown beside that sum, followed by one
     * rewards line.
     */
    private static int presets(CommandContext<CommandSourceStack> ctx) {
        say(ctx, "[Realm Expansion] Curve presets - apply one with /realmexpansion applypreset <name>");
        for (CurvePreset preset : CurvePreset.values()) {
            if (!preset.real()) continue;
            long whole = 0L;
            for (Realm realm : Realm.values()) {
                if (RealmExpansionConfig.SUB_STAGE_VALUES.containsKey(realm)) {
                    whole += costOf(preset, realm);
                }
            }
            say(ctx, String.format(Locale.ROOT,
                    "  %-14s Mortal %-8s  Qi Refining %-8s  whole climb %s",
                    preset.display, Big.say(costOf(preset, Realm.MORTAL)),
                    Big.say(costOf(preset, Realm.QI_REFINING)), Big.say(whole)));
            // The rewards line uses the same example realm for every preset, so the rows can be
            // compared directly.
            sayRewards(ctx, "message.teldavo_realm_expansion.presets.rewards", preset);
        }
        // The closing line goes out once, after all presets, not once per preset.
        ctx.getSource().m_288197_(() -> Component.m_237115_(
                "message.teldavo_realm_expansion.rewards.until_applied"), false);
        return 1;
    }

    /** What a curve charges for a realm, over the layers that realm has (Mortal has no Peak unless set). */
    private static long costOf(CurvePreset preset, Realm realm) {
        return preset.realmTotal(realm, RealmExpansionConfig.layerCountFor(realm), RealmExpansionConfig.hasPeak(realm));
    }

    /** One line of what this curve pays per layer, shown for one example realm of the ladder. */
    private static void sayRewards(CommandContext<CommandSourceStack> ctx, String key, CurvePreset preset) {
        // at is fixed at 3, so every preset is shown on the same realm. If no Realm sits at that
        // index, the raw REALMS entry is used as the name.
        PresetRewards.Table t = PresetRewards.Rules.table(preset.rewardFactor);
        int at = 3; // ladder index of the example realm
        Realm example = PresetRewards.realmAt(at);
        ctx.getSource().m_288197_(() -> Component.m_237110_(key,
                PresetRewards.Rules.factorText(preset.rewardFactor),
                example == null ? Component.m_237113_(PresetRewards.Rules.REALMS[at])
                        : example.displayName(),
                String.valueOf(t.attributeGain[at]), String.valueOf(t.zhenyuan[at])), false);
    }

    /**
     * Needs both a realm total and a sub-stage map. For each sub-stage present, it prints that
     * sub-stage's total and its layer values separated by commas, or an empty list when
     * LAYER_VALUES has none.
     */
    private static int totalShow(CommandContext<CommandSourceStack> ctx) {
        Realm realm = resolveRealm(ctx);
        if (realm == null) return 0;
        RealmExpansionConfig.Choice total = RealmExpansionConfig.REALM_VALUES.get(realm);
        Map<SubStage, RealmExpansionConfig.Choice> stages =
                RealmExpansionConfig.SUB_STAGE_VALUES.get(realm);
        if (total == null || stages == null) {
            say(ctx, "[Realm Expansion] " + realm + " has no configurable total.");
            return 1;
        }
        // Big.both formats the total. Big.say is used for each sub-stage total and layer value.
        say(ctx, "[Realm Expansion] " + realm + " total: " + Big.both(total.number()));
        for (SubStage stage : SubStage.values()) {
            RealmExpansionConfig.Choice stageTotal = stages.get(stage);
            if (stageTotal == null) continue;
            StringBuilder layerList = new StringBuilder();
            Map<SubStage, List<RealmExpansionConfig.Choice>> layers =
                    RealmExpansionConfig.LAYER_VALUES.get(realm);
            if (layers != null && layers.get(stage) != null) {
                for (RealmExpansionConfig.Choice layer : layers.get(stage)) {
                    if (layerList.length() > 0) layerList.append(", ");
                    layerList.append(Big.say(layer.number()));
                }
            }
            say(ctx, String.format(Locale.ROOT, "  %-7s %-10s  layers: %s",
                    stage, Big.say(stageTotal.number()), layerList));
        }
        return 1;
    }

    // ---- /realmexpansion rewards <realm> ----

    private static int rewards(CommandContext<CommandSourceStack> ctx) {
        // Mortal prints its own attribute and Zhenyuan settings, then the curve table at ladder
        // index 0. Other realms read the Qi Refining, Foundation Building, or generic per-realm
        // settings.
        Realm realm = resolveRealm(ctx);
        if (realm == null) return 0;

        if (realm == Realm.MORTAL) {
            say(ctx, "[Realm Expansion] Mortal pays in the body, not in points to spend:");
            say(ctx, "  an ordinary layer: " + RealmExpansionConfig.mortalStatPointsPerLayer()
                    + " point(s) to one attribute");
            say(ctx, "  a sub-stage crossing: +" + RealmExpansionConfig.mortalAllAttributesPerSubStage()
                    + " to every attribute");
            say(ctx, "  leaving Mortal: +" + RealmExpansionConfig.mortalAllAttributesLeaving()
                    + " to every attribute");
            say(ctx, "  spendable Zhenyuan per layer: " + RealmExpansionConfig.mortalZhenyuanPerLayer());
            // The same, as each curve preset would pay it.
            rewardsByCurve(ctx, 0);
            return 1;
        }

        final int gain;
        final int zhenyuan;
        final double years;
        if (realm == Realm.QI_REFINING) {
            gain = RealmExpansionConfig.QI_REFINING_LAYER_ATTRIBUTE_GAIN.get();
            zhenyuan = RealmExpansionConfig.QI_REFINING_LAYER_ZHENYUAN_REWARD.get();
            years = RealmExpansionConfig.QI_REFINING_LAYER_LIFESPAN_BONUS_YEARS.get();
        } else if (realm == Realm.FOUNDATION_BUILDING) {
            gain = RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_ATTRIBUTE_GAIN.get();
            zhenyuan = RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_ZHENYUAN_REWARD.get();
            years = RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_LIFESPAN_BONUS_YEARS.get();
        } else {
            RealmExpansionConfig.RealmLayerSettings settings =
                    RealmExpansionConfig.GENERIC_REALM_LAYERS.get(realm);
            // A realm with no generic settings answers with a note and returns 1; no curve table
            // follows.
            if (settings == null) {
                say(ctx, "[Realm Expansion] " + realm + " has no layer rewards configured.");
                return 1;
            }
            gain = settings.attributeGain.get();
            zhenyuan = settings.zhenyuanReward.get();
            years = settings.lifespanBonusYears.get();
        }
        say(ctx, "[Realm Expansion] " + realm + ", per layer breakthrough:");
        // The whole-realm figure multiplies by ten, so a gain of 3 prints +30.
        say(ctx, "  +" + gain + " to every attribute  (a whole realm: +" + gain * 10 + ")");
        say(ctx, "  " + zhenyuan + " spendable Zhenyuan");
        say(ctx, "  " + years + " years of lifespan");
        // The same, as each curve preset would pay it.
        rewardsByCurve(ctx, PresetRewards.ladderIndex(realm));
        return 1;
    }

    /** What each curve preset pays at one ladder index; index 0 is Mortal, below 0 says nothing. */
    private static void rewardsByCurve(CommandContext<CommandSourceStack> ctx, int at) {
        // A negative index prints nothing at all, not even the header line.
        if (at < 0) return;
        ctx.getSource().m_288197_(() -> Component.m_237115_(
                "message.teldavo_realm_expansion.rewards.by_curve"), false);
        // Presets come in the order CurvePreset.ordered gives. Index 0 uses the table's Mortal
        // fields, and other indexes use its per-index arrays, with years cut to whole numbers.
        for (CurvePreset preset : CurvePreset.ordered()) {
            PresetRewards.Table t = PresetRewards.Rules.table(preset.rewardFactor);
            String factor = PresetRewards.Rules.factorText(preset.rewardFactor);
            if (at == 0) {
                ctx.getSource().m_288197_(() -> Component.m_237110_(
                        "message.teldavo_realm_expansion.rewards.curve_mortal",
                        preset.display, factor, String.valueOf(t.mortalPoints),
                        String.valueOf(t.mortalSubStage), String.valueOf(t.mortalLeaving),
                        String.valueOf(t.zhenyuan[0])), false);
            } else {
                ctx.getSource().m_288197_(() -> Component.m_237110_(
                        "message.teldavo_realm_expansion.rewards.curve",
                        preset.display, factor, String.valueOf(t.attributeGain[at]),
                        String.valueOf(t.zhenyuan[at]), String.valueOf((long) t.years[at])), false);
            }
        }
        ctx.getSource().m_288197_(() -> Component.m_237115_(
                "message.teldavo_realm_expansion.rewards.until_applied"), false);
    }

    private static int charged(CommandContext<CommandSourceStack> ctx) {
        Realm realm = resolveRealm(ctx);
        if (realm == null) return 0;
        // Each layer's requirement as RealmTotalScaler works it out.
        int totalLayers = RealmExpansionConfig.layerCountFor(realm);
        boolean peak = RealmExpansionConfig.hasPeak(realm);
        say(ctx, "[Realm Expansion] What " + realm + " actually charges, layer by layer:");
        for (SubStage stage : SubStage.values()) {
            // Sub-stages that get no layers under this count and Peak setting are skipped, so no
            // empty rows are printed.
            int count = MonotonicLayerCalculator.getLayerCountForSubStage(stage, totalLayers, peak);
            if (count < 1) continue;
            StringBuilder line = new StringBuilder();
            for (int i = 1; i <= count; i++) {
                // Null means the base mod's own figure is charged.
                Long want = RealmTotalScaler.layerRequirement(
                        realm, stage, i, count, totalLayers, null);
                if (line.length() > 0) line.append(", ");
                line.append(want == null ? "base mod" : Big.say(want));
            }
            say(ctx, String.format(Locale.ROOT, "  %-7s %s", stage, line));
        }
        // The note follows the table whenever the base mod's figures are in force for this realm.
        if (RealmExpansionConfig.usesGameNumbers(realm)) {
            say(ctx, "  (useGameNumbers is ON, so the base mod's own figures are in force)");
        }
        return 1;
    }

    /** Every tier against the total it is supposed to divide down to. */
    private static int verify(CommandContext<CommandSourceStack> ctx) {
        // Realms missing any of the three maps are skipped and not counted as checked. Each
        // sub-stage with a layer list must sum exactly to its total, and the sub-stage totals must
        // sum to the realm total. Every failing comparison adds one to wrong.
        int checked = 0;
        int wrong = 0;
        for (Realm realm : Realm.values()) {
            Map<SubStage, RealmExpansionConfig.Choice> stages = RealmExpansionConfig.SUB_STAGE_VALUES.get(realm);
            Map<SubStage, List<RealmExpansionConfig.Choice>> layers = RealmExpansionConfig.LAYER_VALUES.get(realm);
            RealmExpansionConfig.Choice total = RealmExpansionConfig.REALM_VALUES.get(realm);
            if (stages == null || layers == null || total == null) continue;
            checked++;
            long stageSum = 0;
            for (SubStage stage : SubStage.values()) {
                RealmExpansionConfig.Choice stageTotal = stages.get(stage);
                // A sub-stage with no total adds nothing to the realm sum and is not compared.
                if (stageTotal == null) continue;
                stageSum += stageTotal.number();
                long layerSum = 0;
                List<RealmExpansionConfig.Choice> inStage = layers.get(stage);
                // A sub-stage total with no layer list is not compared. With layers of 100, 200
                // and 300 against a total of 600, the check passes.
                if (inStage != null) {
                    for (RealmExpansionConfig.Choice layer : inStage) layerSum += layer.number();
                    if (layerSum != stageTotal.number()) {
                        wrong++;
                        say(ctx, "  MISMATCH " + realm + " " + stage + ": layers sum to "
                                + Big.say(layerSum) + ", the total says " + Big.say(stageTotal.number()));
                    }
                }
            }
            // Checked after all sub-stages, so a realm can report both its layer mismatches and a
            // realm-level mismatch in one run.
            if (stageSum != total.number()) {
                wrong++;
                say(ctx, "  MISMATCH " + realm + ": sub-stages sum to " + Big.say(stageSum)
                        + ", the realm total says " + Big.say(total.number()));
            }
        }
        say(ctx, "[Realm Expansion] Checked " + checked + " realm(s): "
                + (wrong == 0 ? "every total is exactly the sum of its parts."
                : wrong + " mismatch(es) above. /realmexpansion resync will settle them."));
        return 1;
    }

    // ---- /realmexpansion help ----

    private static int help(CommandContext<CommandSourceStack> ctx) {
        // The reading and writing lists are plain literals. The lines for raise, heaven, myriad
        // and curve rewards are translated, with command words passed in as arguments.
        say(ctx, "[Realm Expansion] Commands - reading (anybody):");
        say(ctx, "  status            your realm, layer and live progress");
        say(ctx, "  layer             just the layer, without the rest");
        say(ctx, "  peak              how far through Peak, and which tiers that opened");
        say(ctx, "  curve <realm>     what the auto-scaling seed and rates WOULD produce");
        say(ctx, "  charged <realm>   what the game actually charges right now");
        say(ctx, "  total <realm>     the configured total, and the tiers under it");
        say(ctx, "  rewards <realm>   what one layer of that realm pays out");
        say(ctx, "  presets           the nine curves and what each costs end to end");
        say(ctx, "  config            the auto-scaling section as it stands");
        say(ctx, "  verify            check every total is the sum of its parts");
        say(ctx, "  help              this");
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                "message.teldavo_realm_expansion.help.curve_rewards",
                "presets", "rewards", "applypreset"), false);
        say(ctx, "[Realm Expansion] Writing (operators):");
        say(ctx, "  setlayer <n>              move your own layer");
        say(ctx, "  settotal <realm> <value>  set a realm total; the tiers divide to match");
        say(ctx, "  applypreset <name>        fill every value from one of the nine curves");
        say(ctx, "  usemynumbers <true|false> whose figures the game charges");
        say(ctx, "  resync                    settle any total that disagrees with its parts");
        say(ctx, "  steep <grade>             steep the stack in your hand at once");
        say(ctx, "  pond <grade> [radius]     turn the water around you to a grade");
        // raise, heaven and myriad are described through translated lines.
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                "message.teldavo_realm_expansion.help.raise",
                "raise"), false);
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                "message.teldavo_realm_expansion.help.raise_top",
                "raise", "top"), false);
        // HeavenLadder.Rules.LAYERS is passed as the int itself, not as a string, unlike the other
        // arguments here.
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                "message.teldavo_realm_expansion.help.raise_heaven",
                "raise", "true_immortal", "great_dao_saint", HeavenLadder.Rules.LAYERS), false);
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                "message.teldavo_realm_expansion.help.heaven",
                "heaven", "heaven set", "full"), false);
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                "message.teldavo_realm_expansion.help.myriad",
                "myriad", "up", "down"), false);
        return 1;
    }

    // ---- /realmexpansion setlayer <n> ----

    private static int setLayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Works only on the caller's own data, even though it sits among the operator commands.
        ServerPlayer player = ctx.getSource().m_81375_();
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Realm Expansion] No cultivation data found for you."));
            return 0;
        }
        int want = IntegerArgumentType.getInteger(ctx, "layer");
        // Bounded by the locked preset's layer count, not by the count of the caller's current
        // realm. Asking for 12 against 10 layers is refused.
        int totalLayers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
        if (want > totalLayers) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "[Realm Expansion] A realm only has " + totalLayers + " layers."));
            return 0;
        }
        // The layer itself is not moved here: progress is cleared, and raise is pointed to.
        data.setCultivationProgress(0L);
        say(ctx, "[Realm Expansion] Progress cleared. Break through to settle on layer " + want
                + " - layers are stored on your character, so this nudges rather than teleports.");
        // The follow-up line names /realmexpansion raise as the command that actually moves a
        // layer.
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                "message.teldavo_realm_expansion.setlayer.raise", "/realmexpansion raise"), false);
        return 1;
    }

    // ---- /realmexpansion settotal <realm> <value> ----
    // Sets a realm total and divides it down to the sub-stages and layers the climb reads.

    private static int setTotal(CommandContext<CommandSourceStack> ctx) {
        Realm realm = resolveRealm(ctx);
        if (realm == null) return 0;
        // The argument type already keeps the value at 1 or more.
        long value = LongArgumentType.getLong(ctx, "value");

        RealmExpansionConfig.Choice total = RealmExpansionConfig.REALM_VALUES.get(realm);
        if (total == null) {
            say(ctx, "[Realm Expansion] " + realm + " has no configurable total.");
            return 0;
        }
        // The new total is written and then persisted before releaseGameNumbers and the sync read
        // it.
        total.write(value);
        total.persist();

        // A hand-set number is meant to be charged, so the base mod's numbers step aside.
        RealmExpansionConfig.releaseGameNumbers();

        // Synced twice, as resync does.
        ValueSync.syncAll();
        ValueSync.syncAll();

        // The reply reads the total back from the entry rather than echoing the typed value.
        say(ctx, "[Realm Expansion] " + realm + " set to " + Big.both(total.number())
                + " and divided down through its sub-stages and layers.");
        return 1;
    }

    // ---- /realmexpansion applypreset <preset> ----
    // Point the curve selector at the preset and let the sync fill every value from it.

    private static int applyPreset(CommandContext<CommandSourceStack> ctx) {
        String raw = StringArgumentType.getString(ctx, "preset");
        CurvePreset preset = CurvePreset.byName(raw);
        // An unknown or non-real preset is refused by testing real(), and the error lists the
        // display name of every real preset.
        if (!preset.real()) {
            StringBuilder known = new StringBuilder();
            for (CurvePreset candidate : CurvePreset.values()) {
                if (candidate.real()) {
                    if (known.length() > 0) known.append(", ");
                    known.append(candidate.display);
                }
            }
            ctx.getSource().m_81352_(Component.m_237113_(
                    "[Realm Expansion] Unknown preset '" + raw + "'. Try one of: " + known));
            return 0;
        }
        // Any throwable while setting or saving the selector ends the command before the sync
        // runs, and the reply asks the caller to try again.
        try {
            RealmExpansionConfig.CURVE_PRESET.set(preset.display);
            RealmExpansionConfig.CURVE_PRESET.save();
        } catch (Throwable notWritable) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "[Realm Expansion] Could not write the config just now. Try again."));
            return 0;
        }
        // One sync fills every value from the newly selected curve.
        ValueSync.syncAll();

        // costOf uses the current per-realm layer counts and Peak settings, so the figures match
        // the layers players actually climb.
        say(ctx, "[Realm Expansion] Applied '" + preset.display + "'. Mortal now costs "
                + Big.both(costOf(preset, Realm.MORTAL))
                + " and Qi Refining "
                + Big.both(costOf(preset, Realm.QI_REFINING))
                + ".");
        // The line above said what a climb costs; this one names what the curve pays.
        sayRewards(ctx, "message.teldavo_realm_expansion.preset.applied_rewards", preset);
        say(ctx, "  Every value in the Expansion tab was rewritten. Hand-edit from here.");
        return 1;
    }

    // ---- /realmexpansion resync ----
    // Run the total-to-parts sync on demand, so the sub-stages and layers catch up to the totals.

    private static int resync(CommandContext<CommandSourceStack> ctx) {
        // No config value is changed here; only the sync runs. The command always returns 1, and
        // verify is the way to check the outcome.
        ValueSync.syncAll();
        ValueSync.syncAll();
        say(ctx, "[Realm Expansion] Settled. Run /realmexpansion verify to confirm.");
        return 1;
    }

    // ---- /realmexpansion usemynumbers <true|false> ----

    private static int useMyNumbers(CommandContext<CommandSourceStack> ctx) {
        // true means this config's own requirements apply.
        boolean mine = BoolArgumentType.getBool(ctx, "on");
        try {
            // The option stores the opposite: whether the base mod's numbers are used.
            RealmExpansionConfig.USE_GAME_NUMBERS.set(!mine);
            RealmExpansionConfig.USE_GAME_NUMBERS.save();
        } catch (Throwable notWritable) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "[Realm Expansion] Could not write the config just now. Try again."));
            return 0;
        }
        // Pushed now, not waiting on the next reload.
        ValueSync.syncAll();
        // Switching to the base mod's numbers keeps the typed values stored, so switching back
        // later restores them.
        say(ctx, "[Realm Expansion] " + (mine
                ? "This config's own requirements are now in force."
                : "The base mod's own requirements are now in force; your typed values are kept."));
        return 1;
    }
}
