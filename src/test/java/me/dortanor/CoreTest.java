package me.dortanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

/** Starts the plug-in as the stand-in server's main does, against the database that schema.sql makes. */
public class CoreTest {

    private Server server;
    private Core core;

    @Before
    public void start() throws Exception {
        server = Server.start();
        core = (Core) server.plugin;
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
        results.next();
        return results.getInt(1) + " rows, " + results.getInt(2) + " coins";
    }

    @Test
    public void joinGivesOneAccountOf100Coins() throws Exception {
        assertTrue(server.getConsoleSender().messages.get(0).contains("MySQL Connected!!"));
        run("join Alice");
        assertEquals("1 rows, 100 coins", account("Alice"));
        run("join Alice");
        assertEquals("1 rows, 100 coins", account("Alice"));
    }
}
