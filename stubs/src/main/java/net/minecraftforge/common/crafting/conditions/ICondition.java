/* Stand-in for Forge's ICondition (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.crafting.conditions;

public class ICondition {
}
