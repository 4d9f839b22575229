// Stand-in for Relics' AbilitiesTemplate: a relic's abilities and synergies, by id, in the order given.
package it.hurts.sskirillss.relics.api.relics.abilities;

import it.hurts.sskirillss.relics.api.relics.synergies.SynergyTemplate;

import java.util.LinkedHashMap;
import java.util.Map;

public class AbilitiesTemplate {
    private final Map<String, AbilityTemplate> abilities;
    private final Map<String, SynergyTemplate> synergies;

    private AbilitiesTemplate(Map<String, AbilityTemplate> abilities, Map<String, SynergyTemplate> synergies) {
        this.abilities = abilities;
        this.synergies = synergies;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<String, AbilityTemplate> getAbilities() {
        return abilities;
    }

    // Mutable: others may add synergies after the template is built.
    public Map<String, SynergyTemplate> getSynergies() {
        return synergies;
    }

    public static class Builder {
        private final Map<String, AbilityTemplate> abilities = new LinkedHashMap<>();
        private final Map<String, SynergyTemplate> synergies = new LinkedHashMap<>();

        public Builder ability(AbilityTemplate ability) {
            abilities.put(ability.getId(), ability);
            return this;
        }

        public Builder synergy(SynergyTemplate synergy) {
            synergies.put(synergy.getId(), synergy);
            return this;
        }

        public AbilitiesTemplate build() {
            return new AbilitiesTemplate(abilities, synergies);
        }
    }
}
