/* Stand-in for Minecraft's SimpleJsonResourceReloadListener (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/** Reads every .json file of one folder, by id without folder and extension. */
public abstract class SimpleJsonResourceReloadListener
        extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String EXTENSION = ".json";

    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> found = new HashMap<>();
        m_278771_(manager, directory, gson, found);
        return found;
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        apply(files, manager, profiler);
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler);

    /** scanDirectory: a broken file is logged and left out */
    public static void m_278771_(ResourceManager manager, String directory, Gson gson,
                                 Map<ResourceLocation, JsonElement> output) {
        int prefix = directory.length() + 1;
        for (Map.Entry<ResourceLocation, Resource> file
                : manager.m_214159_(directory, id -> id.m_135815_().endsWith(EXTENSION)).entrySet()) {
            ResourceLocation location = file.getKey();
            String path = location.m_135815_();
            ResourceLocation id = new ResourceLocation(location.m_135827_(),
                    path.substring(prefix, path.length() - EXTENSION.length()));
            try (Reader reader = file.getValue().m_215508_()) {
                // An empty file gives a null element here, which is stored as the value. The
                // game's parse throws for it instead, so there it is logged and left out.
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                // On a duplicate the first element stays and the exception is caught and logged
                // below. The game puts the new element and lets that exception escape the scan.
                if (output.putIfAbsent(id, json) != null) {
                    throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                }
            } catch (Exception e) {
                LOGGER.error("Couldn't parse data file {} from {}", id, location, e);
            }
        }
    }
}
