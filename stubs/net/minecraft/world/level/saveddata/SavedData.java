// Stand-in for Minecraft's world saved data (Minecraft is served by no registry): a dirty flag
// and the save that the world calls.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** Marks it dirty, to be saved. */
    public void m_77762_() {
        dirty = true;
    }

    /** Whether it is dirty. */
    public boolean m_77764_() {
        return dirty;
    }

    /** Saves into the tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag nbt);
}
