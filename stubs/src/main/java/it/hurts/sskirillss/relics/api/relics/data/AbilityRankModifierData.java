// Stand-in for Relics' AbilityRankModifierData: whether an ability's rank modifier is enabled.
package it.hurts.sskirillss.relics.api.relics.data;

public class AbilityRankModifierData {
    private final boolean enabled;

    AbilityRankModifierData(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
