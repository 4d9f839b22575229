// Stand-in for Relics' AbilityConditionTemplate: a synergy condition that the named ability is unlocked on a relic.
package it.hurts.sskirillss.relics.api.relics.synergies.conditions;

public class AbilityConditionTemplate {
    private final String abilityId;

    private AbilityConditionTemplate(String abilityId) {
        this.abilityId = abilityId;
    }

    public static Builder builder(String abilityId) {
        return new Builder(abilityId);
    }

    public String getAbilityId() {
        return abilityId;
    }

    public static class Builder {
        private final String abilityId;

        private Builder(String abilityId) {
            this.abilityId = abilityId;
        }

        public AbilityConditionTemplate build() {
            return new AbilityConditionTemplate(abilityId);
        }
    }
}
