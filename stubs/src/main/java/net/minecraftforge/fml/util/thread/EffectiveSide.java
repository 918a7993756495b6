/* Stand-in for Forge's EffectiveSide (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.util.thread;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class EffectiveSide {
    /** The name the server's thread carries, as in the game. */
    public static final String SERVER_THREAD = "Server thread";

    /** SERVER on the server's thread or in a dedicated server, CLIENT otherwise. */
    public static LogicalSide get() {
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return LogicalSide.SERVER;
        return SERVER_THREAD.equals(Thread.currentThread().getName()) ? LogicalSide.SERVER : LogicalSide.CLIENT;
    }
}
