/*
 * Keeps one Money value per player, keyed by UUID, as saved world data. setMoney stores a value
 * and pushes it to that player by RPC, getMoney reads it, and fromNbt and m_7176_ convert the map
 * to and from a tag keyed by UUID strings.
 */
package com.solnodor.gui.data;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;
import com.solnodor.ShopRegistries;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class MoneySavedData extends SavedData {
    private final HashMap<UUID, ShopRegistries.Money> data = new HashMap<>();

    public ShopRegistries.Money getMoney(Player player) {
        // Unknown players get a fresh Money that is not stored, so changing it persists nothing
        // unless it is passed to setMoney.
        return data.getOrDefault(player.m_20148_(), new ShopRegistries.Money());
    }

    public void setMoney(Player player, ShopRegistries.Money money) {
        // When m_5776_ holds, nothing is stored or sent; otherwise the player is cast to
        // ServerPlayer for the RPC.
        if (player.m_9236_().m_5776_()) return;
        data.put(player.m_20148_(), money);
        this.m_77762_();
        RPCPacketDistributor.rpcToPlayer((ServerPlayer) player, "viscript_shop:sync_player_money", money);
    }

    public static MoneySavedData fromNbt(CompoundTag nbt) {
        MoneySavedData savedData = new MoneySavedData();
        for (String s : nbt.m_128431_()) {
            // An entry whose key is not a valid UUID or whose tag fails to deserialize is skipped
            // silently.
            try {
                ShopRegistries.Money money = new ShopRegistries.Money();
                money.deserializeNBT(Platform.getFrozenRegistry(), nbt.m_128469_(s));
                savedData.data.put(UUID.fromString(s), money);
            } catch (Exception ignored) {}
        }
        return savedData;
    }

    @Override
    public @NotNull CompoundTag m_7176_(@NotNull CompoundTag nbt) {
        for (UUID uuid : data.keySet()) {
            nbt.m_128365_(uuid.toString(), data.get(uuid).serializeNBT(Platform.getFrozenRegistry()));
        }
        return nbt;
    }
}
