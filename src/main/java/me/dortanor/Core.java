/*
 * Keeps one integer coin balance per player in a MySQL table and exposes it through in-game chat
 * commands. On enable the plugin writes its default config, reads the connection settings, opens a
 * single shared JDBC connection, and registers itself as a listener only when that connection is
 * non-null. After registration, each join inserts a 100-coin row if none exists for the player's
 * UUID. The set, add and remove subcommands change another online player's balance, while the
 * balance commands report the caller's own. All SQL runs on the calling thread over the one
 * connection, with the configured table name spliced into the statement text.
 */
package me.dortanor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import com.google.common.primitives.Ints;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Core extends JavaPlugin implements Listener {

    /**
     * The single connection every query uses. It is assigned only in mySqlOpenConnection and stays
     * null if opening failed, which is what onEnable checks.
     */
    private Connection connection;
    /**
     * Filled from config by mySqlSetup. The table value is concatenated straight into each SQL
     * string, so it must name a table with UUID, NAME and COINS columns.
     */
    public String host, db, password, user, table;
    public int port;

    /**
     * Runs on each join once onEnable has registered the listener. The 100 is only used when no
     * row exists for the UUID, so returning players keep their stored coins.
     */
    @SuppressWarnings("deprecation")
	@EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        createPlayer(player.getUniqueId(), player, 100);
    }

    /**
     * Any matching row counts as found. The method returns false both when no row exists and when
     * the query throws, so callers cannot tell a database error from a new player.
     */
    public boolean playerExists(UUID uuid) {
        try {
            PreparedStatement statement = getConnection().prepareStatement("SELECT * FROM " + table + " WHERE UUID=?");
            statement.setString(1, uuid.toString());

            ResultSet results = statement.executeQuery();

            if (results.next()) {
                getServer().getConsoleSender().sendMessage(format("&f(&aSimpleConomy&f) &7Player Account Found!"));
                return true;
            }
            getServer().getConsoleSender().sendMessage(format("&f(&aSimpleConomy&f) &7Player Account Not Found!"));
            getServer().getConsoleSender().sendMessage(format("&f(&aSimpleConomy&f) &7Creating Account!"));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void createPlayer(UUID uuid, Player player, int coins) {
        try {
            PreparedStatement statement = getConnection().prepareStatement("SELECT * FROM " + table + " WHERE UUID=?");
            statement.setString(1, uuid.toString());

            ResultSet results = statement.executeQuery();
            results.next();

            // Whether to insert is decided solely by playerExists, which runs its own lookup. A
            // failed lookup there also yields false and leads to an insert attempt.
            if (!playerExists(uuid)) {
                PreparedStatement insert = getConnection()
                        .prepareStatement("INSERT INTO " + table + " (UUID,NAME,COINS) VALUES (?,?,?)");

                insert.setString(1, uuid.toString());
                insert.setString(2, player.getName());
                insert.setInt(3, coins);
                insert.executeUpdate();

                getServer().getConsoleSender()
                        .sendMessage(format("&f(&aSimpleConomy&f) &7Player Account Info Inserted!"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current COINS value, subtracts in Java and writes the result back in a second
     * statement. For example, balance 100 and value 30 stores 70, and value 150 stores -50.
     */
    public void removeBalance(Player player, Player sender, int value) {
        try {
            PreparedStatement balance = getConnection().prepareStatement("SELECT * FROM " + table + " WHERE UUID=?");
            balance.setString(1, player.getUniqueId().toString());
            ResultSet results = balance.executeQuery();
            // Moves the cursor onto the target's row so getInt reads it. The target is expected to
            // already have a row, created on join.
            results.next();

            int balanceVal = results.getInt("COINS");

            PreparedStatement statement = getConnection()
                    .prepareStatement("UPDATE " + table + " SET COINS=? WHERE UUID=?");
            statement.setInt(1, balanceVal - value);
            statement.setString(2, player.getUniqueId().toString());
            statement.executeUpdate();

            // Both players are looked up again by name. onCommand only calls this after
            // Bukkit.getPlayer found the target online, and the sender is the player issuing the
            // command.
            Bukkit.getPlayer(player.getName())
                    .sendMessage(format("&f(&aSimpleConomy&f) &9" + value + "&7 was removed from your account."));

            Bukkit.getPlayer(sender.getName()).sendMessage(
                    format("&f(&aSimpleConomy&f) &7You remove &9" + value + "&7 from " + player.getName() + "'s account."));

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same read-then-write pattern as removeBalance but adds instead. For example, 100 plus 25
     * stores 125, using plain int arithmetic.
     */
    public void addBalance(Player player, Player sender, int value) {
        try {
            PreparedStatement balance = getConnection().prepareStatement("SELECT * FROM " + table + " WHERE UUID=?");
            balance.setString(1, player.getUniqueId().toString());
            ResultSet results = balance.executeQuery();
            results.next();

            int balanceVal = results.getInt("COINS");

            PreparedStatement statement = getConnection()
                    .prepareStatement("UPDATE " + table + " SET COINS=? WHERE UUID=?");
            statement.setInt(1, balanceVal + value);
            statement.setString(2, player.getUniqueId().toString());
            statement.executeUpdate();

            Bukkit.getPlayer(player.getName())
                    .sendMessage(format("&f(&aSimpleConomy&f) &9" + value + "&7 was added to your account."));

            Bukkit.getPlayer(sender.getName()).sendMessage(
                    format("&f(&aSimpleConomy&f) &7You added &9" + value + "&7 to " + player.getName() + "'s account."));

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports by chat message rather than returning a value. The message goes to the online player
     * with this UUID, so it is only called with the command sender's own id.
     */
    public void getBalance(UUID uuid) {
        try {
            PreparedStatement statement = getConnection().prepareStatement("SELECT * FROM " + table + " WHERE UUID=?");
            statement.setString(1, uuid.toString());
            ResultSet results = statement.executeQuery();
            results.next();

            getServer().getPlayer(uuid)
                    .sendMessage(format("&f(&aSimpleConomy&f) &7Balance: &9" + results.getInt("COINS") + "&7."));
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Overwrites COINS directly without reading it first. If no row matches the UUID, the update
     * changes nothing and no error is raised.
     */
    public void setBalance(UUID uuid, int coins) {
        try {
            PreparedStatement statement = getConnection()
                    .prepareStatement("UPDATE " + table + " SET COINS=? WHERE UUID=?");
            statement.setInt(1, coins);
            statement.setString(2, uuid.toString());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the config must be loaded before mySqlSetup reads its keys. The join
     * listener, and with it account creation, is only registered once a connection object exists.
     */
    public void onEnable() {
        loadConfig();
        mySqlSetup();

        PluginManager pm = Bukkit.getPluginManager();

        if (getConnection() == null) {
            pm.disablePlugin(this);
            return;
        }
        pm.registerEvents(this, this);
    }

    private void loadConfig() {
        // Copies the bundled default values into the live config and saves them to disk, so the
        // connection keys exist on first start.
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    private void mySqlSetup() {
        // All keys sit under mySqlSettings.Connection.Values. They are read before the connection
        // opens because the URL is built from these fields.
        host = getConfig().getString("mySqlSettings.Connection.Values.host");
        port = getConfig().getInt("mySqlSettings.Connection.Values.port");
        db = getConfig().getString("mySqlSettings.Connection.Values.db");
        password = getConfig().getString("mySqlSettings.Connection.Values.password");
        user = getConfig().getString("mySqlSettings.Connection.Values.user");
        table = getConfig().getString("mySqlSettings.Connection.Values.table");

        mySqlOpenConnection();
    }

    private void mySqlOpenConnection() {
        try {
            // Holds the plugin's monitor while checking and opening, and returns early if an open
            // connection already exists, so repeated calls reuse it.
            synchronized (this) {
                if (getConnection() != null && !getConnection().isClosed())
                    return;
                Class.forName("com.mysql.jdbc.Driver");
                setConnection(DriverManager.getConnection("jdbc:mysql://" + this.host + ":" + this.port + "/" + this.db,
                        this.user, this.password));
                Bukkit.getConsoleSender().sendMessage(format("&f(&aSimpleConomy&f) &7MySQL Connected!!"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Turns ampersand color codes into Bukkit chat colors, so "&7" becomes gray text; every
     * message in this class goes through it.
     */
    public static String format(String string) {
        return ChatColor.translateAlternateColorCodes('&', string);
    }

    /**
     * Console and other non-player senders are rejected. The method always returns true, so Bukkit
     * never prints the plugin.yml usage text.
     */
    @SuppressWarnings("deprecation")
	@Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (cmd.getName().equalsIgnoreCase("simpleconomy")) {

                if (player.hasPermission("economy.use")) {
                    
                    if (args.length > 0 && args[0].equalsIgnoreCase("set")) {
                        // The length test comes first, so the short-circuit keeps args[1] and
                        // args[2] from being indexed on short input. Ints.tryParse returns null
                        // for text that is not an int or lies outside int range.
                        if (args.length != 3 || Bukkit.getPlayer(args[1]) == null || Ints.tryParse(args[2]) == null) {
                            player.sendMessage(format("&f(&aSimpleConomy&f) &7Invalid args."));
                            player.sendMessage(
                                    format("&f(&aSimpleConomy&f) &7Usage: &9/eco [set] [player] [amount]"));
                            return true;
                        }

                        Player target = Bukkit.getPlayer(args[1]);
                        // parseInt cannot throw here because tryParse already accepted the same
                        // string.
                        int balance = Integer.parseInt(args[2]);

                        setBalance(target.getUniqueId(), balance);
                        player.sendMessage(format(
                                "&f(&aSimpleConomy&f) &9" + target.getName() + "'s &7balance set to &9" + balance + "&7!"));
                        target.sendMessage(format("&f(&aSimpleConomy&f) &7Your balance was set to &9" + balance + "&7!"));

                    } else if (args.length > 0 && args[0].equalsIgnoreCase("add")) {
                        if (args.length != 3 || Bukkit.getPlayer(args[1]) == null || Ints.tryParse(args[2]) == null) {
                            player.sendMessage(format("&f(&aSimpleConomy&f) &7Invalid args."));
                            player.sendMessage(
                                    format("&f(&aSimpleConomy&f) &7Usage: &9/eco [add] [player] [amount]"));
                            return true;
                        }

                        Player target = Bukkit.getPlayer(args[1]);
                        int amount = Integer.parseInt(args[2]);

                        addBalance(target, player, amount);
                    } else if (args.length > 0 && args[0].equalsIgnoreCase("remove")) {
                        if (args.length != 3 || Bukkit.getPlayer(args[1]) == null || Ints.tryParse(args[2]) == null) {
                            player.sendMessage(format("&f(&aSimpleConomy&f) &7Invalid args."));
                            player.sendMessage(
                                    format("&f(&aSimpleConomy&f) &7Usage: &9/eco [remove] [player] [amount]"));
                            return true;
                        }

                        Player target = Bukkit.getPlayer(args[1]);
                        int amount = Integer.parseInt(args[2]);

                        removeBalance(target, player, amount);
                    } else {
                        player.sendMessage(format("&f(&aSimpleConomy&f) &7Invalid usage."));
                        player.sendMessage(
                                format("&f(&aSimpleConomy&f) &7Usage: &9/eco [add/set/remove] [player] [amount]"));
                    }
                } else {
                    player.sendMessage(format("&f(&aSimpleConomy&f) &7Invalid Permission."));
                }

                // This check sits outside the permission test, so it runs for any player, whether
                // or not they hold economy.use.
                if (args.length > 0 && args[0].equalsIgnoreCase("balance")) {
                    getBalance(player.getUniqueId());
                }

            } else if (cmd.getName().equalsIgnoreCase("balance")) {
                getBalance(player.getUniqueId());
            }
        } else {
            sender.sendMessage(format("&f(&aSimpleConomy&f) &7Only players can access that command."));
        }
        return true;
    }

}
