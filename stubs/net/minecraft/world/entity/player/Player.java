// Stand-in for Minecraft's player (Minecraft is served by no registry): a UUID in a level.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.world.level.Level;

public class Player {
    private final UUID uuid;
    private final Level level;

    public Player(UUID uuid, Level level) {
        this.uuid = uuid;
        this.level = level;
    }

    /** The UUID. */
    public UUID m_20148_() {
        return uuid;
    }

    /** The level. */
    public Level m_9236_() {
        return level;
    }
}
