/*
 * Pushes a fresh cultivation snapshot to every online player by queueing one sweep on the server
 * thread that calls CapabilityEvents.syncToClient for each player; with no server running it
 * returns at once.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.event.CapabilityEvents;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** 把全部在线玩家的修仙快照重新推送一遍（经 {@link CapabilityEvents#syncToClient}）。
 *
 * <p>若服务器尚未运行则什么也不做。 */
public final class RecordResync {

    private RecordResync() {
    }

    /** 把新鲜的修仙快照推给每位在线玩家（按服务器线程去做）。 */
    public static void everyone() {
        MinecraftServer server;
        try {
            server = ServerLifecycleHooks.getCurrentServer();
        } catch (Throwable noServer) {
            return; // 服务器尚未运行——没有在线玩家可同步
        }
        if (server == null) {
            return;
        }
        // Queued instead of run inline so the loop and every sync run on the server thread,
        // whichever thread called everyone.
        server.execute(() -> {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                try {
                    CapabilityEvents.syncToClient(player);
                } catch (Throwable ignored) {
                    // 单个玩家同步失败时跳过，继续同步其余玩家
                }
            }
        });
    }
}
