// Stand-in for Minecraft's AttributeMap: the attributes an entity has, with their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Attribute, Double> baseValues = new HashMap<>();

    public AttributeMap(Map<Holder<Attribute>, Double> bases) {
        bases.forEach((holder, value) -> baseValues.put(holder.value(), value));
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return baseValues.containsKey(attribute.value());
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        // A missing attribute gives its default here, whereas Minecraft throws for one the entity
        // lacks.
        return baseValues.getOrDefault(attribute.value(), attribute.value().defaultValue());
    }

    public void setBaseValue(Holder<Attribute> attribute, double value) {
        baseValues.put(attribute.value(), value);
    }
}
