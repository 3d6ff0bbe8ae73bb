/**
 * Holds a size and a position; move adds an offset to the position and setPosition replaces it.
 */
public abstract class Sprite {

	public int width;
	public int height;
	public int x;
	public int y;

	public Sprite(int width, int height) {
		this.width = width;
		this.height = height;

		x = y = 0;
	}

	public final void move(int x, int y) {
		this.x += x;
		this.y += y;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
