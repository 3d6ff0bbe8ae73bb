/**
 * Keeps the frames array it is given. Both indices start at -1.
 */
public abstract class AnimatedSprite extends Sprite {

    public SpriteFrame[] frames = null;
    
    public int frameIndex = -1;
    public int sequenceIndex = -1;

    public AnimatedSprite(SpriteFrame[] frames, int sprite_size, int frame_size) {
        super(sprite_size, frame_size);
        this.frames = frames;
    }


}
