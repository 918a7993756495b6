/* Stand-in for Forge's IKeyConflictContext (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.settings;

/** Where a key binding is live; two bindings conflict only when their contexts do. */
public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
