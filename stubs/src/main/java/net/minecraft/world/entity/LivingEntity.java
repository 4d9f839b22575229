// Stand-in for Minecraft's LivingEntity: health, hands, effects, attributes and the hurt, heal and death steps,
// each posting the NeoForge events the game posts.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap(Map.of(Attributes.MAX_HEALTH, 20.0, Attributes.ATTACK_DAMAGE, 2.0,
            Attributes.ATTACK_SPEED, 4.0, Attributes.LUCK, 0.0));
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new HashMap<>();
    private InteractionHand usedHand;
    private int useItemRemaining;
    private float health;
    private float lastHurt;
    private boolean dead;
    public int invulnerableTime;
    public int hurtTime;
    public int hurtDuration = 10;

    protected LivingEntity(Level level) {
        super(level);
        this.health = (float) attributes.getBaseValue(Attributes.MAX_HEALTH);
    }

    public AttributeMap getAttributes() {
        return attributes;
    }

    /** The base value plus the modifiers of the main-hand item and of worn curios; one modifier per id. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
        ItemAttributeModifiers held = getMainHandItem().get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS);
        if (held != null) {
            for (ItemAttributeModifiers.Entry entry : held.modifiers()) {
                if (entry.attribute().value() == attribute.value() && entry.slot() != EquipmentSlotGroup.ARMOR) {
                    modifiers.put(entry.modifier().id(), entry.modifier());
                }
            }
        }
        CuriosApi.getAttributeModifiers(this).entries().stream()
                .filter(e -> e.getKey().value() == attribute.value())
                .forEach(e -> modifiers.put(e.getValue().id(), e.getValue()));
        // Amounts are summed as they are, with no clamping, whereas Minecraft keeps each
        // attribute's value within its range.
        return attributes.getBaseValue(attribute) + modifiers.values().stream().mapToDouble(AttributeModifier::amount).sum();
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0f, Math.min(health, getMaxHealth()));
    }

    public boolean isDeadOrDying() {
        return health <= 0f;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /** Starts holding the hand's item in use, for as long as its use duration or until it leaves the hand. */
    public void startUsingItem(InteractionHand hand) {
        usedHand = hand;
        // No LivingEntityUseItemEvent.Start is posted; under NeoForge that event can change the
        // duration or cancel the use.
        useItemRemaining = getItemInHand(hand).getItem().getUseDuration(getItemInHand(hand), this);
    }

    public boolean isUsingItem() {
        return usedHand != null;
    }

    public void stopUsingItem() {
        usedHand = null;
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Always replaces the effect and returns true, whereas Minecraft merges with a present
        // instance and NeoForge may refuse the effect.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    /**
     * LivingIncomingDamageEvent (a cancel stops the hit), then the invulnerability window: within the last 10 of its
     * 20 ticks only damage above the last hit lands, and only the difference. Then the damage, a knockback from the
     * attacker, and death at zero health.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            float full = amount;
            amount -= lastHurt;
            lastHurt = full;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = hurtDuration;
        }
        actuallyHurt(source, amount);
        Entity attacker = source.getEntity();
        if (attacker != null && attacker != this) {
            double dx = getX() - attacker.getX(), dz = getZ() - attacker.getZ();
            double length = Math.max(1.0E-4, Math.sqrt(dx * dx + dz * dz));
            setDeltaMovement(getDeltaMovement().add(dx / length * 0.4, 0.4, dz / length * 0.4));
        }
        // No totem of undying is checked before dying, unlike Minecraft.
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * Armour takes its part unless the damage bypasses it; LivingDamageEvent.Pre sets what is taken; health falls by
     * it; LivingDamageEvent.Post follows.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            amount = CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        }
        // Only armour lowers the damage; Minecraft also applies Resistance, protection
        // enchantments and absorption.
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        float taken = pre.getNewDamage();
        if (taken > 0) setHealth(getHealth() - taken);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, taken));
    }

    /** LivingHealEvent may change or cancel the heal; what is left is added. */
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (event.isCanceled() || event.getAmount() <= 0 || getHealth() <= 0) return;
        setHealth(getHealth() + event.getAmount());
    }

    /** LivingDeathEvent (a cancel keeps the entity alive), then LivingDropsEvent; what stays in the drops lands in the level. */
    public void die(DamageSource source) {
        if (dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        // The drops start empty; in Minecraft they hold the loot and equipment dropped before the
        // event.
        LivingDropsEvent drops = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, new java.util.ArrayList<>()));
        if (!drops.isCanceled()) drops.getDrops().forEach(level()::addFreshEntity);
        onDeath();
    }

    /** A mob leaves the level when it dies; a player stays. */
    protected void onDeath() {
        // Removed at once, whereas Minecraft removes a dead mob after a 20-tick death animation.
        removed = true;
    }

    public boolean isDead() {
        return dead;
    }

    @Override
    public void tick() {
        super.tick();
        if (usedHand != null) {
            ItemStack used = getItemInHand(usedHand);
            // Running out only stops the use; Minecraft then calls the item's finishUsingItem,
            // where food is eaten.
            if (used.isEmpty() || --useItemRemaining <= 0) stopUsingItem();
            else used.getItem().onUseTick(level(), this, used, useItemRemaining);
        }
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        effects.replaceAll((k, e) -> new MobEffectInstance(e.getEffect(), e.getDuration() - 1, e.getAmplifier()));
        // An effect is gone at 0 or below, so -1 is not endless as in Minecraft, and no
        // MobEffectEvent.Expired is posted.
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }
}
