/* Stand-in for Minecraft's ServerGamePacketListenerImpl (plain stand-in written from the mod's callers). */
package net.minecraft.server.network;

import com.mojang.logging.LogUtils;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.slf4j.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The server's side of one player's connection: keeps the packets sent to the player (the last
 * {@link #KEPT}), checks the player's moves, and kicks a player that floats too long without being
 * allowed to fly.
 */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int KEPT = 256;
    private static final int MAX_FLOATING_TICKS = 80;

    /** connection */
    public final Connection f_9742_;
    /** player */
    public ServerPlayer f_9743_;
    /** server */
    private final MinecraftServer f_9745_;
    /** aboveGroundTickCount */
    private int f_9737_;
    /** aboveGroundVehicleTickCount */
    private int f_9739_;
    private final Deque<Packet<?>> sent = new ArrayDeque<>();
    private boolean disconnected;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.f_9745_ = server;
        this.f_9742_ = connection;
        this.f_9743_ = player;
    }

    /** Once a server tick: counts the ticks the player (and the vehicle ridden) float without support. */
    public void tick() {
        if (disconnected) return;
        ServerPlayer player = f_9743_;
        boolean mayFly = player.m_150110_().f_35936_;
        boolean floating = !mayFly && !player.m_20159_() && !player.m_20096_()
                && player.m_20184_().f_82480_ >= -0.03125;
        if (floating) {
            if (++f_9737_ > MAX_FLOATING_TICKS) {
                LOGGER.warn("{} was kicked for floating too long!", player.m_7755_().getString());
                m_9942_(Component.m_237115_("multiplayer.disconnect.flying"));
                return;
            }
        } else {
            f_9737_ = 0;
        }
        Entity vehicle = player.m_20201_();
        boolean vehicleFloating = vehicle != player && !mayFly && !vehicle.m_20096_()
                && vehicle.m_20184_().f_82480_ >= -0.03125;
        if (vehicleFloating) {
            if (++f_9739_ > MAX_FLOATING_TICKS) {
                LOGGER.warn("{} was kicked for floating a vehicle too long!", player.m_7755_().getString());
                m_9942_(Component.m_237115_("multiplayer.disconnect.flying"));
            }
        } else {
            f_9739_ = 0;
        }
    }

    /**
     * A move the client reports: refused (the player is put back) when it is longer than the
     * player's own motion allows by more than 100 (300 while gliding), squared blocks.
     */
    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        ServerPlayer player = f_9743_;
        double dx = packet.x() - player.m_20185_();
        double dy = packet.y() - player.m_20186_();
        double dz = packet.z() - player.m_20189_();
        double moved = dx * dx + dy * dy + dz * dz;
        double expected = player.m_20184_().m_82556_();
        float allowance = player.m_21255_() ? 300.0F : 100.0F;
        if (moved - expected > (double) allowance) {
            LOGGER.warn("{} moved too quickly! {},{},{}", player.m_7755_().getString(), dx, dy, dz);
            m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
            return;
        }
        player.m_7678_(packet.x(), packet.y(), packet.z(), packet.yRot(), packet.xRot());
    }

    /** teleport: puts the player at the spot and tells the client */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        f_9743_.m_7678_(x, y, z, yRot, xRot);
    }

    /** send */
    public void m_9829_(Packet<?> packet) {
        if (disconnected) return;
        if (sent.size() == KEPT) sent.removeFirst();
        sent.addLast(packet);
    }

    public void send(Packet<?> packet) {
        m_9829_(packet);
    }

    /** The packets sent to the player, oldest first. */
    public List<Packet<?>> sentPackets() {
        return new ArrayList<>(sent);
    }

    /** disconnect: the player leaves the server */
    public void m_9942_(Component reason) {
        if (disconnected) return;
        disconnected = true;
        LOGGER.info("{} lost connection: {}", f_9743_.m_7755_().getString(), reason.getString());
        f_9745_.m_6846_().m_11286_(f_9743_);
    }
}
