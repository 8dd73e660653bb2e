/* Stand-in for the Bukkit server API and, in main(), for the Minecraft server; a real server supplies both. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final CommandSender console = new CommandSender();
    private final PluginManager pluginManager = new PluginManager();
    private final List<Player> players = new ArrayList<>();
    private Map<String, Map<String, Object>> commands;
    public JavaPlugin plugin;

    public static Server start() throws Exception {
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        Server server = new Server();
        Bukkit.server = server;
        server.commands = (Map<String, Map<String, Object>>) description.get("commands");
        server.plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        server.plugin.init(server, new File("plugins", (String) description.get("name")));
        server.plugin.onEnable();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            server.run(line);
        }
    }

    /** Runs one line of input; an exception out of the plug-in is printed and the server goes on. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].equals("join") && words.length == 2) {
                Player player = getPlayer(words[1]);
                if (player == null) {
                    UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
                    players.add(player = new Player(words[1], uuid));
                }
                pluginManager.callEvent(new PlayerJoinEvent(player));
            } else if (words[0].equals("op") && words.length == 2) {
                getPlayer(words[1]).op = true;
            } else if (words.length > 1 && words[1].startsWith("/")) {
                dispatch(getPlayer(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
            } else {
                dispatch(console, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatch(CommandSender sender, String label, String[] args) {
        for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
            List<String> aliases = (List<String>) command.getValue().getOrDefault("aliases", List.of());
            if (plugin.enabled && (command.getKey().equalsIgnoreCase(label) || aliases.stream().anyMatch(label::equalsIgnoreCase))) {
                plugin.onCommand(sender, new Command(command.getKey()), label, args);
                return;
            }
        }
        sender.sendMessage("Unknown command");
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Player getPlayer(UUID uuid) {
        return players.stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public Player getPlayer(String name) {
        // Matches only the whole name, ignoring case; Bukkit's getPlayer(String) also falls back
        // to an online player whose name starts with the given text, so "Bo" finds Bob there but
        // gives null here.
        return players.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
