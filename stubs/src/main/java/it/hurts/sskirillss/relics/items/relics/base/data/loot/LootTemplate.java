// Stand-in for Relics' LootTemplate: the loot groups a relic is listed in; kept, never rolled.
package it.hurts.sskirillss.relics.items.relics.base.data.loot;

import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;

import java.util.ArrayList;
import java.util.List;

public class LootTemplate {
    private final List<LootEntries> entries;

    private LootTemplate(List<LootEntries> entries) {
        this.entries = entries;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final List<LootEntries> entries = new ArrayList<>();

        public Builder entry(LootEntries entry) {
            entries.add(entry);
            return this;
        }

        public LootTemplate build() {
            return new LootTemplate(entries);
        }
    }
}
