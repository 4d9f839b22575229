// Stand-in for Relics' Experience Disperser: a worn relic whose "dispersion" shares the experience other worn relics gain.
package it.hurts.sskirillss.relics.items.relics.charm;

import it.hurts.sskirillss.relics.api.events.relic.leveling.RelicExperienceChangeEvent;
import it.hurts.sskirillss.relics.api.relic_containers.RelicContainer;
import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.api.relics.data.RelicData;
import it.hurts.sskirillss.relics.init.RelicsItems;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.WearableRelicItem;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.utils.EntityUtils;
import it.hurts.sskirillss.relics.utils.MathUtils;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExperienceDisperserItem extends WearableRelicItem {
    private static final String DISPERSION = "dispersion";
    private static final String RATIO = "ratio";

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(DISPERSION)
                                .initialMaxLevel(5)
                                .passive()
                                .stat(AbilityStatTemplate.builder(RATIO)
                                        .initialValue(0.2D, 0.3D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.6D)
                                        .formatValue(value -> MathUtils.round(value * 100, 1))
                                        .build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .initialCost(100)
                        .step(100)
                        .build())
                .build();
    }

    @EventBusSubscriber
    public static class CommonEvents {
        // Set while the disperser hands out shares, so that they are not dispersed again.
        private static boolean dispersing;

        // When a player wearing a disperser with dispersion unlocked gains experience on a relic, each
        // other relic the player wears (not that stack, not a disperser) gets amount * ratio / count,
        // through addExperience(its first ability, "dispersion", share).
        @SubscribeEvent
        public static void onRelicExperienceChange(RelicExperienceChangeEvent event) {
            if (dispersing || event.getAmount() <= 0 || !(event.getBearer() instanceof Player bearer)) {
                return;
            }
            double ratio = dispersionRatio(bearer);
            if (ratio <= 0) {
                return;
            }
            List<ItemStack> relics = new ArrayList<>(otherWornRelics(bearer, event.getStack()));
            if (relics.isEmpty()) {
                return;
            }
            double share = event.getAmount() * ratio / relics.size();
            dispersing = true;
            try {
                for (ItemStack s : relics) {
                    if (!(s.getItem() instanceof IRelicItem relicItem)) {
                        continue;
                    }
                    RelicData data = relicItem.getRelicData(bearer, s);
                    if (data == null) {
                        continue;
                    }
                    Iterator<String> abilities = data.getAbilitiesData().getAbilities().keySet().iterator();
                    if (abilities.hasNext()) {
                        data.getLevelingData().addExperience(abilities.next(), "dispersion", share);
                    }
                }
            } finally {
                dispersing = false;
            }
        }

        // The ratio of the first worn disperser whose dispersion is unlocked, 0 when there is none.
        private static double dispersionRatio(Player player) {
            for (ItemStack disperser : EntityUtils.findEquippedCurios(player, RelicsItems.EXPERIENCE_DISPERSER.get())) {
                RelicData data = ((IRelicItem) disperser.getItem()).getRelicData(player, disperser);
                AbilityData dispersion = data == null ? null : data.getAbilitiesData().getAbilityData(DISPERSION);
                if (dispersion != null && dispersion.canPlayerUse(player)) {
                    return dispersion.getStatData(RATIO).getValue();
                }
            }
            return 0;
        }

        private static List<ItemStack> otherWornRelics(Player player, ItemStack except) {
            List<ItemStack> relics = new ArrayList<>();
            for (ItemStack s : RelicContainer.CURIOS.getStacks(player)) {
                if (s != except && s.getItem() instanceof IRelicItem && !(s.getItem() instanceof ExperienceDisperserItem)) {
                    relics.add(s);
                }
            }
            return relics;
        }
    }
}
