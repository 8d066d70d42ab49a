// Stand-in for LDLib2's Platform (no registry serves LDLib2): the frozen registries of the game.
package com.lowdragmc.lowdraglib2;

import net.minecraft.core.HolderLookup;

public class Platform {
    private static final HolderLookup.Provider FROZEN_REGISTRY = new HolderLookup.Provider() {
    };

    public static HolderLookup.Provider getFrozenRegistry() {
        return FROZEN_REGISTRY;
    }
}
