// Stand-in for Relics' SynergyStatData: a synergy stat's current value.
package it.hurts.sskirillss.relics.api.relics.data;

public class SynergyStatData {
    private final double value;

    SynergyStatData(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
