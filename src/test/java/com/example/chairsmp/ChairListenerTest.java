/*
 * Tests the right-click abilities of each chair type and the effects that run alongside them.
 * These are the periodic passive effects, the builder's extra health, the guardian's shield
 * cooldown, the explorer's double jump, the wealth ore drops and villager prices, and what death
 * and quitting end. holding() gives a player a chair of a chosen type and level. Time advances
 * only through ticks(), and since output is read in slices, each assertion compares the messages
 * of one span of ticks. Protection stands in for another plug-in that cancels events, to show that
 * wealth leaves cancelled breaks and trades alone.
 */
package com.example.chairsmp;

import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class ChairListenerTest extends ServerTest {

    /** The player joins, gets the pack offer (20 ticks) and holds a chair of that type and level. */
    Player holding(String name, String type, int level) {
        // The op is needed for /chair give, and the inventory starts empty, so the chair lands in
        // slot 0.
        run("join " + name, "op " + name, name + " /chair give " + name + " " + type);
        ChairCommand.applyMeta(slot(name, 0), type, level);
        // The pack offer prints on the 20th tick after joining (see ChairSMPTest), so waiting here
        // keeps it out of later outputs.
        ticks(20);
        return player(name);
    }

    @Test
    void rightClickRunsTheAbilityFor400Ticks() {
        Player alex = holding("Alex", "builder", 2);
        // The event is built directly so that isCancelled can be checked afterwards; the "use"
        // console line sends the same event for the main-hand item.
        PlayerInteractEvent click = new PlayerInteractEvent(alex, Action.RIGHT_CLICK_AIR, slot("Alex", 0));
        server.getPluginManager().callEvent(click);
        assertTrue(click.isCancelled());
        // Builder level 2 gives Haste with amplifier 1, Speed with amplifier 0, and max health 24,
        // which is 20 + 4. At level 1 the test below shows Haste amplifier 0, no Speed, and 22.
        assertEquals(1, alex.getPotionEffect(HASTE).getAmplifier());
        assertEquals(0, alex.getPotionEffect(SPEED).getAmplifier());
        assertEquals(24, alex.getMaxHealth());
        // The activation message was printed by callEvent but not yet read, so it appears in this
        // slice. The ability lasts 400 ticks (20 s at 20 ticks/s) and expires on the 400th.
        assertEquals("[Alex] Builder ability active for 20s!\n", ticks(399));
        assertEquals("[Alex] Ability expired.\n", ticks(1));
        assertNull(alex.getPotionEffect(HASTE));
        assertEquals(20, alex.getMaxHealth());
    }

    @Test
    void levelOneAndSecondUseBranches() {
        Player alex = holding("Alex", "builder", 1);
        run("use Alex");
        assertEquals(0, alex.getPotionEffect(HASTE).getAmplifier());
        assertNull(alex.getPotionEffect(SPEED));
        assertEquals(22, alex.getMaxHealth());
        assertEquals("[Alex] Ability already active!\n", run("use Alex"));
        // The ability has expired after 400 ticks, but a new use still reports a cooldown in whole
        // seconds.
        ticks(400);
        assertTrue(run("use Alex").matches("\\[Alex] Cooldown: \\d+s\n"));
    }

    @Test
    void passivesAreRefreshedEverySixtyTicks() {
        Player alex = holding("Alex", "explorer", 1);
        Player bob = holding("Bob", "guardian", 1);
        // Ticks so far are 20 for Alex's holding, 20 for Bob's and 21 here, 61 in all. Server.tick
        // runs the scheduler before the player ticks, so the refresh at tick 61 has already lost
        // one tick.
        ticks(21); // the task ran on ticks 1 and 61: 120 ticks less this one
        assertEquals(119, alex.getPotionEffect(SPEED).getDuration());
        // The explorer passive gives no Resistance; the guardian passive gives both Resistance and
        // Speed I.
        assertNull(alex.getPotionEffect(RESISTANCE));
        assertEquals(119, bob.getPotionEffect(RESISTANCE).getDuration());
        assertEquals(0, bob.getPotionEffect(SPEED).getAmplifier());
    }

    @Test
    void guardianClearsTheShieldCooldownWhileActive() {
        Player alex = holding("Alex", "guardian", 1);
        run("use Alex");
        alex.setCooldown(Material.SHIELD, 100);
        // While guardian is active, the shield cooldown is cleared within 2 ticks.
        ticks(2);
        assertEquals(0, alex.getCooldown(Material.SHIELD));
        ticks(400);
        alex.setCooldown(Material.SHIELD, 100);
        ticks(2);
        // After the ability has expired, nothing clears the cooldown and it counts down normally:
        // 100 − 2 = 98.
        assertEquals(98, alex.getCooldown(Material.SHIELD));
    }

    @Test
    void explorerJumpsOnceAtLevelOneAndTwiceAtLevelTwo() {
        for (int level = 1; level <= 2; level++) {
            // Separate players P1 and P2 are used so that the level-1 run leaves no cooldown or
            // ability on the level-2 run.
            Player p = holding("P" + level, "explorer", level);
            assertEquals("[P" + level + "] Double-jump ready (" + level + "x)!\n[P" + level
                    + "] Explorer ability active for 20s!\n", run("use P" + level));
            for (int jump = 1; jump <= level; jump++) {
                assertTrue(p.getAllowFlight());
                // The jump line toggles flight only while flight is allowed. The test expects the
                // toggle to be turned into an upward velocity of 1.0 instead of flying.
                p.setVelocity(new Vector(0.3, 0, 0));
                run("jump P" + level);
                assertEquals(1.0, p.getVelocity().getY());
                assertFalse(p.isFlying());
            }
            ticks(40);
            // The ability lasts 400 ticks, so flight is already disallowed after 40 ticks because
            // the allowed jumps are used up, not because the ability expired.
            assertFalse(p.getAllowFlight());
        }
    }

    @Test
    void wealthDropsASecondSetOfOresOnly() {
        holding("Alex", "wealth", 1);
        // Bob joins without a chair, and the next 20 ticks clear his pack offer from the output.
        run("join Bob", "use Alex");
        ticks(20);
        // The normal drop prints at once; the extra diamond ore arrives within the next 2 ticks.
        assertEquals("dropped 1 DIAMOND_ORE\n", run("mine Alex DIAMOND_ORE"));
        assertEquals("dropped 1 DIAMOND_ORE\n", ticks(2));
        // Neither stone nor ore broken by Bob, who has no active wealth ability, gives a second
        // drop.
        run("mine Alex STONE", "mine Bob IRON_ORE");
        assertEquals("", ticks(2));
    }

    @Test
    void wealthHalvesTradesUntilClosed() {
        holding("Alex", "wealth", 2);
        run("use Alex", "villager 5 EMERALD 1 BOOK 1 PAPER", "villager 64 EMERALD 3 PAPER");
        // Level-2 wealth halves the first ingredient as the trades open: 5 becomes 2 and 64
        // becomes 32, while the book stays at 1.
        assertEquals("[Alex] Wealth: villager prices halved!\ntrade 2 EMERALD + 1 BOOK -> 1 PAPER uses 0/12\n"
                + "trade 32 EMERALD -> 3 PAPER uses 0/12\n", run("trade Alex"));
        // buy prints nothing, so this output comes from close alone: prices are back to 5 and 64,
        // and the two purchases of trade 2 are kept as 2/12 uses.
        assertEquals("trade 5 EMERALD + 1 BOOK -> 1 PAPER uses 0/12\ntrade 64 EMERALD -> 3 PAPER uses 2/12\n",
                run("buy Alex 2", "buy Alex 2", "close Alex"));
    }

    /** Another plug-in cancels the break and the opening, as in a protected region. */
    public static class Protection implements Listener {
        @EventHandler public void onBreak(BlockBreakEvent e) { e.setCancelled(true); }
        @EventHandler public void onOpen(InventoryOpenEvent e) { e.setCancelled(true); }
    }

    @Test
    void wealthLeavesCancelledBreaksAndTradesAlone() {
        holding("Alex", "wealth", 2);
        // Registered with a null plug-in, these listeners cancel every break and every opening.
        server.getPluginManager().registerEvents(new Protection(), null);
        run("use Alex", "villager 5 EMERALD 1 PAPER");
        // Server.console drops items only from uncancelled breaks, so the empty output also shows
        // that wealth added no drop.
        assertEquals("", run("mine Alex DIAMOND_ORE") + ticks(2));
        // The same full-price line, three times, shows the prices were never halved or restored.
        assertEquals("trade 5 EMERALD -> 1 PAPER uses 0/12\n".repeat(3), run("trade Alex", "trade Alex", "close Alex"));
    }

    @Test
    void deathAndQuitEndTheAbilityButKeepTheCooldown() {
        Player alex = holding("Alex", "explorer", 2);
        Player bob = holding("Bob", "builder", 2);
        // Alex's death ends the explorer flight, and Bob's quit removes Haste and the extra health
        // even though Bob is no longer online.
        run("use Alex", "use Bob", "die Alex", "quit Bob");
        assertFalse(alex.getAllowFlight());
        assertNull(bob.getPotionEffect(HASTE));
        assertEquals(20, bob.getMaxHealth());
        // No "Ability expired." appears in the 400 ticks because both abilities already ended.
        assertEquals("", ticks(400));
        assertTrue(run("use Alex").startsWith("[Alex] Cooldown: "));
    }
}
