// Stand-in for Minecraft's Player: inventory, food, game mode, and the use and eat steps.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private final String name;
    private boolean creative;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean isCreative() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    /** Drops the stack into the level at the player's feet. */
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        // Lands exactly at the feet with no throw motion, whatever randomly says; Minecraft drops
        // from just below the eyes and tosses the item.
        ItemEntity entity = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    public boolean canEat(boolean canAlwaysEat) {
        return canAlwaysEat || creative || foodData.needsFood();
    }

    /** Eating: refused when the player cannot eat, else the food data takes the food. */
    public boolean eat(FoodProperties food) {
        if (!canEat(food.canAlwaysEat())) return false;
        foodData.eat(food);
        return true;
    }

    /** Using the held stack: PlayerInteractEvent.RightClickItem (a cancel gives its result), then the item's use. */
    public InteractionResultHolder<ItemStack> useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(this, hand));
        if (event.isCanceled()) return new InteractionResultHolder<>(event.getCancellationResult(), stack);
        if (stack.isEmpty()) return InteractionResultHolder.pass(stack);
        return stack.getItem().use(level(), this, hand);
    }

    @Override
    protected void onDeath() {
    }

    /** Food ticks, then the inventory. */
    @Override
    public void tick() {
        super.tick();
        foodData.tick(this);
        inventory.tick();
    }
}
