/* Stand-in for the Bukkit server API; a real server supplies it. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

    private final String name;
    private final UUID uuid;
    public boolean op;

    public Player(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        // Every permission follows op here; Bukkit checks permission nodes and defaults.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }
}
