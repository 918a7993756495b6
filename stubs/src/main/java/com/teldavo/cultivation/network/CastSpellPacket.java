/* Stand-in for the base mod teldavo_cultivation's CastSpellPacket (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.network;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.spell.Spell;
import com.teldavo.cultivation.event.CapabilityEvents;
import com.teldavo.cultivation.event.SpellExplosionMarker;
import com.teldavo.cultivation.event.ThunderBlinkHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/** The client asks to cast an active spell at a level. */
public record CastSpellPacket(Spell spell, int level) {

    public static void encode(CastSpellPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.spell.ordinal());
        buf.m_130130_(msg.level);
    }

    public static CastSpellPacket decode(FriendlyByteBuf buf) {
        Spell[] all = Spell.values();
        int at = buf.m_130242_();
        return new CastSpellPacket(all[Math.max(0, Math.min(all.length - 1, at))], buf.m_130242_());
    }

    public static void handle(CastSpellPacket msg, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) executeActiveSpell(player, msg.spell, msg.level);
        });
        ctx.setPacketHandled(true);
    }

    /** Casts the spell if the realm and the qi allow; true when it went off. */
    public static boolean executeActiveSpell(ServerPlayer player, Spell spell, int level) {
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null || spell == null || spell.passive()) return false;
        if (data.getRealm().ordinal() < spell.requires().ordinal()) return false;
        if (!data.consumeQi(spell.qiCost())) return false;
        switch (spell) {
            case SHADOW_STEP -> {
                double range = 30.0;
                ThunderBlinkHandler.Destination to = ThunderBlinkHandler.trace(
                        player.m_284548_(), player, player.m_20154_(), range);
                player.m_6021_(to.position().f_82479_, to.position().f_82480_, to.position().f_82481_);
            }
            case THUNDER_BLINK -> {
                ThunderBlinkHandler.Destination to = ThunderBlinkHandler.resolveDestination(
                        player.m_284548_(), player, player.m_20154_(), 8.0 + 4.0 * level);
                player.m_6021_(to.position().f_82479_, to.position().f_82480_, to.position().f_82481_);
            }
            case QI_BLAST -> {
                float damage = 4.0F + 2.0F * level + data.getAttrSpellPower();
                Vec3 centre = player.m_20182_().m_82549_(player.m_20154_().m_82490_(3.0));
                SpellExplosionMarker.begin(damage);
                try {
                    for (LivingEntity hit : player.m_284548_().m_6443_(LivingEntity.class,
                            new AABB(centre.f_82479_ - 2, centre.f_82480_ - 2, centre.f_82481_ - 2,
                                    centre.f_82479_ + 2, centre.f_82480_ + 2, centre.f_82481_ + 2),
                            e -> e != player && e.m_6084_())) {
                        hit.m_6469_(player.m_269291_().m_269075_(player), damage);
                    }
                } finally {
                    SpellExplosionMarker.end();
                }
            }
            default -> {
                return false;
            }
        }
        CapabilityEvents.syncToClient(player);
        return true;
    }
}
