/* Stand-in for Forge's RegisterKeyMappingsEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus to collect the mod's key bindings. */
public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> keys = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping key) {
        keys.add(key);
    }

    public List<KeyMapping> keys() {
        return keys;
    }
}
