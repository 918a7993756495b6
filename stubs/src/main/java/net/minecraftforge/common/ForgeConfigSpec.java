/* Stand-in for Forge's ForgeConfigSpec (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

public class ForgeConfigSpec {
    public static class BooleanValue {
    }
    public static class Builder {
    }
    public static class ConfigValue<A> {
    }
    public static class DoubleValue {
    }
    public static class IntValue {
    }
    public static class LongValue {
    }
}
