// Stand-in for Relics' SynergyTemplate: a synergy's modes, rank modifiers, stats and the relic conditions that unlock it.
package it.hurts.sskirillss.relics.api.relics.synergies;

import it.hurts.sskirillss.relics.api.relics.synergies.conditions.RelicConditionTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.stats.SynergyStatTemplate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder calls write into the one instance build() returns, and getters give out the live
 * collections, so later changes through either reach it.
 */
public class SynergyTemplate {
    private final String id;
    private final List<String> modes = new ArrayList<>();
    private final Map<String, Integer> rankModifiers = new LinkedHashMap<>();
    private final Map<String, SynergyStatTemplate> stats = new LinkedHashMap<>();
    private final List<RelicConditionTemplate> conditions = new ArrayList<>();

    private SynergyTemplate(String id) {
        this.id = id;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public String getId() {
        return id;
    }

    public List<String> getModes() {
        return modes;
    }

    // Rank modifier id -> the rank that enables it.
    public Map<String, Integer> getRankModifiers() {
        return rankModifiers;
    }

    public Map<String, SynergyStatTemplate> getStats() {
        return stats;
    }

    public List<RelicConditionTemplate> getConditions() {
        return conditions;
    }

    public static class Builder {
        private final SynergyTemplate t;

        private Builder(String id) {
            t = new SynergyTemplate(id);
        }

        public Builder modes(String... modes) {
            t.modes.addAll(List.of(modes));
            return this;
        }

        /**
         * A repeated id keeps only the last rank given.
         */
        public Builder rankModifier(int rank, String id) {
            t.rankModifiers.put(id, rank);
            return this;
        }

        public Builder stat(SynergyStatTemplate stat) {
            t.stats.put(stat.getId(), stat);
            return this;
        }

        public Builder condition(RelicConditionTemplate condition) {
            t.conditions.add(condition);
            return this;
        }

        public SynergyTemplate build() {
            return t;
        }
    }
}
