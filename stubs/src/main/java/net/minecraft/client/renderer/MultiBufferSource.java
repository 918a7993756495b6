/* Stand-in for Minecraft's MultiBufferSource (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

/** Hands out a vertex sink per render type. */
public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Batches vertices per render type until the batch is ended, then sends them to be drawn. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();
        private final Map<RenderType, Boolean> open = new HashMap<>();

        protected BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            BufferBuilder builder = builders.computeIfAbsent(type, t -> new BufferBuilder(t.bufferSize));
            if (open.put(type, Boolean.TRUE) == null) builder.m_166779_(type.mode, type.format);
            return builder;
        }

        public void m_109911_() {
            for (RenderType type : builders.keySet()) m_109912_(type);
        }

        public void m_109912_(RenderType type) {
            if (open.remove(type) != null) com.mojang.blaze3d.vertex.BufferUploader.m_231202_(builders.get(type).m_231175_());
        }
    }
}
