// Stand-in for Minecraft's BlockState: a placed block.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public record BlockState(Block getBlock) {
    public boolean is(TagKey<Block> tag) {
        return getBlock.is(tag);
    }

    public boolean isAir() {
        // Only plain air counts; Minecraft also counts cave and void air.
        return getBlock == Blocks.AIR;
    }
}
