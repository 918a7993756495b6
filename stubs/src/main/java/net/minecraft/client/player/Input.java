/* Stand-in for Minecraft's Input (plain stand-in written from the mod's callers). */
package net.minecraft.client.player;

/** The movement the player's keys ask for this tick. */
public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108572_;
    public boolean f_108573_;
}
