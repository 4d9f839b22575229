// Stand-in for Relics' RelicData: a view of one relic stack's data, as seen by one entity (which may be null).
package it.hurts.sskirillss.relics.api.relics.data;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import java.util.HashMap;
import java.util.Map;

public class RelicData {
    private static final Map<IRelicItem, RelicTemplate> TEMPLATES = new HashMap<>();

    private final IRelicItem item;
    private final RelicTemplate template;
    private final RelicState state;
    private final LivingEntity entity;
    private final ItemStack stack;

    private RelicData(IRelicItem item, RelicTemplate template, RelicState state, LivingEntity entity, ItemStack stack) {
        this.item = item;
        this.template = template;
        this.state = state;
        this.entity = entity;
        this.stack = stack;
    }

    // Null for an empty stack. The item's template is built once and cached; the state is made from it
    // on the stack's first use and kept on the stack.
    public static RelicData of(IRelicItem item, LivingEntity entity, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        if (stack.getItem() instanceof IRelicItem own) {
            item = own;
        }
        RelicTemplate template = templateOf(item);
        RelicState state = stack.get(RelicState.TYPE);
        if (state == null) {
            state = new RelicState(template);
            stack.set(RelicState.TYPE, state);
        }
        return new RelicData(item, template, state, entity, stack);
    }

    private static RelicTemplate templateOf(IRelicItem item) {
        synchronized (TEMPLATES) {
            RelicTemplate t = TEMPLATES.get(item);
            if (t == null) {
                t = item.constructDefaultRelicTemplate();
                TEMPLATES.put(item, t);
            }
            return t;
        }
    }

    public AbilitiesData getAbilitiesData() {
        return new AbilitiesData(this);
    }

    public LevelingData getLevelingData() {
        return new LevelingData(this);
    }

    // The relic's max level: the sum over its abilities of maxLevel * requiredPoints, so that the points
    // of all levels buy every ability's every level.
    public int calculateMaxLevel() {
        int max = 0;
        for (AbilityTemplate a : template.getAbilities().getAbilities().values()) {
            max += a.getMaxLevel() * a.getRequiredPoints();
        }
        return max;
    }

    public ItemStack getStack() {
        return stack;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    IRelicItem item() {
        return item;
    }

    RelicTemplate template() {
        return template;
    }

    RelicState state() {
        return state;
    }
}
