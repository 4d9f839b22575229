// Stand-in for DataFixerUpper's DynamicOps: builds and takes apart one tree format (JSON here) for the codecs.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createDouble(double value);

    T createBoolean(boolean value);

    T createString(String value);

    /** A list node holding the given elements in order. */
    T createList(List<T> elements);

    /** A map node holding the given named members in the map's iteration order. */
    T createMap(Map<String, T> members);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    /** The elements of a list node, or an error if the input is not a list. */
    DataResult<List<T>> getList(T input);

    /** The named members of a map node, in order, or an error if the input is not a map. */
    DataResult<Map<String, T>> getMap(T input);
}
