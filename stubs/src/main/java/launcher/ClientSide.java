/* Stand-in for the game client's start and loop, the host's client half: fires the client setup and
 * registration events, joins the server's player with a client level and player, ticks the client and
 * draws the HUD into a recording GuiGraphics (no renderer). */
package launcher;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class ClientSide {
    public final Minecraft minecraft = Minecraft.m_91087_();
    private final List<NamedGuiOverlay> overlays = new ArrayList<>();
    private final Map<ResourceLocation, DimensionSpecialEffects> skies = new LinkedHashMap<>();
    /** The renderers and tints the mods registered, as the game keeps them for drawing. */
    public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    public final RegisterColorHandlersEvent.Block blockColours = new RegisterColorHandlersEvent.Block();
    public final RegisterColorHandlersEvent.Item itemColours = new RegisterColorHandlersEvent.Item();

    /** Client setup and the client registration events, on every mod bus; what they collect is put to use. */
    ClientSide(List<IEventBus> buses) {
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        RegisterGuiOverlaysEvent hud = new RegisterGuiOverlaysEvent();
        RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent();
        RegisterDimensionSpecialEffectsEvent effects = new RegisterDimensionSpecialEffectsEvent();
        for (IEventBus bus : buses) {
            bus.post(new FMLClientSetupEvent());
            bus.post(keys);
            bus.post(hud);
            bus.post(particles);
            bus.post(effects);
            bus.post(renderers);
            bus.post(blockColours);
            bus.post(itemColours);
        }
        List<KeyMapping> all = new ArrayList<>(Arrays.asList(minecraft.f_91066_.f_92059_));
        all.addAll(keys.keys());
        minecraft.f_91066_.f_92059_ = all.toArray(KeyMapping[]::new);
        overlays.addAll(hud.order());
        particles.spriteSets().forEach((type, made) -> register(type, made));
        skies.putAll(effects.effects());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void register(Object type, java.util.function.Function made) {
        minecraft.f_91061_.m_107378_((net.minecraft.core.particles.ParticleType) type,
                sprites -> (net.minecraft.client.particle.ParticleProvider) made.apply(sprites));
    }

    /** The client half of joining: a client level of the player's world and the local player in it. */
    void join(MinecraftServer server, ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        ClientPacketListener connection = new ClientPacketListener(server.m_206579_(),
                new java.util.HashSet<>(levelKeys(server)), 12);
        ClientLevel clientLevel = new ClientLevel(connection, level.m_46472_(), level.m_6042_(),
                new DimensionSpecialEffects.OverworldEffects());
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = new LocalPlayer(minecraft, clientLevel, connection,
                new GameProfile(player.m_20148_(), player.m_7755_().getString()));
        minecraft.f_91074_.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        // as the game does, the local player is one of its level's players
        clientLevel.m_7967_(minecraft.f_91074_);
    }

    private static List<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>> levelKeys(MinecraftServer server) {
        List<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>> keys = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) keys.add(level.m_46472_());
        return keys;
    }

    /** One client tick, between the tick events the game fires around it. */
    void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        minecraft.m_91398_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Draws one frame of the HUD: each overlay in its order, then the game's after-HUD event; what was drawn is kept. */
    public GuiGraphics drawHud(float partialTick) {
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        for (NamedGuiOverlay overlay : overlays) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(minecraft.m_91268_(), graphics, partialTick, overlay))) continue;
            overlay.overlay().render((ForgeGui) minecraft.f_91065_, graphics, partialTick, width, height);
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, partialTick));
        return graphics;
    }

    /** The sky look registered for a dimension type's effects id, or null. */
    public DimensionSpecialEffects sky(ResourceLocation effects) {
        return skies.get(effects);
    }
}
