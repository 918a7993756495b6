/* Stand-in for Minecraft's ClientLevel (plain stand-in written from the mod's callers). */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The level as the client sees it, with its sky look; its particles go to the client's particle
 * engine and its sounds to the client's sound manager.
 */
public class ClientLevel extends Level {
    private final ClientPacketListener connection;
    private final DimensionSpecialEffects effects;
    private int skyFlashTime;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, DimensionType dimensionType,
                       DimensionSpecialEffects effects) {
        super(dimension, dimensionType, true);
        this.connection = connection;
        this.effects = effects;
    }

    @Override
    public RegistryAccess m_9598_() {
        return connection.m_105152_();
    }

    public RecipeManager m_7465_() {
        return connection.m_105141_();
    }

    public DimensionSpecialEffects m_104583_() {
        return effects;
    }

    public Iterable<Entity> m_104735_() {
        return allEntities();
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof AbstractClientPlayer player) players.add(player);
        }
        return players;
    }

    /** The biome at a place, as the server's chunks tell it: here, asked of the same world on the in-process server. */
    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel level = server == null ? null : server.m_129880_(m_46472_());
        return level == null ? super.m_204166_(pos) : level.m_204166_(pos);
    }

    /** How bright the stars are: none by day, up to half at midnight. */
    public float m_104811_(float partialTick) {
        float angle = m_46942_(partialTick);
        float dark = 1.0F - ((float) Math.cos(angle * Math.PI * 2.0) * 2.0F + 0.25F);
        dark = Math.max(0.0F, Math.min(1.0F, dark));
        return dark * dark * 0.5F;
    }

    /** getSkyColor: the plain day sky's blue, dimmed toward night by the time of day. */
    public Vec3 m_171660_(Vec3 eye, float partialTick) {
        float light = (float) Math.cos(m_46942_(partialTick) * Math.PI * 2.0) * 2.0F + 0.5F;
        light = Math.max(0.0F, Math.min(1.0F, light));
        return new Vec3(0.47 * light, 0.65 * light, 1.0 * light);
    }

    /** One client tick of the level: its clocks move on, as the server's clocks do. */
    public void tick() {
        tickTime();
    }

    /** Ticks of lightning flash left in the sky. */
    public void m_6580_(int ticks) {
        this.skyFlashTime = ticks;
    }

    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.m_91087_().f_91061_.m_107370_(options, x, y, z, dx, dy, dz);
    }

    /** As m_7106_; the force flag (show past the particle setting) changes nothing here. */
    @Override
    public void m_6485_(ParticleOptions options, boolean force, double x, double y, double z, double dx, double dy, double dz) {
        m_7106_(options, x, y, z, dx, dy, dz);
    }

    /** Plays a sound at a place for this client only. */
    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
        Minecraft.m_91087_().m_91106_().m_120367_(
                new SimpleSoundInstance(sound, source, volume, pitch, m_213780_(), x, y, z));
    }
}
