/*
 * Draws a themed dialog screen over a GuiDialogInteract and handles its mouse and keyboard input.
 * The screen has the NPC name and title, an optional portrait with zoom buttons, a scrolling
 * history pane and a scrolling list of reply rows. render rebuilds the layout and the answer rows
 * on every frame. click, wheel and drag read that stored state, so they do nothing until the first
 * render. drawnSlots keeps the reply keys as last drawn, and choose refuses input once the live
 * keys differ. After a reply is sent, waitingUntil blocks further choices for five seconds.
 */
package dev.minetia.npcplus.client.ui;

import dev.minetia.npcplus.mixin.DialogViewAccess;
import dev.minetia.npcplus.story.CampaignSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import noppes.npcs.client.TextBlockClient;
import noppes.npcs.client.gui.player.GuiDialogInteract;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.shared.client.util.NoppesStringUtils;

final class ConversationView {
    /**
     * One laid-out reply row. index is the position in the slot list, or -1 for the synthetic
     * continue row. y is the row's offset from the top of the scrolled content.
     */
    private record Answer(int index,int y,int height,List<FormattedCharSequence> lines,String title){}
    private final TextPane history=new TextPane(); private final UiScroll answerScroll=new UiScroll(); private final NpcPortrait portrait=new NpcPortrait();
    /**
     * dragging is 0 for none, 1 for the history scrollbar and 2 for the answers scrollbar.
     * previousBlocks and previousTextWidth start at -1, so the first render always builds the
     * history.
     */
    private final List<Answer> answers=new ArrayList<>(); private StoryUiLayout.Conversation layout; private Dialog previous; private int previousBlocks=-1,selected,previousTextWidth=-1; private int dragging; private long waitingUntil; private List<Integer> drawnSlots=List.of();
    private static DialogViewAccess data(GuiDialogInteract screen){return(DialogViewAccess)screen;}
    private static String format(String text,GuiDialogInteract screen){return NoppesStringUtils.formatText(text,screen.player,screen.npc);}
    private boolean waiting(){return waitingUntil>System.currentTimeMillis();}
    /**
     * For campaign dialogs, the shared option list is replaced in place with the keys of non-null
     * options the player can use, in ascending order. For example, keys 3, 1 and 2 with 2
     * unavailable become [1, 3]. The list is only rewritten when it differs.
     */
    private List<Integer> slots(GuiDialogInteract screen){DialogViewAccess access=data(screen);Dialog dialog=access.npcplus$dialog();List<Integer> slots=access.npcplus$options();if(CampaignSequence.dialog(dialog.id)){List<Integer> visible=dialog.options.entrySet().stream().sorted(Map.Entry.comparingByKey()).filter(e->e.getValue()!=null&&e.getValue().isAvailable(screen.player)).map(Map.Entry::getKey).toList();if(!slots.equals(visible)){slots.clear();slots.addAll(visible);}}return slots;}
    void render(GuiDialogInteract screen,GuiGraphics g,int mx,int my){
        screen.grabMouse(false);DialogViewAccess access=data(screen);Dialog dialog=access.npcplus$dialog();Font font=Minecraft.getInstance().font;List<Integer> slots=slots(screen);List<TextBlockClient> blocks=access.npcplus$history();
        // drawnSlots is a copy because slots() can change the live list in place. A new dialog
        // object clears the wait lock and the selection.
        boolean repliesChanged=!drawnSlots.equals(slots);drawnSlots=List.copyOf(slots);boolean changed=dialog!=previous||blocks.size()!=previousBlocks;if(dialog!=previous){waitingUntil=0;selected=0;}previous=dialog;previousBlocks=blocks.size();
        // When there are no replies, min(selected, -1) is -1 and the max clamps it to 0. The
        // layout always reserves room for at least one row.
        selected=Math.max(0,Math.min(selected,slots.size()-1));layout=StoryUiLayout.conversation(screen.width,screen.height,Math.max(1,slots.size()),dialog.hideNPC);
        StoryTheme.background(g,screen.width,screen.height,layout.frame());String name=screen.npc==null?"Conversación":screen.npc.getName().getString();String npcTitle=screen.npc==null?"":screen.npc.display.getTitle();
        // Without a title, the name is centred vertically at +13. With one, the name moves to +8
        // and the title sits at +20.
        g.drawString(font,StoryTheme.elide(font,name,layout.frame().width()-54),layout.frame().x()+12,layout.frame().y()+(npcTitle.isBlank()?13:8),StoryTheme.GOLD,false);if(!npcTitle.isBlank())g.drawString(font,StoryTheme.elide(font,npcTitle,layout.frame().width()-54),layout.frame().x()+12,layout.frame().y()+20,StoryTheme.MUTED,false);if(!dialog.disableEsc)StoryTheme.button(g,font,layout.close(),"X",mx,my,false,true);
        if(!dialog.hideNPC){StoryTheme.panel(g,layout.portrait());portrait.draw(g,screen.npc,layout.portrait(),mx,my);StoryTheme.button(g,font,layout.zoomOut(),"\u2212",mx,my,false,true);StoryTheme.button(g,font,layout.reset(),"Auto",mx,my,false,true);StoryTheme.button(g,font,layout.zoomIn(),"+",mx,my,false,true);}
        // The history is rebuilt only when the dialog, the block count or the wrap width changes.
        // Campaign dialogs show just the speaker and the current text. Otherwise, each block gets
        // a speaker heading, and the last block, if spoken by this NPC, shows the live formatted
        // text. Earlier blocks join their lines with spaces, and a blank line becomes a paragraph
        // break. For example, "Hola", "" and "Adiós" give "Hola\n\nAdiós".
        StoryTheme.panel(g,layout.history());int textWidth=Math.max(1,layout.history().width()-23);if(changed||previousTextWidth!=textWidth){previousTextWidth=textWidth;history.clear();if(CampaignSequence.dialog(dialog.id)){history.add(font,Component.literal(name).withStyle(ChatFormatting.BOLD),textWidth,StoryTheme.GOLD,3);history.add(font,Component.literal(format(dialog.text,screen)),textWidth,StoryTheme.TEXT,9);}else for(int i=0;i<blocks.size();i++){TextBlockClient block=blocks.get(i);history.add(font,Component.literal(block.getName()==null?name:block.getName()).withStyle(ChatFormatting.BOLD),textWidth,StoryTheme.GOLD,3);String text;if(i==blocks.size()-1&&name.equals(block.getName()))text=format(dialog.text,screen);else{StringBuilder value=new StringBuilder();for(Object line:block.lines){String part=((Component)line).getString();if(part.isBlank())value.append("\n\n");else{if(!value.isEmpty()&&value.charAt(value.length()-1)!='\n')value.append(' ');value.append(part);}}text=value.toString();}history.add(font,Component.literal(text),textWidth,StoryTheme.TEXT,9);}}
        history.draw(g,font,layout.history(),changed);
        // Each row is max(27, lines*12+12) tall, with a 4px gap. So a title wrapped to three lines
        // is 48px, and the next row starts 52px lower. Keys with no option in the map get no row
        // and take no space.
        answers.clear();int y=0;for(int i=0;i<slots.size();i++){DialogOption option=dialog.options.get(slots.get(i));if(option!=null){String title=format(option.title,screen);List<FormattedCharSequence> lines=font.split(Component.literal(title),Math.max(1,layout.answers().width()-27));int height=Math.max(27,lines.size()*12+12);answers.add(new Answer(i,y,height,lines,title));y+=height+4;}}
        // With no replies, a single "Continuar" row with index -1 stands in. After a dialog or
        // reply change, the view scrolls so the selected row is visible.
        if(slots.isEmpty()){List<FormattedCharSequence> lines=font.split(Component.literal("Continuar"),Math.max(1,layout.answers().width()-27));int h=Math.max(27,lines.size()*12+12);answers.add(new Answer(-1,0,h,lines,"Continuar"));y=h+4;}answerScroll.size(y,layout.answers().height());if(changed||repliesChanged)reveal();
        // The scissor clips rows to the answers area, and rows lying wholly outside it are
        // skipped. Hover also requires the mouse inside the area, so clipped parts don't light up.
        // The nested finally blocks flush pending draws and then always disable the scissor, even
        // if the flush throws.
        if(!answers.isEmpty()){g.drawString(font,waiting()?"Continuando\u2026":"RESPUESTAS",layout.answers().x(),layout.answers().y()-12,StoryTheme.MUTED,false);StoryUiLayout.Rect area=layout.answers();g.enableScissor(area.x(),area.y(),area.right(),area.bottom());try{for(Answer answer:answers){StoryUiLayout.Rect r=row(answer);if(r.bottom()<=area.y()||r.y()>=area.bottom())continue;boolean hover=r.contains(mx,my)&&area.contains(mx,my);boolean focus=answer.index==selected||slots.isEmpty()&&answer.index==-1;g.fill(r.x(),r.y(),r.right(),r.bottom(),focus?0xff334151:hover?0xff253246:0xf0182535);StoryTheme.border(g,r,focus?0xffb79b65:0xff3b4c61);g.fill(r.x(),r.y()+1,r.x()+2,r.bottom()-1,focus?0xffe8c477:0xff58687d);int ty=r.y()+7;for(FormattedCharSequence line:answer.lines){g.drawString(font,line,r.x()+9,ty,waiting()?StoryTheme.MUTED:StoryTheme.TEXT,false);ty+=12;}}}finally{try{g.flush();}finally{g.disableScissor();}}StoryTheme.scrollbar(g,area,answerScroll);}
        StoryTheme.hint(g,font,layout.frame(),"Flechas: elegir \u00b7 Intro: confirmar \u00b7 Rueda: desplazar");
    }
    /**
     * A row's screen position is its content offset minus the scroll offset. reveal scrolls to the
     * span of the row whose index equals selected.
     */
    private StoryUiLayout.Rect row(Answer answer){return new StoryUiLayout.Rect(layout.answers().x(),layout.answers().y()+answer.y-answerScroll.offset(),Math.max(0,layout.answers().width()-8),answer.height);} private void reveal(){for(Answer answer:answers)if(answer.index==selected){answerScroll.reveal(answer.y,answer.y+answer.height);break;}}
    /**
     * If the slots changed since the last draw, the click only resets the selection, so an index
     * from stale rows is never sent. With showWheel, the option key is sent; otherwise, the row
     * position is sent. Every send starts the five-second wait.
     */
    private void choose(GuiDialogInteract screen,int index){DialogViewAccess access=data(screen);List<Integer> slots=slots(screen);if(waiting())return;if(!drawnSlots.equals(slots)){selected=0;return;}if(slots.isEmpty()&&index==-1){access.npcplus$select(0);waitingUntil=System.currentTimeMillis()+5000;access.npcplus$choose();return;}if(index<0||index>=slots.size())return;selected=index;access.npcplus$select(access.npcplus$dialog().showWheel?slots.get(index):index);waitingUntil=System.currentTimeMillis()+5000;access.npcplus$choose();}
    /**
     * click always returns true and handles only the left button. Targets are checked in this
     * order: close, zoom buttons, history, answer scrollbar, then rows. The wheel scrolls the
     * history first, then the answers by 29px per notch, and otherwise zooms the portrait.
     */
    boolean click(GuiDialogInteract screen,double x,double y,int button){if(layout==null||button!=0)return true;dragging=0;if(!data(screen).npcplus$dialog().disableEsc&&layout.close().contains(x,y)){close(screen);return true;}if(!data(screen).npcplus$dialog().hideNPC){if(layout.zoomOut().contains(x,y)){portrait.zoom(-.1);return true;}if(layout.zoomIn().contains(x,y)){portrait.zoom(.1);return true;}if(layout.reset().contains(x,y)){portrait.reset();return true;}}if(history.click(layout.history(),x,y)){dragging=1;return true;}if(StoryTheme.track(layout.answers(),answerScroll,x,y)){dragging=2;return true;}if(layout.answers().contains(x,y))for(Answer answer:answers)if(row(answer).contains(x,y)){choose(screen,answer.index);return true;}return true;} boolean wheel(double x,double y,double delta){if(layout==null)return true;if(history.wheel(layout.history(),x,y,delta))return true;if(layout.answers().contains(x,y))answerScroll.by(-delta*29);else if(layout.portrait().contains(x,y))portrait.zoom(delta*.1);return true;}
    /**
     * The selection wraps with floorMod. For example, from 0 with -1 over 3 replies, it moves to
     * 2. The newly selected title is read aloud by the narrator.
     */
    void move(GuiDialogInteract screen,int direction){int count=slots(screen).size();if(count<1||waiting())return;selected=Math.floorMod(selected+direction,count);reveal();DialogOption option=data(screen).npcplus$dialog().options.get(data(screen).npcplus$options().get(selected));if(option!=null)Minecraft.getInstance().getNarrator().sayNow(Component.literal(format(option.title,screen)));}
    /**
     * page scrolls by the history height minus 12, with a minimum of 12. close sends key 256, the
     * GLFW Escape code, to the screen. Drag positions are measured from the top of their area.
     */
    void confirm(GuiDialogInteract screen){choose(screen,slots(screen).isEmpty()?-1:selected);} void page(int direction){if(layout!=null)history.scroll.by(direction*Math.max(12,layout.history().height()-12));} void close(GuiDialogInteract screen){if(!data(screen).npcplus$dialog().disableEsc)screen.keyPressed(256,0,0);} void drag(double y){if(layout==null)return;if(dragging==1)history.scroll.track(y-layout.history().y());else if(dragging==2)answerScroll.track(y-layout.answers().y());} void release(){dragging=0;}
}
