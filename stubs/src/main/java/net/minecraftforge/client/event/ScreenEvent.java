/* Stand-in for Forge's ScreenEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    /** A screen is about to open over the current one; cancelling keeps the current one. */
    @Cancelable
    public static class Opening extends ScreenEvent {
        private final Screen newScreen;

        public Opening(Screen currentScreen, Screen screen) {
            this.newScreen = screen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }
    }
}
