// Stand-in for Minecraft's BlockTags: the block tag the mod tests.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> MINEABLE_WITH_AXE = new TagKey<>(ResourceLocation.withDefaultNamespace("mineable/axe"));

    private BlockTags() {}
}
