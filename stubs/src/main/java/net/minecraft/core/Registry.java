// Stand-in for Minecraft's registries: ids mapped to values, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public <V extends T> Holder.Reference<T> register(ResourceLocation id, V value) {
        ResourceKey<T> entryKey = ResourceKey.create(key, id);
        if (byKey.containsKey(entryKey)) throw new IllegalStateException("Duplicate registration " + id);
        byKey.put(entryKey, value);
        ids.put(value, id);
        return new Holder.Reference<>(entryKey, value);
    }

    /**
     * An unknown id gives null here, as an unregistered value does in getKey; Minecraft's
     * defaulted registries, such as the item registry, give their default entry (air) and its id
     * instead.
     */
    public T get(ResourceLocation id) {
        return byKey.get(ResourceKey.create(key, id));
    }

    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        T value = byKey.get(entryKey);
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(entryKey, value));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return getHolder(entryKey);
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return byKey.entrySet();
    }
}
