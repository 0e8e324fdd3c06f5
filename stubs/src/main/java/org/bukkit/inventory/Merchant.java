// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.inventory;

import java.util.List;

public interface Merchant {
    List<MerchantRecipe> getRecipes();

    void setRecipes(List<MerchantRecipe> recipes);
}
