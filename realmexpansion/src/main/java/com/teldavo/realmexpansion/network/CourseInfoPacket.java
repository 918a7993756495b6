/*
 * Carries the player's current course from server to client and keeps the last set one in a static
 * field that client code reads with heard(). The compact constructor runs for both built and
 * received packets, so every instance has cut strings, finite coordinates, and clamped radius and
 * seconds. An unset packet, or one with non-finite coordinates, clears the stored course.
 */
package com.teldavo.realmexpansion.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the course currently set for the player, with its target point, radius and
 * remaining seconds. A packet that is not set clears what the client heard.
 */
public record CourseInfoPacket(boolean set, String space, String target, String name,
                               double x, double y, double z, double radius, int seconds) {

    /** A day, in seconds: the most a course may count down. */
    public static final int MOST_SECONDS = 86_400;

    public CourseInfoPacket {
        space = SpaceSpheresPacket.Rules.cut(space);
        target = SpaceSpheresPacket.Rules.cut(target);
        name = SpaceSpheresPacket.Rules.cut(name);
        // Any NaN or infinite coordinate zeroes all three and forces set to false, so the handler
        // drops the course instead of storing a bad point.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            x = y = z = 0;
            set = false;
        }
        radius = Double.isFinite(radius) ? Math.max(0, radius) : 0;
        // Seconds end up in -1 to MOST_SECONDS: 100000 becomes 86400, and -7 becomes -1.
        seconds = Math.max(-1, Math.min(MOST_SECONDS, seconds));
    }

    /** No course. */
    public static CourseInfoPacket none() {
        return new CourseInfoPacket(false, "", "", "", 0, 0, 0, 0, -1);
    }

    public static void write(CourseInfoPacket p, FriendlyByteBuf buf) {
        buf.writeBoolean(p.set());
        buf.m_130072_(p.space(), 128);
        buf.m_130072_(p.target(), 128);
        buf.m_130072_(p.name(), 128);
        buf.writeDouble(p.x());
        buf.writeDouble(p.y());
        buf.writeDouble(p.z());
        buf.writeDouble(p.radius());
        // Shifted up by one so the lowest value, -1, goes out as 0; read subtracts the one again.
        buf.m_130130_(p.seconds() + 1);
    }

    public static CourseInfoPacket read(FriendlyByteBuf buf) {
        boolean set = buf.readBoolean();
        String space = buf.m_130136_(128);
        String target = buf.m_130136_(128);
        String name = buf.m_130136_(128);
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        double radius = buf.readDouble();
        int seconds = buf.m_130242_() - 1;
        return new CourseInfoPacket(set, space, target, name, x, y, z, radius, seconds);
    }

    public static void handle(CourseInfoPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getDirection().getReceptionSide().isClient()) {
            c.enqueueWork(() -> heard = p.set() ? p : null);
        }
        c.setPacketHandled(true);
    }

    /**
     * Volatile so that a course stored by the queued handler is seen by any thread that reads it
     * later.
     */
    private static volatile CourseInfoPacket heard;

    /** The last set course heard, or {@code null} for none. */
    public static CourseInfoPacket heard() { return heard; }

    /** Drop the heard course. */
    public static void forget() { heard = null; }
}
