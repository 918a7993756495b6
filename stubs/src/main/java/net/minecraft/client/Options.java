/* Stand-in for Minecraft's Options (plain stand-in written from the mod's callers). */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;

/** The client options the mod reads: GUI hidden, some movement keys, camera, particles, fov, view distance. */
public class Options {
    public boolean f_92062_;
    public final KeyMapping f_92086_ = key("key.left", 65, "key.categories.movement");
    public final KeyMapping f_92088_ = key("key.right", 68, "key.categories.movement");
    public final KeyMapping f_92090_ = key("key.sneak", 340, "key.categories.movement");
    public final KeyMapping f_92091_ = key("key.sprint", 341, "key.categories.movement");
    /** Every key mapping; Forge's key registration appends to it. */
    public KeyMapping[] f_92059_ = {f_92086_, f_92088_, f_92090_, f_92091_};
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private int serverRenderDistance;

    private static KeyMapping key(String name, int key, String category) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, key, category);
    }

    public CameraType m_92176_() {
        return cameraType;
    }

    public OptionInstance<ParticleStatus> m_231929_() {
        return particles;
    }

    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    public OptionInstance<Integer> m_231984_() {
        return renderDistance;
    }

    /** The view distance the server asks for (0 = none); kept beside the player's own setting. */
    public void m_193770_(int distance) {
        this.serverRenderDistance = distance;
    }

    /** The view distance drawn: the player's setting, capped by the server's when it asks for one. */
    public int m_193772_() {
        return serverRenderDistance > 0 ? Math.min(renderDistance.m_231551_(), serverRenderDistance) : renderDistance.m_231551_();
    }
}
