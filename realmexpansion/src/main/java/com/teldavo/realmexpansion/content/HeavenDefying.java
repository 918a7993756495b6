/*
 * Broadcasts a red server-wide message when a player reaches a realm after a breakthrough whose
 * success rate was at most 10 percent. The calls must come in order: rolled stores the rate on a
 * won roll, landing moves it from ROLLED into LANDING, and tell reads LANDING to decide whether to
 * broadcast. Both maps are keyed by player UUID and are cleared when the player dies or logs out.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 逆天 —— 以极低成功率（不超过 10%）突破的玩家，向全服广播一条消息。
 *
 * 突破成功时记下此次成功率，落定时转存，之后再据此判断是否广播。
 *
 * 纯函数在 {@link Rules} 中，可单测。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HeavenDefying {
    private HeavenDefying() {
    }

    /** 逆天广播：{玩家, 境界, 成功%}。 */
    static final String TOLD = "message.teldavo_realm_expansion.heaven_defying";

    /** 逆天判定 —— 纯数据，可单测。 */
    public static final class Rules {
        private Rules() {
        }

        /** 成功率（百分比）不超过此值即为逆天。 */
        public static final double LEGEND_AT = 10.0;

        /** 无记录。 */
        public static final double NONE = -1.0;

        /** 必成的成功率。 */
        public static final double CERTAIN = 100.0;

        /**
         * 逆天：达成大境界，且成功率在 (0, {@link #LEGEND_AT}] 之内。
         */
        public static boolean legend(boolean reachedGreat, double successPct) {
            // Example: 8.5 and 10.0 qualify, while 0, NONE (-1) and CERTAIN (100) do not. A
            // missing or certain rate therefore never triggers a broadcast.
            return reachedGreat && successPct > 0 && successPct <= LEGEND_AT;
        }

        /** 用于显示的整数百分比；无成功率时为 0。 */
        public static int odds(double successPct) {
            // Non-positive rates, NONE included, show as 0 instead of being passed to whole.
            return successPct > 0 ? BreakthroughOdds.Rules.whole(successPct) : 0;
        }
    }

    /** 玩家 uuid → 突破成功时记下的成功率，落定时取出。 */
    private static final Map<UUID, Double> ROLLED = new ConcurrentHashMap<>();

    /** 落定时的成功率，供 {@link #landingChance} 读取；死亡或下线时清除。 */
    private static final Map<UUID, Double> LANDING = new ConcurrentHashMap<>();

    /** 突破判定后：成功则记下此次成功率（渡劫巅峰记为必成），失败则清除。 */
    public static void rolled(ServerPlayer player, CultivationData data, boolean endless, boolean won) {
        if (player == null)
            return;
        UUID id = player.m_20148_();
        // A lost roll or missing data removes any pending rate, so a later landing cannot pick up
        // a stale one.
        if (won && data != null) {
            // Tribulation transcendence at PEAK is recorded as CERTAIN instead of asking
            // BreakthroughPlaces, which keeps it from ever counting as heaven-defying.
            double rate = data.getRealm() == Realm.TRIBULATION_TRANSCENDENCE && data.getSubStage() == SubStage.PEAK
                    ? Rules.CERTAIN : BreakthroughPlaces.placedTotal(player, data, endless);
            // NaN or infinite rates are stored as NONE, so legend rejects them.
            ROLLED.put(id, Double.isFinite(rate) ? rate : Rules.NONE);
        } else
            ROLLED.remove(id);
    }

    public static void landing(ServerPlayer player) {
        if (player == null)
            return;
        Double rate = ROLLED.remove(player.m_20148_());
        // LANDING is always overwritten, with NONE when rolled stored nothing, so a rate from an
        // earlier breakthrough never carries over.
        LANDING.put(player.m_20148_(), rate != null ? rate : Rules.NONE);
    }

    /** 落定时的成功率；无记录者为 {@link Rules#NONE}。 */
    public static double landingChance(ServerPlayer player) {
        if (player == null)
            return Rules.NONE;
        Double rate = LANDING.get(player.m_20148_());
        return rate != null ? rate : Rules.NONE;
    }

    /** 落定后：成功率够低即逆天，全服广播。 */
    public static void tell(ServerPlayer player, Realm reached) {
        if (player == null || reached == null)
            return;
        // The LANDING entry is only read here, not removed; it stays until the next landing, death
        // or logout.
        double rate = landingChance(player);
        // reachedGreat is fixed to true, so only the rate decides; reached supplies just the realm
        // name.
        if (!Rules.legend(true, rate))
            return;
        MinecraftServer server = player.m_20194_();
        if (server == null)
            return;
        Component message = Component
                .m_237110_(TOLD, player.m_5446_(), reached.displayName(),
                        BreakthroughOdds.Rules.percent(Rules.odds(rate)))
                .m_130940_(ChatFormatting.RED);
        server.m_6846_().m_240416_(message, false); // 红字广播
    }

    // ---------- 清理 ----------

    /** 玩家死亡时清除记录。 */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            forget(player.m_20148_());
        }
    }

    /** 玩家下线时清除记录。 */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        forget(event.getEntity().m_20148_());
    }

    static void forget(UUID playerId) {
        // Both maps are cleared together, so a returning player starts with no stored rate in
        // either.
        ROLLED.remove(playerId);
        LANDING.remove(playerId);
    }
}
