// Stand-in for DataFixerUpper's JsonOps: DynamicOps over gson's JsonElement tree.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement createInt(int value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createLong(long value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createFloat(float value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createDouble(double value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(List<JsonElement> elements) {
        JsonArray array = new JsonArray(elements.size());
        for (JsonElement element : elements) {
            array.add(element);
        }
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> members) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, JsonElement> member : members.entrySet()) {
            object.add(member.getKey(), member.getValue());
        }
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // A boolean gives an error here, unlike DataFixerUpper's JsonOps, which reads true as 1
        // and false as 0. The strings NaN, Infinity and -Infinity become doubles here, where
        // DataFixerUpper's uncompressed JsonOps gives an error.
        if (input instanceof JsonPrimitive primitive) {
            if (primitive.isNumber()) {
                return DataResult.success(primitive.getAsNumber());
            }
            // JSON has no literal for these, so gson writes them bare and reads them back as strings.
            if (primitive.isString()) {
                switch (primitive.getAsString()) {
                    case "NaN":
                        return DataResult.success(Double.NaN);
                    case "Infinity":
                        return DataResult.success(Double.POSITIVE_INFINITY);
                    case "-Infinity":
                        return DataResult.success(Double.NEGATIVE_INFINITY);
                    default:
                        break;
                }
            }
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        // A number gives an error here, unlike DataFixerUpper's JsonOps, which reads a number as
        // true when its byte value is not zero.
        if (input instanceof JsonPrimitive primitive && primitive.isBoolean()) {
            return DataResult.success(primitive.getAsBoolean());
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive && primitive.isString()) {
            return DataResult.success(primitive.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<JsonElement>> getList(JsonElement input) {
        if (input instanceof JsonArray array) {
            List<JsonElement> elements = new ArrayList<>(array.size());
            for (JsonElement element : array) {
                elements.add(element);
            }
            return DataResult.success(Collections.unmodifiableList(elements));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (input instanceof JsonObject object) {
            Map<String, JsonElement> members = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> member : object.entrySet()) {
                members.put(member.getKey(), member.getValue());
            }
            return DataResult.success(Collections.unmodifiableMap(members));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }
}
