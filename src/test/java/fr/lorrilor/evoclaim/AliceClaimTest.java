package fr.lorrilor.evoclaim;

import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;

/** Tests where Alice owns the claim at (0, 64, 0) and Bob stands inside it. */
abstract class AliceClaimTest extends AliceTest {
    protected ServerPlayer bob;
    protected ClaimStatueBlockEntity statue;

    @BeforeEach
    void placeAlicesClaim() {
        bob = TestHost.player("Bob", 0, 3, 3);
        statue = TestHost.place(alice, "claim_statue", 0, 0);
    }
}
