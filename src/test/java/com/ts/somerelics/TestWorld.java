package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.assertTrue;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.api.relics.data.RelicData;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * A new single-player world with the mod loaded (GeckoLib installed) and the player's own steps.
 */
public final class TestWorld {
    public final IntegratedServer server = IntegratedServer.start(true, 7L);
    public final ServerLevel level = server.level();
    public final ServerPlayer player = server.player();

    public ICuriosItemHandler curios() {
        return CuriosApi.getCuriosInventory(player).orElseThrow();
    }

    /** Equips a new stack of the item into the first free curio slot; false when refused. */
    public boolean equip(ItemStack stack) {
        int free = 0;
        while (!curios().getCurios().get("curio").getStacks().getStackInSlot(free).isEmpty()) free++;
        return curios().equip("curio", free, stack);
    }

    public ItemStack wear(Item item) {
        ItemStack stack = new ItemStack(item);
        assertTrue(equip(stack), "equip " + item);
        return stack;
    }

    public ItemStack hold(Item item) {
        ItemStack stack = new ItemStack(item);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** A zombie next to the player. */
    public Zombie mob() {
        Zombie zombie = new Zombie(level);
        zombie.setPos(1, 0, 0);
        level.addFreshEntity(zombie);
        return zombie;
    }

    /** The player strikes the target in person. */
    public boolean attack(LivingEntity target, float damage) {
        target.invulnerableTime = 0;
        return target.hurt(player.damageSources().playerAttack(player), damage);
    }

    /** The mob strikes the player. */
    public boolean hitPlayer(LivingEntity mob, float damage) {
        player.invulnerableTime = 0;
        return player.hurt(player.damageSources().mobAttack(mob), damage);
    }

    public void tick(int ticks) {
        server.tick(ticks);
    }

    public static RelicData data(LivingEntity owner, ItemStack stack) {
        return ((IRelicItem) stack.getItem()).getRelicData(owner, stack);
    }

    /** Levels the relic through its own experience to its max level, then raises the ability to the given level. */
    public static void upgrade(LivingEntity owner, ItemStack stack, String ability, int abilityLevel) {
        RelicData data = data(owner, stack);
        data.getLevelingData().addExperience(ability, "test", 1.0E9);
        AbilityData abilityData = data.getAbilitiesData().getAbilityData(ability);
        while (abilityData.getLevel() < abilityLevel) assertTrue(abilityData.upgrade(), "upgrade " + ability);
    }
}
