/* Stand-in for Minecraft's RenderStateShard (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

/** One named piece of render state (no GPU here, so its set-up and clear-up steps are never run). */
public abstract class RenderStateShard {
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard("position_color");
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    protected static final CullStateShard f_110110_ = new CullStateShard("no_cull");
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard("color_write");

    protected final String f_110133_;

    /**
     * The set-up and clear-up runnables are dropped here, unlike Minecraft, which keeps them and
     * runs them when the state is set up and cleared.
     */
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    protected static class ShaderStateShard extends RenderStateShard {
        ShaderStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    protected static class TransparencyStateShard extends RenderStateShard {
        TransparencyStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    protected static class CullStateShard extends RenderStateShard {
        CullStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    protected static class WriteMaskStateShard extends RenderStateShard {
        WriteMaskStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }
}
