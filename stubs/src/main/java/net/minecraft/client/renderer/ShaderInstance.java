/* Stand-in for Minecraft's ShaderInstance (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

/** A shader program, by name (there is no GPU here, so nothing is compiled). */
public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ShaderInstance[" + name + "]";
    }
}
