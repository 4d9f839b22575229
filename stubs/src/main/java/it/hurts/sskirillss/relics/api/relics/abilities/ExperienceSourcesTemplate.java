// Stand-in for Relics' ExperienceSourcesTemplate: the named ways an ability earns experience; kept for tooltips, not checked.
package it.hurts.sskirillss.relics.api.relics.abilities;

import java.util.ArrayList;
import java.util.List;

/**
 * build() shares the builder's list, so sources added afterwards still show up.
 */
public class ExperienceSourcesTemplate {
    private final List<ExperienceSourceTemplate> sources;

    private ExperienceSourcesTemplate(List<ExperienceSourceTemplate> sources) {
        this.sources = sources;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final List<ExperienceSourceTemplate> sources = new ArrayList<>();

        public Builder source(ExperienceSourceTemplate source) {
            sources.add(source);
            return this;
        }

        public ExperienceSourcesTemplate build() {
            return new ExperienceSourcesTemplate(sources);
        }
    }
}
