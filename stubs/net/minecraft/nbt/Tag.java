// Stand-in for Minecraft's NBT tag type (Minecraft is served by no registry).
package net.minecraft.nbt;

public interface Tag {
}
