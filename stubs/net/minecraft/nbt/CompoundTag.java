// Stand-in for Minecraft's compound NBT tag (Minecraft is served by no registry), under the
// obfuscated names that the code calls: named tags and doubles, kept in insertion order.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The keys. */
    public Set<String> m_128431_() {
        return values.keySet();
    }

    /** The compound under the key, or an empty one where there is none. */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** Puts a tag under the key. */
    public void m_128365_(String key, Tag tag) {
        values.put(key, tag);
    }

    /** Puts a double under the key. */
    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    /** The double under the key, or 0 where there is none. */
    public double m_128459_(String key) {
        // Only a stored double is read here, while Minecraft also reads other numeric tags as a
        // double.
        return values.get(key) instanceof Double value ? value : 0.0D;
    }
}
