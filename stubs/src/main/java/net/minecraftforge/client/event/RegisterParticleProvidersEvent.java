/* Stand-in for Forge's RegisterParticleProvidersEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

public class RegisterParticleProvidersEvent {
}
