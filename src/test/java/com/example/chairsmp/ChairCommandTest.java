package com.example.chairsmp;

import static com.example.chairsmp.ChairCommand.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ChairCommandTest extends ServerTest {

    /**
     * The test expects playerdata.yml to be keyed by this name-based UUID of "OfflinePlayer:Alex"
     * rather than by the player name.
     */
    static final String ALEX = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)).toString();

    static String name(ItemStack item) {
        // Plain-text serialising drops colours and styling, so the comparisons see only the
        // visible name.
        return PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
    }

    String stored(String key) {
        // Reloads the file on every call, so it reads what the plug-in has saved to disk; the dot
        // in the path selects the key inside the UUID section.
        return YamlConfiguration.loadConfiguration(data("playerdata.yml").toFile()).getString(ALEX + "." + key);
    }

    @Test
    void helpForUnknownArgumentsAndPlayersOnly() {
        // "chair get" has no slash after a player name, so Server.console runs it as the console,
        // which the command refuses.
        assertEquals("[CONSOLE] Players only.\n", run("chair get"));
        // An unknown subcommand such as "sit" falls back to the help text.
        assertTrue(run("join Alex", "Alex /chair sit").startsWith("[Alex] --- ChairSMP 2.1 ---\n"));
    }

    @Test
    void getRollsOnceThenGivesTheStoredChair() {
        run("join Alex");
        String got = run("Alex /chair get");
        ItemStack chair = slot("Alex", 0);
        String type = getChairTypeFromItem(chair);
        assertEquals("[Alex] Got " + cap(type) + " Chair Lv 1 (CMD " + CMD_MAP.get(type) + ")\n", got);
        assertEquals(cap(type) + " Chair [Lv 1]", name(chair));
        assertEquals(CMD_MAP.get(type), chair.getItemMeta().getCustomModelData());
        assertEquals(type, stored("chairType"));
        // The second get must not roll again: it gives the stored type, and the new item lands in
        // slot 1 because slot 0 is still occupied.
        run("Alex /chair get");
        assertEquals(type, getChairTypeFromItem(slot("Alex", 1)));
    }

    @Test
    void giveStoresTheTypeAtLevelOne() {
        run("join Alex", "join Bob", "op Alex");
        // The lowercase "bob" still finds Bob because player lookup ignores case; Bob's message
        // prints before Alex's.
        assertEquals("[Bob] Got Healer Chair Lv 1 (CMD 1003)\n[Alex] Gave Healer Chair (CMD 1003) to Bob\n",
                run("Alex /chair give bob Healer"));
        assertEquals("Healer Chair [Lv 1]", name(slot("Bob", 0)));
        // "wealth" is given in lowercase and stored as "wealth", and the level starts at 1.
        run("Alex /chair give Alex wealth");
        assertEquals("wealth", stored("chairType"));
        assertEquals("1", stored("chairLevel"));
    }

    @Test
    void rerollChangesTheFoundStack() {
        // The stone takes slot 0, so the chair lands in slot 1, and reroll has to find it there.
        run("join Alex", "op Alex", "give Alex STONE 1", "Alex /chair give Alex builder");
        // Raising the chair to level 3 first shows that a reroll resets the level to 1.
        applyMeta(slot("Alex", 1), "builder", 3);
        String said = run("Alex /chair reroll");
        ItemStack chair = slot("Alex", 1);
        String type = getChairTypeFromItem(chair);
        assertEquals("[Alex] Rerolled to " + cap(type) + " Chair! (CMD " + CMD_MAP.get(type) + ")\n", said);
        assertEquals(cap(type) + " Chair [Lv 1]", name(chair));
        assertEquals(1, getChairLevelFromItem(chair));
        assertEquals(type, stored("chairType"));
    }

    @Test
    void upgradeTakesTenSoulsAcrossStacksInOrder() {
        // Slots are 0 chair, 1 four souls, 2 stone, 3 eight emeralds named "Old Chair Soul". Souls
        // are recognised by display name whatever the material, and the stone is skipped.
        run("join Alex", "op Alex", "Alex /chair give Alex wealth",
                "give Alex PAPER 4 Chair Soul", "give Alex STONE 3", "give Alex EMERALD 8 Old Chair Soul");
        assertEquals("[Alex] Upgraded to Level 2!\n", run("Alex /chair upgrade"));
        // Ten souls are taken in slot order: all 4 from slot 1, which empties to null, then 6 of
        // the 8 in slot 3, leaving the 2 that the next attempt reports.
        assertNull(slot("Alex", 1));
        assertEquals(3, slot("Alex", 2).getAmount());
        assertEquals(2, slot("Alex", 3).getAmount());
        assertEquals("Wealth Chair [Lv 2]", name(slot("Alex", 0)));
        assertEquals("2", stored("chairLevel"));
        assertEquals("[Alex] Need 10 Chair Souls (have 2).\n", run("Alex /chair upgrade"));
    }

    @Test
    void infoDescribesTheChairByLevel() {
        run("join Alex", "op Alex", "Alex /chair give Alex explorer");
        assertEquals("[Alex] === Explorer Chair Lv 1 (CMD 1004) ===\n"
                + "[Alex] Passive: Speed I | Active: Double Jump (1x)\n", run("Alex /chair info"));
        applyMeta(slot("Alex", 0), "explorer", 2);
        assertTrue(run("Alex /chair info").endsWith("Double Jump (2x)\n"));
    }

    @Test
    void commandErrors() {
        run("join Alex", "join Bob");
        // Bob is not an operator, so give is refused.
        assertEquals("[Bob] No permission.\n", run("Bob /chair give Bob healer"));
        // reroll checks for a stored chair and answers with "!", while upgrade and info check the
        // inventory and differ only in their final punctuation.
        assertEquals("[Bob] You don't have a chair!\n", run("Bob /chair reroll"));
        assertEquals("[Bob] No chair in inventory!\n", run("Bob /chair upgrade"));
        assertEquals("[Bob] No chair in inventory.\n", run("Bob /chair info"));
        run("op Alex");
        assertEquals("[Alex] Usage: /chair give <player> <type>\n", run("Alex /chair give Bob"));
        // The list of valid types is printed in this fixed order.
        assertEquals("[Alex] Invalid type. Valid: [builder, strength, healer, explorer, wealth, guardian]\n",
                run("Alex /chair give Bob sofa"));
        assertEquals("[Alex] Player not found.\n", run("Alex /chair give Carl healer"));
        run("Alex /chair give Bob healer", "give Bob PAPER 9 Chair Soul");
        // Nine souls is one short of the ten needed.
        assertEquals("[Bob] Need 10 Chair Souls (have 9).\n", run("Bob /chair upgrade"));
        applyMeta(slot("Bob", 0), "healer", 3);
        assertEquals("[Bob] Already max level!\n", run("Bob /chair upgrade"));
    }

    @Test
    void playerDataSurvivesARestart() throws Exception {
        run("join Alex", "op Alex", "Alex /chair give Alex guardian", "give Alex PAPER 10 Chair Soul",
                "Alex /chair upgrade");
        // Stopping and starting builds a new Server on the same folder, so only what the plug-in
        // saved to playerdata.yml carries the level-2 chair across the restart.
        server.stop();
        start();
        assertEquals("[Alex] Got Guardian Chair Lv 2 (CMD 1006)\n", run("join Alex", "Alex /chair get"));
        // extraHearts is 0 because no builder ability ever ran.
        assertEquals("0", stored("extraHearts"));
    }
}
