// Stand-in for Relics' LevelingTemplate: a relic's level-up cost (initial cost, step per level) and its rank cap.
package it.hurts.sskirillss.relics.items.relics.base.data.leveling;

public class LevelingTemplate {
    private double initialCost = 100;
    private double step = 0;
    private int maxRank = 5;

    public static Builder builder() {
        return new Builder();
    }

    // Experience needed to go from level to level + 1: initialCost + step * level.
    public double getCost(int level) {
        return initialCost + step * level;
    }

    public int getMaxRank() {
        return maxRank;
    }

    public static class Builder {
        private final LevelingTemplate t = new LevelingTemplate();

        public Builder initialCost(double cost) {
            t.initialCost = cost;
            return this;
        }

        public Builder step(double step) {
            t.step = step;
            return this;
        }

        public Builder maxRank(int maxRank) {
            t.maxRank = maxRank;
            return this;
        }

        public LevelingTemplate build() {
            return t;
        }
    }
}
