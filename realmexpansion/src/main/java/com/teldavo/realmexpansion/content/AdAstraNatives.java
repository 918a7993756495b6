package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers dynamic-proxy listeners on Ad Astra's tick events. Each listener answers
 * {@code false} for a wandering cultivator standing in its home dimension when that
 * dimension is run by Ad Astra, and {@code true} for everything else.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AdAstraNatives {

    private AdAstraNatives() {
    }

    /** Prefix of Ad Astra's nested event types; their {@code register} methods are static. */
    static final String EVENTS = "earth.terrarium.adastra.api.events.AdAstraEvents$";

    /** The Ad Astra events answered by this class. */
    static final String[] QUESTIONS = {"OxygenTickEvent", "TemperatureTickEvent"};

    /** Set once the listeners have been registered. */
    static volatile boolean listening;

    /** Registers the listeners once, and only when Ad Astra is loaded. */
    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        if (listening || !AdAstraWorlds.loaded()) {
            return;
        }
        listening = true;
        for (String question : QUESTIONS) {
            try {
                listen(Class.forName(EVENTS + question));
            } catch (Throwable notThere) {
                // A missing or changed event only loses this one answer.
                TeldavoRealmExpansion.LOGGER.warn(
                        "[{}] Ad Astra's {} could not be listened to; its natives are left to its own rule: {}",
                        "teldavo_realm_expansion", question, notThere.toString());
            }
        }
    }

    /**
     * Registers a proxy implementing the given event type with that type's static
     * {@code register} method, and returns the proxy.
     */
    static Object listen(Class<?> question) throws ReflectiveOperationException {
        Object listener = Proxy.newProxyInstance(question.getClassLoader(),
                new Class[]{question}, AdAstraNatives::answer);
        question.getMethod("register", question).invoke(null, listener);
        return listener;
    }

    /**
     * Handles calls on a listener proxy: {@code tick} answers whether the entity is let
     * through, and the {@code Object} methods are answered by identity.
     */
    static Object answer(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "tick":
                // Anything other than a (level, entity) pair is let through.
                return args != null && args.length == 2
                        ? Rules.lets(isNative(args[0], args[1]))
                        : Boolean.TRUE;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return args != null && args.length == 1 && proxy == args[0];
            case "toString":
                return "teldavo_realm_expansion natives";
            default:
                return null;
        }
    }

    /** The pure rules behind the answers. */
    public static final class Rules {

        private Rules() {
        }

        public static boolean isNative(
                boolean cultivator, String home, String here, boolean runByAdAstra) {
            return cultivator
                    && runByAdAstra
                    && home != null
                    && !home.isEmpty()
                    && home.equals(here);
        }

        /** Natives are not let through; everything else is. */
        public static boolean lets(boolean isNative) {
            return !isNative;
        }
    }

    /**
     * Whether the entity is a wandering cultivator in its home dimension, on a server
     * level whose dimension Ad Astra runs.
     */
    static boolean isNative(Object level, Object living) {
        if (!(level instanceof ServerLevel world) || !(living instanceof WanderingCultivatorEntity npc)) {
            return false;
        }
        String here = Universe.idOf(world.m_46472_());
        return Rules.isNative(true, HomeWorlds.homeOf(npc), here, AdAstraWorlds.runs(here));
    }
}
