/*
 * Softens tribulation damage for a server player whose feet or head block holds water with a tier,
 * and cancels knockback in the same game tick. onHurt checks the switch, the damage source and the
 * tier from tierAround, then records the player's id with the current game time in STRUCK. It
 * scales the amount through reduction. onKnockBack cancels only when the stored time equals the
 * current time. Logout and server level unload remove entries so the map does not keep ids of
 * players who are gone.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.event.TribulationHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 泡在灵水里渡劫：落到身上的天劫伤害按灵水品阶减弱，且同一 tick 内不被击退。
 *
 * <p>两层效果：
 * <ol>
 *   <li>灵水减伤：按品阶对天劫伤害 ×(1 - reduction)</li>
 *   <li>击退免疫：被劫击中后本 tick 不被击退</li>
 * </ol>
 *
 * <p>总开关为 {@link WaterNumbers#tribulationShelter}。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TribulationShelter {

    /**
     * Only static handlers and helpers live here; the class is never instantiated.
     */
    private TribulationShelter() {
    }

    /** gameTime 标记：本 tick 玩家被天劫击中过 → 抑制本 tick 的击退。 */
    private static final Map<UUID, Long> STRUCK = new HashMap<>();

    /**
     * 品阶 → 天劫减伤比例，逐阶递增。
     *
     * @param tier 脚下或头部所在格里最强的灵水品阶（null = 无减伤）
     * @return 减伤比例 [0.0, 0.75]
     */
    public static double reduction(WaterGrade tier) {
        // A null tier means no water with a tier was found, so the damage passes through
        // unchanged.
        if (tier == null) return 0.0;
        return switch (tier) {
            case INFERIOR -> 0.10;
            case LOW      -> 0.20;
            case MID      -> 0.30;
            case HIGH     -> 0.40;
            case TOP      -> 0.50;
            case SUPREME  -> 0.60;
            // This is the top of the range. At 0.75, 20 damage becomes 20 × 0.25 = 5.
            case IMMORTAL -> 0.75;
            default       -> 0.0;
        };
    }

    /** 应用减伤到原始天劫伤害。 */
    public static float sheltered(float originalAmount, WaterGrade tier) {
        // Multiplies by the share that remains. For example, 10 damage with HIGH gives 10 × (1 −
        // 0.40) = 6.0.
        return (float) (originalAmount * (1.0 - reduction(tier)));
    }

    /** 取两个品阶里更高的一个（容忍 null）。 */
    public static WaterGrade better(WaterGrade a, WaterGrade b) {
        if (a == null) return b;
        if (b == null) return a;
        // Compares by enum declaration order, so the later-declared grade counts as stronger. On a
        // tie it returns a.
        return a.ordinal() >= b.ordinal() ? a : b;
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!WaterNumbers.tribulationShelter) return;
        // Only server players are affected; other entities take full damage.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!TribulationHandler.isTribulationDamage(event.getSource())) return;

        // 脚下或头部所在格里最强的那汪灵水决定保护力度
        WaterGrade tier = tierAround(sp);
        // Without water, the player is not marked, so knockback from this strike still applies.
        if (tier == null) return;

        // 标记：本 tick 抑制击退
        STRUCK.put(sp.m_20148_(), sp.m_9236_().m_46467_());
        // The mark is stored before the amount changes, so it is in place when knockback for this
        // hit fires later in the same tick.
        event.setAmount(sheltered(event.getAmount(), tier));
    }

    /** 击退免疫：本 tick 该玩家刚被劫中 → 取消。 */
    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        Long t = STRUCK.get(sp.m_20148_());
        // An entry from an earlier tick no longer matches. Stale entries are left in the map and
        // overwritten on the next strike.
        if (t != null && t == sp.m_9236_().m_46467_()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the leaving player's mark so the map does not grow with each login.
        STRUCK.remove(event.getEntity().m_20148_());
    }

    /** 服务端世界卸载：清空 STRUCK，防止死 UUID 积累。 */
    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) return;
        // Clears the marks of all players, not just those in the level being unloaded. Losing a
        // mark only means a knockback in that tick is no longer cancelled.
        STRUCK.clear();
    }

    /**
     * 找玩家"脚下或头部所在格"里的最强灵水品阶。
     */
    private static WaterGrade tierAround(ServerPlayer player) {
        Level level = player.m_9236_();
        BlockPos feet = player.m_20183_();
        BlockPos head = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());
        WaterGrade feetTier = SpiritualWater.tierOf(level.m_8055_(feet));
        // When head and feet are in the same block, the state is read once. better(feetTier, null)
        // then returns feetTier unchanged.
        WaterGrade headTier = head.equals(feet) ? null
                : SpiritualWater.tierOf(level.m_8055_(head));
        return better(feetTier, headTier);
    }
}
