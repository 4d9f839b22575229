/*
 * Runs the power saw relic on the server. When a player holding the saw damages a living entity,
 * the damage handler grants experience, may raise the damage with bleed stacks stored in the
 * victim's persistent data, and may queue tear tasks. Those tasks sit in one shared static list,
 * and the level tick handler ticks only the tasks whose level matches the ticking level, removing
 * each one once it reports done. While a tear hit deals its damage, a thread-local flag makes the
 * damage handler ignore that damage. Breaking axe-mineable blocks with the saw also grants
 * experience, and all three handlers return early unless GeckoLib is loaded.
 */
package com.ts.somerelics.event;

import com.ts.somerelics.Somerelics;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.ISomeRelic;
import com.ts.somerelics.util.ModCompatibility;

import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class PowerSawHandler {
    /**
     * Ability id passed to every relic call in this class; tear and bleed below are rank modifier
     * names under it.
     */
    public static final String chainsaw = "chainsaw";

    public static final String tear = "tear";
    public static final String bleed = "bleed";

    public static final String frequency = "frequency";
    public static final String damage_ratio = "damage_ratio";
    public static final String tear_count = "tear_count";
    public static final String tear_damage = "tear_damage";
    public static final String bleed_duration = "bleed_duration";
    public static final String bleed_bonus = "bleed_bonus";
    public static final String max_bonus = "max_bonus";

    /**
     * Root key in the victim's persistent data; under it sits one child compound per attacker UUID
     * string, holding "last_attack" (game time) and "stacks".
     */
    public static final String TAG_BLEED_ROOT = "somerelics:bleed";

    /**
     * Pending tear tasks for all levels; the damage handler adds to it and the level tick handler
     * removes a task when its tick returns true.
     */
    private static final List<TearTask> ACTIVE_TEAR_TASKS = new ArrayList<>();
    /**
     * True only while a tear hit is dealing damage, so the damage event that hit fires is not
     * treated as a fresh saw attack.
     */
    private static final ThreadLocal<Boolean> IS_TEARING = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> IS_SAWING = ThreadLocal.withInitial(() -> false);

    public static boolean isTearing() {
        return IS_TEARING.get();
    }

    public static boolean isSawing() {
        return IS_SAWING.get();
    }
    public static void setSawing(boolean mode) {
        IS_SAWING.set(mode);
    }
    public static void setTearing(boolean mode) {
        IS_TEARING.set(mode);
    }

    @EventBusSubscriber
    public static class PowerSawEvent{

        /**
         * Handles a player's incoming damage to a victim. The bleed bonus is applied before the
         * tear step, so tear damage is taken from the already boosted amount.
         */
        @SubscribeEvent
        public static void onPlayerAttack(LivingIncomingDamageEvent event) {
            if (!ModCompatibility.isGeckoLibLoaded()) {
                return;
            }
            // Damage dealt by tear hits must not trigger the saw effects again
            if (IS_TEARING.get()) {
                return;
            }
            if (!(event.getSource().getEntity() instanceof Player player)) {
                return;
            }
            LivingEntity victim = event.getEntity();
            if (victim.level().isClientSide() || !victim.isAlive()) {
                return;
            }

            ItemStack stack = player.getMainHandItem();
            if (!stack.is(ModItems.POWER_SAW.get())) {
                return;
            }

            if (!(stack.getItem() instanceof ISomeRelic relic)) {
                return;
            }

            if (!relic.isAbilityUnlocked(player, stack, chainsaw)) {
                return;
            }

            relic.addRelicExperience(player, stack, chainsaw,"sawing", 1);

            if (relic.isRankModifierEnabled(player, stack, bleed, chainsaw)) {
                CompoundTag targetData = victim.getPersistentData();
                CompoundTag bleedRoot = targetData.getCompound(TAG_BLEED_ROOT);
                String playerKey = player.getStringUUID();
                // Stacks are kept per attacker, so two players hitting the same victim build
                // separate bleed counts.
                CompoundTag playerBleed = bleedRoot.getCompound(playerKey);
                long now = victim.level().getGameTime();
                long lastAttackTime = playerBleed.getLong("last_attack");
                int stacks = playerBleed.getInt("stacks");
                double durationSec = relic.getStatValue(player, stack, chainsaw, bleed_duration);
                long durationTicks = (long) (durationSec * 20.0);

                // Stacks grow only if the last hit from this player lies within the bleed window;
                // e.g. with 3 seconds (60 ticks), a hit at tick 140 after one at tick 100 raises 2
                // to 3, while a hit at tick 200 resets to 1.
                if (stacks > 0 && (now - lastAttackTime) <= durationTicks) {
                    stacks++;
                } else {
                    stacks = 1;
                }
                playerBleed.putLong("last_attack", now);
                playerBleed.putInt("stacks", stacks);
                // getCompound hands back a new empty tag when the key is missing, so both levels
                // are written back or a first hit would not be stored.
                bleedRoot.put(playerKey, playerBleed);
                targetData.put(TAG_BLEED_ROOT, bleedRoot);

                // The first hit in a chain gets no bonus; the bonus is (stacks - 1) * bleed_bonus
                // capped at max_bonus, e.g. 0.1 per stack and a 0.5 cap give x1.3 at 4 stacks and
                // x1.5 at 10.
                if (stacks > 1) {
                    double bonusPerStack = relic.getStatValue(player, stack, chainsaw, bleed_bonus);
                    double maxBonusLimit = relic.getStatValue(player, stack, chainsaw, max_bonus);
                    double totalMultiplier = Math.min(maxBonusLimit, (stacks - 1) * bonusPerStack);

                    if (totalMultiplier > 0) {
                        event.setAmount(event.getAmount() * (1.0f + (float) totalMultiplier));
                        relic.addRelicExperience(player, stack, chainsaw,"bleeding", 1);
                    }
                }
            }

            if (relic.isRankModifierEnabled(player, stack, tear, chainsaw)) {
                double tearDmgRate = relic.getStatValue(player, stack, chainsaw, tear_damage);
                // The tear_count stat is rounded to a whole number of hits; a result of 0 queues
                // no task.
                int tearHits = (int) MathUtils.round(relic.getStatValue(player, stack, chainsaw, tear_count),0);

                if (tearHits > 0 && tearDmgRate > 0.0) {
                    // Each tear hit deals a fixed share of this hit's final amount, e.g. 10 damage
                    // at rate 0.2 gives 2 per tear hit.
                    float tearDmg = (float) (event.getAmount() * tearDmgRate);

                    // The saw itself, not a copy, so the tearing experience reaches it; swapping
                    // the held item does not change later tear hits.
                    ACTIVE_TEAR_TASKS.add(new TearTask(
                            player.getUUID(),
                            victim.getUUID(),
                            (ServerLevel) victim.level(),
                            stack,
                            tearDmg,
                            tearHits
                    ));
                }
            }
        }

        @SubscribeEvent
        public static void onBlockBreak(BlockEvent.BreakEvent event) {
            if (!ModCompatibility.isGeckoLibLoaded()) {
                return;
            }
            Player player = event.getPlayer();
            if (player == null || player.level().isClientSide()) {
                return;
            }

            ItemStack stack = player.getMainHandItem();
            if (!stack.is(ModItems.POWER_SAW.get())) {
                return;
            }

            if (!(stack.getItem() instanceof ISomeRelic relic)) {
                return;
            }

            if (!relic.isAbilityUnlocked(player, stack, chainsaw)) {
                return;
            }

            BlockState state = event.getState();
            if (state.is(BlockTags.MINEABLE_WITH_AXE)) {
                relic.addRelicExperience(player, stack, chainsaw,"sawing", 1);
            }
        }

        @SubscribeEvent
        public static void onLevelTick(LevelTickEvent.Post event) {
            if (!ModCompatibility.isGeckoLibLoaded()) {
                return;
            }
            if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
                return;
            }

            if (ACTIVE_TEAR_TASKS.isEmpty()) {
                return;
            }

            Iterator<TearTask> iterator = ACTIVE_TEAR_TASKS.iterator();
            while (iterator.hasNext()) {
                TearTask task = iterator.next();
                if (task.level == serverLevel) {
                    if (task.tick()) {
                        iterator.remove();
                    }
                }
            }
        }

    }

    /**
     * A pending series of tear hits. It keeps UUIDs rather than entity references and looks them
     * up on every hit, so a target that leaves the level ends the task.
     */
    private static class TearTask {
        final UUID playerId;
        final UUID targetId;
        final ServerLevel level;
        final ItemStack sawStack;
        final float damagePerHit;

        int remainingHits;
        int timer;
        final int interval;

        TearTask(UUID playerId, UUID targetId, ServerLevel level, ItemStack sawStack, float damagePerHit, int remainingHits) {
            this.playerId = playerId;
            this.targetId = targetId;
            this.level = level;
            this.sawStack = sawStack;
            this.damagePerHit = damagePerHit;
            this.remainingHits = remainingHits;

            // Spreads the hits over about one second: 4 hits give a 5 tick interval and 20 hits
            // give 1; 30 hits give 20 / 30 = 0, raised to 1, so they take 30 ticks.
            this.interval = Math.max(1, 20 / Math.max(1, remainingHits));
            this.timer = this.interval;
        }

        /**
         * Returns true when the task should be dropped: the target is missing or dead, or every
         * hit is spent. If the attacker cannot be found, a hit is still counted down without
         * dealing damage.
         */
        boolean tick() {
            timer--;
            if (timer <= 0) {
                timer = this.interval;

                Entity targetEntity = level.getEntity(targetId);
                if (!(targetEntity instanceof LivingEntity target) || !target.isAlive()) {
                    return true;
                }

                Entity playerEntity = level.getEntity(playerId);
                if (playerEntity instanceof Player player) {
                    // Set before dealing damage so the damage handler returns early for this hit;
                    // the finally block clears it even if damage or enchantment effects throw.
                    IS_TEARING.set(true);
                    try {
                        DamageSource source = player.damageSources().playerAttack(player);
                        Somerelics.SomerelicsEvent.noTranslationDamage(target, source, damagePerHit);
                        // Runs the saw's enchantment post-attack effects for every tear hit, as a
                        // normal attack with the saw would.
                        EnchantmentHelper.doPostAttackEffectsWithItemSource(level, target, source, sawStack);

                        if (sawStack.getItem() instanceof ISomeRelic relic) {
                            relic.addRelicExperience(player, sawStack, chainsaw,"tearing", 1);
                        }

                    } finally {
                        IS_TEARING.set(false);
                    }
                }
                remainingHits--;
            }

            return remainingHits <= 0;
        }
    }
}
