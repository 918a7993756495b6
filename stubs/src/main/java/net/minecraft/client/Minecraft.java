/* Stand-in for Minecraft's Minecraft (plain stand-in written from the mod's callers). */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;

/**
 * The client: one instance, holding the player, level, open screen, options, font, window and the
 * (drawing-free) render parts. The host sets {@link #f_91073_}, {@link #f_91074_} and
 * {@link #f_91077_}; everything runs on one thread, so tasks handed to it run at once.
 */
public class Minecraft {
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public HitResult f_91077_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final MouseHandler f_91067_ = new MouseHandler();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    private final Window window = new Window(854, 480, 2);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
    public final Gui f_91065_ = new ForgeGui(this);

    protected Minecraft() {
    }

    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Runs the task now: the stand-in client has a single thread. */
    public void execute(Runnable task) {
        task.run();
    }

    public void m_6937_(Runnable task) {
        execute(task);
    }

    /**
     * Opens a screen (null closes the open one). Forge's ScreenEvent.Opening may cancel it or hand
     * another screen; the old screen is removed and the new one is laid out at the GUI size.
     */
    public void m_91152_(Screen screen) {
        Screen old = this.f_91080_;
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(old, screen);
            MinecraftForge.EVENT_BUS.post(opening);
            if (opening.isCanceled()) return;
            screen = opening.getNewScreen();
        }
        if (old != null && screen != old) old.m_7861_();
        this.f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** One client tick: the open screen, HUD title, level clocks, particles and sounds move on. */
    public void m_91398_() {
        if (f_91080_ != null) f_91080_.m_86600_();
        f_91065_.m_93066_();
        if (f_91073_ != null && !m_91104_()) f_91073_.tick();
        if (!m_91104_()) f_91061_.m_107388_();
        soundManager.m_120389_(m_91104_());
    }

    /** The game pauses while a pausing screen is open (the server here is always in-process). */
    public boolean m_91104_() {
        return f_91080_ != null && f_91080_.m_7043_() && m_91090_();
    }

    /** Whether the server runs in this process; the stand-in host always does. */
    public boolean m_91090_() {
        return true;
    }

    public Window m_91268_() {
        return window;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public MusicManager m_91397_() {
        return musicManager;
    }

    /** The camera follows the player (no spectating here). */
    public Entity m_91288_() {
        return f_91074_;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    public ClientPacketListener m_91403_() {
        return f_91074_ == null ? null : f_91074_.f_108617_;
    }
}
