/* Stand-in for Minecraft's RenderType (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A kind of geometry batch: vertex layout, primitive mode and buffer size, by name. */
public abstract class RenderType extends RenderStateShard {
    private static final RenderType LINES = create("lines", DefaultVertexFormat.f_85815_, VertexFormat.Mode.LINES);
    private static final Map<ResourceLocation, RenderType> EMISSIVE = new HashMap<>();

    final VertexFormat format;
    final VertexFormat.Mode mode;
    final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    private static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode) {
        return new RenderType(name, format, mode, 256, false, false, () -> { }, () -> { }) {
        };
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The composite state is ignored, unlike Minecraft, whose render type sets up the shards
        // it holds.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { }) {
        };
    }

    public static RenderType m_110504_() {
        return LINES;
    }

    /** Translucent, self-lit entity quads for one texture. */
    public static synchronized RenderType m_234338_(ResourceLocation texture) {
        // The texture only keys this cache; the type made carries no texture, unlike Minecraft,
        // where it binds that texture.
        return EMISSIVE.computeIfAbsent(texture,
                t -> create("entity_translucent_emissive", DefaultVertexFormat.f_85819_, VertexFormat.Mode.QUADS));
    }

    /** The state shards of a composite render type. */
    public static final class CompositeState {
        private CompositeState() {
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            /**
             * Each builder step drops its shard, unlike Minecraft, which records it in the state
             * built.
             */
            public CompositeStateBuilder m_173292_(ShaderStateShard shader) {
                return this;
            }

            public CompositeStateBuilder m_110685_(TransparencyStateShard transparency) {
                return this;
            }

            public CompositeStateBuilder m_110661_(CullStateShard cull) {
                return this;
            }

            public CompositeStateBuilder m_110687_(WriteMaskStateShard writeMask) {
                return this;
            }

            public CompositeState m_110691_(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
