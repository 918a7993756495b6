/* Stand-in for DataFixerUpper's DynamicOps (plain stand-in written from the mod's callers). */
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** How one data format (JSON, NBT...) makes and reads numbers, strings, lists and maps. */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);
}
