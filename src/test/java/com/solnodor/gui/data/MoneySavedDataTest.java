/*
 * Checks MoneySavedData, which keeps one Money per player UUID. setMoney acts only when the
 * player's level is server side: it stores that very object, sets the flag read by m_77764_ and
 * sends the sync RPC to that player alone. getMoney gives an unknown player a fresh zero Money
 * without storing it. m_7176_ writes each entry under its UUID string, and fromNbt rebuilds the
 * data from such a tag, skipping keys that are not UUIDs.
 */
package com.solnodor.gui.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.Platform;
import com.solnodor.ShopRegistries;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class MoneySavedDataTest {
    /**
     * JUnit makes a new test instance for each test, so both players and their receivedCalls lists
     * start fresh every time.
     */
    private final ServerPlayer alice = new ServerPlayer(new UUID(0, 1), new Level(false));
    private final ServerPlayer bob = new ServerPlayer(new UUID(0, 2), new Level(false));

    private static ShopRegistries.Money money(double balance) {
        ShopRegistries.Money money = new ShopRegistries.Money();
        money.setBalance(balance);
        return money;
    }

    @Test
    void serverSideSetStoresMarksDirtyAndSyncsToThatPlayer() {
        MoneySavedData data = new MoneySavedData();
        ShopRegistries.Money money = money(250.0D);
        data.setMoney(alice, money);
        assertSame(money, data.getMoney(alice));
        assertTrue(data.m_77764_());
        // RpcCall is a record and the lists compare element by element, so this checks the call
        // name and that the argument is the stored Money itself.
        assertEquals(List.of(new ServerPlayer.RpcCall("viscript_shop:sync_player_money", List.of(money))),
                alice.receivedCalls);
        // The sync goes only to the player whose money changed.
        assertTrue(bob.receivedCalls.isEmpty());
    }

    @Test
    void clientSideSetChangesNothing() {
        MoneySavedData data = new MoneySavedData();
        // This player shares alice's UUID, so a stored entry would show under alice; only its
        // client-side level keeps the set from storing.
        Player client = new Player(alice.m_20148_(), new Level(true));
        data.setMoney(client, money(75.0D));
        assertEquals(0.0D, data.getMoney(alice).getBalance());
        assertFalse(data.m_77764_());
        // Nothing was stored, so saving writes no keys.
        assertTrue(data.m_7176_(new CompoundTag()).m_128431_().isEmpty());
    }

    @Test
    void unknownPlayerGetsFreshMoneyThatIsNotStored() {
        MoneySavedData data = new MoneySavedData();
        // Changing the returned fresh Money must not reach the data, as the next lookup shows.
        data.getMoney(alice).setBalance(40.0D);
        assertEquals(0.0D, data.getMoney(alice).getBalance());
        assertTrue(data.m_7176_(new CompoundTag()).m_128431_().isEmpty());
    }

    @Test
    void savesKeyedByUuidAndLoadsBack() {
        MoneySavedData data = new MoneySavedData();
        data.setMoney(alice, money(250.0D));
        data.setMoney(bob, money(12.5D));
        CompoundTag nbt = data.m_7176_(new CompoundTag());
        // Each key is the player's UUID in its standard string form.
        assertEquals(Set.of(alice.m_20148_().toString(), bob.m_20148_().toString()), nbt.m_128431_());
        MoneySavedData loaded = MoneySavedData.fromNbt(nbt);
        assertEquals(250.0D, loaded.getMoney(alice).getBalance());
        assertEquals(12.5D, loaded.getMoney(bob).getBalance());
    }

    @Test
    void malformedEntryIsDroppedWhileTheOthersLoad() {
        CompoundTag nbt = new CompoundTag();
        // A valid Money tag sits under a key that is not a UUID, so only the key makes this entry
        // malformed.
        nbt.m_128365_("not-a-uuid", money(999.0D).serializeNBT(Platform.getFrozenRegistry()));
        nbt.m_128365_(bob.m_20148_().toString(), money(12.5D).serializeNBT(Platform.getFrozenRegistry()));
        MoneySavedData loaded = MoneySavedData.fromNbt(nbt);
        // Re-saving the loaded data shows that the malformed key was dropped rather than carried
        // along.
        assertEquals(Set.of(bob.m_20148_().toString()), loaded.m_7176_(new CompoundTag()).m_128431_());
        assertEquals(12.5D, loaded.getMoney(bob).getBalance());
    }
}
