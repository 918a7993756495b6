/* Stand-in for Forge's InterModComms (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/** Messages one mod leaves for another, handed over in the processing phase. */
public class InterModComms {
    public record IMCMessage(String senderModId, String modId, String method, Supplier<?> messageSupplier) {
    }

    private static final Map<String, List<IMCMessage>> WAITING = new HashMap<>();

    public static synchronized boolean sendTo(String modId, String method, Supplier<?> thing) {
        String sender = ModLoadingContext.get().getActiveNamespace();
        WAITING.computeIfAbsent(modId, k -> new ArrayList<>()).add(new IMCMessage(sender, modId, method, thing));
        return ModList.get().isLoaded(modId);
    }

    /** Takes the waiting messages for modId whose method passes the filter. */
    public static synchronized Stream<IMCMessage> getMessages(String modId, Predicate<String> methodMatcher) {
        List<IMCMessage> queue = WAITING.getOrDefault(modId, new ArrayList<>());
        List<IMCMessage> taken = new ArrayList<>();
        queue.removeIf(message -> methodMatcher.test(message.method()) && taken.add(message));
        return taken.stream();
    }
}
