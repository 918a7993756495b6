/* Stand-in for Minecraft's MinecraftServer (plain stand-in written from the mod's callers). */
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Lifecycle;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * The game server: its levels by key, its players, its commands; each tick runs the tasks handed to
 * it from other threads, ticks the levels, then the players' connections.
 */
public class MinecraftServer implements CommandSource, Executor {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final LootDataManager lootData = new LootDataManager();
    private final RegistryAccess registryAccess = makeRegistryAccess();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread serverThread = Thread.currentThread();
    private int tickCount;

    /** Puts a level on the server (the game makes its levels while it starts). */
    public void addLevel(ResourceKey<Level> key, ServerLevel level) {
        levels.put(key, level);
    }

    /** getLevel: null for a key with no level */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** getAdvancements */
    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    /** getLootData */
    public LootDataManager m_278653_() {
        return lootData;
    }

    /** registryAccess */
    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    /**
     * The game's registries, and empty damage-type, biome and template-pool registries for the
     * entries the data packs bring.
     */
    private static RegistryAccess makeRegistryAccess() {
        List<Registry<?>> registries = new ArrayList<>();
        for (Registry<?> registry : BuiltInRegistries.f_257047_) registries.add(registry);
        registries.add(new MappedRegistry<>(Registries.f_268580_, Lifecycle.stable()));
        registries.add(new MappedRegistry<>(Registries.f_256952_, Lifecycle.stable()));
        registries.add(new MappedRegistry<>(Registries.TEMPLATE_POOL, Lifecycle.stable()));
        return new RegistryAccess.ImmutableRegistryAccess(registries);
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** isUnderSpawnProtection: no spawn protection on this server */
    public boolean m_7762_(ServerLevel level, BlockPos pos, Player player) {
        return false;
    }

    /** createCommandSourceStack: the server console, permission level 4 */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, new Vec3(0.0, 0.0, 0.0), m_129783_(), 4, "Server",
                Component.m_237113_("Server"), this, null);
    }

    /** Runs the task now on the server thread, else on the server thread at the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** tickServer: the thread that ticks is the server thread from then on */
    public void m_5705_(BooleanSupplier hasTimeLeft) {
        serverThread = Thread.currentThread();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, hasTimeLeft, this));
        tickCount++;
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, hasTimeLeft));
            level.m_8793_(hasTimeLeft);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, hasTimeLeft));
        }
        playerList.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, hasTimeLeft, this));
    }

    /** sendSystemMessage: the console prints what is said to the server */
    @Override
    public void m_213846_(Component message) {
        LOGGER.info(message.getString());
    }
}
