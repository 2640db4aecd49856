// Stand-in for Minecraft's ClientRecipeBook: the player's recipe book settings; only whether it is open.
package net.minecraft.client;

public class ClientRecipeBook {
    private boolean open;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
