/* Stand-in for the base mod teldavo_cultivation's NascentSoulBodyVisualHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.phys.Vec3;

/** While a nascent soul travels out of its body, the body stays where it was left. */
public final class NascentSoulBodyVisualHandler {
    /** Where a soul's body stands and which way it faces. */
    public record BodyAnchor(Vec3 pos, float yRot) {
    }

    private static final Map<Integer, BodyAnchor> ANCHORS = new ConcurrentHashMap<>();

    private NascentSoulBodyVisualHandler() {
    }

    public static Optional<BodyAnchor> bodyAnchorFor(int entityId) {
        return Optional.ofNullable(ANCHORS.get(entityId));
    }

    public static void leaveBody(int entityId, Vec3 pos, float yRot) {
        ANCHORS.put(entityId, new BodyAnchor(pos, yRot));
    }

    public static void returnToBody(int entityId) {
        ANCHORS.remove(entityId);
    }
}
