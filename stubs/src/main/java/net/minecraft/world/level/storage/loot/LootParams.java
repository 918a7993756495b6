/* Stand-in for Minecraft's LootParams (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** What a loot roll is given: the level, the luck and the named parameters. */
public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) {
        this.level = level;
        this.params = Map.copyOf(params);
        this.luck = luck;
    }

    ServerLevel level() {
        return level;
    }

    /** The parameter's value, or null when it was not given. */
    @SuppressWarnings("unchecked")
    <T> T param(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel m_287258_() {
            return level;
        }

        public <T> Builder m_287286_(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public <T> Builder m_287289_(LootContextParam<T> param, T value) {
            if (value == null) {
                params.remove(param);
            } else {
                params.put(param, value);
            }
            return this;
        }

        /** The parameter's value, or null when it was not given. */
        @SuppressWarnings("unchecked")
        public <T> T m_287159_(LootContextParam<T> param) {
            return (T) params.get(param);
        }

        public Builder m_287239_(float luck) {
            this.luck = luck;
            return this;
        }

        /** The params, once every parameter the set requires is given. */
        public LootParams m_287235_(LootContextParamSet set) {
            for (LootContextParam<?> needed : set.m_81394_()) {
                if (!params.containsKey(needed)) throw new IllegalArgumentException("Missing required parameter " + needed);
            }
            return new LootParams(level, params, luck);
        }
    }
}
