/* Stand-in for Minecraft's LootDataManager (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** The loot tables by id, read from the data packs' loot_tables folders; an id with no table gives the empty table. */
public class LootDataManager implements PreparableReloadListener {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();
    /** The namespaces whose data ships block loot tables. */
    private final Set<String> blockTables = new HashSet<>();

    public LootTable m_278676_(ResourceLocation id) {
        return tables.getOrDefault(id, LootTable.f_79105_);
    }

    /**
     * Whether the namespace's data ships block loot tables (the stand-in's own question: the game's data, and the
     * base mod's, are not here, so their blocks have no tables to drop by).
     */
    public boolean shipsBlockTables(String namespace) {
        return blockTables.contains(namespace);
    }

    @Override
    public void reload(ResourceManager manager) {
        tables.clear();
        blockTables.clear();
        for (Map.Entry<ResourceLocation, Resource> file
                : manager.m_214159_("loot_tables", id -> id.m_135815_().endsWith(".json")).entrySet()) {
            String path = file.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(file.getKey().m_135827_(),
                    path.substring("loot_tables/".length(), path.length() - ".json".length()));
            try (Reader reader = file.getValue().m_215508_()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                tables.put(id, new LootTable(json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray()));
                if (id.m_135815_().startsWith("blocks/")) blockTables.add(id.m_135827_());
            } catch (IOException | RuntimeException unreadable) {
                // a broken table is left out, as the game leaves it out
            }
        }
    }
}
