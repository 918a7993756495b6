/* Stand-in for the base mod teldavo_cultivation's RequestBreakthroughPacket (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.network;

import com.teldavo.cultivation.cultivation.BreakthroughAdmission;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.ProgressionState;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.CapabilityEvents;
import com.teldavo.cultivation.event.TribulationHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * The breakthrough key. On the server: refuse (with a line saying why), roll, pay the material,
 * then either start the tribulation a great realm needs or complete the step at once.
 */
public class RequestBreakthroughPacket {
    public static final String NOT_READY = "message.teldavo_cultivation.breakthrough.not_ready";

    /** An endless breakthrough climbs past the last Qi Refining layer instead of leaving the realm. */
    private final boolean endless;

    public RequestBreakthroughPacket(boolean endless) {
        this.endless = endless;
    }

    public boolean endless() {
        return endless;
    }

    public static void encode(RequestBreakthroughPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.endless);
    }

    public static RequestBreakthroughPacket decode(FriendlyByteBuf buf) {
        return new RequestBreakthroughPacket(buf.readBoolean());
    }

    public static void handle(RequestBreakthroughPacket msg, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) processServerRequest(player, msg);
        });
        ctx.setPacketHandled(true);
    }

    public static void processServerRequest(ServerPlayer player, RequestBreakthroughPacket msg) {
        // The lambda reads msg before player, so it compiles to lambda$processServerRequest$1(msg, player, data).
        CultivationCapability.get(player).ifPresent(data -> {
            boolean endless = msg.endless;
            long qiLayer = data.getQiLayer();
            if (data.isInTribulation()) {
                player.displayClientMessage(Component.m_237115_("message.teldavo_cultivation.breakthrough.in_tribulation"), true);
                return;
            }
            if (endless && !(data.getRealm() == Realm.QI_REFINING && qiLayer >= ProgressionState.FOUNDATION_LAYER
                    && BreakthroughAdmission.canEndless(data))) {
                player.displayClientMessage(Component.m_237115_("message.teldavo_cultivation.breakthrough.endless_locked"), true);
                return;
            }
            if (!data.canBreakthrough()) {
                player.displayClientMessage(Component.m_237115_(NOT_READY), true);
                return;
            }
            if (!endless && !BreakthroughAdmission.ready(player, data)) {
                player.displayClientMessage(Component.m_237110_("message.teldavo_cultivation.breakthrough.missing",
                        new ItemStack(BreakthroughAdmission.requirementItem(data)).m_41786_()), true);
                return;
            }
            continueLegacyBreakthrough(player, data, msg);
        });
    }

    /** The roll and the material, then: a great realm brings its tribulation, any other step completes at once. */
    public static void continueLegacyBreakthrough(ServerPlayer player, CultivationData data, RequestBreakthroughPacket msg) {
        if (!BreakthroughAdmission.roll(player, data, msg.endless)) {
            CapabilityEvents.syncToClient(player);
            return;
        }
        if (!msg.endless && !BreakthroughAdmission.settleSuccess(player, data)) return;
        Realm oldRealm = data.getRealm();
        SubStage oldStage = data.getSubStage();
        if (msg.endless) {
            data.setQiLayer(data.getQiLayer() + 1);
            data.setCultivationProgress(0L);
            data.progression().resetRoll();
            player.m_5661_(Component.m_237110_("message.teldavo_cultivation.breakthrough.endless", data.getQiLayer()), false);
            CapabilityEvents.syncToClient(player);
            return;
        }
        boolean greatRealm = data.getSubStage() == SubStage.PEAK
                && oldRealm.ordinal() >= Realm.FOUNDATION_BUILDING.ordinal() && oldRealm.allowsOrdinaryBreakthrough();
        if (greatRealm) {
            int rank = oldRealm.majorRank();
            int waves = 1 + rank / 2;
            int bolts = 2 + rank;
            int damage = 2 + 2 * rank;
            TribulationHandler.beginTribulation(player, data, waves, bolts, damage);
            player.m_5661_(Component.m_237110_("message.teldavo_cultivation.tribulation.begins",
                    oldRealm.displayName(), Realm.formatTribulationCount(waves, bolts)), false);
            return;
        }
        TribulationHandler.completeBreakthrough(player, data, oldRealm, oldStage, false, true);
    }
}
