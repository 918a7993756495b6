/*
 * Carries the star chart from server to client: a position, a facing direction, a pace, two
 * counts, and the spaces with their bodies. The canonical constructor cuts names, bounds spaces
 * and bodies through Rules.bounded, scales the look to unit length and clamps the pace, so
 * decode's output obeys the same limits as what was sent. write and read move the whole record as
 * one byte block built by Rules.encode and rebuilt by Rules.decode. On the client, handle parks
 * the chart in pending, and take hands it out once.
 */
package com.teldavo.realmexpansion.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * The star chart, going from the server to the client: where the traveler
 * is, a unit way to look, a pace, counts of worlds visited and charted, and
 * the bodies of each space.
 */
public record StarChartPacket(
        String here,
        double hereX, double hereY, double hereZ,
        double lookX, double lookY, double lookZ,
        double pace,
        int visited, int charted,
        List<StarChartPacket.Space> spaces) {
    /** The most spaces one message names. */
    public static final int MOST_SPACES = 32;
    /** The most bodies one message names, across all of them. */
    public static final int MOST_BODIES = 128;
    /** The longest a name may be. */
    public static final int LONGEST = 128;
    /** The most bytes the rest of a message may run. */
    public static final int MOST_BYTES = 256 * 1024;

    /** One space and the bodies charted in it. */
    public record Space(String id, List<Body> bodies) {
        public Space {
            // Null bodies become an empty list. The copy is immutable, and List.copyOf rejects
            // null entries.
            id = Rules.cut(id);
            bodies = bodies == null ? List.of() : List.copyOf(bodies);
        }
    }

    /**
     * One body in a space: its name and target, where it is, how big, how it
     * looks, and what is known of it.
     */
    public record Body(
            String name,
            String target,
            double x, double y, double z,
            double radius,
            String texture,
            int glow,
            boolean space,
            int gravity,
            boolean air,
            int floor,
            int qi,
            String element,
            boolean visited) {
        public Body {
            name = Rules.cut(name);
            target = Rules.cut(target);
            // A texture over LONGEST becomes empty rather than cut, unlike name, target and
            // element.
            texture = texture == null || texture.length() > LONGEST ? "" : texture;
            element = Rules.cut(element);
        }
    }

    public StarChartPacket {
        here = Rules.cut(here);
        // Bounding runs first, leaving at most MOST_SPACES spaces and MOST_BODIES bodies in all.
        spaces = Rules.bounded(spaces);
        // The look is scaled to unit length: (3, 0, 4) has length 5 and becomes (0.6, 0, 0.8). A
        // length of 1e-9 or less, NaN or infinity falls back to (0, 0, 1).
        double look = Math.sqrt(lookX * lookX + lookY * lookY + lookZ * lookZ);
        if (look > 1.0e-9 && Double.isFinite(look)) {
            lookX /= look;
            lookY /= look;
            lookZ /= look;
        } else {
            lookX = lookY = 0;
            lookZ = 1;
        }
        // A non-finite pace becomes 0, and a negative pace clamps to 0.
        pace = Double.isFinite(pace) ? Math.max(0, pace) : 0;
    }

    public static void write(StarChartPacket message, FriendlyByteBuf buf) {
        buf.m_130087_(Rules.encode(message));
    }

    public static StarChartPacket read(FriendlyByteBuf buf) {
        // MOST_BYTES goes to buf.m_130101_ along with the read. decode throws
        // IllegalArgumentException on short data or a broken limit.
        return Rules.decode(buf.m_130101_(MOST_BYTES));
    }

    /** Park the chart on the client's thread, to be taken once. */
    public static void handle(StarChartPacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Only a client copy is parked, on the client's thread. A newer chart replaces one that
        // has not been taken yet.
        if (ctx.getDirection().getReceptionSide().isClient()) {
            ctx.enqueueWork(() -> pending = message);
        }
        ctx.setPacketHandled(true);
    }

    private static volatile StarChartPacket pending;

    /** The chart parked, taken once — or none at all. */
    public static StarChartPacket take() {
        StarChartPacket out = pending;
        // Clearing after the read means a second take returns null until another chart arrives.
        pending = null;
        return out;
    }

    /** The byte shape of a message, with no Forge in it. */
    public static final class Rules {
        private Rules() {
        }

        /** Cut a text to the longest. */
        public static String cut(String text) {
            if (text == null) {
                return "";
            }
            // Longer text keeps its first LONGEST characters.
            return text.length() > LONGEST ? text.substring(0, LONGEST) : text;
        }

        /**
         * The spaces and bodies within the most, in order, bodies counted
         * across them all.
         */
        public static List<Space> bounded(List<Space> spaces) {
            if (spaces == null) {
                return List.of();
            }
            List<Space> out = new ArrayList<>();
            // left is a body budget shared across all spaces. Spaces of 100 and 50 bodies keep 100
            // and then 28. Later spaces are still kept, but with no bodies, until MOST_SPACES is
            // reached.
            int left = MOST_BODIES;
            for (Space s : spaces) {
                // The first null space ends the walk, so it and everything after it are dropped.
                if (s == null || out.size() >= MOST_SPACES) {
                    break;
                }
                // The subList view is copied into an immutable list by the Space constructor.
                List<Body> bodies = s.bodies().size() > left ? s.bodies().subList(0, left) : s.bodies();
                left -= bodies.size();
                out.add(new Space(s.id(), bodies));
            }
            return List.copyOf(out);
        }

        public static byte[] encode(StarChartPacket message) {
            // The layout: here, position, look, pace, visited, charted and space count, then for
            // each space its id, its body count, and each body's fields in record order. decode
            // reads fields in exactly this order.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                out.writeUTF(message.here());
                out.writeDouble(message.hereX());
                out.writeDouble(message.hereY());
                out.writeDouble(message.hereZ());
                out.writeDouble(message.lookX());
                out.writeDouble(message.lookY());
                out.writeDouble(message.lookZ());
                out.writeDouble(message.pace());
                out.writeInt(message.visited());
                out.writeInt(message.charted());
                out.writeInt(message.spaces().size());
                for (Space s : message.spaces()) {
                    out.writeUTF(s.id());
                    out.writeInt(s.bodies().size());
                    for (Body b : s.bodies()) {
                        out.writeUTF(b.name());
                        out.writeUTF(b.target());
                        out.writeDouble(b.x());
                        out.writeDouble(b.y());
                        out.writeDouble(b.z());
                        out.writeDouble(b.radius());
                        out.writeUTF(b.texture());
                        out.writeInt(b.glow());
                        out.writeBoolean(b.space());
                        out.writeInt(b.gravity());
                        out.writeBoolean(b.air());
                        out.writeInt(b.floor());
                        out.writeInt(b.qi());
                        out.writeUTF(b.element());
                        out.writeBoolean(b.visited());
                    }
                }
            } catch (IOException cannotHappen) {
                // Names are at most LONGEST characters and the stream writes into memory, so any
                // IOException is wrapped as IllegalStateException.
                throw new IllegalStateException(cannotHappen);
            }
            return bytes.toByteArray();
        }

        public static StarChartPacket decode(byte[] bytes) {
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
                String here = text(in);
                double hx = in.readDouble();
                double hy = in.readDouble();
                double hz = in.readDouble();
                double lx = in.readDouble();
                double ly = in.readDouble();
                double lz = in.readDouble();
                double pace = in.readDouble();
                int visited = in.readInt();
                int charted = in.readInt();
                int count = in.readInt();
                // The space count is checked before the list is sized, so a bad count fails
                // without allocating.
                if (count < 0 || count > MOST_SPACES) {
                    throw new IllegalArgumentException("a chart of " + count + " spaces, past the most, " + MOST_SPACES);
                }
                List<Space> spaces = new ArrayList<>(count);
                int total = 0;
                for (int i = 0; i < count; i++) {
                    String id = text(in);
                    int n = in.readInt();
                    // total adds only non-negative counts, and the check runs before each body
                    // list is sized. With 100 bodies already read, a next count of 29 makes 129
                    // and throws.
                    total += Math.max(0, n);
                    if (n < 0 || total > MOST_BODIES) {
                        throw new IllegalArgumentException("a chart of more than " + MOST_BODIES + " worlds");
                    }
                    List<Body> bodies = new ArrayList<>(n);
                    for (int j = 0; j < n; j++) {
                        // Arguments are evaluated left to right, so these reads follow encode's
                        // order: name, target, x, y, z, radius, texture, glow, space, gravity,
                        // air, floor, qi, element, visited.
                        bodies.add(new Body(text(in), text(in), in.readDouble(), in.readDouble(), in.readDouble(),
                                in.readDouble(), text(in), in.readInt(), in.readBoolean(), in.readInt(), in.readBoolean(),
                                in.readInt(), in.readInt(), text(in), in.readBoolean()));
                    }
                    spaces.add(new Space(id, bodies));
                }
                // The canonical constructor rescales look, clamps pace and reruns bounded, which
                // leaves an already-checked list unchanged.
                return new StarChartPacket(here, hx, hy, hz, lx, ly, lz, pace, visited, charted, spaces);
            } catch (IOException broken) {
                throw new IllegalArgumentException("a chart that ends early", broken);
            }
        }

        private static String text(DataInputStream in) throws IOException {
            // Text over LONGEST is rejected here rather than cut.
            String text = in.readUTF();
            if (text.length() > LONGEST) {
                throw new IllegalArgumentException("a text of " + text.length() + " characters, past the longest, " + LONGEST);
            }
            return text;
        }
    }
}
