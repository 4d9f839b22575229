// Stand-in for Relics' AbilityData: one ability of a relic stack: unlock, level, rank, mode, stats, cooldown, upgrade and activation.
package it.hurts.sskirillss.relics.api.relics.data;

import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationStage;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import java.util.List;

// Ability rules: an ability is unlocked (canPlayerUse) once the relic's level >= its requiredLevel
// (default 0). It starts at level 0 and rises only by upgrade(), which spends requiredPoints (default 1)
// of the relic's points while it is unlocked and below its max level (initialMaxLevel, default 5).
// Its rank is its level capped at the relic's LevelingTemplate.maxRank (default 5); a rank modifier is
// enabled once the rank >= the modifier's rank, so rankModifier(0, x) is always enabled. Its mode is
// the first of modes(...) (null when passive or without modes). A stat's value: see AbilityStatTemplate.
public class AbilityData {
    private final RelicData relic;
    private final AbilityTemplate template;

    AbilityData(RelicData relic, AbilityTemplate template) {
        this.relic = relic;
        this.template = template;
    }

    private RelicState.Ability state() {
        return relic.state().ability(template);
    }

    public String getId() {
        return template.getId();
    }

    public String getMode() {
        return state().mode;
    }

    public boolean canPlayerUse(LivingEntity entity) {
        return relic.state().level >= template.getRequiredLevel();
    }

    public int getLevel() {
        return state().level;
    }

    public int getRank() {
        return Math.max(0, Math.min(getLevel(), relic.template().getLeveling().getMaxRank()));
    }

    // Null when the ability has no such rank modifier.
    public AbilityRankModifierData getRankModifierData(String id) {
        Integer rank = template.getRankModifiers().get(id);
        return rank == null ? null : new AbilityRankModifierData(getRank() >= rank);
    }

    // Null when the ability has no such stat.
    public AbilityStatData getStatData(String id) {
        AbilityStatTemplate stat = template.getStats().get(id);
        if (stat == null) {
            return null;
        }
        return new AbilityStatData(stat.valueAt(state().start(stat), getLevel(), template.getMaxLevel()));
    }

    public boolean isActivationOnCooldown() {
        return state().cooldown > 0;
    }

    public void setActivationCooldown(int ticks) {
        state().cooldown = ticks;
    }

    public int getActivationCooldown() {
        return state().cooldown;
    }

    // The player's upgrade step; true when the level rose.
    public boolean upgrade() {
        RelicState relicState = relic.state();
        RelicState.Ability a = state();
        int cost = template.getRequiredPoints();
        if (!canPlayerUse(relic.getEntity()) || a.level >= template.getMaxLevel() || relicState.points < cost) {
            return false;
        }
        relicState.points -= cost;
        a.level++;
        return true;
    }

    // The player's key press: nothing while locked or on cooldown; a CYCLE_MODE ability moves to its next
    // mode (wrapping); then the relic's activateAbility gets stage START, then stage END.
    public void activate(Player player) {
        if (!canPlayerUse(player) || isActivationOnCooldown()) {
            return;
        }
        AbilityActivationTemplate activation = template.getActivation();
        List<String> modes = template.getModes();
        if (activation != null && activation.getType() == AbilityActivationType.CYCLE_MODE && !modes.isEmpty()) {
            RelicState.Ability a = state();
            a.mode = modes.get((modes.indexOf(a.mode) + 1) % modes.size());
        }
        relic.item().activateAbility(new AbilityActivationContext(player, relic.getStack(), this, AbilityActivationStage.START));
        relic.item().activateAbility(new AbilityActivationContext(player, relic.getStack(), this, AbilityActivationStage.END));
    }
}
