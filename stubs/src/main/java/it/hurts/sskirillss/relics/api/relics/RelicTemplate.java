// Stand-in for Relics' RelicTemplate: what an item's relic data is made from (abilities, synergies, leveling, loot).
package it.hurts.sskirillss.relics.api.relics;

import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.SynergyTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;

import java.util.ArrayList;
import java.util.List;

public class RelicTemplate {
    private final AbilitiesTemplate abilities;
    private final LevelingTemplate leveling;
    private final LootTemplate loot;

    private RelicTemplate(AbilitiesTemplate abilities, LevelingTemplate leveling, LootTemplate loot) {
        this.abilities = abilities;
        this.leveling = leveling;
        this.loot = loot;
    }

    public static Builder builder() {
        return new Builder();
    }

    public AbilitiesTemplate getAbilities() {
        return abilities;
    }

    // Never null: a template built without leveling gets the defaults.
    public LevelingTemplate getLeveling() {
        return leveling;
    }

    public static class Builder {
        private AbilitiesTemplate abilities;
        private LevelingTemplate leveling;
        private LootTemplate loot;
        private final List<SynergyTemplate> synergies = new ArrayList<>();

        public Builder abilities(AbilitiesTemplate abilities) {
            this.abilities = abilities;
            return this;
        }

        // Goes into the abilities' synergy map, whichever of abilities(...) and synergy(...) comes first.
        public Builder synergy(SynergyTemplate synergy) {
            synergies.add(synergy);
            return this;
        }

        public Builder leveling(LevelingTemplate leveling) {
            this.leveling = leveling;
            return this;
        }

        public Builder loot(LootTemplate loot) {
            this.loot = loot;
            return this;
        }

        public RelicTemplate build() {
            AbilitiesTemplate a = abilities != null ? abilities : AbilitiesTemplate.builder().build();
            for (SynergyTemplate s : synergies) {
                a.getSynergies().put(s.getId(), s);
            }
            return new RelicTemplate(a, leveling != null ? leveling : LevelingTemplate.builder().build(), loot);
        }
    }
}
