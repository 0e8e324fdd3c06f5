// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.inventory;

public class MerchantInventory implements Inventory {
    private final Merchant merchant;

    public MerchantInventory(Merchant merchant) { this.merchant = merchant; }

    public Merchant getMerchant() { return merchant; }
}
