// Stand-in for Relics' AbilityTemplate: one ability's max level, modes, activation, rank modifiers, stats and unlock cost.
package it.hurts.sskirillss.relics.api.relics.abilities;

import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AbilityTemplate {
    private final String id;
    private int maxLevel = 5;
    private boolean passive;
    private final List<String> modes = new ArrayList<>();
    private AbilityActivationTemplate activation;
    private final Map<String, Integer> rankModifiers = new LinkedHashMap<>();
    private final Map<String, AbilityStatTemplate> stats = new LinkedHashMap<>();
    private ExperienceSourcesTemplate experienceSources;
    private int requiredLevel = 0;
    private int requiredPoints = 1;

    private AbilityTemplate(String id) {
        this.id = id;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public String getId() {
        return id;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isPassive() {
        return passive;
    }

    public List<String> getModes() {
        return modes;
    }

    public AbilityActivationTemplate getActivation() {
        return activation;
    }

    // Rank modifier id -> the rank that enables it.
    public Map<String, Integer> getRankModifiers() {
        return rankModifiers;
    }

    public Map<String, AbilityStatTemplate> getStats() {
        return stats;
    }

    public int getRequiredLevel() {
        return requiredLevel;
    }

    public int getRequiredPoints() {
        return requiredPoints;
    }

    public static class Builder {
        private final AbilityTemplate t;

        private Builder(String id) {
            t = new AbilityTemplate(id);
        }

        public Builder initialMaxLevel(int maxLevel) {
            t.maxLevel = maxLevel;
            return this;
        }

        public Builder passive() {
            t.passive = true;
            return this;
        }

        public Builder modes(String... modes) {
            t.modes.addAll(List.of(modes));
            return this;
        }

        public Builder activation(AbilityActivationTemplate activation) {
            t.activation = activation;
            return this;
        }

        public Builder rankModifier(int rank, String id) {
            t.rankModifiers.put(id, rank);
            return this;
        }

        public Builder stat(AbilityStatTemplate stat) {
            t.stats.put(stat.getId(), stat);
            return this;
        }

        public Builder experienceSources(ExperienceSourcesTemplate sources) {
            t.experienceSources = sources;
            return this;
        }

        public Builder requiredLevel(int level) {
            t.requiredLevel = level;
            return this;
        }

        public Builder requiredPoints(int points) {
            t.requiredPoints = points;
            return this;
        }

        public AbilityTemplate build() {
            return t;
        }
    }
}
