package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.entity.npc.CultivatorTrades;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.item.CultivationFruitItem;
import com.teldavo.cultivation.item.CultivationPillItem;
import com.teldavo.realmexpansion.config.GreedLevel;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Wandering cultivators trade with each other. A buyer looks for a nearby seller offering something
 * it wants and the seller can spare, then both throw their half of the deal to the other. Depending
 * on greed and morality, the one who catches first may keep the goods and never throw back.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcTrades {

    private NpcTrades() {}

    /** Pure decision rules and timings; {@link #onLevelTick} applies them. */
    public static final class Rules {

        private Rules() {}

        /** How far a buyer looks for sellers. */
        public static final double SIGHT = 16.0D;
        /** Close enough to throw an item over. */
        public static final double CLOSE = 3.0D;
        /** Close enough to actually grab something flying. */
        public static final double CATCH = 1.8D;
        /** A deal that runs longer than this is called off. One minute. */
        public static final long DEAL_TICKS = 1200L;
        /** Thrown items not caught within this time end the deal. */
        public static final long CATCH_TICKS = 10L * 20L;
        /** Wait after a failed deal or search. */
        public static final long FAILED_REST = 2400L;

        /** Breakthrough materials for each realm step. */
        public static final List<String> FOUNDATION =
                List.of("zhuji_dan", "blood_spirit_pill", "dao_foundation_fruit", "foundation_secret");
        public static final List<String> CORE =
                List.of("jiedan_pill", "blood_jiedan_pill", "all_creatures_true_blood",
                        "earth_evil_qi", "heaven_clear_qi", "ningzhen_creation_fruit",
                        "blood_transformation_talisman");

        /** Materials the realm needs for its next breakthrough. Empty for any other realm. */
        public static List<String> materialsFor(String realm) {
            if ("QI_REFINING".equals(realm)) return FOUNDATION;
            if ("FOUNDATION_BUILDING".equals(realm)) return CORE;
            return List.of();
        }

        /** Whether the item path is a breakthrough material. */
        public static boolean material(String path) {
            return FOUNDATION.contains(path) || CORE.contains(path);
        }

        /** A buyer wants a material for its own step it lacks, or a pill it lacks while its bar has room. */
        public static boolean wants(boolean isMaterial, boolean forItsStep, boolean drivingForce, int has, boolean barFull) {
            if (isMaterial) return forItsStep && has == 0;
            if (drivingForce) return has == 0 && !barFull;
            return false;
        }

        /** A seller parts with any material not for its own step, or a pill it owns two or more of. */
        public static boolean spares(boolean isMaterial, boolean forItsStep, boolean drivingForce, int has) {
            if (isMaterial) return !forItsStep && has > 0;
            if (drivingForce) return has > 1;
            return false;
        }

        /** An even coin means the buyer throws first. */
        public static boolean buyerFirst(int coin) {
            return (coin & 1) == 0;
        }

        /**
         * The chance in percent that the catcher cheats. Zero unless greed covets anything and the setting
         * is positive; ruthless greed and an evil catcher each double it, capped at 100.
         */
        public static int cheatPercent(int setting, boolean greedy, boolean ruthless, boolean evil) {
            if (!greedy || setting <= 0) return 0;
            int p = setting;
            if (ruthless) p *= 2;
            if (evil) p *= 2;
            return Math.min(100, p);
        }

        /** Whether the roll falls below the percentage. */
        public static boolean cheats(int roll, int percentage) {
            return roll >= 0 && roll < percentage;
        }
    }

    /** An exchange in progress between a buyer and a seller. */
    private static final class Deal {
        final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension;
        final java.util.UUID buyer;
        final java.util.UUID seller;
        final net.minecraft.world.item.trading.MerchantOffer offer;
        final net.minecraft.world.item.ItemStack goods;
        final List<net.minecraft.world.item.ItemStack> price;
        final boolean buyerFirst;
        final boolean cheat;
        final long deadline;
        Phase phase = Phase.MEET;
        long phaseAt;
        final List<java.util.UUID> flying = new java.util.ArrayList<>();
        final List<net.minecraft.world.item.ItemStack> caught = new java.util.ArrayList<>();
        boolean lost;

        Deal(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension, java.util.UUID buyer,
                java.util.UUID seller, net.minecraft.world.item.trading.MerchantOffer offer,
                net.minecraft.world.item.ItemStack goods, List<net.minecraft.world.item.ItemStack> price,
                boolean buyerFirst, boolean cheat, long now) {
            this.dimension = dimension;
            this.buyer = buyer;
            this.seller = seller;
            this.offer = offer;
            this.goods = goods;
            this.price = price;
            this.buyerFirst = buyerFirst;
            this.cheat = cheat;
            this.deadline = now + Rules.DEAL_TICKS;
            this.phaseAt = now;
        }
    }

    private enum Phase { MEET, FIRST, SECOND }

    private static final Map<java.util.UUID, Deal> DEALS = new HashMap<>();
    /** Everyone taking part in a deal. */
    private static final Set<java.util.UUID> BUSY = new HashSet<>();

    /** Tag on thrown items naming the deal they belong to. */
    static final String DEAL_KEY = "teldavo_realm_expansion.deal";

    private static final String DONE_MESSAGE =
            "message.teldavo_realm_expansion.cultivator.trade_done";
    private static final String CHEAT_MESSAGE =
            "message.teldavo_realm_expansion.cultivator.trade_cheat";

    /** Game time before which an npc will not look for another trade. */
    static final String NEXT_KEY = "teldavo_realm_expansion.trade_next";

    /** Whether the entity takes part in an active deal. */
    public static boolean dealing(Entity npc) {
        return npc != null && BUSY.contains(npc.m_20148_());
    }

    /** A thrown item that belongs to a live deal. */
    public static boolean inDeal(ItemEntity item) {
        CompoundTag tag = item.getPersistentData();
        return tag.m_128403_(DEAL_KEY) && DEALS.containsKey(tag.m_128342_(DEAL_KEY));
    }

    static boolean on() {
        return RealmExpansionConfig.npcTradeWithEachOther();
    }

    /** Alive and not busy with anything else. */
    static boolean free(WanderingCultivatorEntity npc) {
        return npc.m_6084_() && NpcCushions.idle(npc)
                && !npc.isMeditatingOnCushion() && !TreasureRun.carrying(npc);
    }

    /** Looks around for a seller offering something the buyer wants and starts a deal with the first one found. */
    static boolean seek(WanderingCultivatorEntity buyer, ServerLevel level, long now) {
        if (!on() || dealing(buyer)) return false;
        CompoundTag saved = buyer.getPersistentData();
        if (now < saved.m_128454_(NEXT_KEY)) return false;
        saved.m_128356_(NEXT_KEY, now + Rules.FAILED_REST);
        for (WanderingCultivatorEntity seller : level.m_6443_(WanderingCultivatorEntity.class,
                buyer.m_20191_().m_82400_(Rules.SIGHT), other -> other != buyer && other.m_6084_())) {
            if (dealing(seller) || !free(seller)) continue;
            for (MerchantOffer offer : seller.m_6616_()) {
                if (offer.m_45380_()) continue;
                ItemStack goods = offer.m_45368_();
                if (goods.m_41619_() || !wants(buyer, goods.m_41720_()) || !spares(seller, goods.m_41720_())
                        || count(seller.m_35311_(), goods.m_41720_()) < goods.m_41613_()) continue;
                List<ItemStack> price = priceOf(offer);
                if (price == null) continue;
                if (!canPay(buyer.m_35311_(), price)) price = SpiritStoneLevels.payByWorth(buyer.m_35311_(), price);
                if (price == null) continue;
                start(level, buyer, seller, offer, goods.m_41777_(), price, now);
                return true;
            }
        }
        return false;
    }

    /** Whether the npc wants to buy the item. */
    static boolean wants(WanderingCultivatorEntity npc, net.minecraft.world.item.Item item) {
        String path = pathOf(item);
        return Rules.wants(Rules.material(path), Rules.materialsFor(npc.getRealm().name()).contains(path),
                isPill(item), count(npc.m_35311_(), item), barFull(npc));
    }

    /** Whether the npc can give up the item. */
    static boolean spares(WanderingCultivatorEntity npc, net.minecraft.world.item.Item item) {
        String path = pathOf(item);
        return Rules.spares(Rules.material(path), Rules.materialsFor(npc.getRealm().name()).contains(path),
                isPill(item), count(npc.m_35311_(), item));
    }

    /** The offer's cost as spirit stones, or null if it is empty or asks for anything else. */
    private static List<ItemStack> priceOf(MerchantOffer offer) {
        List<ItemStack> price = new ArrayList<>();
        for (ItemStack cost : new ItemStack[]{offer.m_45358_(), offer.m_45364_()}) {
            if (cost.m_41619_()) continue;
            if (!CultivatorTrades.isSpiritStone(cost.m_41720_())) return null;
            price.add(cost.m_41777_());
        }
        return price.isEmpty() ? null : price;
    }

    /** Whether the buyer's pack covers the whole price. */
    private static boolean canPay(SimpleContainer pack, List<ItemStack> price) {
        Map<net.minecraft.world.item.Item, Integer> owed = new HashMap<>();
        for (ItemStack cost : price) {
            owed.merge(cost.m_41720_(), cost.m_41613_(), Integer::sum);
        }
        for (Map.Entry<net.minecraft.world.item.Item, Integer> e : owed.entrySet()) {
            if (count(pack, e.getKey()) < e.getValue()) return false;
        }
        return true;
    }

    /** Begin a deal and stop the seller where he stands. */
    private static void start(ServerLevel level, WanderingCultivatorEntity buyer,
            WanderingCultivatorEntity seller, MerchantOffer offer, ItemStack goods,
            List<ItemStack> price, long now) {
        boolean buyerFirst = Rules.buyerFirst(buyer.m_217043_().m_188503_(2));
        WanderingCultivatorEntity cheater = buyerFirst ? seller : buyer;
        GreedLevel greed = Greed.level();
        int chance = Rules.cheatPercent(RealmExpansionConfig.npcCheatChance(),
                greed != null && greed.covetsAnything(), greed == GreedLevel.RUTHLESS,
                MoralityHelper.isEvil(cheater.getMorality()));
        boolean cheat = Rules.cheats(buyer.m_217043_().m_188503_(100), chance);
        Deal deal = new Deal(level.m_46472_(), buyer.m_20148_(), seller.m_20148_(), offer, goods, price,
                buyerFirst, cheat, now);
        DEALS.put(buyer.m_20148_(), deal);
        BUSY.add(buyer.m_20148_());
        BUSY.add(seller.m_20148_());
        seller.m_21573_().m_26573_();
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        if (DEALS.isEmpty() || level.m_46467_() % 5L != 0L) return;
        long now = level.m_46467_();
        for (Deal deal : new ArrayList<>(DEALS.values())) {
            if (deal.dimension != level.m_46472_()) continue;
            try {
                step(level, deal, now);
            } catch (Throwable broken) {
                end(level, deal, now, false);
            }
        }
    }

    private static void step(ServerLevel level, Deal deal, long now) {
        Entity b = level.m_8791_(deal.buyer);
        Entity s = level.m_8791_(deal.seller);
        if (!(b instanceof WanderingCultivatorEntity buyer)
                || !(s instanceof WanderingCultivatorEntity seller)
                || !free(buyer) || !free(seller)
                || now > deal.deadline || deal.lost) {
            end(level, deal, now, false);
            return;
        }
        // Both face each other while the deal runs.
        buyer.m_21563_().m_24960_(seller, 30.0F, 30.0F);
        seller.m_21563_().m_24960_(buyer, 30.0F, 30.0F);

        switch (deal.phase) {
            case MEET -> {
                seller.m_21573_().m_26573_();
                if (buyer.m_20280_(seller) > Rules.CLOSE * Rules.CLOSE) {
                    if (now % 20L == 0L) buyer.m_21573_().m_5624_(seller, 0.9D);
                    return;
                }
                buyer.m_21573_().m_26573_();
                // The first thrower no longer has its half; call the deal off.
                if (!throwSide(level, deal, buyer, seller, deal.buyerFirst)) {
                    end(level, deal, now, false);
                    return;
                }
                deal.phase = Phase.FIRST;
                deal.phaseAt = now;
            }
            case FIRST, SECOND -> {
                boolean buyerThrew = (deal.phase == Phase.FIRST) == deal.buyerFirst;
                WanderingCultivatorEntity catcher = buyerThrew ? seller : buyer;
                catchThrown(level, deal, catcher, now);
                if (deal.lost) {
                    end(level, deal, now, false);
                    return;
                }
                if (!deal.flying.isEmpty()) {
                    if (now - deal.phaseAt > Rules.CATCH_TICKS) end(level, deal, now, false);
                    return;
                }
                if (deal.phase == Phase.FIRST) {
                    if (deal.cheat) {
                        cheat(level, deal, catcher, buyerThrew ? buyer : seller);
                        end(level, deal, now, true);
                        return;
                    }
                    if (!throwSide(level, deal, buyer, seller, !deal.buyerFirst)) {
                        end(level, deal, now, false);
                        return;
                    }
                    deal.caught.clear();
                    deal.phase = Phase.SECOND;
                    deal.phaseAt = now;
                } else {
                    complete(level, deal, buyer, seller);
                    end(level, deal, now, true);
                }
            }
        }
    }

    /** Throws one side's half of the deal to the other, if the thrower still has all of it. */
    private static boolean throwSide(ServerLevel level, Deal deal, WanderingCultivatorEntity buyer,
            WanderingCultivatorEntity seller, boolean buyerThrows) {
        WanderingCultivatorEntity from = buyerThrows ? buyer : seller;
        WanderingCultivatorEntity to = buyerThrows ? seller : buyer;
        List<ItemStack> half = buyerThrows ? deal.price : List.of(deal.goods);
        if (!canPay(from.m_35311_(), half)) return false;
        // Like stacks go out as one item so they cannot merge away in flight.
        List<ItemStack> thrown = new ArrayList<>();
        for (ItemStack one : half) {
            take(from.m_35311_(), one.m_41720_(), one.m_41613_());
            ItemStack into = null;
            for (ItemStack t : thrown) {
                if (ItemStack.m_150942_(t, one) && t.m_41613_() + one.m_41613_() <= t.m_41741_()) {
                    into = t;
                    break;
                }
            }
            if (into != null) into.m_41769_(one.m_41613_());
            else thrown.add(one.m_41777_());
        }
        for (ItemStack one : thrown) {
            deal.flying.add(toss(level, from, to, one, deal.buyer));
        }
        from.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        level.m_5594_(null, from.m_20183_(), net.minecraft.sounds.SoundEvents.f_12019_,
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.5F, 0.7F);
        return true;
    }

    private static java.util.UUID toss(ServerLevel level, LivingEntity from, LivingEntity to,
            ItemStack stack, java.util.UUID dealId) {
        ItemEntity item = new ItemEntity(level, from.m_20185_(), from.m_20188_() - 0.3D,
                from.m_20189_(), stack);
        Vec3 way = to.m_20182_().m_82546_(from.m_20182_());
        item.m_20334_(way.f_82479_ * 0.1D, 0.25D, way.f_82481_ * 0.1D);
        item.m_32052_(from.m_20148_());
        item.m_32010_(40);
        item.getPersistentData().m_128362_(DEAL_KEY, dealId);
        level.m_7967_(item);
        return item.m_20148_();
    }

    private static void catchThrown(ServerLevel level, Deal deal, WanderingCultivatorEntity catcher, long now) {
        Iterator<java.util.UUID> it = deal.flying.iterator();
        while (it.hasNext()) {
            Entity raw = level.m_8791_(it.next());
            if (!(raw instanceof ItemEntity item) || !item.m_6084_()) {
                it.remove();
                deal.lost = true;
                continue;
            }
            if (catcher.m_20280_(item) <= Rules.CATCH * Rules.CATCH) {
                ItemStack got = item.m_32055_().m_41777_();
                ItemStack left = catcher.m_35311_().m_19173_(got.m_41777_());
                if (!left.m_41619_()) catcher.m_19983_(left);
                deal.caught.add(got);
                item.m_146870_();
                it.remove();
            } else if (now % 20L == 0L) {
                catcher.m_21573_().m_5624_(item, 0.9D);
            }
        }
    }

    private static void complete(ServerLevel level, Deal deal, WanderingCultivatorEntity buyer,
            WanderingCultivatorEntity seller) {
        deal.offer.m_45374_();
        tell(level, buyer, Component.m_237110_(DONE_MESSAGE, seller.m_5446_(), buyer.m_5446_(),
                named(List.of(deal.goods)), named(deal.price)));
    }

    /** The catcher keeps what was thrown and never sends his half; the cheated one turns on him. */
    private static void cheat(ServerLevel level, Deal deal, WanderingCultivatorEntity cheater,
            WanderingCultivatorEntity cheated) {
        for (ItemStack kept : deal.caught) {
            TreasureRun.carry(cheater, kept);
        }
        cheated.addFavorabilityToward(cheater, -100);
        if (cheated.canUseCombatTarget(cheater)) {
            cheated.m_6710_(cheater);
        }
        tell(level, cheater, Component.m_237110_(CHEAT_MESSAGE, cheater.m_5446_(),
                cheated.m_5446_(), named(deal.caught)));
    }

    private static void end(ServerLevel level, Deal deal, long now, boolean happened) {
        DEALS.remove(deal.buyer);
        BUSY.remove(deal.buyer);
        BUSY.remove(deal.seller);
        // A finished deal waits the configured interval; a failed one rests a shorter while.
        long next = happened
                ? now + RealmExpansionConfig.npcTradeEveryMinutes() * 1200L
                : now + Rules.FAILED_REST;
        for (java.util.UUID id : new java.util.UUID[]{deal.buyer, deal.seller}) {
            Entity e = level.m_8791_(id);
            if (e != null) e.getPersistentData().m_128356_(NEXT_KEY, next);
        }
    }

    private static String pathOf(net.minecraft.world.item.Item item) {
        net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
        return key != null && "teldavo_cultivation".equals(key.m_135827_()) ? key.m_135815_() : "";
    }

    private static boolean isPill(net.minecraft.world.item.Item item) {
        return item instanceof CultivationPillItem || item instanceof CultivationFruitItem;
    }

    private static boolean barFull(WanderingCultivatorEntity npc) {
        return npc.getCultivationProgress() >= npc.getMaxCultivation();
    }

    private static MutableComponent named(List<ItemStack> stacks) {
        MutableComponent out = Component.m_237119_();
        boolean first = true;
        for (ItemStack stack : stacks) {
            if (!first) out.m_130946_(" + ");
            first = false;
            if (stack.m_41613_() > 1) out.m_130946_(stack.m_41613_() + " ");
            out.m_7220_(stack.m_41786_());
        }
        return out;
    }

    private static void tell(ServerLevel level, Entity near, Component line) {
        for (net.minecraft.server.level.ServerPlayer player : level.m_6907_()) {
            if (player.m_20280_(near) <= 24.0D * 24.0D) player.m_5661_(line, true);
        }
    }

    private static int count(SimpleContainer pack, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < pack.m_6643_(); i++) {
            ItemStack stack = pack.m_8020_(i);
            if (stack.m_150930_(item)) n += stack.m_41613_();
        }
        return n;
    }

    private static void take(SimpleContainer pack, net.minecraft.world.item.Item item, int amount) {
        int owed = amount;
        for (int i = 0; i < pack.m_6643_() && owed > 0; i++) {
            ItemStack stack = pack.m_8020_(i);
            if (!stack.m_150930_(item)) continue;
            int out = Math.min(owed, stack.m_41613_());
            stack.m_41774_(out);
            if (stack.m_41619_()) pack.m_6836_(i, ItemStack.f_41583_);
            owed -= out;
        }
        pack.m_6596_();
    }

    /** The static deal state would otherwise outlive the server. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        DEALS.clear();
        BUSY.clear();
    }

}
