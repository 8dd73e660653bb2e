/* Stand-in for the Bukkit server API; a real server supplies it. */
package org.bukkit.event;

public interface Listener {
}
