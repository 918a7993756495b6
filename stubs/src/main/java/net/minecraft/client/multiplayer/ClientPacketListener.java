/* Stand-in for Minecraft's ClientPacketListener (plain stand-in written from the mod's callers). */
package net.minecraft.client.multiplayer;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

/**
 * The client's end of the connection: the registries, recipes and level list the server sent, and
 * the chunk radius it last sent (read by mixin ClientPacketListenerRadiusAccessor as serverChunkRadius).
 */
public class ClientPacketListener {
    private final RegistryAccess registryAccess;
    private final Set<ResourceKey<Level>> levels = new LinkedHashSet<>();
    private final RecipeManager recipeManager = new RecipeManager();
    private int serverChunkRadius;

    public ClientPacketListener(RegistryAccess registryAccess, Set<ResourceKey<Level>> levels, int serverChunkRadius) {
        this.registryAccess = registryAccess;
        this.levels.addAll(levels);
        this.serverChunkRadius = serverChunkRadius;
    }

    public RegistryAccess m_105152_() {
        return registryAccess;
    }

    /** The recipes the server sent (empty until the host hands them over). */
    public RecipeManager m_105141_() {
        return recipeManager;
    }

    public Set<ResourceKey<Level>> m_105151_() {
        return levels;
    }
}
