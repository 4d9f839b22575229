// Stand-in for Relics' LootEntries: the loot groups a relic may be found in; kept, never rolled.
package it.hurts.sskirillss.relics.items.relics.base.data.loot.misc;

public enum LootEntries {
    DESERT,
    THE_END,
    BASTION,
    AQUATIC,
    FOREST,
    WILDCARD,
    END_LIKE
}
