// Part of the stand-in for the server API and the server (stubs/); not the real Bukkit or Paper server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server: one world, one villager, the players who joined, and the plug-ins in plugins/.
 * It ticks 20 times a second and reads console lines (see ../shared/HOST.md) between ticks.
 */
public class Server {
    private final File folder;
    private final PrintStream out;
    private final String ip;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World(this);
    private final Villager villager = new Villager();
    private final CommandSender console = message -> print("[CONSOLE] " + message);

    /** Reads server-ip from folder/server.properties, if there is one. */
    public Server(File folder, PrintStream out) throws IOException {
        this.folder = folder;
        this.out = out;
        Properties properties = new Properties();
        File file = new File(folder, "server.properties");
        if (file.exists()) try (Reader r = Files.newBufferedReader(file.toPath())) { properties.load(r); }
        ip = properties.getProperty("server-ip", "");
        // Each new Server simply replaces the static one here, whereas Bukkit.setServer in the
        // real API throws if a server is already set; this is what lets a test start again after
        // stopping.
        Bukkit.server = this;
    }

    // ── the API ──
    public String getIp() { return ip; }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public List<World> getWorlds() { return List.of(world); }

    /** An online player, by name in any case; null if none. */
    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }

    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    // ── the host ──
    public File getPluginsFolder() { return new File(folder, "plugins"); }

    public void print(String line) { out.println(line); }

    /** Loads the plug-in whose plugin.yml the class loader holds and enables it. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws ReflectiveOperationException, IOException {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new org.yaml.snakeyaml.Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        Map<String, Object> commands = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        plugin.init(this, (String) yml.get("name"), loader, commands.keySet());
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void tick() {
        scheduler.tick();
        for (Player p : getOnlinePlayers()) p.tick();
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) plugin.onDisable();
        plugins.clear();
    }

    /** Runs one console line; one that fails to parse, or names a player who is not online, says so. */
    public void console(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty()) return;
        try {
            switch (a[0]) {
                case "join" -> {
                    Player p = new Player(this, a[1]);
                    // Each join makes a new Player object that replaces any earlier one of the
                    // same name, ignoring case.
                    players.put(a[1].toLowerCase(), p);
                    call(new PlayerJoinEvent(p));
                }
                case "op" -> player(a[1]).setOp(true);
                case "give" -> give(player(a[1]), a);
                case "use" -> {
                    Player p = player(a[1]);
                    call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getInventory().getItemInMainHand()));
                }
                case "jump" -> {
                    Player p = player(a[1]);
                    if (p.getAllowFlight() && !call(new PlayerToggleFlightEvent(p)).isCancelled()) p.setFlying(true);
                }
                case "mine" -> {
                    Player p = player(a[1]);
                    Block block = new Block(Material.valueOf(a[2]), world);
                    if (!call(new BlockBreakEvent(block, p)).isCancelled())
                        for (ItemStack drop : block.getDrops(p.getInventory().getItemInMainHand(), p))
                            world.dropItemNaturally(block.getLocation(), drop);
                }
                case "villager" -> addTrade(a);
                case "trade" -> {
                    call(new InventoryOpenEvent(player(a[1]), new MerchantInventory(villager)));
                    printTrades();
                }
                case "buy" -> {
                    player(a[1]);
                    MerchantRecipe r = villager.getRecipes().get(Integer.parseInt(a[2]) - 1);
                    r.setUses(r.getUses() + 1);
                }
                case "close" -> {
                    call(new InventoryCloseEvent(player(a[1]), new MerchantInventory(villager)));
                    printTrades();
                }
                case "die" -> call(new PlayerDeathEvent(player(a[1])));
                case "quit" -> {
                    call(new PlayerQuitEvent(player(a[1])));
                    players.remove(a[1].toLowerCase());
                }
                case "look" -> look(player(a[1]));
                default -> {
                    boolean byPlayer = a.length > 1 && a[1].startsWith("/");
                    int first = byPlayer ? 2 : 1;
                    command(byPlayer ? player(a[0]) : console, byPlayer ? a[1].substring(1) : a[0],
                            Arrays.copyOfRange(a, first, a.length));
                }
            }
        } catch (RuntimeException e) {
            print("Cannot run '" + line + "': " + e);
        }
    }

    private Player player(String name) {
        Player p = getPlayer(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private <T extends Event> T call(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    private void command(CommandSender sender, String name, String[] args) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand c = plugin.getCommand(name);
            if (c != null && c.getExecutor() != null) {
                c.getExecutor().onCommand(sender, c, name, args);
                return;
            }
        }
        throw new IllegalArgumentException("unknown command " + name);
    }

    /** give NAME MATERIAL AMOUNT [DISPLAY NAME...] */
    private void give(Player p, String[] a) {
        ItemStack stack = new ItemStack(Material.valueOf(a[2]), Integer.parseInt(a[3]));
        if (a.length > 4) {
            ItemMeta meta = stack.getItemMeta();
            meta.displayName(Component.text(String.join(" ", Arrays.copyOfRange(a, 4, a.length))));
            stack.setItemMeta(meta);
        }
        p.getInventory().addItem(stack);
    }

    /** villager N MATERIAL [N MATERIAL] N MATERIAL: one or two ingredients, then the result. */
    private void addTrade(String[] a) {
        if (a.length != 5 && a.length != 7) throw new IllegalArgumentException("usage: villager N MATERIAL [N MATERIAL] N MATERIAL");
        List<ItemStack> items = new ArrayList<>();
        for (int i = 1; i < a.length; i += 2) items.add(new ItemStack(Material.valueOf(a[i + 1]), Integer.parseInt(a[i])));
        MerchantRecipe recipe = new MerchantRecipe(items.remove(items.size() - 1), 0, 12, true, 1, 0.05f);
        items.forEach(recipe::addIngredient);
        List<MerchantRecipe> recipes = villager.getRecipes();
        recipes.add(recipe);
        villager.setRecipes(recipes);
    }

    private void printTrades() {
        for (MerchantRecipe r : villager.getRecipes())
            print("trade " + r.getIngredients().stream().map(Server::describe).collect(Collectors.joining(" + "))
                    + " -> " + describe(r.getResult()) + " uses " + r.getUses() + "/" + r.getMaxUses());
    }

    private void look(Player p) {
        String name = p.getName();
        ItemStack[] contents = p.getInventory().getContents();
        for (int i = 0; i < contents.length; i++)
            if (contents[i] != null) print(name + " slot " + i + ": " + describe(contents[i]));
        print(name + " off hand: " + describe(p.getInventory().getItemInOffHand()));
        print(name + " effects:" + p.getActivePotionEffects().stream()
                .map(e -> " " + e.getType() + " " + e.getAmplifier() + " " + e.getDuration()).collect(Collectors.joining(",")));
        print(name + " health " + p.getHealth() + "/" + p.getMaxHealth() + " allow-flight " + p.getAllowFlight()
                + " flying " + p.isFlying() + " velocity-y " + p.getVelocity().getY()
                + " shield-cooldown " + p.getCooldown(Material.SHIELD));
    }

    private static String describe(ItemStack s) {
        if (s == null) return "empty";
        String text = s.getAmount() + " " + s.getType();
        if (!s.hasItemMeta()) return text;
        ItemMeta meta = s.getItemMeta();
        if (meta.displayName() != null)
            text += " \"" + PlainTextComponentSerializer.plainText().serialize(meta.displayName()) + "\"";
        return meta.hasCustomModelData() ? text + " model " + meta.getCustomModelData() : text;
    }

    /** Starts in the working folder, loads plugins/*.jar and reads console lines until stop. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        File[] jars = server.getPluginsFolder().listFiles((dir, n) -> n.endsWith(".jar"));
        if (jars != null)
            for (File jar : jars)
                server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (IOException ignored) {}
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            server.tick();
            for (String l; (l = lines.poll()) != null; ) {
                if (l.trim().equals("stop")) {
                    server.stop();
                    System.exit(0);
                }
                server.console(l);
            }
            long wait = next + 50_000_000L - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }
}
