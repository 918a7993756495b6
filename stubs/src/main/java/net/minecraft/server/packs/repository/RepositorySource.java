/* Stand-in for Minecraft's RepositorySource (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

/** Offers packs to the pack list. */
@FunctionalInterface
public interface RepositorySource {
    /** loadPacks */
    void m_7686_(Consumer<Pack> output);
}
