/*
 * Replaces the drawing and input of faction screens with a FactionView kept per screen instance.
 * The view map is weak-keyed, so a view disappears once its screen is no longer referenced, and
 * the map is also cleared on logout. Rendering is cancelled at the lowest priority, and input
 * events are cancelled at the highest. So every handled event stops the screen's own behaviour.
 * Screens showing a sub-GUI are left alone, so that GUI keeps its normal handling.
 */
package dev.minetia.npcplus.client.ui;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import noppes.npcs.client.gui.player.GuiFaction;

@EventBusSubscriber(modid = "npcplus",value = Dist.CLIENT)
public final class FactionUiEvents{
 private static final Map<GuiFaction,FactionView> VIEWS=new WeakHashMap<>();
 private FactionUiEvents(){}
 /**
  * A view is created lazily the first time an owned screen sends any event.
  */
 private static boolean owned(Screen s){return s instanceof GuiFaction f&&!f.hasSubGui();} private static FactionView view(Screen s){return VIEWS.computeIfAbsent((GuiFaction)s,k->new FactionView());}
 @SubscribeEvent(priority=EventPriority.LOWEST) public static void render(ScreenEvent.Render.Pre e){if(!owned(e.getScreen()))return;view(e.getScreen()).render((GuiFaction)e.getScreen(),e.getGuiGraphics(),e.getMouseX(),e.getMouseY());e.setCanceled(true);}
 @SubscribeEvent(priority=EventPriority.HIGHEST) public static void click(ScreenEvent.MouseButtonPressed.Pre e){if(!owned(e.getScreen()))return;view(e.getScreen()).click((GuiFaction)e.getScreen(),e.getMouseX(),e.getMouseY(),e.getButton());e.setCanceled(true);}
 @SubscribeEvent(priority=EventPriority.HIGHEST) public static void wheel(ScreenEvent.MouseScrolled.Pre e){if(!owned(e.getScreen()))return;view(e.getScreen()).wheel(e.getMouseX(),e.getMouseY(),e.getScrollDeltaY());e.setCanceled(true);}
 /**
  * GLFW key codes are used here: 256 is Escape, 265 and 264 are the up and down arrows, 258 is
  * Tab, and 266 and 267 are Page Up and Page Down. Escape or the inventory key closes the screen.
  * Every key is cancelled, including ones that match nothing.
  */
 @SubscribeEvent(priority=EventPriority.HIGHEST) public static void key(ScreenEvent.KeyPressed.Pre e){if(!owned(e.getScreen()))return;int key=e.getKeyCode(),scan=e.getScanCode();Minecraft mc=Minecraft.getInstance();FactionView v=view(e.getScreen());if(key==256||mc.options.keyInventory.matches(key,scan))e.getScreen().onClose();else if(key==265||mc.options.keyUp.matches(key,scan))v.move(-1);else if(key==264||key==258||mc.options.keyDown.matches(key,scan))v.move(1);else if(key==266)v.page(-1);else if(key==267)v.page(1);e.setCanceled(true);}
 @SubscribeEvent(priority=EventPriority.HIGHEST) public static void drag(ScreenEvent.MouseDragged.Pre e){if(!owned(e.getScreen()))return;view(e.getScreen()).drag(e.getMouseY());e.setCanceled(true);}
 @SubscribeEvent(priority=EventPriority.HIGHEST) public static void release(ScreenEvent.MouseButtonReleased.Pre e){if(!owned(e.getScreen()))return;view(e.getScreen()).release();e.setCanceled(true);}
 @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e){VIEWS.clear();}
}
