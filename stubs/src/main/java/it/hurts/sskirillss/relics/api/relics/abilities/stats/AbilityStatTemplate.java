// Stand-in for Relics' AbilityStatTemplate: one ability stat's rolled start, its target and scaling model, and its bounds.
package it.hurts.sskirillss.relics.api.relics.abilities.stats;

import java.util.function.Function;

public class AbilityStatTemplate {
    private final String id;
    private Double initialMin;
    private Double initialMax;
    private ScalingModel model;
    private Double target;
    private Double thresholdMin;
    private Double thresholdMax;
    private Function<Double, ? extends Number> format;

    private AbilityStatTemplate(String id) {
        this.id = id;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public String getId() {
        return id;
    }

    // The start value of a new relic: uniform between initialValue's numbers (either order),
    // else the threshold's lower bound, else 0.
    public double roll(double random01) {
        if (initialMin == null) {
            return thresholdMin != null ? thresholdMin : 0;
        }
        double lo = Math.min(initialMin, initialMax);
        double hi = Math.max(initialMin, initialMax);
        return lo + (hi - lo) * random01;
    }

    // The value at an ability level: from the rolled start toward the target (when given) as the level
    // goes from 0 to maxLevel, then clamped into the threshold (when given).
    public double valueAt(double start, int level, int maxLevel) {
        double v = start;
        if (target != null && model != null && maxLevel > 0) {
            double progress = Math.max(0, Math.min(level, maxLevel)) / (double) maxLevel;
            v = model.apply(start, target, progress);
        }
        if (thresholdMin != null) {
            v = Math.max(thresholdMin, Math.min(thresholdMax, v));
        }
        return v;
    }

    public static class Builder {
        private final AbilityStatTemplate t;

        private Builder(String id) {
            t = new AbilityStatTemplate(id);
        }

        public Builder initialValue(double a, double b) {
            t.initialMin = a;
            t.initialMax = b;
            return this;
        }

        public Builder targetValue(ScalingModel model, double target) {
            t.model = model;
            t.target = target;
            return this;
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

        public AbilityStatTemplate build() {
            return t;
        }
    }
}
