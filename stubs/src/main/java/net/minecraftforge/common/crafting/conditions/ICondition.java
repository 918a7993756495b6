/* Stand-in for Forge's ICondition (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.crafting.conditions;

/** A test a data file can carry (under "forge:conditions") to be loaded only when it holds. */
public interface ICondition {
    boolean test(IContext context);

    /** What conditions may consult while data loads (the plain ones here need nothing). */
    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }
}
