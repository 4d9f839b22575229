// Stand-in for Relics' RelicConditionTemplate: a synergy condition that a relic sits in a container with abilities unlocked.
package it.hurts.sskirillss.relics.api.relics.synergies.conditions;

import it.hurts.sskirillss.relics.api.relic_containers.RelicContainer;
import net.minecraft.world.level.ItemLike;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class RelicConditionTemplate {
    private final Supplier<? extends ItemLike> relic;
    private RelicContainer container = RelicContainer.CURIOS;
    private final List<AbilityConditionTemplate> conditions = new ArrayList<>();

    private RelicConditionTemplate(Supplier<? extends ItemLike> relic) {
        this.relic = relic;
    }

    public static Builder builder(Supplier<? extends ItemLike> relic) {
        return new Builder(relic);
    }

    // Read when checked, so the supplier may name items registered later; null when it gives nothing.
    public ItemLike getRelic() {
        return relic.get();
    }

    public RelicContainer getContainer() {
        return container;
    }

    public List<AbilityConditionTemplate> getConditions() {
        return conditions;
    }

    public static class Builder {
        private final RelicConditionTemplate t;

        private Builder(Supplier<? extends ItemLike> relic) {
            t = new RelicConditionTemplate(relic);
        }

        public Builder container(RelicContainer container) {
            t.container = container;
            return this;
        }

        public Builder condition(AbilityConditionTemplate condition) {
            t.conditions.add(condition);
            return this;
        }

        public RelicConditionTemplate build() {
            return t;
        }
    }
}
