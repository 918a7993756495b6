package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.Universe;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import org.joml.Matrix4f;

/** What the client tests share: the local side of the one game, packets from its server, the HUD drawn. */
final class ClientTests {
    private ClientTests() {
    }

    static Minecraft mc() {
        Game.host();
        return Minecraft.m_91087_();
    }

    static LocalPlayer me() {
        return mc().f_91074_;
    }

    /** Puts the local player at a place and a look, as a teleport does (last tick's place and look too). */
    static void place(double x, double y, double z, float yaw, float pitch) {
        LocalPlayer me = me();
        me.m_7678_(x, y, z, yaw, pitch);
        me.f_19859_ = yaw;
        me.f_19860_ = pitch;
    }

    /** A packet from the server to this client, through the mod's channel. */
    static void send(Object packet) {
        RealmExpansionNetwork.sendTo(Game.player(), packet);
    }

    /** One HUD frame. */
    static GuiGraphics frame() {
        return Game.host().clientSide.drawHud(0f);
    }

    /** The plain texts of one HUD frame. */
    static List<String> hud() {
        return frame().texts.stream().map(GuiGraphics.Text::text).toList();
    }

    /** Runs the body with the client (its level and player) in another world, then brings it back. */
    static void inWorld(String world, Runnable body) {
        Minecraft mc = mc();
        ClientLevel was = mc.f_91073_;
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(world));
        var server = Game.host().server.m_129880_(key);
        ClientLevel there = new ClientLevel(mc.m_91403_(), key, server.m_6042_(), new DimensionSpecialEffects.OverworldEffects());
        mc.f_91073_ = there;
        move(mc.f_91074_, there);
        there.m_7967_(mc.f_91074_);
        try {
            body.run();
        } finally {
            mc.f_91073_ = was;
            move(mc.f_91074_, was);
        }
    }

    private static void move(Entity entity, Level level) {
        try {
            Method set = Entity.class.getDeclaredMethod("setLevel", Level.class);
            set.setAccessible(true);
            set.invoke(entity, level);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the game's main camera on the player's eyes, as the game does at the start of a frame. */
    static Camera eyes() {
        Camera camera = mc().f_91063_.m_109153_();
        camera.m_90575_(mc().f_91073_, me(), false, false, 0f);
        return camera;
    }

    /** Vertices drawn by the listeners of one world-drawing stage, seen through the player's eyes. */
    static long stage(RenderLevelStageEvent.Stage stage) {
        Camera camera = eyes();
        var forward = camera.m_253058_();
        var up = camera.m_253028_();
        Matrix4f view = new Matrix4f().lookAt(0, 0, 0, forward.x(), forward.y(), forward.z(), up.x(), up.y(), up.z());
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 16f / 9f, 0.05f, 1024f);
        Frustum frustum = new Frustum(view, projection);
        frustum.m_113002_(camera.m_90583_().f_82479_, camera.m_90583_().f_82480_, camera.m_90583_().f_82481_);
        long before = BufferUploader.drawnVertices;
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), projection, 0f, camera, frustum));
        return BufferUploader.drawnVertices - before;
    }

    private static final List<SoundInstance> SOUNDS = new ArrayList<>();

    /** The sounds the client has started since the last call, after every mod had its say. */
    static synchronized List<SoundInstance> sounds() {
        if (!listening) {
            listening = true;
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, PlaySoundEvent.class, event -> {
                if (event.getSound() != null) SOUNDS.add(event.getSound());
            });
        }
        List<SoundInstance> heard = List.copyOf(SOUNDS);
        SOUNDS.clear();
        return heard;
    }

    private static boolean listening;

    private static final Map<ParticleType<?>, AtomicInteger> MADE = new HashMap<>();

    /**
     * Particles of a vanilla type made since the last call. The game makes its own particles through
     * makers it registers at start; the host registers none, so a plain counting maker stands in.
     */
    static synchronized int particles(ParticleType<?> type) {
        AtomicInteger made = MADE.get(type);
        if (made == null) {
            AtomicInteger count = new AtomicInteger();
            MADE.put(type, count);
            register(type, count);
            return 0;
        }
        return made.getAndSet(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void register(ParticleType type, AtomicInteger count) {
        mc().f_91061_.m_107378_(type, sprites -> (options, level, x, y, z, dx, dy, dz) -> {
            count.incrementAndGet();
            return new Particle(level, x, y, z) {
                @Override
                public ParticleRenderType m_7556_() {
                    return ParticleRenderType.f_107431_;
                }
            };
        });
    }

    /** Runs the body with space switched on as a server with its worlds has it, the universe read from its files. */
    static void spaceAwake(Runnable body) {
        SpaceSwitch.joined(true);
        try {
            Game.host().reload();
            body.run();
        } catch (IOException unreadable) {
            throw new IllegalStateException(unreadable);
        } finally {
            SpaceSwitch.left();
            Universe.refresh();
        }
    }

    /** A setting of the mod's common config changed in its file and read again, as the game does; close() puts it back. */
    static AutoCloseable setting(String path, Object value) {
        Object was = write(path, value);
        return () -> write(path, was);
    }

    private static Object write(String path, Object value) {
        Game.host();
        Path file = FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml");
        Object was;
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            config.load();
            was = config.get(path);
            if (was == null) throw new IllegalArgumentException("no setting " + path);
            config.set(path, value);
            config.save();
        }
        ConfigTracker.INSTANCE.reloadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        return was;
    }
}
