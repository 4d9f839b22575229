// Stand-in for Relics' AbilityStatData: an ability stat's current value.
package it.hurts.sskirillss.relics.api.relics.data;

public class AbilityStatData {
    private final double value;

    AbilityStatData(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
