// Stand-in for Minecraft's LocalPlayer: the client's copy of the server player, whose position, rotation,
// permission level and inventory it mirrors each client tick; only what npcplus calls.
package net.minecraft.client.player;

import host.Log;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer source;
    private int permissionLevel;
    private final net.minecraft.client.ClientRecipeBook recipeBook = new net.minecraft.client.ClientRecipeBook();

    public LocalPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source.getScoreboardName());
        this.source = source;
        this.uuid = source.getUUID();
        mirror(level);
    }

    public net.minecraft.client.ClientRecipeBook getRecipeBook() {
        return recipeBook;
    }

    public ServerPlayer source() {
        return source;
    }

    public void mirror(ClientLevel level) {
        setLevel(level);
        xo = getX();
        yo = getY();
        zo = getZ();
        setPos(source.getX(), source.getY(), source.getZ());
        setYRot(source.getYRot());
        setXRot(source.getXRot());
        yHeadRot = source.yHeadRot;
        for (int i = 0; i < getInventory().getContainerSize(); i++) getInventory().setItem(i, source.getInventory().getItem(i).copy());
        // Minecraft learns the op level from the server's status events; here it is probed upward
        // from the server player, so a level-2 op passes 1 and 2, fails 3, and stays at 2.
        permissionLevel = 0;
        while (permissionLevel < 4 && source.hasPermissions(permissionLevel + 1)) permissionLevel++;
    }

    @Override
    protected int getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Log.message(actionBar ? getScoreboardName() + " action bar" : getScoreboardName(), message.getString());
        if (actionBar) Minecraft.getInstance().gui.setOverlayMessage(message);
        else Minecraft.getInstance().gui.addChatMessage(message);
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }
}
