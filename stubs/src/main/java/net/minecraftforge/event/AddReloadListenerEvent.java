/* Stand-in for Forge's AddReloadListenerEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.eventbus.api.Event;

/** Collects the server's data reload listeners; the host runs them after the vanilla ones. */
public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private final ICondition.IContext conditionContext;
    private final RegistryAccess registryAccess;

    public AddReloadListenerEvent(ICondition.IContext conditionContext, RegistryAccess registryAccess) {
        this.conditionContext = conditionContext;
        this.registryAccess = registryAccess;
    }

    /**
     * Forge wraps each listener before storing it; this stub stores it as given.
     */
    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /**
     * A read-only view, so later additions still show through it; Forge hands back a copy.
     */
    public List<PreparableReloadListener> getListeners() {
        return Collections.unmodifiableList(listeners);
    }

    public ICondition.IContext getConditionContext() {
        return conditionContext;
    }

    public RegistryAccess getRegistryAccess() {
        return registryAccess;
    }
}
