/* Stand-in for Forge's NetworkRegistry (plain stand-in written from the mod's callers). */
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    public static final String ABSENT = "ABSENT \uD83E\uDD14";

    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();
    private static volatile Supplier<ServerPlayer> localPlayer = () -> null;

    /** Both sides run in this process and hold the same version, so the version checks always pass. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name);
        if (CHANNELS.putIfAbsent(name, channel) != null) throw new IllegalArgumentException("Network channel " + name + " already registered.");
        return channel;
    }

    public static Predicate<String> acceptMissingOr(String version) {
        return seen -> ABSENT.equals(seen) || version.equals(seen);
    }

    /** The host tells which server player stands for this process's client (null: no client connected). */
    public static void setLocalPlayer(Supplier<ServerPlayer> serverSideOfClient) {
        localPlayer = serverSideOfClient;
    }

    public static ServerPlayer localPlayer() {
        return localPlayer.get();
    }
}
