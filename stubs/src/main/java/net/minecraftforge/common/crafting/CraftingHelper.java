/* Stand-in for Forge's CraftingHelper (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public class CraftingHelper {
    /** True when every condition in the array json[memberName] holds (or there is none). */
    public static boolean processConditions(JsonObject json, String memberName, ICondition.IContext context) {
        if (!json.has(memberName)) return true;
        return processConditions(asArray(json.get(memberName), memberName), context);
    }

    public static boolean processConditions(JsonArray conditions, ICondition.IContext context) {
        for (JsonElement element : conditions) {
            if (!element.isJsonObject()) throw new JsonSyntaxException("Conditions must be an array of JsonObjects");
            if (!getCondition(element.getAsJsonObject()).test(context)) return false;
        }
        return true;
    }

    /** Reads one condition: forge:mod_loaded, forge:item_exists, forge:not, forge:and, forge:or, forge:true, forge:false. */
    public static ICondition getCondition(JsonObject json) {
        if (!json.has("type")) throw new JsonSyntaxException("Missing type, expected to find a string");
        String type = new ResourceLocation(json.get("type").getAsString()).toString();
        switch (type) {
            case "forge:true":
                return context -> true;
            case "forge:false":
                return context -> false;
            case "forge:mod_loaded": {
                // A missing "modid" gives a null pointer error here, where Forge reports a JSON
                // syntax error.
                String modid = json.get("modid").getAsString();
                return context -> ModList.get().isLoaded(modid);
            }
            case "forge:item_exists": {
                ResourceLocation item = new ResourceLocation(json.get("item").getAsString());
                return context -> ForgeRegistries.ITEMS.getKeys().contains(item);
            }
            case "forge:not": {
                ICondition inner = getCondition(json.getAsJsonObject("value"));
                return context -> !inner.test(context);
            }
            case "forge:and": {
                // Unlike Forge, which parses nested conditions as soon as it reads them, this stub
                // parses the entries of "and" and "or" only when the condition is tested, so a bad
                // entry fails later or not at all.
                JsonArray values = asArray(json.get("values"), "values");
                return context -> processConditions(values, context);
            }
            case "forge:or": {
                JsonArray values = asArray(json.get("values"), "values");
                return context -> {
                    for (JsonElement value : values) {
                        if (getCondition(value.getAsJsonObject()).test(context)) return true;
                    }
                    return false;
                };
            }
            // Forge also accepts forge:tag_empty and conditions that mods register; here any other
            // type throws.
            default:
                throw new JsonSyntaxException("Unknown condition type: " + type);
        }
    }

    private static JsonArray asArray(JsonElement element, String name) {
        if (element == null || !element.isJsonArray()) throw new JsonSyntaxException("Expected " + name + " to be a JsonArray");
        return element.getAsJsonArray();
    }
}
