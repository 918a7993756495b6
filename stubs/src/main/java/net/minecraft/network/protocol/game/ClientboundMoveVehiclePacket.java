/* Stand-in for Minecraft's ClientboundMoveVehiclePacket (plain stand-in written from the mod's callers). */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Where a ridden vehicle stands and how it faces, when the packet was made. */
public class ClientboundMoveVehiclePacket implements Packet<ClientGamePacketListener> {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;

    public ClientboundMoveVehiclePacket(Entity vehicle) {
        this.x = vehicle.m_20185_();
        this.y = vehicle.m_20186_();
        this.z = vehicle.m_20189_();
        this.yRot = vehicle.m_146908_();
        this.xRot = vehicle.m_146909_();
    }

    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    public float yRot() { return yRot; }
    public float xRot() { return xRot; }
}
