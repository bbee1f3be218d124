// Stand-in for Minecraft's ServerPlayer: a connected player; what it is told and the menus it opens are kept for the host.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * Keeps messages and the last opened menu instead of sending packets, and takes its permission
 * level from setPermissionLevel rather than from the server.
 */
public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final MinecraftServer server;
    private final List<Component> messages = new ArrayList<>();
    private int permissionLevel;
    private int containerCounter;
    private boolean disconnected;
    private OpenedMenu lastOpenedMenu;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Moves the player into another dimension, as a portal does. */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yaw, float pitch) {
        // Yaw and pitch are ignored.
        this.level = newLevel;
        teleportTo(x, y, z);
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server, permissionLevel);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    /** Everything this player was told, chat and action bar, in order. */
    public List<Component> getMessages() {
        return messages;
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buffer);
        // Records the open-screen data instead of sending it to the client.
        lastOpenedMenu = new OpenedMenu(menu.getType(), menu.containerId, provider.getDisplayName(), ByteBufUtil.getBytes(buffer.unwrap()));
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** The open-screen packet the client got for the last menu: type, id, title and extra data. */
    public OpenedMenu getLastOpenedMenu() {
        return lastOpenedMenu;
    }

    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }

    public record OpenedMenu(MenuType<?> type, int containerId, Component title, byte[] extraData) {
    }
}
