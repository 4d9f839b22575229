/*
 * Defines a wearable relic, one per stack, that can save a player from a lethal hit and can raise
 * the wearer's luck over time. Two item data components hold its state: a save count, which lowers
 * the odds of the next save, and a luck level. The luck level feeds the luck attribute through
 * both the item's attribute component and the curio modifier map. The nested handler reads the
 * worn stack on each incoming hit and rolls for a save against the armour-reduced damage. On
 * success it heals, plays effects and writes the new count and luck back, and a death resets the
 * count.
 */
package com.ts.somerelics.item;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;
import com.ts.somerelics.network.FateTotemPayload;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;

//命运法器
public class FateItem extends SomeRelicWearableItemBase {

    /**
     * Identifier of the single ability, used when building the relic template and in the unlock,
     * rank-modifier and experience calls at run time.
     */
    public static final String borrow = "borrow";
    /**
     * Rank modifier name that must be enabled before nine saves are turned into a permanent luck
     * point.
     */
    public static final String favor = "favor";



    public FateItem() {
        // The starting values, count 0 and luck 1, match the defaults read by getCount and
        // getLuck. The attribute component is built with the same 1, so a fresh stack shows the
        // bonus it grants.
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .component(ModDataComponents.FATE_COUNT.get(), 0)
                .component(ModDataComponents.FATE_LUCK.get(), 1)
                .attributes(createAttributeModifiers(1)));
    }

    //固定的修饰符ID
    public static final ResourceLocation FATE_LUCK_ID = ResourceLocation.fromNamespaceAndPath("somerelics", "fate_luck");

    // 提炼出一个静态方法，确保在启动时和提升时生成的属性能力完全一致
    private static ItemAttributeModifiers createAttributeModifiers(double amount) {
        // This component and the curio map below both use FATE_LUCK_ID, so the modifier keeps one
        // identity whichever path applies it.
        return ItemAttributeModifiers.builder()
                .add(Attributes.LUCK, new AttributeModifier(FATE_LUCK_ID, amount, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.ARMOR)
                .build();
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // The borrow ability is passive, starts at max level 0 and gains experience only from the
        // borrow_surviving source that the damage handler awards. The favor modifier sits at rank
        // 0, and leveling has zero max rank, cost and step.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder().ability(AbilityTemplate.builder(borrow)
                        .initialMaxLevel(0)
                        .passive()
                        .rankModifier(0, favor)
                        .experienceSources(ExperienceSourcesTemplate.builder()
                                .source(ExperienceSourceTemplate.builder("borrow_surviving")
                                        .build())
                                .build())
                        .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(0)
                        .step(0)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.BASTION)
                        .build())
                .build();
    }

    /**
     * Gives an empty stack when nothing is found, and every caller here checks isEmpty before
     * using the result.
     */
    public static ItemStack findFate(LivingEntity entity) {
        return findItem(entity, ModItems.FATE.get());
    }

    /**
     * Built fresh on each call from the stored luck, so a stack holding luck 3 yields a +3
     * ADD_VALUE luck modifier.
     */
    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        // 直接用 LinkedHashMultimap
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = LinkedHashMultimap.create();

        // 动态算出当前的幸运加成
        int currentLuckBonus = getLuck(stack);

        // 动态生成当前的属性（这样 +1 之后立刻能生效）
        AttributeModifier luckModifier = new AttributeModifier(
                FATE_LUCK_ID,
                currentLuckBonus,
                AttributeModifier.Operation.ADD_VALUE
        );

        // 将属性放入饰品栏对应的容器里
        modifiers.put(Attributes.LUCK, luckModifier);

        return modifiers;
    }
    //=========================================================================================================
    // 获取数据组件里的次数
    public static int getCount(ItemStack stack) {
        // A stack without the component reads as zero saves.
        return stack.getOrDefault(ModDataComponents.FATE_COUNT.get(), 0);
    }

    public static void setCount(ItemStack stack, int count) {
        // 强行把传入的数值和 0 比大小，只能取比 0 大的（防止出现负数次数）
        int safeCount = Math.max(0, count);

        // 只有当新的次数和原本的次数真的不一样时，才去写入数据组件
        if (getCount(stack) != safeCount) {
            // Writing only on change leaves the stack untouched when the value is already stored,
            // for example when resetting an already-zero count on death.
            stack.set(ModDataComponents.FATE_COUNT.get(), safeCount);
        }
    }

    // 获取数据组件里的幸运次数
    public static int getLuck(ItemStack stack) {
        // Clamping on read means a stored value of 0 or below still counts as 1.
        int currentLuck = stack.getOrDefault(ModDataComponents.FATE_LUCK.get(), 1);
        return Math.max(1,currentLuck);
    }

    // 设置幸运次数
    public static void setLuck(ItemStack stack, int luck) {
        // For example, setLuck(stack, 0) stores 1. The attribute component is rebuilt in the same
        // step, so it always matches FATE_LUCK after a write.
        int safeLuck = Math.max(1, luck);

        // 只有当数值真的发生变化时才去执行写入操作
        if (getLuck(stack) != safeLuck) {

            stack.set(ModDataComponents.FATE_LUCK.get(), safeLuck);

            // 同步更新物品的属性修饰符
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, createAttributeModifiers(safeLuck));
        }
    }


    //=========================================================================================================

    @EventBusSubscriber
    public static class FateEvent {

        /**
         * LOWEST priority means this runs after every other handler and sees the final damage
         * amount they left; a hit one of them cancelled never reaches it.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onLivingIncomingDamageLOWEST(LivingIncomingDamageEvent event) {

            // Only players can use the save, and other living entities pass through unchanged.
            if (!(event.getEntity() instanceof Player player)) return;

            // 获取当前穿戴的命运护符
            ItemStack stack = findFate(player);

            if (stack.isEmpty()) return;

            // The cast holds because findFate only looks up the registered fate item.
            FateItem relic = (FateItem) stack.getItem();

            // 若避免能力未激活，直接退出
            if (!relic.isAbilityUnlocked(player,stack, borrow))return;
            float damage = event.getAmount();

            // Non-positive damage or an already dead player never rolls for a save.
            if (damage <= 0 || !player.isAlive()) return;

            // Armour is taken off as the hit itself will, so a hit that armour makes survivable
            // uses up no save.
            if (!event.getSource().is(DamageTypeTags.BYPASSES_ARMOR)) {
                damage = CombatRules.getDamageAfterAbsorb(player, damage, event.getSource(), player.getArmorValue(), (float) player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
            }

            // Lethal check on the reduced damage: health 5 and damage 6 after armour gives -1, so
            // the rolls run.
            if (player.getHealth() - damage <= 0) {
                int count = getCount(stack);

                // Rolls are the rounded total luck plus one. A player whose only luck is this
                // item's starting 1 gets 2 rolls.
                int rolls = (int) Math.round(player.getAttributeValue(Attributes.LUCK))+1;

                // 每次判定的存活概率随已触发次数减半，幸运值越高判定次数越多
                double saveChance = Math.pow(0.5, count);

                boolean trigger = false;
                // Stops at the first success. With count 2 each roll passes at 0.25, so 2 rolls
                // save with probability 1 - 0.75 × 0.75 = 0.4375, while a count of 0 passes on
                // every roll.
                for (int i = 0; i < rolls; i++) {
                    if (player.getRandom().nextDouble() < saveChance) {
                        trigger = true;
                        break;
                    }
                }

                if (trigger) {
                    event.setCanceled(true);
                    event.setAmount(0);

                    // The count is raised before the effects, so the payload, the heal and the
                    // rank check all see the new save number.
                    count++;

                    // 即便是不死图腾，也要强制发送动画包，让客户端“死而复生”
                    if (player instanceof ServerPlayer serverPlayer && serverPlayer.connection != null) {
                        //调用视觉表现
                        PacketDistributor.sendToPlayer(serverPlayer, new FateTotemPayload(count));
                        //强制触发受击动画
                        serverPlayer.connection.send(new ClientboundHurtAnimationPacket(serverPlayer));
                        //广播给周围玩家
                        if (serverPlayer.level() instanceof ServerLevel serverLevel) {
                            // The chunk broadcast goes to players tracking this one, while the
                            // line above sends the same animation to the player itself.
                            serverLevel.getChunkSource().broadcast(serverPlayer, new ClientboundHurtAnimationPacket(serverPlayer));
                        }
                    }

                    // 回复血量：触发次数乘以 10% 最大生命值，至少 2 点
                    player.setHealth(Math.max(2.0f, player.getMaxHealth() * count * 0.1f));
                    // Before this line the heal is set, for example 20 max health at count 3 gives
                    // 6, and count 1 falls back to the floor of 2. Sixty ticks, which is three
                    // seconds at the normal tick rate, keep follow-up hits from landing at once,
                    // and resetting hurtTime restarts the hurt flash.
                    player.invulnerableTime = 60;
                    player.hurtTime = player.hurtDuration;

                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.0F);

                    if (player.level() instanceof ServerLevel serverLevel) {
                        // Sent from the server level so nearby clients see 35 totem particles
                        // centred one block above the player's feet.
                        serverLevel.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                                player.getX(), player.getY() + 1, player.getZ(),
                                35, 0.4, 0.5, 0.4, 0.15);
                    }

                    // Uses the already-incremented count, so the ninth save reaches this branch.
                    // Without the favor modifier the count keeps growing and each roll's chance
                    // keeps halving.
                    if (count >= 9 && relic.isRankModifierEnabled(player, stack, favor, borrow)) {
                        count = 0;
                        // Read through getLuck so the clamp applies: luck 1 becomes 2, and setLuck
                        // also rebuilds the attribute component.
                        int luck = getLuck(stack)+1;

                        setLuck(stack, luck);

                        //更新一下相关的显示涌动效果
                        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
                                inv.getCurios().values().forEach(handler -> {
                                    for (int i = 0; i < handler.getSlots(); i++) {
                                        // The == identity check finds the exact worn instance, and
                                        // putting it back into its own slot passes the changed
                                        // components through the handler's slot-set path.
                                        if (handler.getStacks().getStackInSlot(i) == stack) {
                                            handler.getStacks().setStackInSlot(i, stack);
                                        }
                                    }
                                })
                        );
                        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.6F);
                    }

                    // Stored after the possible reset, so a rank-up saves a count of 0 rather than
                    // 9.
                    setCount(stack, count);

                    // Each save grants one experience point to the borrow ability.
                    relic.addRelicExperience(player, stack, borrow, "borrow_surviving",1);
                }
            }
        }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // 玩家死亡时重置触发次数
        ItemStack stack = findFate(player);
        if (!stack.isEmpty()){
            // After death the next lethal hit starts again at a save chance of 1 per roll.
            setCount(stack, 0);
        }

    }

}
}
