// Stand-in for Relics' AbilitiesData: a relic stack's abilities and synergies, by id.
package it.hurts.sskirillss.relics.api.relics.data;

import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.SynergyTemplate;

import java.util.LinkedHashMap;
import java.util.Map;

public class AbilitiesData {
    private final RelicData relic;

    AbilitiesData(RelicData relic) {
        this.relic = relic;
    }

    // In the template's order.
    public Map<String, AbilityData> getAbilities() {
        Map<String, AbilityData> map = new LinkedHashMap<>();
        for (AbilityTemplate a : relic.template().getAbilities().getAbilities().values()) {
            map.put(a.getId(), new AbilityData(relic, a));
        }
        return map;
    }

    // Null when the relic has no such ability.
    public AbilityData getAbilityData(String id) {
        AbilityTemplate a = relic.template().getAbilities().getAbilities().get(id);
        return a == null ? null : new AbilityData(relic, a);
    }

    // Null when the relic has no such synergy.
    public SynergyData getSynergyData(String id) {
        SynergyTemplate s = relic.template().getAbilities().getSynergies().get(id);
        return s == null ? null : new SynergyData(relic, s);
    }
}
