// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

public class Villager implements Merchant {
    private final UUID uuid = UUID.randomUUID();
    private List<MerchantRecipe> recipes = new ArrayList<>();

    public UUID getUniqueId() { return uuid; }

    @Override public List<MerchantRecipe> getRecipes() { return new ArrayList<>(recipes); }

    @Override public void setRecipes(List<MerchantRecipe> recipes) { this.recipes = new ArrayList<>(recipes); }
}
