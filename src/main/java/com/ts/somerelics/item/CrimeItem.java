/*
 * Defines a wearable relic that records, on its stack, each damage type its holder takes or deals.
 * It raises damage the holder takes, and, while the cholera ability is unlocked and active,
 * replaces the holder's outgoing hit with one smaller hit per recorded type. The relic template
 * declares the ability, its vulnerability stat and experience sources, a synergy with a power saw
 * relic, leveling and loot. The nested event handler serves both sides of a hit in one pass: it
 * first records and scales damage for a victim holding the relic, then records and splits damage
 * for an attacker holding it. A thread-local flag keeps the split hits from re-entering that
 * logic.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.Somerelics;
import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.event.PowerSawHandler;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.SynergyTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.AbilityConditionTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.RelicConditionTemplate;
import it.hurts.sskirillss.relics.init.RelicsRelicContainers;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class CrimeItem extends SomeRelicWearableItemBase {
    /**
     * Ids used both as keys in the template and for lookups in the event handler, so renaming one
     * breaks the match with stored relic data.
     */
    public static final String
            cholera = "cholera",
            SYNERGY_PESTILENCE = "pestilence_saw",
            vulnerability = "vulnerability";

    /**
     * True only while split hits are being dealt, so the damage events those hits fire return at
     * once instead of being recorded, scaled or split again; being per thread, it does not leak
     * into other threads.
     */
    private static final ThreadLocal<Boolean> IS_SPLITTING_DAMAGE = ThreadLocal.withInitial(() -> false);

    public CrimeItem() {
        // The empty list default means a new stack already carries the component that recorded
        // types are read from.
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)
                .component(ModDataComponents.CRIME_RECORDED_TYPES.get(), List.of()));
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(cholera)
                                .initialMaxLevel(5)
                                .modes("enabled", "disabled")
                                .activation(AbilityActivationTemplate.builder(AbilityActivationType.CYCLE_MODE)
                                        .container(RelicsRelicContainers.CURIOS.get())
                                        .build())
                                .stat(AbilityStatTemplate.builder(vulnerability)
                                        .initialValue(0.7D, 0.55D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.3D)
                                        .formatValue((value) -> MathUtils.round(value * 100.0D, 1))
                                        .build())
                                .experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder("recording").build())
                                        .source(ExperienceSourceTemplate.builder("inflicting").build())
                                        .build())
                                .build())
                        .build())
                .synergy(SynergyTemplate.builder(SYNERGY_PESTILENCE)
                        .modes("enabled", "disabled")
                        .condition(RelicConditionTemplate.builder(() -> (IRelicItem) ModItems.CRIME.get())
                                .container(RelicsRelicContainers.CURIOS.get())
                                .condition(AbilityConditionTemplate.builder(cholera).build()).build())
                        .condition(RelicConditionTemplate.builder(() -> ModItems.POWER_SAW.get() instanceof IRelicItem relic ? relic : null)
                                .container(RelicsRelicContainers.INVENTORY.get())
                                .condition(AbilityConditionTemplate.builder(PowerSawHandler.chainsaw).build()).build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .initialCost(300)
                        .step(200)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.THE_END)
                        .build())
                .build();
    }

    /**
     * Callers treat both a null and an empty stack as no relic found.
     */
    public static ItemStack findCrime(LivingEntity entity) {
        return findItem(entity, ModItems.CRIME.get());
    }

    /**
     * Returns a fresh set, so duplicates collapse and edits to it are not written back to the
     * stack.
     */
    public static Set<String> getRecordedTypes(ItemStack stack) {
        List<String> types = stack.getOrDefault(ModDataComponents.CRIME_RECORDED_TYPES.get(), List.of());
        return new HashSet<>(types);
    }

    /**
     * Null or empty ids are ignored, and an already recorded id changes nothing, so 5 recording
     * experience is granted only once per new type.
     */
    public static void addRecordedType(Player player, ItemStack stack, String damageTypeId, CrimeItem relic) {
        if (damageTypeId == null || damageTypeId.isEmpty()) return;

        List<String> current = stack.getOrDefault(ModDataComponents.CRIME_RECORDED_TYPES.get(), List.of());

        if (!current.contains(damageTypeId)) {
            // The stored list is copied before adding, and an immutable copy is stored back, so
            // the component value is replaced rather than mutated in place.
            List<String> updated = new ArrayList<>(current);
            updated.add(damageTypeId);
            stack.set(ModDataComponents.CRIME_RECORDED_TYPES.get(), List.copyOf(updated));
            relic.addRelicExperience(player, stack, cholera, "recording", 5);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        // Counts distinct types, since the list passes through a set.
        int count = getRecordedTypes(stack).size();
        tooltipComponents.add(Component.translatable("tooltip.somerelics.crime.recorded_count", count)
                .withStyle(ChatFormatting.DARK_RED));
    }

    public static class CrimeEvent {
        public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
            // Nested events fired by the split hits stop here.
            if (IS_SPLITTING_DAMAGE.get()) return;

            DamageSource source = event.getSource();

            // Null when the damage type holder has no registry key; such hits are not recorded,
            // though victim scaling below still applies.
            String damageTypeId = source.typeHolder().unwrapKey().map(key -> key.location().toString()).orElse(null);

            // Victim side: only the unlock is checked here, not the mode, so the extra damage
            // applies in both modes. With a stat of 0.7, a 10 damage hit becomes 17.
            if (event.getEntity() instanceof Player player) {
                ItemStack stack = CrimeItem.findCrime(player);
                if (stack != null && !stack.isEmpty()) {
                    CrimeItem relic = (CrimeItem) stack.getItem();
                    if (damageTypeId != null) {
                        CrimeItem.addRecordedType(player, stack, damageTypeId, relic);
                    }
                    if (relic.isAbilityUnlocked(player, stack, cholera)) {
                        double vulnerabilityBonus = relic.getStatValue(player, stack, cholera, vulnerability);
                        event.setAmount(event.getAmount() * (1.0f + (float) vulnerabilityBonus));
                    }
                }
            }

            // Attacker side runs after the victim side, so it sees the amount already scaled by
            // any victim relic.
            if (source.getEntity() instanceof Player player) {
                ItemStack stack = CrimeItem.findCrime(player);
                if (stack != null && !stack.isEmpty()) {
                    CrimeItem relic = (CrimeItem) stack.getItem();
                    if (damageTypeId != null) {
                        CrimeItem.addRecordedType(player, stack, damageTypeId, relic);
                    }
                    if (relic.isAbilityUnlocked(player, stack, cholera) && relic.isAbilityActive(player, stack, cholera)) {
                        // Sawing or tearing attacks are split only while the pestilence synergy is
                        // active; otherwise the original hit goes through untouched.
                        boolean isSpecialSawAttack = PowerSawHandler.isSawing() || PowerSawHandler.isTearing();

                        if (isSpecialSawAttack && !relic.isSynergyActive(player, stack, SYNERGY_PESTILENCE)) {
                            return;
                        }

                        Set<String> recordedTypes = CrimeItem.getRecordedTypes(stack);
                        // An empty record leaves the original hit in place, though the type was
                        // usually just recorded above.
                        if (recordedTypes.isEmpty()) return;

                        LivingEntity victim = event.getEntity();
                        Level level = player.level();

                        // The hit is spread evenly with a floor of 1: 12 damage over 3 types gives
                        // 4 each, while 2 damage over 5 types gives 1 each, 5 in total, so the sum
                        // can exceed the original.
                        float splitDamage = Math.max(1.0F, event.getAmount() / recordedTypes.size());

                        // Canceling the original hit keeps the damage from being dealt twice.
                        event.setCanceled(true);

                        // Set before any split hit fires its own event; the finally block clears
                        // it even if a hit throws.
                        IS_SPLITTING_DAMAGE.set(true);

                        try {
                            HolderLookup.RegistryLookup<DamageType> damageTypeRegistry = level.registryAccess()
                                    .lookupOrThrow(Registries.DAMAGE_TYPE);

                            for (String typeString : recordedTypes) {
                                // Once the victim dies, the remaining types are not applied.
                                if (victim.isDeadOrDying()) break;

                                // Strings that do not parse, or ids no longer present in the
                                // damage type registry, are skipped rather than failing the whole
                                // split.
                                ResourceLocation res = ResourceLocation.tryParse(typeString);
                                if (res == null) continue;

                                var holderOpt = damageTypeRegistry.get(ResourceKey.create(Registries.DAMAGE_TYPE, res));

                                if (holderOpt.isPresent()) {
                                    Holder<DamageType> holder = holderOpt.get();
                                    // The player is both the direct and causing entity, so each
                                    // split hit counts as the player's attack.
                                    DamageSource splitSource = new DamageSource(holder, player);

                                    Somerelics.SomerelicsEvent.noTranslationDamage(victim, splitSource, splitDamage);
                                }
                            }

                           // Grants one inflicting experience per split attack, whatever the
                           // number of hits dealt.
                           relic.addRelicExperience(player, stack, cholera, "inflicting", 1);

                        } finally {
                            IS_SPLITTING_DAMAGE.set(false);
                        }
                    }
                }
            }
        }
    }
}
