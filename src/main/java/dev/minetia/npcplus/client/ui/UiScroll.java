/*
 * Holds a vertical scroll offset kept between zero and content minus viewport, and maps it to a
 * scrollbar thumb. Callers set the sizes with size, move the offset with by, set, end or reveal,
 * and draw from thumbHeight and thumbTop. track turns a pointer position on the bar back into an
 * offset.
 */
package dev.minetia.npcplus.client.ui;

/** Desplazamiento vertical con rueda y arrastre de barra. */
public final class UiScroll {
    private double offset;
    private int content;
    private int viewport;

    public int offset() {
        return (int) Math.round(this.offset);
    }

    public int maximum() {
        return Math.max(0, this.content - this.viewport);
    }

    public void size(int content, int viewport) {
        this.content = Math.max(0, content);
        this.viewport = Math.max(0, viewport);
        // Clamps the current offset again, so shrinking the content cannot leave it past the new
        // maximum.
        this.set(this.offset);
    }

    public void set(double value) {
        // Non-finite input such as NaN resets the offset to zero, so it cannot spread into later
        // arithmetic.
        this.offset = Double.isFinite(value)
                ? Math.max(0, Math.min(this.maximum(), value))
                : 0;
    }

    public void by(double value) {
        this.set(this.offset + value);
    }

    public void end() {
        this.set(this.maximum());
    }

    public void reveal(int top, int bottom) {
        if (top < this.offset) this.set(top);
        else if (bottom > this.offset + this.viewport) this.set(bottom - this.viewport);
    }

    public int thumbHeight() {
        return this.maximum() == 0 ? this.viewport
                : Math.min(this.viewport, Math.max(12, (int) ((long) this.viewport * this.viewport / Math.max(1, this.content))));
    }

    public int thumbTop() {
        return this.maximum() == 0 ? 0 : (int) Math.round((this.viewport - this.thumbHeight()) * this.offset / this.maximum());
    }

    public void track(double y) {
        // Centres the thumb on y, then scales the free track length up to the maximum offset.
        if (this.viewport > 0) this.set((y - this.thumbHeight() / 2.0) * this.maximum()
                / Math.max(1, this.viewport - this.thumbHeight()));
    }
}
