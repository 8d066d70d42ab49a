// Stand-in for Minecraft's registry lookup (Minecraft is served by no registry): nothing here
// reads a registry, so a Provider only passes through.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
