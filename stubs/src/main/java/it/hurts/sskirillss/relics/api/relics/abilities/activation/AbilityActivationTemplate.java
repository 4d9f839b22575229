// Stand-in for Relics' AbilityActivationTemplate: how an ability is activated (its type and the container it is used from).
package it.hurts.sskirillss.relics.api.relics.abilities.activation;

import it.hurts.sskirillss.relics.api.relic_containers.RelicContainer;

/**
 * Only getType() reads anything back; the container is stored unread, and build() returns the
 * builder's instance.
 */
public class AbilityActivationTemplate {
    private final AbilityActivationType type;
    private RelicContainer container;

    private AbilityActivationTemplate(AbilityActivationType type) {
        this.type = type;
    }

    public static Builder builder(AbilityActivationType type) {
        return new Builder(type);
    }

    public AbilityActivationType getType() {
        return type;
    }

    public static class Builder {
        private final AbilityActivationTemplate t;

        private Builder(AbilityActivationType type) {
            t = new AbilityActivationTemplate(type);
        }

        public Builder container(RelicContainer container) {
            t.container = container;
            return this;
        }

        public AbilityActivationTemplate build() {
            return t;
        }
    }
}
