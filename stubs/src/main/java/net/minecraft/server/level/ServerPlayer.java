/* Stand-in for Minecraft's ServerPlayer (plain stand-in written from the mod's callers). */
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.ForgeEventFactory;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection, under both names (whoever connects the player sets both) */
    public ServerGamePacketListenerImpl f_8906_;
    public ServerGamePacketListenerImpl connection;
    private GameType gameMode = GameType.SURVIVAL;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public ServerLevel serverLevel() {
        return m_284548_();
    }

    public PlayerAdvancements m_8960_() {
        return f_8924_.m_6846_().getPlayerAdvancements(this);
    }

    /** openMenu: the provider's menu becomes the open one, under the next container id. */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        containerCounter = containerCounter % 100 + 1;
        // No open-screen packet or Forge menu-open event follows here, as it does in the game.
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) {
            f_36096_ = f_36095_;
            return OptionalInt.empty();
        }
        f_36096_ = menu;
        return OptionalInt.of(containerCounter);
    }

    // ---- game mode ----

    /** setGameMode: the abilities follow the mode. */
    public boolean m_143403_(GameType mode) {
        // No Forge game-mode change event is fired and nothing is sent to the client, unlike the
        // game.
        if (mode == gameMode) return false;
        gameMode = mode;
        Abilities abilities = m_150110_();
        abilities.f_35937_ = mode == GameType.CREATIVE;
        abilities.f_35934_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.f_35936_ = abilities.f_35934_;
        abilities.f_35935_ = mode == GameType.SPECTATOR || abilities.f_35935_ && abilities.f_35936_;
        abilities.f_35938_ = mode != GameType.ADVENTURE && mode != GameType.SPECTATOR;
        m_6885_();
        return true;
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    // ---- respawn point ----

    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean message) {
        if (pos == null) {
            respawnDimension = Level.f_46428_;
            respawnPosition = null;
            return;
        }
        // The angle, forced flag and message are ignored, and Forge's spawn-set event is not
        // fired, unlike the game.
        respawnDimension = dimension;
        respawnPosition = pos;
    }

    /** setServerLevel: the level a joining player is put in */
    public void m_284127_(ServerLevel level) {
        setLevel(level);
    }

    /** The level the player is in is saved with it, for the next time it joins. */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
    }

    // ---- teleport ----

    /** teleportTo: into another level as well; Forge's dimension events are fired around a change. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        ServerLevel from = m_284548_();
        if (target == from) {
            // The position is only set here; the game also sends it to the client in a teleport
            // packet.
            m_7678_(x, y, z, yRot, xRot);
            return;
        }
        if (!ForgeHooks.onTravelToDimension(this, target.m_46472_())) return;
        from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        m_146912_();
        setLevel(target);
        m_7678_(x, y, z, yRot, xRot);
        target.addDuringTeleport(this);
        ForgeEventFactory.firePlayerChangedDimensionEvent(this, from.m_46472_(), target.m_46472_());
    }
}
