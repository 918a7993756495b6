/* Stand-in for Minecraft's ServerAdvancementManager (plain stand-in written from the mod's callers). */
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The advancements of the data packs ({@code advancements/*.json}), each with its criteria names. */
public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();

    private volatile Map<ResourceLocation, Advancement> advancements = Map.of();

    public ServerAdvancementManager() {
        super(GSON, "advancements");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, Advancement> read = new LinkedHashMap<>();
        files.forEach((id, json) -> {
            // Only the criteria names are read here, and a file without a criteria object still
            // becomes an advancement; the game parses the whole file and logs and skips one it
            // cannot parse.
            Set<String> criteria = json.isJsonObject() && json.getAsJsonObject().has("criteria")
                    && json.getAsJsonObject().get("criteria").isJsonObject()
                    ? json.getAsJsonObject().getAsJsonObject("criteria").keySet() : Set.of();
            read.put(id, new Advancement(id, criteria));
        });
        advancements = read;
    }

    /** getAdvancement: null when there is none of that id */
    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }

    /** getAllAdvancements */
    public Collection<Advancement> m_136028_() {
        return advancements.values();
    }
}
