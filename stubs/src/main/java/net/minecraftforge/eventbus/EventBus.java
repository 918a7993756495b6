/* Stand-in for Forge's EventBus (plain stand-in written from the mod's callers). */
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Dispatches in-process: listeners run by priority, then in the order they were added. */
public class EventBus implements IEventBus {

    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        /** Null for a plain consumer, whose event type the compiler erased; see probe. */
        final Class<?> type;
        final Consumer<Event> consumer;
        final long order;
        final Map<Class<?>, Boolean> takes = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> consumer, long order) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.consumer = consumer;
            this.order = order;
        }
    }

    private final List<Listener> listeners = new ArrayList<>();
    /** What post walks: remade on each add, so posting needs no lock. */
    private volatile Listener[] ordered = new Listener[0];
    private long added;

    public EventBus() {
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method method : owner.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            add(subscribe.priority(), subscribe.receiveCanceled(), params[0], event -> invoke(method, receiver, event));
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException thrown) {
            Throwable cause = thrown.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException denied) {
            throw new RuntimeException(denied);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        // Forge resolves a plain consumer's event type from its generic signature when the
        // listener is added. This stub stores null instead and learns the type at the first post
        // of each event class, through probe. A listener for an event that is never posted
        // therefore stays unresolved.
        add(priority, false, null, (Consumer<Event>) consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(priority, receiveCanceled, eventType, (Consumer<Event>) consumer);
    }

    private synchronized void add(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> consumer) {
        listeners.add(new Listener(priority, receiveCanceled, type, consumer, added++));
        listeners.sort(Comparator.<Listener>comparingInt(l -> l.priority.ordinal()).thenComparingLong(l -> l.order));
        ordered = listeners.toArray(new Listener[0]);
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : ordered) {
            if (event.isCanceled() && !listener.receiveCanceled) continue;
            if (listener.type != null) {
                if (listener.type.isInstance(event)) listener.consumer.accept(event);
                continue;
            }
            Boolean takes = listener.takes.get(event.getClass());
            if (takes == null) {
                takes = probe(listener, event);
                listener.takes.put(event.getClass(), takes);
            } else if (takes) {
                listener.consumer.accept(event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    /**
     * A plain consumer's event type is erased, so it is handed the event once: the lambda's own cast
     * fails at this call (before any of the listener's code) when the type does not fit.
     */
    private static boolean probe(Listener listener, Event event) {
        try {
            listener.consumer.accept(event);
            return true;
        } catch (ClassCastException misfit) {
            if (misfit.getStackTrace().length == 0) return false;
            for (StackTraceElement frame : misfit.getStackTrace()) {
                if (frame.getClassName().contains("$$Lambda")) continue;
                if (frame.getClassName().equals(EventBus.class.getName()) && frame.getMethodName().equals("probe")) return false;
                break;
            }
            throw misfit;
        }
    }
}
