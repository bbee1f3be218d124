package fr.lorrilor.evoclaim;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;

/** Tests that start on a new server where Alice stands at (0, 64, 0). */
abstract class AliceTest {
    protected MinecraftServer server;
    protected ServerPlayer alice;

    @BeforeEach
    void startWithAlice() {
        server = TestHost.start();
        alice = TestHost.player("Alice", 0, 0, 0);
    }
}
