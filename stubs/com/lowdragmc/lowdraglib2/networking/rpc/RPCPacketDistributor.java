// Stand-in for LDLib2's RPC distributor (no registry serves LDLib2): delivers the call, its name
// and arguments, straight to the player instead of over the network.
package com.lowdragmc.lowdraglib2.networking.rpc;

import java.util.Arrays;
import net.minecraft.server.level.ServerPlayer;

public class RPCPacketDistributor {
    public static void rpcToPlayer(ServerPlayer player, String name, Object... args) {
        player.receivedCalls.add(new ServerPlayer.RpcCall(name, Arrays.asList(args)));
    }
}
