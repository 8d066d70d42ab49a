/*
 * Holds Money, one player's mutable balance, which writes itself into a compound tag under
 * "balance" and reads it back from there; MoneySavedData stores one such tag per player.
 */
package com.solnodor;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class ShopRegistries {
    /** A player's balance. */
    public static class Money {
        /**
         * It starts at 0, which is the balance an unknown player's fresh Money shows.
         */
        private double balance;

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public CompoundTag serializeNBT(HolderLookup.Provider provider) {
            CompoundTag tag = new CompoundTag();
            tag.m_128347_("balance", balance);
            return tag;
        }

        public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
            balance = tag.m_128459_("balance");
        }
    }
}
