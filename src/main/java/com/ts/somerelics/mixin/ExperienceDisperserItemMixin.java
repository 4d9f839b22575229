/*
 * Changes how the experience disperser charm spreads relic experience. At the head of
 * onRelicExperienceChange, any event whose relic implements INonDispersibleRelic is cancelled. The
 * first stored local relic list is widened with the relics in the player's main inventory when an
 * equipped disperser has the unlimit_dispersion synergy unlocked and its inventory_dispersion rank
 * modifier enabled. Each addExperience call goes through a redirect that raises the transfer for
 * this mod's relics when an Unlimit Module's experience bonus modifier is enabled. Both the
 * widening and the bonus apply only on the server.
 */
package com.ts.somerelics.mixin;

import com.ts.somerelics.item.UnlimitModuleItem;
import com.ts.somerelics.util.INonDispersibleRelic;

import it.hurts.sskirillss.relics.api.events.relic.leveling.RelicExperienceChangeEvent;
import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.data.LevelingData;
import it.hurts.sskirillss.relics.api.relics.data.RelicData;
import it.hurts.sskirillss.relics.api.relics.data.SynergyData;
import it.hurts.sskirillss.relics.api.relics.data.SynergyRankModifierData;
import it.hurts.sskirillss.relics.init.RelicsItems;
import it.hurts.sskirillss.relics.items.relics.charm.ExperienceDisperserItem;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ExperienceDisperserItem.CommonEvents.class, remap = false)
public class ExperienceDisperserItemMixin {

    /**
     * These ids match the ones ExperienceDisperserTemplateMixin registers on the disperser, and
     * they must stay identical for the lookups below to find the synergy.
     */
    private static final String SYNERGY_UNLIMIT = "unlimit_dispersion";
    private static final String SYNERGY_RANK_MOD_INVENTORY = "inventory_dispersion";

    @Inject(method = "onRelicExperienceChange", at = @At("HEAD"), cancellable = true)
    private static void blockNonDispersible(RelicExperienceChangeEvent event, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole handler, so experience gained by this relic is never
        // dispersed to others.
        if (event.getStack().getItem() instanceof INonDispersibleRelic) {
            ci.cancel();
        }
    }

    /**
     * STORE with ordinal 0 targets the first assignment of this local list, and the returned list
     * replaces it for the rest of the handler.
     */
    @ModifyVariable(method = "onRelicExperienceChange", at = @At(value = "STORE", ordinal = 0), ordinal = 0)
    private static List<ItemStack> somerelics$injectInventoryRelics(List<ItemStack> relics, RelicExperienceChangeEvent event) {
        // Non-player bearers and client-side events keep the handler's own list unchanged.
        if (!(event.getBearer() instanceof Player player) || player.level().isClientSide()) {
            return relics;
        }

        List<ItemStack> curiosDispersers = EntityUtils.findEquippedCurios(player, (Item) RelicsItems.EXPERIENCE_DISPERSER.get());

        for (ItemStack disperserStack : curiosDispersers) {
            if (!(disperserStack.getItem() instanceof ExperienceDisperserItem disperser)) continue;

            RelicData disperserData = disperser.getRelicData(player, disperserStack);
            if (disperserData == null || disperserData.getAbilitiesData() == null) continue;

            SynergyData synergyData = disperserData.getAbilitiesData().getSynergyData(SYNERGY_UNLIMIT);
            // A mode of "disabled" turns the synergy off even when it is unlocked.
            if (synergyData == null || !synergyData.isUnlocked() || "disabled".equals(synergyData.getMode())) {
                continue;
            }

            SynergyRankModifierData rankMod = synergyData.getRankModifierData(SYNERGY_RANK_MOD_INVENTORY);
            if (rankMod == null || !rankMod.isEnabled()) {
                continue;
            }

            // The handler's list is copied rather than mutated, and the copy is what gets
            // returned.
            List<ItemStack> expandedRelics = new ArrayList<>(relics);

            for (ItemStack invStack : player.getInventory().items) {
                // Leaves out the stack whose experience changed, so it does not receive its own
                // dispersed experience, and skips stacks already in the list.
                if (!invStack.isEmpty() && invStack.getItem() instanceof IRelicItem && invStack != event.getStack()) {
                    if (!expandedRelics.contains(invStack)) {
                        expandedRelics.add(invStack);
                    }
                }
            }

            // The first qualifying disperser decides the result, so the inventory is added at most
            // once and later dispersers are not examined.
            return expandedRelics;
        }

        return relics;
    }

    @Redirect(
            method = "onRelicExperienceChange",
            at = @At(
                    value = "INVOKE",
                    target = "Lit/hurts/sskirillss/relics/api/relics/data/LevelingData;addExperience(Ljava/lang/String;Ljava/lang/String;D)Z"
            )
    )
    private static boolean somerelics$redirectAddExperience(LevelingData levelingData, String ability, String source, double transfer) {

        RelicData relicData = levelingData.getRelicData();
        if (relicData != null) {
            ItemStack targetStack = relicData.getStack();

            if (relicData.getEntity() instanceof Player player && !player.level().isClientSide()) {
                ItemStack moduleStack = UnlimitModuleItem.findModule(player);

                if (!moduleStack.isEmpty()) {
                    UnlimitModuleItem module = (UnlimitModuleItem) moduleStack.getItem();

                    if (module.isSynergyModEnable(player, moduleStack, SYNERGY_UNLIMIT, UnlimitModuleItem.STAT_MOD_EXP_BONUS)) {

                        if (targetStack != null && !targetStack.isEmpty()) {
                            // Only items registered under the somerelics namespace get the bonus,
                            // and other relics receive the unchanged transfer.
                            String targetNamespace = BuiltInRegistries.ITEM.getKey(targetStack.getItem()).getNamespace();

                            if ("somerelics".equals(targetNamespace)) {
                                double bonusMultiplier = module.getSynergyStatValue(player, moduleStack, SYNERGY_UNLIMIT, UnlimitModuleItem.STAT_MOD_EXP_BONUS);

                                if (bonusMultiplier > 0) {
                                    // For example, a bonus of 0.5 turns a transfer of 10 into 10 *
                                    // 1.5 = 15.
                                    transfer *= (1.0 + bonusMultiplier);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The original call always runs, so the redirect can only change the amount and never
        // skips the addition.
        return levelingData.addExperience(ability, source, transfer);
    }
}
