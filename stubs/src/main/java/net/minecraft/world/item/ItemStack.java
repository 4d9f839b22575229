// Stand-in for Minecraft's ItemStack: an item, a count and its data components (starting from the item's defaults),
// with the saved form (CODEC) and the network form (STREAM_CODEC) that carry every component which has a codec.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private static final Codec<Item> ITEM_CODEC = Codec.STRING.xmap(id -> BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)),
            item -> BuiltInRegistries.ITEM.getKey(item).toString());
    private static final Codec<DataComponentType<?>> TYPE_CODEC = Codec.STRING.xmap(
            id -> BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(id)),
            type -> BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString());
    private static final Codec<Map<DataComponentType<?>, Object>> PATCH_CODEC = Codec.dispatchedMap(TYPE_CODEC, DataComponentType::codec);

    /**
     * Here the count is required and unbounded, and air is accepted; Minecraft's CODEC defaults
     * the count to 1, limits it to 1–99 and rejects air.
     */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.fieldOf("count").forGetter(ItemStack::getCount),
            PATCH_CODEC.optionalFieldOf("components", Map.of()).forGetter(stack -> stack.patch(true))
    ).apply(instance, ItemStack::fromPatch));

    /** An empty stack is a count of 0 alone; else count, item id, then each synced component as id and value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        // Minecraft's STREAM_CODEC refuses empty stacks (only its OPTIONAL_STREAM_CODEC writes
        // them as a count of 0) and sends the item as a numeric registry id, not its name.
        ByteBufCodecs.VAR_INT.encode(buf, stack.isEmpty() ? 0 : stack.count);
        if (stack.isEmpty()) return;
        ByteBufCodecs.STRING_UTF8.encode(buf, BuiltInRegistries.ITEM.getKey(stack.item).toString());
        Map<DataComponentType<?>, Object> patch = stack.patch(false);
        ByteBufCodecs.VAR_INT.encode(buf, patch.size());
        patch.forEach((type, value) -> {
            ByteBufCodecs.STRING_UTF8.encode(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString());
            ((StreamCodec) type.streamCodec()).encode(buf, value);
        });
    }, buf -> {
        int count = ByteBufCodecs.VAR_INT.decode(buf);
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(ByteBufCodecs.STRING_UTF8.decode(buf))), count);
        for (int i = ByteBufCodecs.VAR_INT.decode(buf); i > 0; i--) {
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(ByteBufCodecs.STRING_UTF8.decode(buf)));
            stack.components.put(type, type.streamCodec().decode(buf));
        }
        return stack;
    });

    private final Item item;
    private final Map<DataComponentType<?>, Object> components;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
        this.components = new HashMap<>(this.item.components());
    }

    private static ItemStack fromPatch(Item item, int count, Map<DataComponentType<?>, Object> patch) {
        ItemStack stack = new ItemStack(item, count);
        stack.components.putAll(patch);
        return stack;
    }

    /** The components that differ from the item's defaults and that have a saved (or network) codec. */
    private Map<DataComponentType<?>, Object> patch(boolean saved) {
        Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();
        components.forEach((type, value) -> {
            boolean codec = saved ? type.codec() != null : type.streamCodec() != null;
            // Only added or changed values go in; a default taken away with remove is not
            // recorded, so fromPatch or decoding brings it back, whereas Minecraft's patch keeps
            // removals.
            if (codec && !Objects.equals(item.components().get(type), value)) patch.put(type, value);
        });
        return patch;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        this.count -= amount;
    }

    /** A new stack of the same item and count; each component value is shared, or copied where its type says so. */
    @SuppressWarnings("unchecked")
    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        components.forEach((type, value) -> copy.components.put(type, ((DataComponentType<Object>) type).copy(value)));
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public boolean isBarVisible() {
        return item.isBarVisible(this);
    }

    public int getBarWidth() {
        return item.getBarWidth(this);
    }

    public int getBarColor() {
        return item.getBarColor(this);
    }

    /** Same item, count and components. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.item == b.item && a.count == b.count && a.components.equals(b.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
