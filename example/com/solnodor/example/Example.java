/*
 * Drives PriceTextLabel and MoneySavedData outside the game and prints what they do. First it
 * hit-tests a centred price: on the text, beside it, and with empty text. Then it sets money from
 * a server-side and a client-side player, and prints the balances and the sync RPC the server
 * player received. Last it saves, adds an entry under a key that is not a UUID, and loads the tag
 * back.
 */
package com.solnodor.example;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label.TextStyle;
import com.solnodor.ShopRegistries;
import com.solnodor.gui.components.PriceTextLabel;
import com.solnodor.gui.data.MoneySavedData;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Does the host's part (LDLib2's and Minecraft's) for the label and the money data. */
public class Example {
    public static void main(String[] args) {
        // A 100 x 20 label, text centred; "12.50" is 30 wide and 9 high, so it spans x 35-65, y 5.5-14.5.
        PriceTextLabel label = new PriceTextLabel();
        label.setContentBox(0, 0, 100, 20);
        label.setTextStyle(new TextStyle(9, TextStyle.Horizontal.CENTER, TextStyle.Vertical.CENTER));
        label.setText(Component.literal("12.50"));
        System.out.println("hit on the text (50, 10): " + label.isIntersectWithPoint(50, 10));
        // x 10 is inside the 100-wide label but left of where the text starts at 35, so
        // PriceTextLabelTest's rule of hitting only on drawn text expects false here.
        System.out.println("hit beside the text, inside the label (10, 10): " + label.isIntersectWithPoint(10, 10));
        label.setText(Component.literal(""));
        // Empty text is 0 wide, so the point that the first check hit is expected to miss now.
        System.out.println("hit with empty text (50, 10): " + label.isIntersectWithPoint(50, 10));

        // Level(false) makes this player server side and Level(true) makes the next one client
        // side; only a server-side player's setMoney stores and syncs.
        ServerPlayer serverPlayer = new ServerPlayer(new UUID(0, 1), new Level(false));
        Player clientPlayer = new Player(new UUID(0, 2), new Level(true));
        MoneySavedData data = new MoneySavedData();
        data.setMoney(serverPlayer, money(250.0D));
        data.setMoney(clientPlayer, money(75.0D));
        System.out.println("server player's money: " + data.getMoney(serverPlayer).getBalance());
        // The client-side set was ignored, and getMoney gives an unknown player fresh Money, so
        // this prints 0.0.
        System.out.println("client player's money: " + data.getMoney(clientPlayer).getBalance());
        // One call is expected: the sync sent by the 250 set, carrying that same Money.
        for (ServerPlayer.RpcCall call : serverPlayer.receivedCalls) {
            System.out.println("server player received RPC " + call.name() + " with money "
                    + ((ShopRegistries.Money) call.args().get(0)).getBalance());
        }

        CompoundTag nbt = data.m_7176_(new CompoundTag());
        // It is put after saving, so in the tag's insertion order the malformed key follows the
        // player's UUID key.
        nbt.m_128365_("not-a-uuid", money(999.0D).serializeNBT(Platform.getFrozenRegistry()));
        System.out.println("saved keys, with a malformed one added: " + nbt.m_128431_());
        MoneySavedData loaded = MoneySavedData.fromNbt(nbt);
        // Only the UUID key is expected, since fromNbt skips the malformed entry and goes on
        // loading the others.
        System.out.println("loaded keys: " + loaded.m_7176_(new CompoundTag()).m_128431_());
        System.out.println("loaded server player's money: " + loaded.getMoney(serverPlayer).getBalance());
    }

    private static ShopRegistries.Money money(double balance) {
        ShopRegistries.Money money = new ShopRegistries.Money();
        money.setBalance(balance);
        return money;
    }
}
