/*
 * Spawns cosmic gas on the client. Each client tick spawns wisp particles on a sphere around the
 * player while drifting reports the level as space, and clouds draws ten fixed quads around the
 * camera. Spawn counts come from CosmicGases.Rules.letOut, fed by ALIVE, which each Wisp raises
 * when created and lowers when removed. A level change resets ALIVE and bumps round, so wisps from
 * the old level leave the new count untouched when they end. Providers registers Provider, which
 * builds each Wisp from the spawn call's arguments.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.teldavo.realmexpansion.content.CosmicGases;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.UniverseGravity;
import com.teldavo.realmexpansion.content.UniverseNumbers;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Cosmic gas on the client: wisps spawned around the player that swirl about
 * the player's position, and ten large cloud quads around the camera.
 *
 * <p>Wisps alive in the current level are counted in {@link #ALIVE}, which
 * {@link CosmicGases.Rules#letOut} uses to decide how many to spawn each tick.</p>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CosmicGasesClient {

    /** Whether gas drifts in this level: the feature is on and the server has said the level is space. */
    static boolean drifting(ClientLevel level) {
        // No level, the cosmicGases switch off, or standsDown being true all give false before any
        // packet is consulted.
        if (level == null || !UniverseNumbers.cosmicGases || UniverseGravity.standsDown()) return false;
        SpaceSpheresPacket told = SpaceSpheresPacket.heard(Universe.idOf(level.m_46472_()));
        // A level the server has not reported yet, so with no heard packet, counts as not space.
        return told != null && told.space();
    }

    /** Wisps alive in {@link #countedIn}, the level they were counted for, and that count's round. */
    static final AtomicInteger ALIVE = new AtomicInteger();
    private static ClientLevel countedIn;
    /**
     * Each Wisp keeps the round it was made in, and its removal decrements ALIVE only while that
     * round still matches.
     */
    static volatile int round;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (SpaceSwitch.dormant()) return;
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // A new level starts a new count; wisps from the old one no longer count.
        if (mc.f_91073_ != countedIn) {
            countedIn = mc.f_91073_;
            ALIVE.set(0);
            round++;
        }
        if (player == null || mc.m_91104_()) return;
        if (!drifting(mc.f_91073_)) return;

        int status = mc.f_91066_.m_231929_().m_231551_().m_35965_();
        // letOut receives the particle setting's id, the live count and the game time, and its
        // result is the number of spawn attempts this tick.
        int emit = CosmicGases.Rules.letOut(status, ALIVE.get(), mc.f_91073_.m_46467_());
        RandomSource rng = player.m_217043_();
        for (int i = 0; i < emit; i++) {
            // Gaussian components give a uniform direction on the sphere.
            double u = rng.m_188583_(), v = rng.m_188583_(), w = rng.m_188583_();
            double l = Math.sqrt(u * u + v * v + w * w);
            // A near-zero vector has no direction and is skipped, so a tick can emit fewer wisps
            // than letOut returned.
            if (l < 1.0E-6) continue;
            double R = 10 + rng.m_188500_() * 20;
            // Each wisp is placed R blocks from the player's position along the unit vector (u/l,
            // v/l, w/l).
            double x = player.m_20185_() + u / l * R;
            double y = player.m_20188_() + v / l * R;
            double z = player.m_20189_() + w / l * R;
            // The player's coordinates go in as the particle's velocity arguments, and Provider
            // reads dx and dz from them as the swirl centre.
            mc.f_91061_.m_107370_(CosmicGases.COSMIC_GAS.get(), x, y, z,
                    player.m_20185_(), player.m_20188_(), player.m_20189_());
        }
    }

    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Providers {
        private Providers() {}

        @SubscribeEvent
        public static void onRegisterProviders(RegisterParticleProvidersEvent e) {
            // Registered on the mod bus; each sprite set for COSMIC_GAS is handed to a new
            // Provider.
            e.registerSpriteSet(CosmicGases.COSMIC_GAS.get(), Provider::new);
        }
    }

    static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double dx, double dy, double dz) {
            // dy is not passed on: the centre has only x and z, so the wisp swirls about a
            // vertical line through the player's x and z at spawn time.
            TextureSheetParticle p = new Wisp(level, x, y, z, dx, dz);
            p.m_108335_(sprites);
            return p;
        }
    }

    /**
     * A gas wisp that swirls about a fixed centre, fading in and out over its
     * life, and keeps {@link #ALIVE} up to date.
     */
    static final class Wisp extends TextureSheetParticle {
        private final double middleX, middleZ;
        private final double turn;
        /** The round this wisp was counted in. */
        private final int counted;
        private boolean gone;

        Wisp(ClientLevel level, double x, double y, double z, double middleX, double middleZ) {
            super(level, x, y, z);
            this.middleX = middleX;
            this.middleZ = middleZ;
            RandomSource rng = level.m_213780_();
            // The value from Rules.turn() gets a random sign, so wisps spin either way. It is also
            // scaled by 0.5 plus a random fraction.
            this.turn = CosmicGases.Rules.turn() * (rng.m_188499_() ? 1 : -1) * (0.5 + rng.m_188500_());
            this.f_107225_ = 200 + rng.m_188503_(101);
            this.f_107663_ = 1.0F + rng.m_188501_() * 2.0F;
            this.f_107219_ = false;
            this.f_107226_ = 0.0F;
            this.f_107215_ = (rng.m_188500_() - 0.5) * 0.02;
            this.f_107216_ = (rng.m_188500_() - 0.5) * 0.02;
            this.f_107217_ = (rng.m_188500_() - 0.5) * 0.02;
            // The palette is chosen by the spawn point's distance from the world origin, and one
            // colour is then picked from it at random.
            int[] palette = CosmicGases.Rules.palette(Math.sqrt(x * x + y * y + z * z));
            int rgb = palette[rng.m_188503_(palette.length)];
            // Channels are unpacked from 0xRRGGBB. For example, 0x336699 gives 0x33/255 = 0.2 red,
            // 0x66/255 = 0.4 green and 0x99/255 = 0.6 blue.
            m_107253_((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
            m_107271_(0.0F); // fades in over its life
            // Stamping the round and incrementing ALIVE pair with m_107274_, which gives the count
            // back only within this same round.
            this.counted = round;
            ALIVE.incrementAndGet();
        }

        @Override
        public void m_5989_() {
            // The current coordinates are copied into f_107209_ to f_107211_ before the move
            // below.
            this.f_107209_ = this.f_107212_;
            this.f_107210_ = this.f_107213_;
            this.f_107211_ = this.f_107214_;
            // f_107224_ advances every tick. Once it reaches f_107225_, which the constructor
            // sets, the wisp ends through m_107274_ without moving again.
            if (this.f_107224_++ >= this.f_107225_) {
                m_107274_();
                return;
            }
            // Rules.swirl turns x and z about the centre by turn. The drift fields are added
            // afterwards, and y changes by drift alone.
            double[] p = CosmicGases.Rules.swirl(middleX, middleZ, this.f_107212_, this.f_107214_, turn);
            m_107264_(p[0] + this.f_107215_, this.f_107213_ + this.f_107216_, p[1] + this.f_107217_);
            m_107271_(CosmicGases.Rules.alpha(this.f_107224_, this.f_107225_));
        }

        @Override
        public void m_107274_() {
            // gone keeps the decrement to one even if removal is called more than once.
            if (!gone) {
                gone = true;
                // Only wisps counted in the current round give their count back.
                if (counted == round) ALIVE.decrementAndGet();
            }
            super.m_107274_();
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }
    }

    static final ResourceLocation CLOUD =
            new ResourceLocation("teldavo_realm_expansion", "textures/particle/cosmic_gas_0.png");

    /**
     * Draws ten translucent cloud quads around the camera, one in each direction
     * from {@link CosmicGases.Rules#cloud}, coloured from the palette for the
     * camera's distance from the origin.
     */
    static void clouds(ClientLevel level, PoseStack pose,
                       Matrix4f proj, double camX, double camY, double camZ) {
        // Uses the same drifting test as the wisps, so clouds appear only in levels reported as
        // space.
        if (!drifting(level)) return;
        int[] hues = CosmicGases.Rules.palette(Math.sqrt(camX * camX + camY * camY + camZ * camZ));
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, CLOUD);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        Matrix4f m = pose.m_85850_().m_252922_();
        float size = 20.0F;
        float dist = 100.0F;
        // 0.1 times 255 rounds to 26, so every cloud is drawn at about a tenth opacity.
        int alpha = Math.round(0.1F * 255);
        for (int i = 0; i < 10; i++) {
            double[] d = CosmicGases.Rules.cloud(i);
            // Colours cycle through the palette: with three hues, clouds 0, 3, 6 and 9 share the
            // first.
            int rgb = hues[i % hues.length];
            int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
            // Two axes across the plane, perpendicular to its direction: the
            // helper axis is whichever world axis is not close to the direction.
            double[] up = Math.abs(d[1]) > 0.9 ? new double[]{1, 0, 0} : new double[]{0, 1, 0};
            // r = d × up. Switching the helper to the x axis when |d.y| > 0.9 keeps this cross
            // product from shrinking toward zero before it is divided by rl.
            double rx = d[1] * up[2] - d[2] * up[1], ry = d[2] * up[0] - d[0] * up[2], rz = d[0] * up[1] - d[1] * up[0];
            double rl = Math.sqrt(rx * rx + ry * ry + rz * rz);
            rx /= rl; ry /= rl; rz /= rl;
            // u = d × r lies across the plane at right angles to r, giving the quad's second edge
            // direction.
            double ux = d[1] * rz - d[2] * ry, uy = d[2] * rx - d[0] * rz, uz = d[0] * ry - d[1] * rx;

            // The quad's centre sits dist, 100, along d from the pose origin. Each corner lies
            // size, 20, along r and u from it, so a quad spans 40 by 40.
            float cx = (float) d[0] * dist, cy = (float) d[1] * dist, cz = (float) d[2] * dist;
            // Each row holds the offset along r, the offset along u, then texture u and v, listed
            // round the quad so the four vertices form one QUADS face.
            float[][] corner = {{-1, -1, 0, 0}, {1, -1, 1, 0}, {1, 1, 1, 1}, {-1, 1, 0, 1}};
            for (float[] co : corner) {
                float px = cx + (float) (rx * co[0] + ux * co[1]) * size;
                float py = cy + (float) (ry * co[0] + uy * co[1]) * size;
                float pz = cz + (float) (rz * co[0] + uz * co[1]) * size;
                buffer.m_252986_(m, px, py, pz).m_7421_(co[2], co[3]).m_6122_(r, g, b, alpha).m_5752_();
            }
        }
        // All ten quads are handed to BufferUploader in a single call once the loop ends.
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    private CosmicGasesClient() {}
}
