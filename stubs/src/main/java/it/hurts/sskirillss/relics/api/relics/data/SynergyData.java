// Stand-in for Relics' SynergyData: one synergy of a relic stack: unlocked or not, its rank, mode, rank modifiers and stats.
package it.hurts.sskirillss.relics.api.relics.data;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.synergies.SynergyTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.AbilityConditionTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.RelicConditionTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.stats.SynergyStatTemplate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

// Synergy rules: a synergy is unlocked while every relic condition holds for the data's entity: a stack
// of that relic is in the condition's container (CURIOS: worn in a Curios slot; INVENTORY: in the
// player's getInventory().items) with every named ability unlocked on it. Its rank is the lowest rank
// of the abilities its conditions name (on the best such stack), 0 when none are named; a locked
// synergy (or one seen by no entity) has no rank, and none of its rank modifiers is enabled. A rank
// modifier is enabled once the rank >= its rank. Its mode is the first of modes(...), null if none.
// A synergy stat moves from its threshold's lower bound to its upper bound (0 without one) with the
// synergy's progress: its rank over the max rank of the relic holding it, clamped to 0..1 (0 when locked).
public class SynergyData {
    private static final int LOCKED = -1;

    private final RelicData relic;
    private final SynergyTemplate template;

    SynergyData(RelicData relic, SynergyTemplate template) {
        this.relic = relic;
        this.template = template;
    }

    public boolean isUnlocked() {
        return rank() != LOCKED;
    }

    public String getMode() {
        return template.getModes().isEmpty() ? null : template.getModes().get(0);
    }

    // Null when the synergy has no such rank modifier.
    public SynergyRankModifierData getRankModifierData(String id) {
        Integer needed = template.getRankModifiers().get(id);
        if (needed == null) {
            return null;
        }
        int rank = rank();
        return new SynergyRankModifierData(rank != LOCKED && rank >= needed);
    }

    // Null when the synergy has no such stat.
    public SynergyStatData getStatData(String id) {
        SynergyStatTemplate stat = template.getStats().get(id);
        if (stat == null) {
            return null;
        }
        int rank = rank();
        return new SynergyStatData(stat.valueAt(rank == LOCKED ? 0 : rank, relic.template().getLeveling().getMaxRank()));
    }

    private int rank() {
        LivingEntity entity = relic.getEntity();
        if (entity == null) {
            return LOCKED;
        }
        int rank = Integer.MAX_VALUE;
        for (RelicConditionTemplate condition : template.getConditions()) {
            int best = conditionRank(condition, entity);
            if (best == LOCKED) {
                return LOCKED;
            }
            rank = Math.min(rank, best);
        }
        return rank == Integer.MAX_VALUE ? 0 : rank;
    }

    // The best rank among the condition's qualifying stacks (MAX_VALUE when it names no ability), or LOCKED.
    private static int conditionRank(RelicConditionTemplate condition, LivingEntity entity) {
        ItemLike like = condition.getRelic();
        if (like == null || !(like.asItem() instanceof IRelicItem relicItem)) {
            return LOCKED;
        }
        Item item = like.asItem();
        int best = LOCKED;
        for (ItemStack stack : condition.getContainer().getStacks(entity)) {
            if (stack.getItem() != item) {
                continue;
            }
            AbilitiesData abilities = relicItem.getRelicData(entity, stack).getAbilitiesData();
            int stackRank = Integer.MAX_VALUE;
            for (AbilityConditionTemplate ac : condition.getConditions()) {
                AbilityData ability = abilities.getAbilityData(ac.getAbilityId());
                if (ability == null || !ability.canPlayerUse(entity)) {
                    stackRank = LOCKED;
                    break;
                }
                stackRank = Math.min(stackRank, ability.getRank());
            }
            best = Math.max(best, stackRank);
        }
        return best;
    }
}
