// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.inventory;

/** 36 slots, slot 0 held in the main hand, and an off hand. */
public class PlayerInventory implements Inventory {
    private final ItemStack[] slots = new ItemStack[36];
    private ItemStack offHand;

    /** The live stacks; a stack whose amount fell to 0 leaves its slot empty (null). */
    public ItemStack[] getContents() {
        for (int i = 0; i < slots.length; i++)
            if (slots[i] != null && slots[i].getAmount() <= 0) slots[i] = null;
        return slots.clone();
    }

    /** Each stack goes into the first empty slot; with none left it is lost. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            ItemStack[] contents = getContents();
            for (int i = 0; i < contents.length; i++)
                if (contents[i] == null) { slots[i] = item.clone(); break; }
        }
    }

    public ItemStack getItemInMainHand() { return getContents()[0]; }

    public ItemStack getItemInOffHand() { return offHand; }
}
