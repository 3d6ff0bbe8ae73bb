/**
 * Keeps the frames array it is given. Frame and flip start at -1.
 */
public abstract class AnimatedSprite extends Sprite {

    public SpriteFrame[] frames = null;
    
    public int flip = -1;
    public int frame = -1;

    public AnimatedSprite(SpriteFrame[] frames, int width, int height) {
        super(width, height);
        this.frames = frames;
    }


}
