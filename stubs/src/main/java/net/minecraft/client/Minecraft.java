// Stand-in for Minecraft's client: the player it plays as, its game mode and connection, and the open screen. It runs in the server's process and acts on the server's objects directly, as an integrated server does.
package net.minecraft.client;

import io.netty.buffer.Unpooled;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public Player player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Plays as this server player from now on. */
    public void join(ServerPlayer serverPlayer) {
        player = serverPlayer;
        gameMode = new MultiPlayerGameMode(serverPlayer);
        connection = new ClientPacketListener(serverPlayer.getServer());
    }

    /** Leaves the server: ClientPlayerNetworkEvent.LoggingOut, then no player, connection or screen. */
    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        player = null;
        gameMode = null;
        connection = null;
        screen = null;
    }

    /** Opens the screen registered for the menu the server last opened, its client menu built from the sent extra data. */
    public Screen openMenuScreen(int width, int height) {
        ServerPlayer.OpenedMenu opened = ((ServerPlayer) player).getLastOpenedMenu();
        AbstractContainerMenu menu = opened.type().create(opened.containerId(), player.getInventory(),
                new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(opened.extraData())));
        screen = MenuScreens.create(opened.type(), menu, player.getInventory(), opened.title());
        screen.init(this, width, height);
        return screen;
    }

    /** One client tick: the open menu takes the server's slot contents (or closes with it), the screen ticks, then ClientTickEvent.Post. */
    public void tick() {
        if (screen instanceof AbstractContainerScreen<?> containerScreen) {
            AbstractContainerMenu serverMenu = player.containerMenu;
            AbstractContainerMenu clientMenu = containerScreen.getMenu();
            if (serverMenu.containerId != clientMenu.containerId) {
                screen = null;
            } else {
                for (Slot slot : clientMenu.slots) {
                    if (slot.container != player.getInventory()) {
                        slot.set(serverMenu.getSlot(slot.index).getItem().copy());
                    }
                }
                screen.tick();
            }
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
