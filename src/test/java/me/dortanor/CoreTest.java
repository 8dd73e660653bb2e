/*
 * Drives the plug-in through the stub server with text command lines and checks two results: rows
 * in the plug-in's database table and the messages each player or the console received. Each test
 * starts a fresh server, which loads and enables the plug-in. The table is emptied before and
 * after each test, so no test sees another's rows.
 */
package me.dortanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CoreTest {

    private Server server;
    private Core core;

    @Before
    public void start() throws Exception {
        server = Server.start();
        core = (Core) server.plugin;
        // Clearing here as well removes rows that an interrupted earlier run may have left.
        clear();
    }

    @After
    public void clear() throws Exception {
        core.getConnection().prepareStatement("DELETE FROM " + core.table).executeUpdate();
    }

    private void run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
    }

    private String account(String name) throws Exception {
        PreparedStatement statement = core.getConnection()
                .prepareStatement("SELECT COUNT(*), SUM(COINS) FROM " + core.table + " WHERE NAME=?");
        statement.setString(1, name);
        ResultSet results = statement.executeQuery();
        // An aggregate query always gives one row; with no match SUM is NULL, which getInt reads
        // as 0, giving "0 rows, 0 coins".
        results.next();
        return results.getInt(1) + " rows, " + results.getInt(2) + " coins";
    }

    private String seen(String name) {
        // Throws if the name never joined, since getPlayer then gives null.
        return String.join("\n", server.getPlayer(name).messages);
    }

    @Test
    public void joinGivesOneAccountOf100Coins() throws Exception {
        assertTrue(server.getConsoleSender().messages.get(0).contains("MySQL Connected!!"));
        run("join Alice");
        assertEquals("1 rows, 100 coins", account("Alice"));
        // A second join must neither add a row nor reset the balance.
        run("join Alice");
        assertEquals("1 rows, 100 coins", account("Alice"));
    }

    @Test
    public void setChangesCoins() throws Exception {
        run("join Alice", "join Bob", "op Alice", "Alice /eco set Bob 7");
        assertEquals("1 rows, 7 coins", account("Bob"));
        assertTrue(seen("Bob").contains("Your balance was set to §97"));
    }

    @Test
    public void addAddsCoins() throws Exception {
        run("join Alice", "join Bob", "op Alice");
        // Renaming the row shows that the command finds Bob's account by something other than the
        // NAME column.
        core.getConnection().prepareStatement("UPDATE " + core.table + " SET NAME='Bobby' WHERE NAME='Bob'").executeUpdate();
        run("Alice /eco add Bob 5");
        assertEquals("1 rows, 105 coins", account("Bobby"));
        assertTrue(seen("Bob").contains("§95§7 was added to your account."));
    }

    @Test
    public void removeRemovesCoins() throws Exception {
        run("join Alice", "join Bob", "op Alice", "Alice /eco remove Bob 2");
        assertEquals("1 rows, 98 coins", account("Bob"));
        assertTrue(seen("Bob").contains("§92§7 was removed from your account."));
    }

    @Test
    public void balanceTellsOwnCoins() throws Exception {
        run("join Bob", "Bob /balance", "Bob /eco balance");
        assertEquals("1 rows, 100 coins", account("Bob"));
        // (?s) lets .* cross newlines, so both replies must appear, in this order.
        assertTrue(seen("Bob").matches("(?s).*Balance: §9100§7\\..*Balance: §9100§7\\..*"));
    }

    @Test
    public void errorsAreReplied() throws Exception {
        run("join Alice", "join Bob", "op Alice", "Alice /eco add Bob", "Alice /eco give Bob 5", "Bob /eco add Alice 5", "balance",
                "Alice /eco", "Alice /eco set Carol 5", "Alice /eco add Bob x", "Alice /eco remove Bob 99999999999");
        // Six of Alice's lines should fail: missing amount, unknown action, no arguments, unknown
        // player, non-numeric amount and an amount too large for an int. Splitting on the prefix
        // gives one more piece than there are occurrences.
        assertEquals(6, seen("Alice").split("§7Invalid ").length - 1);
        assertTrue(seen("Alice").contains("Invalid args.\n§f(§aSimpleConomy§f) §7Usage: §9/eco [add] [player] [amount]"));
        assertTrue(seen("Bob").contains("Invalid Permission."));
        assertEquals("1 rows, 100 coins", account("Alice"));
        assertEquals("1 rows, 100 coins", account("Bob"));
        assertTrue(server.getConsoleSender().messages.toString().contains("Only players can access that command."));
    }

    @Test
    public void unreachableDatabaseDisablesPlugin() throws Exception {
        Path config = Path.of("plugins/SimpleConomy/config.yml");
        String saved = Files.readString(config);
        // Only the port is given, so the other settings fall back to the bundled defaults, and the
        // test expects the connection to port 1 to fail.
        Files.writeString(config, "mySqlSettings: {Connection: {Values: {port: 1}}}");
        server = Server.start();
        // The file is restored at once so later tests start with the saved settings; core still
        // holds the first server's plug-in, so clear() keeps working.
        Files.writeString(config, saved);
        run("join Bob", "Bob /balance");
        // Commands of a disabled plug-in are not dispatched, and the join gave Bob no message.
        assertEquals("Unknown command", seen("Bob"));
    }
}
