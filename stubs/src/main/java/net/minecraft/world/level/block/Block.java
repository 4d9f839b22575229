// Stand-in for Minecraft's Block: a block kind with its tags.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);

    /**
     * Tags are fixed here; Minecraft loads block tags from data packs.
     */
    public Block(Set<TagKey<Block>> tags) {
        this.tags = tags;
    }

    public boolean is(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
