// Stand-in for Minecraft's server-side player (Minecraft is served by no registry): in place of a
// network connection it keeps the RPC calls delivered to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public record RpcCall(String name, List<Object> args) {
    }

    public final List<RpcCall> receivedCalls = new ArrayList<>();

    public ServerPlayer(UUID uuid, Level level) {
        super(uuid, level);
    }
}
