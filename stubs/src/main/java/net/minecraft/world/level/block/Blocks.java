// Stand-in for Minecraft's Blocks: air, a log (mined with an axe) and stone.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.BlockTags;

public final class Blocks {
    public static final Block AIR = new Block(Set.of());
    public static final Block OAK_LOG = new Block(Set.of(BlockTags.MINEABLE_WITH_AXE));
    public static final Block STONE = new Block(Set.of());

    private Blocks() {}
}
