/* Stand-in for Forge's FMLEnvironment (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** Set by the loader before the mod is constructed. */
public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
