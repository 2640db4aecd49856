// Stand-in for CustomNPCs' GuiQuestCompletion: shows a done quest's completion text; its button confirms the
// quest to the server, which finishes it and pays the reward. Only what npcplus calls.
package noppes.npcs.client.gui.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.NoppesUtilServer;
import noppes.npcs.api.handler.data.IQuest;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

public class GuiQuestCompletion extends GuiBasic {
    public final Player player = Minecraft.getInstance().player;
    private final IQuest quest;

    public GuiQuestCompletion(IQuest quest) {
        super(Component.literal(quest.getName()));
        this.quest = quest;
    }

    @Override
    protected void init() {
        addButton(new GuiButtonNop(this, 0, width / 2 - 50, height - 40, 100, 20, "quest.complete"));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        g.drawString(font, quest.getName(), 10, 10, 0xFFFFFF);
        g.drawString(font, quest.getCompleteText(), 10, 25, 0xFFFFFF);
        super.render(g, mouseX, mouseY, partial);
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id != 0) return;
        ServerPlayer source = ((LocalPlayer) player).source();
        int id = quest.getId();
        source.getServer().execute(() -> NoppesUtilServer.questCompletion(source, id));
        onClose();
    }
}
