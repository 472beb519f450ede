package dev.alnoza.dpages;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the built plug-in on the stand-in server in a fresh folder, as a server loads it. */
abstract class ServerTestBase {

    @TempDir
    File folder;
    StandInServer server;
    DartPages plugin;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder, new PrintStream(OutputStream.nullOutputStream()));
        plugin = (DartPages) server.enable(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Stops the server and starts a new one on the same folder. */
    void restart() throws Exception {
        stop();
        start();
    }

    File data(String path) {
        return new File(folder, "plugins/DartPages/" + path);
    }

    void write(String path, String text) throws IOException {
        Files.createDirectories(data(path).getParentFile().toPath());
        Files.writeString(data(path).toPath(), text);
    }

    /** Changes config.yml on disk and runs /dpages reload. */
    void config(String path, Object value) {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
        config.set(path, value);
        try {
            config.save(data("config.yml"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        console("/dpages reload");
    }

    void console(String command) {
        server.handle(command);
    }

    Player admin(String name) {
        return server.join(name, "dartpages.admin");
    }

    /** The player chats each text in turn, then the messages received meanwhile, without colours. */
    String chat(Player player, String... texts) {
        int before = player.getMessages().size();
        for (String text : texts) server.chat(player, text);
        List<String> received = player.getMessages();
        return ChatColor.stripColor(String.join("\n", received.subList(before, received.size())));
    }

    /** Everything printed so far, without colours. */
    String output() {
        return ChatColor.stripColor(String.join("\n", server.getOutput()));
    }
}
