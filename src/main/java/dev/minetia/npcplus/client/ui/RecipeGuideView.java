/*
 * Runs a recipe browser: entries from RecipeGuideIndex are filtered by search text, a recipe kind
 * and an optional item focus, shown as a paged grid on the left, and the selected entry is laid
 * out as a scrollable document on the right. The owning screen forwards render, click, key,
 * character, wheel, drag and release calls here. render calls resize and then document(), which
 * rebuilds its cached lines and slots only after documentWidth is reset to -1 by filtering,
 * resizing or selecting. inspect saves the current query onto a bounded history, and back(), bound
 * to Alt+Left, restores the latest entry.
 */
package dev.minetia.npcplus.client.ui;

import dev.minetia.npcplus.client.ui.RecipeGuideIndex.Entry;
import dev.minetia.npcplus.client.ui.RecipeGuideIndex.Kind;
import dev.minetia.npcplus.client.ui.StoryUiLayout.Rect;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.lwjgl.glfw.GLFW;

final class RecipeGuideView {
	private final Minecraft mc = Minecraft.getInstance();
	/**
	 * The index is loaded once per view, so recipe data stays fixed while the view is open.
	 */
	private final RecipeGuideIndex index = RecipeGuideIndex.load(mc);
	private final Runnable close;
	private final UiScroll scroll = new UiScroll();
	private final List<Line> lines = new ArrayList<>();
	private final List<Slot> slots = new ArrayList<>();
	/**
	 * Snapshots taken by inspect; it trims the oldest so no more than 32 are kept.
	 */
	private final ArrayDeque<Navigation> history = new ArrayDeque<>();
	private RecipeGuideLayout layout;
	private EditBox search;
	private List<Entry> results = List.of();
	private Entry selected;
	private Kind kind = Kind.ALL;
	/**
	 * When non-empty, index.filter limits results to recipes that use this item; inspect sets
	 * either this or produced, never both.
	 */
	private ItemStack usage = ItemStack.EMPTY;
	/**
	 * When non-empty, filter keeps only entries whose output is this item.
	 */
	private ItemStack produced = ItemStack.EMPTY;
	private ItemStack focus = ItemStack.EMPTY;
	/**
	 * Copy of the stack under the pointer at the last render; key() uses it for the guide key.
	 */
	private ItemStack hoveredItem = ItemStack.EMPTY;
	private int page;
	private int docHeight;
	/**
	 * -1 is a sentinel that makes the next document() call rebuild, since no real width matches
	 * it.
	 */
	private int documentWidth = -1;
	/**
	 * True while the code sets the search text itself, so the responder keeps focus, usage and
	 * produced.
	 */
	private boolean settingSearch;
	private boolean dragging;

	RecipeGuideView(Runnable close) {
		this.close = close;
		// resize runs before filter because filter reads both the search box and the layout.
		resize(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
		filter();
	}

	private void resize(int width, int height) {
		RecipeGuideLayout next = RecipeGuideLayout.of(width, height);
		// An equal layout keeps the existing EditBox, along with its cursor and text.
		if (next.equals(layout)) return;
		String query = search == null ? "" : search.getValue();
		// On the first call there is no box yet, so the query starts empty and the box starts
		// focused.
		boolean focused = search == null || search.isFocused();
		layout = next;
		Rect r = layout.search();
		search = new EditBox(mc.font, r.x(), r.y(), r.width(), r.height(), Component.literal("Buscar receta"));
		search.setMaxLength(120);
		search.setValue(query);
		search.setFocused(focused);
		search.setHint(Component.literal("Buscar por nombre o @mod"));
		// When the user types, the item focus is cleared, which turns the view back into a plain
		// text search.
		search.setResponder(text -> {
			if (!settingSearch) {
				focus = produced = usage = ItemStack.EMPTY;
			}
			page = 0;
			filter();
		});
		documentWidth = -1;
	}

	private void filter() {
		results = index.filter(search.getValue(), kind, usage).stream()
			.filter(entry -> produced.isEmpty() || entry.output().is(produced.getItem()))
			.toList();
		// The selection survives if it is still among the results; otherwise it falls to the first
		// result, or null when nothing matches.
		if (selected == null || !results.contains(selected)) selected = results.isEmpty() ? null : results.getFirst();
		// Clamps page to the new result count through RecipeGuideSearch.page.
		page = RecipeGuideSearch.page(page, results.size(), layout.perPage());
		documentWidth = -1;
		scroll.set(0);
	}

	private int text(Component value, int y, int color) {
		for (FormattedCharSequence line : mc.font.split(value, Math.max(1, layout.details().width() - 18))) {
			lines.add(new Line(line, y, color));
			y += 12;
		}
		return y;
	}

	private void document() {
		if (documentWidth == layout.details().width()) return;
		documentWidth = layout.details().width();
		lines.clear();
		slots.clear();
		int y = 7;
		if (selected == null) {
			docHeight = text(Component.literal("No hay recetas compatibles con esta búsqueda. Prueba otro nombre, mod o categoría."), y, StoryTheme.MUTED) + 8;
			return;
		}
		y = text(selected.output().getHoverName(), y, StoryTheme.GOLD) + 3;
		y = text(Component.literal(selected.station()), y, StoryTheme.MUTED) + 7;
		// Crafting recipes are always drawn on a 3×3 grid; other kinds use their own grid size.
		int columns = selected.kind() == Kind.CRAFTING ? 3 : selected.gridWidth();
		int rows = selected.kind() == Kind.CRAFTING ? 3 : selected.gridHeight();
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				// The index uses the recipe's own width, not the drawn column count. For a 2×2
				// recipe on a 3×3 grid, row 1 column 0 maps to index 2, and column 2 fails the
				// width check and gets Ingredient.EMPTY.
				int ingredientIndex = row * selected.gridWidth() + column;
				var ingredient = row < selected.gridHeight() && column < selected.gridWidth()
					&& ingredientIndex < selected.ingredients().size()
					? selected.ingredients().get(ingredientIndex)
					: Ingredient.EMPTY;
				slots.add(new Slot(new Rect(8 + column * 22, y + row * 22, 21, 21), ingredient, ItemStack.EMPTY));
			}
		}
		// The result sits one gap to the right of the grid, clamped to fit the panel: with 3
		// columns the x is 8+66+22=96, but a 100-wide panel clamps it to 71.
		int resultX = Math.min(layout.details().width() - 29, 8 + columns * 22 + 22);
		// Centres the result on the grid vertically: 3 rows give (66−21)/2 = 22.
		int resultY = y + (rows * 22 - 21) / 2;
		// A null ingredient marks the result slot; shown() then returns the output, and render
		// draws it with gold colours and a "›".
		slots.add(new Slot(new Rect(resultX, resultY, 21, 21), null, selected.output()));
		y += rows * 22 + 9;
		if (!selected.note().isBlank()) y = text(Component.literal(selected.note()), y, StoryTheme.MUTED) + 6;
		y = text(Component.literal("Ingredientes"), y, StoryTheme.GOLD) + 3;
		for (var ingredient : selected.ingredients()) {
			if (ingredient.isEmpty()) continue;
			ItemStack[] variants = ingredient.getItems();
			if (variants.length == 0) continue;
			Component name = Component.literal("• ").append(variants[0].getHoverName());
			// Three variants, for example, give "(+2 alternativas)".
			if (variants.length > 1) name = name.copy().append(" (+" + (variants.length - 1) + " alternativas)");
			y = text(name, y, StoryTheme.TEXT) + 2;
		}
		y += 4;
		y = text(Component.literal("Clic en ingrediente: ver su receta.\nClic derecho: ver en qué se utiliza.\nAlt + ←: volver a la consulta anterior."), y, StoryTheme.MUTED);
		// docHeight sets how far the details panel can scroll.
		docHeight = y + 8;
	}

	void render(GuiGraphics g, int width, int height, int mx, int my, float partial) {
		resize(width, height);
		// Clamps the page again because results or perPage may have changed since the last frame.
		page = RecipeGuideSearch.page(page, results.size(), layout.perPage());
		document();
		Rect f = layout.frame(), left = layout.results(), right = layout.details();
		StoryTheme.background(g, width, height, f);
		g.drawString(mc.font, StoryTheme.elide(mc.font, "Recetario de Moro", f.width() - 200), f.x() + 12, f.y() + 11, StoryTheme.GOLD, false);
		if (!focus.isEmpty()) {
			StoryTheme.button(g, mc.font, recipesTab(), "Crafteos", mx, my, usage.isEmpty(), true);
			StoryTheme.button(g, mc.font, usesTab(), "Usos", mx, my, !usage.isEmpty(), true);
		}
		String subtitle = focus.isEmpty() ? "Conocimiento para tu aventura" : (usage.isEmpty() ? "Crafteos de " : "Usos de ") + focus.getHoverName().getString();
		g.drawString(mc.font, StoryTheme.elide(mc.font, subtitle, f.width() - 48), f.x() + 12, f.y() + 23, StoryTheme.MUTED, false);
		StoryTheme.button(g, mc.font, layout.close(), "×", mx, my, false, true);
		StoryTheme.panel(g, left);
		StoryTheme.panel(g, right);

		ItemStack hovered = ItemStack.EMPTY;
		Entry hoveredEntry = null;
		// Animation clock: game ticks when a level exists, otherwise wall-clock milliseconds
		// divided by 50, which is also 20 steps per second.
		long time = mc.level == null ? System.currentTimeMillis() / 50L : mc.level.getGameTime();
		g.enableScissor(left.x(), left.y(), left.right(), left.bottom());
		try {
			int start = page * layout.perPage();
			for (int n = 0; n < layout.perPage() && start + n < results.size(); n++) {
				Entry entry = results.get(start + n);
				Rect cell = layout.cell(n);
				// Also checking the panel skips cells that the scissor clips away.
				boolean hover = cell.contains(mx, my) && left.contains(mx, my);
				g.fill(cell.x(), cell.y(), cell.right(), cell.bottom(),
					entry == selected ? 0xFF485448 : hover ? 0xFF37475B : 0xFF1C293A);
				StoryTheme.border(g, cell, entry == selected ? 0xFFE8C477 : 0xFF3E4B60);
				g.renderItem(entry.output(), cell.x() + 2, cell.y() + 2);
				g.renderItemDecorations(mc.font, entry.output(), cell.x() + 2, cell.y() + 2);
				if (hover) {
					hovered = entry.output();
					hoveredEntry = entry;
				}
			}
		} finally {
			// Flushes before disabling the scissor so that batched item renders are still clipped.
			g.flush();
			g.disableScissor();
		}

		scroll.size(docHeight, right.height());
		g.enableScissor(right.x(), right.y(), right.right(), right.bottom());
		try {
			for (Line line : lines) {
				// Line y values are relative to the details panel and shifted by the scroll; a
				// line is drawn only if some of its 9-pixel height is visible.
				int y = right.y() + line.y() - scroll.offset();
				if (y + 9 > right.y() && y < right.bottom()) g.drawString(mc.font, line.text(), right.x() + 8, y, line.color(), false);
			}
			for (Slot slot : slots) {
				Rect r = new Rect(right.x() + slot.area().x(), right.y() + slot.area().y() - scroll.offset(), 21, 21);
				g.fill(r.x(), r.y(), r.right(), r.bottom(), slot.ingredient() == null ? 0xFF3A3F30 : 0xFF243144);
				StoryTheme.border(g, r, slot.ingredient() == null ? 0xFFB79E63 : 0xFF526176);
				ItemStack stack = slot.shown(time);
				if (!stack.isEmpty()) {
					g.renderItem(stack, r.x() + 2, r.y() + 2);
					g.renderItemDecorations(mc.font, stack, r.x() + 2, r.y() + 2);
				}
				// A slot under the pointer overrides any list cell, because the slots are checked
				// last.
				if (right.contains(mx, my) && r.contains(mx, my)) hovered = stack;
				if (slot.ingredient() == null) g.drawString(mc.font, "›", r.x() - 12, r.y() + 6, StoryTheme.GOLD, false);
			}
		} finally {
			g.flush();
			g.disableScissor();
		}
		StoryTheme.scrollbar(g, right, scroll);
		search.render(g, mx, my, partial);
		StoryTheme.button(g, mc.font, layout.previous(), "‹", mx, my, false, page > 0);
		StoryTheme.button(g, mc.font, layout.next(), "›", mx, my, false, page + 1 < RecipeGuideSearch.pages(results.size(), layout.perPage()));
		StoryTheme.button(g, mc.font, layout.filter(), kind.label, mx, my, kind != Kind.ALL, true);
		g.drawString(mc.font, StoryTheme.elide(mc.font, (page + 1) + "/" + RecipeGuideSearch.pages(results.size(), layout.perPage()) + " · " + results.size() + " recetas", layout.count().width()),
			layout.count().x(), layout.count().y(), StoryTheme.MUTED, false);
		// The stored copy lets key() act on the hovered item between frames.
		hoveredItem = hovered.copy();
		if (!hovered.isEmpty()) g.renderTooltip(mc.font, hovered, mx, my);
		if (hoveredEntry != null && Screen.hasShiftDown()) g.renderTooltip(mc.font, Component.literal(hoveredEntry.id()), mx, my);
	}

	/**
	 * Both tabs are placed relative to the frame's right edge and sit beside each other.
	 */
	private Rect recipesTab() { return new Rect(layout.frame().right() - 174, layout.frame().y() + 9, 68, 17); }
	private Rect usesTab() { return new Rect(layout.frame().right() - 102, layout.frame().y() + 9, 68, 17); }

	void click(double mx, double my, int button) {
		// The tabs only exist while an item is focused. Clicking one inspects the item again as
		// uses or crafts, which also pushes a history entry.
		if (button == 0 && !focus.isEmpty() && (recipesTab().contains(mx, my) || usesTab().contains(mx, my))) {
			inspect(focus, usesTab().contains(mx, my), false);
			return;
		}
		if (layout.close().contains(mx, my) && button == 0) { close.run(); return; }
		// A click taken by the search box stops here; any other click unfocuses it.
		if (search.mouseClicked(mx, my, button)) { search.setFocused(true); return; }
		search.setFocused(false);
		if (button == 0) {
			if (layout.previous().contains(mx, my)) { changePage(-1); return; }
			if (layout.next().contains(mx, my)) { changePage(1); return; }
			if (layout.filter().contains(mx, my)) {
				kind = kind.next();
				page = 0;
				filter();
				return;
			}
			if (StoryTheme.track(layout.details(), scroll, mx, my)) {
				dragging = true;
				return;
			}
		}
		// Left-clicking a cell selects it; right-clicking shows where its output is used.
		if (layout.results().contains(mx, my)) {
			for (int n = 0; n < layout.perPage(); n++) {
				if (layout.cell(n).contains(mx, my)) {
					int at = page * layout.perPage() + n;
					// Cells past the last result on the final page do nothing.
					if (at >= results.size()) return;
					if (button == 0) {
						selected = results.get(at);
						documentWidth = -1;
						scroll.set(0);
					} else if (button == 1) {
						lookup(results.get(at).output(), true);
					}
					return;
				}
			}
		}
		if (layout.details().contains(mx, my) && (button == 0 || button == 1)) {
			long time = mc.level == null ? System.currentTimeMillis() / 50L : mc.level.getGameTime();
			for (Slot slot : slots) {
				// This rectangle must match the one render draws, including the scroll offset. A
				// left click shows what produces the stack and a right click shows its uses.
				if (new Rect(layout.details().x() + slot.area().x(), layout.details().y() + slot.area().y() - scroll.offset(), 21, 21).contains(mx, my)) {
					ItemStack stack = slot.shown(time);
					if (!stack.isEmpty()) lookup(stack, button == 1);
					return;
				}
			}
		}
	}

	private void lookup(ItemStack stack, boolean usages) { inspect(stack, usages, false); }

	void inspect(ItemStack stack, boolean usages, boolean fallback) {
		// Copies are saved so that later changes to the live stacks cannot alter the history.
		history.addLast(new Navigation(search.getValue(), kind, usage.copy(), produced.copy(), focus.copy()));
		if (history.size() > 32) history.removeFirst();
		focus = stack.copy();
		usage = usages ? stack.copy() : ItemStack.EMPTY;
		produced = usages ? ItemStack.EMPTY : stack.copy();
		kind = Kind.ALL;
		settingSearch = true;
		// The finally block always resets the flag; setValue fires the responder, which also
		// refilters.
		try { search.setValue(""); } finally { settingSearch = false; }
		search.setFocused(false);
		page = 0;
		filter();
		// Nothing produces this item: show what it is used in instead.
		if (fallback && results.isEmpty()) {
			usage = stack.copy();
			produced = ItemStack.EMPTY;
			filter();
		}
	}

	private void back() {
		if (history.isEmpty()) return;
		Navigation old = history.removeLast();
		kind = old.kind();
		usage = old.usage();
		produced = old.produced();
		focus = old.focus();
		settingSearch = true;
		try { search.setValue(old.query()); } finally { settingSearch = false; }
		// The page is not saved in history, so going back always returns to the first page.
		page = 0;
		filter();
	}

	private void changePage(int delta) {
		page = RecipeGuideSearch.page(page + delta, results.size(), layout.perPage());
	}

	boolean key(int key, int scan, int modifiers) {
		// Every branch returns true, so the view consumes all keys.
		if (key == GLFW.GLFW_KEY_ESCAPE) { close.run(); return true; }
		if (key == GLFW.GLFW_KEY_LEFT && (modifiers & GLFW.GLFW_MOD_ALT) != 0) { back(); return true; }
		if (key == GLFW.GLFW_KEY_F && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
			search.setFocused(true);
			search.setHighlightPos(0);
			return true;
		}
		// While the search box is focused it takes every remaining key, so the guide key and
		// paging do not fire during typing.
		if (search.isFocused()) {
			search.keyPressed(key, scan, modifiers);
			return true;
		}
		if (RecipeGuideKeys.matches(key, scan)) {
			// The hovered item wins over the focus. Shift shows uses; without Shift the view shows
			// crafts, with a fallback to uses when nothing produces the item.
			ItemStack item = hoveredItem.isEmpty() ? focus : hoveredItem;
			if (!item.isEmpty()) inspect(item, (modifiers & GLFW.GLFW_MOD_SHIFT) != 0, (modifiers & GLFW.GLFW_MOD_SHIFT) == 0);
			return true;
		}
		if (mc.options.keyInventory.matches(key, scan)) { close.run(); return true; }
		if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_PAGE_UP) changePage(-1);
		else if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_PAGE_DOWN) changePage(1);
		return true;
	}

	void character(char value, int modifiers) { search.charTyped(value, modifiers); }

	void wheel(double mx, double my, double delta) {
		// Each wheel notch scrolls the details by 24 pixels. Over the list, scrolling down
		// (negative delta) moves to the next page.
		if (layout.details().contains(mx, my)) scroll.by(-delta * 24);
		else if (layout.results().contains(mx, my)) changePage(delta < 0 ? 1 : delta > 0 ? -1 : 0);
	}

	void drag(double mx, double my, int button, double dx, double dy) {
		// The scrollbar receives the pointer y measured from the top of the details panel.
		if (dragging) scroll.track(my - layout.details().y());
		else search.mouseDragged(mx, my, button, dx, dy);
	}

	/**
	 * Any release ends a scrollbar drag.
	 */
	void release(double mx, double my, int button) { dragging = false; search.mouseReleased(mx, my, button); }

	private record Line(FormattedCharSequence text, int y, int color) {}
	private record Slot(Rect area, net.minecraft.world.item.crafting.Ingredient ingredient, ItemStack result) {
		// Cycles through the ingredient's alternatives over time.
		ItemStack shown(long time) {
			if (ingredient == null) return result;
			var options = ingredient.getItems();
			// The index advances every 25 time units: at time 60 with 3 options, 60/25 = 2 and 2 %
			// 3 = 2, so the third option is shown.
			return options.length == 0 ? ItemStack.EMPTY : options[(int) (time / 25 % options.length)];
		}
	}
	private record Navigation(String query, Kind kind, ItemStack usage, ItemStack produced, ItemStack focus) {}
}
