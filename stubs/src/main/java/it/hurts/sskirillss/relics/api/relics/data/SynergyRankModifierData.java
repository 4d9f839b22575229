// Stand-in for Relics' SynergyRankModifierData: whether a synergy's rank modifier is enabled.
package it.hurts.sskirillss.relics.api.relics.data;

public class SynergyRankModifierData {
    private final boolean enabled;

    SynergyRankModifierData(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
