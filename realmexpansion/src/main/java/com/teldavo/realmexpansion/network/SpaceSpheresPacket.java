/*
 * Carries, from server to client, the spheres to draw for one world, along with a margin, a sky
 * height and an own-world name. Both record constructors normalise every field, so a message built
 * anywhere, decode included, keeps the same limits. write turns the record into bytes through
 * Rules.encode and hands them to the buffer, and read rebuilds it with Rules.decode, which rejects
 * text and counts past the limits. On the client, handle queues hear, which keeps the latest
 * message overall and per world and bumps told; forget bumps told as well.
 */
package com.teldavo.realmexpansion.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * The spheres of the world a player is in, going from the server to that
 * player, at the planet or in space.
 *
 * <p>Each sphere carries its name, place, size, texture, turn, glow, its air
 * to walk through in space, and whether it is marked, with the point of the
 * mark.
 */
public record SpaceSpheresPacket(
        String world,
        boolean space,
        List<SpaceSpheresPacket.Sphere> spheres,
        double margin,
        double sky,
        String own) {
    /** The most spheres one message carries. */
    public static final int MOST = 256;
    /** The longest a name, place, or skin may be. */
    public static final int LONGEST = 128;
    /** The most bytes the rest of a message may run. */
    public static final int MOST_BYTES = 256 * 1024;

    /** The inside's slack, when no margin is named. */
    public static final double MARGIN = 4.0;

    /** No sky named. */
    public static final double NO_SKY = -1.0e9;

    /**
     * A sphere as the player should see it: what it is called, where it is set,
     * which skin it wears, whether it is marked, and its air to walk through in
     * space, if it has one.
     *
     * <p>A mark needs a finite point; without one the sphere is left unmarked.
     */
    public record Sphere(String name, double x, double y, double z, double radius,
            String texture, float yaw, float pitch, float roll, int glow,
            boolean marked, float markX, float markY, float markZ, double air) {
        /**
         * The name is cut to LONGEST, but a texture that is null or longer than LONGEST becomes
         * empty instead of being cut.
         */
        public Sphere {
            name = Rules.cut(name);
            texture = texture == null || texture.length() > LONGEST ? "" : texture;
            // A mark survives only if it was asked for and all three points are finite. Otherwise
            // the flag and the point are cleared together, so an unmarked sphere always has the
            // point 0, 0, 0.
            if (!marked || !Float.isFinite(markX) || !Float.isFinite(markY) || !Float.isFinite(markZ)) {
                marked = false;
                markX = markY = markZ = 0;
            }
            // NaN and both infinities give 0, and a negative depth clamps to 0: -3 gives 0, while
            // 2.5 stays 2.5.
            air = Double.isNaN(air) || Double.isInfinite(air) ? 0 : Math.max(0, air);
        }

        /** A sphere with no marker to show. */
        public Sphere(String name, double x, double y, double z, double radius, String texture, float yaw, float pitch, float roll, int glow) {
            // Delegates with no mark and no air, so the compact constructor still runs on every
            // field.
            this(name, x, y, z, radius, texture, yaw, pitch, roll, glow, false, 0, 0, 0, 0);
        }

        /** A sphere with nothing of its own to walk through in space. */
        public Sphere(String name, double x, double y, double z, double radius, String texture, float yaw, float pitch, float roll, int glow, boolean marked, float markX, float markY, float markZ) {
            this(name, x, y, z, radius, texture, yaw, pitch, roll, glow, marked, markX, markY, markZ, 0);
        }

        /** Marks set on a sphere at a given place — together, never half. */
        public Sphere marked(double ux, double uy, double uz) {
            // The point is cast to float before the compact constructor checks it, so a value too
            // large for a float drops the mark: marked(1e40, 0, 0) casts 1e40 to float infinity,
            // and the sphere ends up unmarked. Air is carried over unchanged.
            return new Sphere(name, x, y, z, radius, texture, yaw, pitch, roll, glow, true, (float) ux, (float) uy, (float) uz, air);
        }

        /** The same sphere with its air, to walk through in space, set. */
        public Sphere withAir(double depth) {
            // depth goes through the compact constructor, so NaN, infinite or negative depths
            // become 0. decode calls this after building each sphere.
            return new Sphere(name, x, y, z, radius, texture, yaw, pitch, roll, glow, marked, markX, markY, markZ, depth);
        }
    }

    /**
     * world and own are cut to LONGEST, and a null list becomes empty. A list longer than MOST
     * keeps its first 256 entries and is copied into an immutable list; List.copyOf rejects null
     * entries.
     */
    public SpaceSpheresPacket {
        world = Rules.cut(world);
        spheres = spheres == null ? List.of() : List.copyOf(spheres.size() > MOST ? spheres.subList(0, MOST) : spheres);
        // A non-finite margin falls back to MARGIN and a negative one clamps to 0: NaN gives 4.0
        // and -2 gives 0.
        margin = Double.isNaN(margin) || Double.isInfinite(margin) ? MARGIN : Math.max(0, margin);
        // Any non-finite sky becomes NO_SKY, the one value that above treats as no sky named.
        sky = Double.isNaN(sky) || Double.isInfinite(sky) ? NO_SKY : sky;
        own = Rules.cut(own);
    }

    /** A message with the default margin and no sky named. */
    public SpaceSpheresPacket(String world, boolean space, List<Sphere> spheres) {
        this(world, space, spheres, MARGIN);
    }

    /** A message with no sky named and no own world. */
    public SpaceSpheresPacket(String world, boolean space, List<Sphere> spheres, double margin) {
        this(world, space, spheres, margin, NO_SKY, "");
    }

    /** Whether, outside space, a sky is named and there are spheres to show. */
    public boolean above() {
        // The test is exact equality with NO_SKY, so a sky of -1e9 passed in on purpose also
        // counts as unnamed, just like a non-finite one.
        return !space && sky != NO_SKY && !spheres.isEmpty();
    }

    public static void write(SpaceSpheresPacket message, FriendlyByteBuf buf) {
        // The whole message goes as one encoded block, so the field layout lives only in Rules.
        buf.m_130087_(Rules.encode(message));
    }

    public static SpaceSpheresPacket read(FriendlyByteBuf buf) {
        // MOST_BYTES goes to buf.m_130101_ along with the read. decode then throws
        // IllegalArgumentException when the block runs short or breaks a limit.
        return Rules.decode(buf.m_130101_(MOST_BYTES));
    }

    public static void handle(SpaceSpheresPacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Only a copy received on the client is stored, and hear runs on the client's thread
        // through enqueueWork. Any other copy is still marked handled and dropped.
        if (ctx.getDirection().getReceptionSide().isClient()) {
            ctx.enqueueWork(() -> hear(message));
        }
        ctx.setPacketHandled(true);
    }

    /** The last message heard for each world, client side. */
    private static final Map<String, SpaceSpheresPacket> HEARD = new HashMap<>();
    /**
     * Holds the latest message from any world, so a caller can get it without knowing the world.
     */
    private static volatile SpaceSpheresPacket heard;
    /** Counts every message heard and every forgetting. */
    private static volatile int told;

    /**
     * The order is: set heard, replace this world's entry (a repeat for the same world overwrites
     * it), then move told. Comparing two toldCount results shows whether anything was heard or
     * forgotten in between.
     */
    static void hear(SpaceSpheresPacket message) {
        heard = message;
        HEARD.put(message.world(), message);
        told++;
    }

    /** What the server last told the client — or none. */
    public static SpaceSpheresPacket heard() {
        return heard;
    }

    /**
     * The last message the server has sent for a world, or none at all.
     */
    public static SpaceSpheresPacket heard(String world) {
        // A null world returns null without touching the map. Keys are names already cut in the
        // constructor, so a lookup must use the cut name.
        return world == null ? null : HEARD.get(world);
    }

    /** How many times a message was heard or forgotten. */
    public static int toldCount() {
        // The count rises by one for each hear and each forget, and nothing shown resets it.
        return told;
    }

    /** Clear what was heard. */
    public static void forget() {
        // Clears both the latest message and the per-world map, and still counts as a change in
        // told.
        heard = null;
        HEARD.clear();
        told++;
    }

    /** The byte shape of a message, with no Forge in it. */
    public static final class Rules {
        private Rules() {
        }

        /** Cut a name, a place, or a skin to {@link SpaceSpheresPacket#LONGEST}. */
        public static String cut(String text) {
            // Null becomes empty, and longer text keeps its first LONGEST characters: a
            // 200-character name keeps characters 0 to 127.
            if (text == null) {
                return "";
            }
            return text.length() > LONGEST ? text.substring(0, LONGEST) : text;
        }

        public static byte[] encode(SpaceSpheresPacket message) {
            // The layout, in order: world, space flag, sphere count, then for each sphere its
            // name, x, y, z, radius, texture, yaw, pitch, roll, glow, air and mark flag, with the
            // three mark floats only when it is marked, and finally margin, sky and own. decode
            // must read fields in exactly this order.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                out.writeUTF(message.world());
                out.writeBoolean(message.space());
                out.writeInt(message.spheres().size());
                for (Sphere sphere : message.spheres()) {
                    out.writeUTF(sphere.name());
                    out.writeDouble(sphere.x());
                    out.writeDouble(sphere.y());
                    out.writeDouble(sphere.z());
                    out.writeDouble(sphere.radius());
                    out.writeUTF(sphere.texture());
                    out.writeFloat(sphere.yaw());
                    out.writeFloat(sphere.pitch());
                    out.writeFloat(sphere.roll());
                    out.writeInt(sphere.glow());
                    out.writeDouble(sphere.air());
                    out.writeBoolean(sphere.marked());
                    if (sphere.marked()) {
                        out.writeFloat(sphere.markX());
                        out.writeFloat(sphere.markY());
                        out.writeFloat(sphere.markZ());
                    }
                }
                out.writeDouble(message.margin());
                out.writeDouble(message.sky());
                out.writeUTF(message.own());
            } catch (IOException cannotHappen) {
                // Every string is at most LONGEST characters, well under writeUTF's size limit,
                // and the stream writes into memory. Any IOException is therefore wrapped as
                // IllegalStateException rather than declared.
                throw new IllegalStateException(cannotHappen);
            }
            return bytes.toByteArray();
        }

        public static SpaceSpheresPacket decode(byte[] bytes) {
            // All text is read through text, which rejects anything over LONGEST rather than
            // cutting it.
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
                String world = text(in);
                boolean space = in.readBoolean();
                int count = in.readInt();
                // The count is checked before the list is sized, so a negative or oversized count,
                // such as 300, fails before any allocation.
                if (count < 0 || count > MOST) {
                    throw new IllegalArgumentException("a message of " + count + " spheres, past the most, " + MOST);
                }
                List<Sphere> spheres = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    // Java evaluates arguments left to right, so the reads inside this call follow
                    // the encoded order: name, x, y, z, radius, texture, yaw, pitch, roll, glow.
                    Sphere sphere = new Sphere(text(in), in.readDouble(), in.readDouble(), in.readDouble(),
                            in.readDouble(), text(in),
                            in.readFloat(), in.readFloat(), in.readFloat(), in.readInt());
                    // On the wire air comes before the mark flag, so air is read here first, and
                    // the three mark floats are read only when the flag is true.
                    sphere = sphere.withAir(in.readDouble());
                    if (in.readBoolean()) {
                        sphere = sphere.marked(in.readFloat(), in.readFloat(), in.readFloat());
                    }
                    spheres.add(sphere);
                }
                double margin = in.readDouble();
                double sky = in.readDouble();
                // Building through the canonical constructor applies the same normalisation on the
                // client, so a non-finite sky still becomes NO_SKY.
                return new SpaceSpheresPacket(world, space, spheres, margin, sky, text(in));
            } catch (IOException broken) {
                // Running out of bytes surfaces as an IOException and is reported as
                // IllegalArgumentException, the same as a broken limit.
                throw new IllegalArgumentException("a message of spheres that ends early", broken);
            }
        }

        private static String text(DataInputStream in) throws IOException {
            String text = in.readUTF();
            if (text.length() > LONGEST) {
                throw new IllegalArgumentException("a text of " + text.length() + " characters, past the longest, " + LONGEST);
            }
            return text;
        }
    }
}
