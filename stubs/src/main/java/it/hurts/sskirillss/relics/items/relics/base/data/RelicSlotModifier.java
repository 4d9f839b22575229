// Stand-in for Relics' RelicSlotModifier: extra Curios slots (slot id -> amount) a worn relic adds.
package it.hurts.sskirillss.relics.items.relics.base.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class RelicSlotModifier {
    private final Map<String, Integer> modifiers;

    private RelicSlotModifier(Map<String, Integer> modifiers) {
        this.modifiers = modifiers;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<String, Integer> getModifiers() {
        return modifiers;
    }

    public static class Builder {
        private final Map<String, Integer> modifiers = new LinkedHashMap<>();

        public Builder modifier(String slotId, int amount) {
            modifiers.put(slotId, amount);
            return this;
        }

        public RelicSlotModifier build() {
            return new RelicSlotModifier(modifiers);
        }
    }
}
