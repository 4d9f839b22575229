/*
 * A wearable relic that keeps an integer amount of "blood" in a data component on its stack,
 * filled by dealing, taking or healing damage and spent to absorb incoming hits or to strengthen
 * direct attacks. The relic template sets up one passive ability, feast, whose rank modifiers
 * unlock the greed, coffin_chrysalis, violent and sacrifice behaviours, plus a circulation synergy
 * with the slime relic. The GrailEvent handlers find the equipped grail, take its capacity as max
 * health times the blood_pool stat, and route every gain through addBlood, which clamps the pool
 * and grants experience. When blood is spent and the synergy is active, feedCirculationFromBlood
 * turns the amount spent into saturation through SlimeItem. A player's death empties the pool.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;
import com.ts.somerelics.util.ClientAccess;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.VisibilityState;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.SynergyTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.AbilityConditionTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.RelicConditionTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.stats.SynergyStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsRelicContainers;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.MathUtils;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class BloodGrailItem extends SomeRelicWearableItemBase {

    /**
     * Ability and rank-modifier identifiers: feast is the ability, and the other four name both
     * its rank modifiers and their experience sources.
     */
    public static final String feast = "feast";
    public static final String greed = "greed";
    public static final String coffin_chrysalis = "coffin_chrysalis";
    public static final String violent = "violent";
    public static final String sacrifice = "sacrifice";

    /**
     * Stat identifiers, each read through getStatValue under the feast ability.
     */
    public static final String blood_pool = "blood_pool";
    public static final String translation = "translation";
    public static final String magnification = "magnification";
    public static final String addition = "addition";
    public static final String self_mutilation = "self_mutilation";


    /**
     * Synergy identifier; its single stat is the blood-to-saturation rate used by
     * feedCirculationFromBlood.
     */
    public static final String SYNERGY_CIRCULATION = "circulation";
    public static final String STAT_CIRCULATION_SAT_RATE = "saturation_return_rate";

    /**
     * A stack size of 1 keeps the pool per item, and the component default of 0 starts a new grail
     * empty.
     */
    public BloodGrailItem() {
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .component(ModDataComponents.BLOOD_GRAIL_BLOOD.get(), 0));
    }

    /**
     * Finds the equipped grail through the base class's findItem; every handler here treats a null
     * or empty result as "no grail".
     */
    public static ItemStack findBloodGrail(LivingEntity entity)
    {
        return findItem(entity, ModItems.BLOOD_GRAIL.get());
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // The rank numbers given to rankModifier unlock greed at 1, coffin_chrysalis at 2, violent
        // at 3 and sacrifice at 5. Each stat's formatValue multiplies by 100 and rounds to one
        // decimal, so it is shown as a percentage. The synergy needs the grail with feast and the
        // slime with stomach, both in curios slots.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(feast)
                                .initialMaxLevel(10)
                                .passive()
                                .rankModifier(1, greed)
                                .rankModifier(2, coffin_chrysalis)
                                .rankModifier(3, violent)
                                .rankModifier(5, sacrifice)
                                .stat(AbilityStatTemplate.builder(blood_pool)
                                        .initialValue(0.3d, 0.5d)
                                        .targetValue(RelicsScalingModels.MULTIPLICATIVE_BASE.get(), 4.5d)
                                        .formatValue(value -> MathUtils.round(value * 100, 1))
                                        .build()
                                )
                                .stat(AbilityStatTemplate.builder(translation)
                                        .initialValue(0.1d, 0.15d)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.35d)
                                        .formatValue(value -> MathUtils.round(value * 100, 1))
                                        .build()
                                )
                                .stat(AbilityStatTemplate.builder(magnification)
                                        .initialValue(0.05d, 0.15d)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.4d)
                                        .formatValue(value -> MathUtils.round(value * 100, 1))
                                        .build()
                                )
                                .stat(AbilityStatTemplate.builder(addition)
                                        .initialValue(0.2d, 0.30d)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.7d)
                                        .formatValue(value -> MathUtils.round(value * 100, 1))
                                        .build()
                                )
                                .stat(AbilityStatTemplate.builder(self_mutilation)
                                        .initialValue(0.05d, 0.10d)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.35d)
                                        .formatValue(value -> MathUtils.round(value * 100, 1))
                                        .build()
                                )

                                .experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder(feast)
                                                .build())

                                        .source(ExperienceSourceTemplate.builder(greed)
                                                .rankModifierVisibilityState(greed, VisibilityState.OBFUSCATED)
                                                .build())

                                        .source(ExperienceSourceTemplate.builder(coffin_chrysalis)
                                                .rankModifierVisibilityState(coffin_chrysalis, VisibilityState.OBFUSCATED)
                                                .build())

                                        .source(ExperienceSourceTemplate.builder(violent)
                                                .rankModifierVisibilityState(violent, VisibilityState.OBFUSCATED)
                                                .build())

                                        .source(ExperienceSourceTemplate.builder(sacrifice)
                                                .rankModifierVisibilityState(sacrifice, VisibilityState.OBFUSCATED)
                                                .build())
                                        .build())
                                .build())
                        .build())
                .synergy(SynergyTemplate.builder(SYNERGY_CIRCULATION)
                        .rankModifier(2, STAT_CIRCULATION_SAT_RATE)
                        .stat(SynergyStatTemplate.builder(STAT_CIRCULATION_SAT_RATE)
                                .thresholdValue(0.15d, 0.5d)
                                .formatValue(value -> MathUtils.round(value * 100, 1))
                                .build()
                        )
                        .condition(RelicConditionTemplate.builder(() -> ModItems.BLOOD_GRAIL.get())
                                .container(RelicsRelicContainers.CURIOS.get())
                                .condition(AbilityConditionTemplate.builder(feast)
                                        .build())
                                .build())
                        .condition(RelicConditionTemplate.builder(() -> ModItems.SLIME.get())
                                .container(RelicsRelicContainers.CURIOS.get())
                                .condition(AbilityConditionTemplate.builder(SlimeItem.stomach)
                                        .build())
                                .build())
                        .build())

                .leveling(LevelingTemplate.builder()
                        .initialCost(200)
                        .step(300)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.DESERT)
                        .build())
                .build();
    }

    /**
     * The durability bar is used as a blood gauge and stays hidden while the pool is empty.
     */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        return getBlood(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Servers, and any caller without a client, fall back to 20 HP because the client player's
        // health can only be read on the client.
        float maxHp = 20.0f;

        if (FMLEnvironment.dist == Dist.CLIENT)
        {
            maxHp = ClientAccess.getClientPlayerMaxHealth();
        }

        // No entity is passed here, so the stat is read from the stack alone; a value of zero or
        // less falls back to a ratio of 0.5.
        double poolRatio = getStatValue(null, stack, feast, blood_pool);

        float full = Math.max(1.0f, maxHp * (float) (poolRatio > 0.0d ? poolRatio : 0.50d));

        // Example: 20 max HP and a ratio of 0.3 give a capacity of 6. With 3 blood the progress is
        // 0.5, so the bar is round(6.5) = 7 of its 13 pixels.
        float progress = Mth.clamp(getBlood(stack) / full, 0.0f, 1.0f);
        return Math.round(13.0f * progress);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // Fixed red RGB colour for the blood gauge.
        return 0xBE1E2D;
    }


    public static int getBlood(ItemStack stack)
    {
        // Returns 0 when the component is absent.
        return stack.getOrDefault(ModDataComponents.BLOOD_GRAIL_BLOOD.get(), 0);
    }

    /**
     * Clamps only below, at 0. Callers must cap at capacity themselves, as addBlood and the
     * spending handlers do. The stack is written only when the value actually changes.
     */
    public static void setBlood(ItemStack stack, int blood)
    {
        int clamped = Math.max(0, blood);
        if (getBlood(stack) != clamped)
        {
            stack.set(ModDataComponents.BLOOD_GRAIL_BLOOD.get(), clamped);
        }
    }

    private static void feedCirculationFromBlood(Player player, ItemStack bloodGrailStack, BloodGrailItem relic, int consumedBlood)
    {
        // Nothing is converted when no blood was spent, when the circulation modifier is not
        // enabled, or when no slime relic is found.
        if (consumedBlood <= 0) return;

        if (!relic.isSynergyModEnable(player, bloodGrailStack, SYNERGY_CIRCULATION, STAT_CIRCULATION_SAT_RATE))
        {
            return;
        }

        ItemStack slimeStack = SlimeItem.findSlime(player);
        if (slimeStack.isEmpty() || !(slimeStack.getItem() instanceof SlimeItem))
        {
            return;
        }

        // Example: 6 blood spent at a rate of 0.3 gives round(1.8) = 2 saturation, passed as the
        // second amount with 0 as the first.
        int satToGain = Math.round(consumedBlood * (float)relic.getSynergyStatValue(player, bloodGrailStack, SYNERGY_CIRCULATION, STAT_CIRCULATION_SAT_RATE));
        SlimeItem.applyFoodGain(player, player.getFoodData(), 0, satToGain);
    }

    @EventBusSubscriber
    public static class GrailEvent
    {
        /**
         * Returns true only when blood was actually stored. When it is false (add of zero or less,
         * or a pool already full) no feast experience is given for sourceName, though violent
         * experience can still be granted for a full pool.
         */
        public static boolean addBlood(Player player, ItemStack bloodGrailStack, BloodGrailItem relic, int add, String sourceName)
        {
            if (add <= 0) return false;

            if (relic.isRankModifierEnabled(player, bloodGrailStack, sacrifice, feast))
            {
                // Sacrifice scales the gain by how much health is missing. Example: 10 of 20 HP
                // with self_mutilation 0.2 gives a bonus of 0.1, so 10 becomes 11, truncated to an
                // int.
                float maxHealth = Math.max(1.0f, player.getMaxHealth());
                float healthPercent = player.getHealth() / maxHealth;

                float maxBonus = (float) relic.getStatValue(player, bloodGrailStack, feast, self_mutilation);
                float currentBonus = Math.max(0.0f, (1.0f - healthPercent) * maxBonus);

                add = (int) (add * (1.0f + currentBonus));
            }

            // Capacity is truncated and then raised to at least 1, so a blood_pool stat of zero
            // still leaves room for one point.
            int full = (int) (player.getMaxHealth() * (relic.getStatValue(player, bloodGrailStack, feast, blood_pool)));
            full = Math.max(1, full);

            int blood = getBlood(bloodGrailStack);
            // Stored blood is first clamped into range, in case max health or the stat dropped
            // after it was filled.
            blood = Math.max(0, Math.min(blood, full));

            // Violent earns experience whenever the gain hits a full pool or would overflow it,
            // even if part of the gain still fits.
            if (blood >= full || blood + add > full)
            {
                if (relic.isRankModifierEnabled(player, bloodGrailStack, violent, feast))
                {
                    relic.addRelicExperience(player, bloodGrailStack, feast, violent, 1);
                }
            }

            if (blood < full)
            {
                relic.addRelicExperience(player, bloodGrailStack, feast, sourceName, 1);
                // Any overflow is discarded. Example: capacity 6, 5 stored and 3 added store 6,
                // giving feast-source experience and, when violent is enabled, violent experience
                // too.
                int newBlood = Math.max(0, Math.min(blood + add, full));
                setBlood(bloodGrailStack, newBlood);
                return true;
            }
            return false;
        }

        /**
         * Returns true when the incoming damage was raised. The bonus equals fill ratio × addition
         * × damage, and that same bonus is then added to the pool with the feast source.
         */
        public static boolean onLivingIncomingDamageHIGHEST(LivingIncomingDamageEvent event)
        {
            if (!(event.getEntity() instanceof Player player)) return false;

            ItemStack bloodGrailStack = findBloodGrail(player);
            if (bloodGrailStack == null || bloodGrailStack.isEmpty()) return false;

            BloodGrailItem relic = (BloodGrailItem) bloodGrailStack.getItem();
            if (!relic.isRankModifierEnabled(player, bloodGrailStack, violent, feast)) return false;

            float damage = event.getAmount();
            if (damage <= 0 || !player.isAlive()) return false;

            int full = Math.max(1, (int) (player.getMaxHealth() * relic.getStatValue(player, bloodGrailStack, feast, blood_pool)));
            int blood = Math.max(0, Math.min(getBlood(bloodGrailStack), full));

            if (blood <= 0) return false;

            // The 1.0f factor forces float division; int blood/full would truncate to 0 for any
            // pool that is not full. Example: 3 of 6 blood, addition 0.4 and 10 damage give 2
            // extra, so the hit becomes 12.
            int additionDamage = (int) (1.0f * blood / full * (float) relic.getStatValue(player, bloodGrailStack, feast, addition) * damage);
            if (additionDamage <= 0) return false;

            event.setAmount(damage + additionDamage);
            addBlood(player, bloodGrailStack, relic, additionDamage, feast);
            return true;
        }

        /**
         * Lowest priority makes this see the incoming amount after every other listener has
         * changed it. Coffin chrysalis spends blood one for one against damage, and greed then
         * turns whatever damage is left into blood.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onLivingIncomingDamageLOWEST(LivingIncomingDamageEvent event)
        {
            if (!(event.getEntity() instanceof Player player)) return;

            ItemStack bloodGrailStack = findBloodGrail(player);
            if (bloodGrailStack == null || bloodGrailStack.isEmpty()) return;

            BloodGrailItem relic = (BloodGrailItem) bloodGrailStack.getItem();

            float damage = event.getAmount();
            if (damage <= 0) return;

            if (relic.isRankModifierEnabled(player, bloodGrailStack, coffin_chrysalis, feast))
            {
                int full = Math.max(1, (int) (player.getMaxHealth() * relic.getStatValue(player, bloodGrailStack, feast, blood_pool)));
                int blood = Math.max(0, Math.min(getBlood(bloodGrailStack), full));

                if (blood > 0)
                {
                    int consumed;

                    // Example: 5 blood against 8 damage lets 3 through and empties the pool.
                    // Against 2.3 damage the hit is cancelled and ceil(2.3) = 3 blood is spent,
                    // leaving 2.
                    float remainingDamage = damage - blood;

                    if (remainingDamage > 0)
                    {
                        event.setAmount(remainingDamage);
                        consumed = blood;
                        blood = 0;
                        damage = remainingDamage;
                    }
                    else
                    {
                        event.setAmount(0);
                        event.setCanceled(true);
                        consumed = (int) Math.ceil(damage);
                        blood = Math.max(0, blood - consumed);
                        damage = 0;
                    }

                    setBlood(bloodGrailStack, blood);

                    // 消耗的血量 -> 回复饱食度
                    feedCirculationFromBlood(player, bloodGrailStack, relic, consumed);

                    // Experience is granted for each absorption, whether the hit was fully or
                    // partly blocked.
                    relic.addRelicExperience(player, bloodGrailStack, feast, coffin_chrysalis, 1);
                }
            }

            // Damage here can only be 0 when the pool absorbed the whole hit, because non-positive
            // amounts returned earlier. That fully blocked case plays the pickup sound, while any
            // damage that got through feeds greed.
            if (damage > 0)
            {
                if (relic.isRankModifierEnabled(player, bloodGrailStack, greed, feast))
                {
                    // Truncation can give 0 for small hits, for example 3 × 0.1. addBlood then
                    // does nothing and returns false.
                    int add = (int) (damage * relic.getStatValue(player, bloodGrailStack, feast, translation));
                    addBlood(player, bloodGrailStack, relic, add, greed);
                }
            }
            else
            {
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.EXPERIENCE_ORB_PICKUP,
                        SoundSource.PLAYERS,
                        1.0F, 1.2F);
            }
        }

        /**
         * The check that source and direct entity are both the player limits this to hits the
         * player dealt directly. It runs last on the Post event so that it reads the final damage
         * dealt.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onPlayerAttackLOWEST(LivingDamageEvent.Post event)
        {
            if (!(event.getSource().getEntity() instanceof Player player)) return;
            if (event.getSource().getDirectEntity() != player) return;

            ItemStack bloodGrailStack = findBloodGrail(player);
            if (bloodGrailStack == null || bloodGrailStack.isEmpty()) return;

            BloodGrailItem relic = (BloodGrailItem) bloodGrailStack.getItem();
            if (!relic.isRankModifierEnabled(player, bloodGrailStack, greed, feast)) return;

            float damage = event.getNewDamage();
            if (damage <= 0) return;

            // Example: 20 damage dealt at a translation of 0.15 stores 3 blood under the greed
            // source.
            int add = (int) (damage * relic.getStatValue(player, bloodGrailStack, feast, translation));
            addBlood(player, bloodGrailStack, relic, add, greed);
        }

        /**
         * Highest priority on the Pre event applies violent's bonus before other listeners change
         * the damage. Violent spends stored blood as extra damage.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onPlayerAttackHIGHEST(LivingDamageEvent.Pre event)
        {
            if (!(event.getSource().getEntity() instanceof Player player)) return;
            if (event.getSource().getDirectEntity() != player) return;

            ItemStack bloodGrailStack = findBloodGrail(player);
            if (bloodGrailStack == null || bloodGrailStack.isEmpty()) return;

            BloodGrailItem relic = (BloodGrailItem) bloodGrailStack.getItem();

            float damage = event.getNewDamage();
            if (damage <= 0) return;

            if (relic.isRankModifierEnabled(player, bloodGrailStack, violent, feast))
            {
                int full = Math.max(1, (int) (player.getMaxHealth() * relic.getStatValue(player, bloodGrailStack, feast, blood_pool)));
                int blood = Math.max(0, Math.min(getBlood(bloodGrailStack), full));

                if (blood > 0)
                {
                    // The bonus is fill ratio × addition × damage, capped at the blood available.
                    // Example: a full pool of 6 with addition 0.7 against 10 damage computes 7,
                    // which is capped to 6 and empties the pool.
                    int additionDamage = (int) (1.0f * blood / full * (float) relic.getStatValue(player, bloodGrailStack, feast, addition) * damage);
                    if (additionDamage > 0)
                    {
                        int consumed;

                        if (additionDamage > blood)
                        {
                            additionDamage = blood;
                            consumed = blood;
                            blood = 0;
                        }
                        else
                        {
                            consumed = additionDamage;
                            blood = Math.max(0, blood - additionDamage);
                        }

                        // No violent experience is given here; violent earns it only in addBlood
                        // when a gain meets a full pool.
                        event.setNewDamage(damage + additionDamage);
                        setBlood(bloodGrailStack, blood);

                        feedCirculationFromBlood(player, bloodGrailStack, relic, consumed);
                    }
                }
            }

            // Sacrifice costs health on every direct hit, whether or not violent fired. Example:
            // 20 HP with self_mutilation 0.1 drops to 18. Health is not pushed below 1 by this
            // step, nor raised when it is already below 1.
            if (relic.isRankModifierEnabled(player, bloodGrailStack, sacrifice, feast))
            {
                float oldHealth = player.getHealth();
                float mutilateFactor = 1.0f - (float) relic.getStatValue(player, bloodGrailStack, feast, self_mutilation);
                float newHealth = Math.min(oldHealth, Math.max(oldHealth * mutilateFactor, 1.0f));
                player.setHealth(newHealth);
                if (newHealth < oldHealth)
                {
                    // Experience is given only when health actually fell, so hits taken at 1 HP or
                    // less give none.
                    relic.addRelicExperience(player, bloodGrailStack, feast, sacrifice, 1);
                }
            }
        }

        /**
         * With coffin_chrysalis enabled, the magnification fraction of each heal is diverted into
         * blood. The handler runs last so that it splits the final heal amount.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onPlayerHeal(LivingHealEvent event)
        {
            if (!(event.getEntity() instanceof Player player)) return;

            ItemStack bloodGrailStack = findBloodGrail(player);
            if (bloodGrailStack == null || bloodGrailStack.isEmpty()) return;

            BloodGrailItem relic = (BloodGrailItem) bloodGrailStack.getItem();
            if (!relic.isRankModifierEnabled(player, bloodGrailStack, coffin_chrysalis, feast)) return;

            float heal = event.getAmount();
            if (heal <= 0) return;

            float maxHp = Math.max(1.0f, player.getMaxHealth());
            float currentHp = player.getHealth();
            float magnificationValue = (float) relic.getStatValue(player, bloodGrailStack, feast, magnification);
            if (magnificationValue <= 0) return;

            float newHp;
            // At a magnification of 1 or more no health is restored: all of the heal becomes
            // blood, at half rate when health is already full.
            if (magnificationValue >= 1)
            {
                newHp = currentHp;
                if (currentHp >= maxHp)
                {
                    addBlood(player, bloodGrailStack, relic, (int) (heal * magnificationValue * 0.5f), coffin_chrysalis);
                }
                else
                {
                    addBlood(player, bloodGrailStack, relic, Math.max(1, (int) Math.ceil(heal * magnificationValue)), coffin_chrysalis);
                }
            }
            else
            {
                // need is the raw heal that exactly refills missing health once the diverted share
                // is removed. Example: 14 of 20 HP at 0.25 gives need = 6 / 0.75 = 8.
                float need = (maxHp - currentHp) / (1.0f - magnificationValue);

                if (need > heal) {
                    // Example continued: a heal of 4 restores 3 HP and stores ceil(1) = 1 blood.
                    // Below full health, any positive heal stores at least 1.
                    newHp = currentHp + heal * (1.0f - magnificationValue);
                    addBlood(player, bloodGrailStack, relic, Math.max(1, (int) Math.ceil(heal * magnificationValue)), coffin_chrysalis);
                } else {
                    newHp = maxHp;
                    // Example continued: a heal of 12 refills to 20, stores 8 × 0.25 = 2 from the
                    // part that was needed, and stores the 4 overflow at half rate (0.5), giving
                    // int(2.5) = 2.
                    float bloodFromNeed = need * magnificationValue;
                    float overflowHeal = heal - need;
                    addBlood(player, bloodGrailStack, relic, (int) (bloodFromNeed + overflowHeal * magnificationValue * 0.5f), coffin_chrysalis);
                }
            }

            // The event amount becomes the actual health gain and is kept non-negative.
            event.setAmount(Math.max(0f, newHp - currentHp));
        }

        /**
         * Runs at lowest priority and empties the pool when a player dies, so stored blood does
         * not carry over.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onLivingDeathLOWEST(LivingDeathEvent event)
        {
            if (event.getEntity() instanceof Player player)
            {
                ItemStack bloodGrailStack = findBloodGrail(player);
                if (bloodGrailStack != null && !bloodGrailStack.isEmpty()) {
                    setBlood(bloodGrailStack, 0);
                }
            }
        }
    }

}
