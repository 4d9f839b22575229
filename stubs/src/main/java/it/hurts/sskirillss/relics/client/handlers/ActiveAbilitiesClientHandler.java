// Stand-in for Relics' ActiveAbilitiesClientHandler: draws a card for each ability of the client player's worn and held relics.
package it.hurts.sskirillss.relics.client.handlers;

import it.hurts.sskirillss.relics.api.relic_containers.AbilityReference;
import it.hurts.sskirillss.relics.api.relic_containers.StackReference;
import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.data.RelicData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@EventBusSubscriber
public class ActiveAbilitiesClientHandler {
    // Cards in order: relics in Curios slots, then main hand, then off hand; left to right, 30 px apart.
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Player player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        List<AbilityReference> cards = new ArrayList<>();
        CuriosApi.getCuriosInventory(player).ifPresent(inv -> {
            for (Map.Entry<String, ICurioStacksHandler> slot : inv.getCurios().entrySet()) {
                String id = slot.getKey();
                for (int i = 0; i < slot.getValue().getStacks().getSlots(); i++) {
                    int index = i;
                    addCards(cards, player, slot.getValue().getStacks().getStackInSlot(i), p -> wornStack(p, id, index));
                }
            }
        });
        addCards(cards, player, player.getMainHandItem(), Player::getMainHandItem);
        addCards(cards, player, player.getOffhandItem(), Player::getOffhandItem);
        for (int i = 0; i < cards.size(); i++) {
            renderAbility(event.getGuiGraphics(), cards.get(i), 10 + 30 * i, 10, i == 0, 1.0F, 1.0F);
        }
    }

    private static void addCards(List<AbilityReference> cards, Player player, ItemStack stack, StackReference reference) {
        if (!(stack.getItem() instanceof IRelicItem relic)) {
            return;
        }
        RelicData data = relic.getRelicData(player, stack);
        if (data == null) {
            return;
        }
        for (String ability : data.getAbilitiesData().getAbilities().keySet()) {
            cards.add(new AbilityReference(reference, ability, false));
        }
    }

    private static ItemStack wornStack(Player player, String id, int index) {
        return CuriosApi.getCuriosInventory(player)
                .map(inv -> inv.getCurios().get(id))
                .filter(handler -> index < handler.getStacks().getSlots())
                .map(handler -> handler.getStacks().getStackInSlot(index))
                .orElse(ItemStack.EMPTY);
    }

    /**
     * Only the ability's name is written here, as white text at (x, y), and selected, openScale
     * and alpha are ignored; Relics draws the ability's icon at this point instead.
     */
    private static void renderAbility(GuiGraphics guiGraphics, AbilityReference reference, double x, double y, boolean selected, float openScale, float alpha) {
        guiGraphics.drawString(Minecraft.getInstance().font, reference.ability(), (int) x, (int) y, -1, false);
    }
}
