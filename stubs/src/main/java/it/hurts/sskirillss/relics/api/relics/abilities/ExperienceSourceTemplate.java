// Stand-in for Relics' ExperienceSourceTemplate: one named experience source and how its rank modifiers show; kept, not shown.
package it.hurts.sskirillss.relics.api.relics.abilities;

import it.hurts.sskirillss.relics.api.relics.VisibilityState;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * build() returns the builder's own instance, so later builder calls still change it; no code
 * reads its fields.
 */
public class ExperienceSourceTemplate {
    private final String id;
    private final Map<String, VisibilityState> visibility = new LinkedHashMap<>();

    private ExperienceSourceTemplate(String id) {
        this.id = id;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public static class Builder {
        private final ExperienceSourceTemplate t;

        private Builder(String id) {
            t = new ExperienceSourceTemplate(id);
        }

        public Builder rankModifierVisibilityState(String rankModifier, VisibilityState state) {
            t.visibility.put(rankModifier, state);
            return this;
        }

        public ExperienceSourceTemplate build() {
            return t;
        }
    }
}
