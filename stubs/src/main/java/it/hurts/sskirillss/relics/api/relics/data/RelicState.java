// Stand-in for the state Relics keeps on a relic stack: leveling, and each ability's level, mode, cooldown and rolled stat starts.
package it.hurts.sskirillss.relics.api.relics.data;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import net.minecraft.core.component.DataComponentType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

// One mutable object per relic stack, held in a transient data component: ItemStack.copy() gives the copy
// its own, and it is never saved or synced.
class RelicState {
    static final DataComponentType<RelicState> TYPE = DataComponentType.<RelicState>builder().copyWith(RelicState::new).build();

    int level;
    int points;
    double experience;
    final Map<String, Ability> abilities = new HashMap<>();

    RelicState(RelicTemplate template) {
        for (AbilityTemplate a : template.getAbilities().getAbilities().values()) {
            ability(a);
        }
    }

    RelicState(RelicState other) {
        level = other.level;
        points = other.points;
        experience = other.experience;
        other.abilities.forEach((id, ability) -> abilities.put(id, new Ability(ability)));
    }

    Ability ability(AbilityTemplate template) {
        return abilities.computeIfAbsent(template.getId(), id -> new Ability(template));
    }

    static class Ability {
        int level;
        String mode;
        int cooldown;
        final Map<String, Double> starts = new HashMap<>();

        // A new ability: level 0, its first mode (null when passive or without modes), every stat rolled.
        Ability(AbilityTemplate template) {
            if (!template.isPassive() && !template.getModes().isEmpty()) {
                mode = template.getModes().get(0);
            }
            for (AbilityStatTemplate stat : template.getStats().values()) {
                start(stat);
            }
        }

        Ability(Ability other) {
            level = other.level;
            mode = other.mode;
            cooldown = other.cooldown;
            starts.putAll(other.starts);
        }

        double start(AbilityStatTemplate stat) {
            return starts.computeIfAbsent(stat.getId(), id -> stat.roll(ThreadLocalRandom.current().nextDouble()));
        }
    }
}
