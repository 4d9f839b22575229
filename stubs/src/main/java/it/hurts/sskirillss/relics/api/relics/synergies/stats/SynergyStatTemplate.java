// Stand-in for Relics' SynergyStatTemplate: a synergy stat, given by its threshold's bounds.
package it.hurts.sskirillss.relics.api.relics.synergies.stats;

import java.util.function.Function;

public class SynergyStatTemplate {
    private final String id;
    private double thresholdMin;
    private double thresholdMax;
    private Function<Double, ? extends Number> format;

    private SynergyStatTemplate(String id) {
        this.id = id;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public String getId() {
        return id;
    }

    // The value at a synergy rank: from the threshold's lower bound toward its upper bound as the rank
    // goes from 0 to maxRank (0 when no threshold was given).
    public double valueAt(int rank, int maxRank) {
        return thresholdMin + (thresholdMax - thresholdMin) * Math.min(1, (double) rank / maxRank);
    }

    public static class Builder {
        private final SynergyStatTemplate t;

        private Builder(String id) {
            t = new SynergyStatTemplate(id);
        }

        public Builder thresholdValue(double min, double max) {
            t.thresholdMin = Math.min(min, max);
            t.thresholdMax = Math.max(min, max);
            return this;
        }

        public Builder formatValue(Function<Double, ? extends Number> format) {
            t.format = format;
            return this;
        }

        public SynergyStatTemplate build() {
            return t;
        }
    }
}
