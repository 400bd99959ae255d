/*
 * Frame-based animator over the tables in SpriteData. A sequence is a first and last frame index
 * in sequences. Each frame is four shorts in frames: part-list entry, duration in ticks, x offset
 * and y offset. Each part list is a start and end in partIndex pointing at four-short records in
 * parts (region index, x, y, flags), and regions holds x, y, width and height in the image.
 * Subclasses supply position, flip mode and movement, and receive sequence changes and ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class SpriteAnimator {

    private SpriteData data;
    private int sequence;
    private int frame;
    private int frameCount;
    private int loopStart;
    private int frameTicks;
    private int frameBase;
    private int[] pointBuffer;
    /**
     * Parts with exactly these flags act as points, not images; because bit 0 is set, drawSprite
     * never draws them.
     */
    private final byte markerFlags = 15;
    private boolean restartPending;

    public SpriteAnimator() {
        pointBuffer = new int[4];
        restartPending = false;
    }

    public SpriteAnimator(SpriteData data) {
        this();
        this.data = data;
    }

    public void setSequence(int seq) {
        sequence = seq;
        int base = sequence << 1;
        // Sequence entries 10 and 14 give 5 frames.
        frameCount = data.sequences[base + 1] - data.sequences[base] + 1;
        setFrame(0);
        onSequenceChanged();
    }

    public int getSequence() {
        return sequence;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frameIndex) {
        frame = frameIndex;
        frameTicks = 0;
        int seqBase = data.sequences[sequence << 1] + frame;
        // frameBase is the frame's entry into partIndex, used by draw and getFrameOffsets.
        frameBase = data.frames[seqBase << 2];
    }

    /**
     * Returns the index-th part whose flags equal markerFlags as x, y, w and h, mirrored for the
     * flip mode. The same buffer is reused on every call. Returns null when there are fewer
     * matches. Example for flip 1: px 5 and width 10 give x -15.
     */
    public int[] getFrameOffsets(int index) {
        int count = -1;
        int partBase = data.partIndex[(frameBase << 1) + 0];
        short partEnd = data.partIndex[(frameBase << 1) + 1];
        while (partBase < partEnd) {
            short spriteIdx = data.parts[partBase++];
            int px = data.parts[partBase++];
            int py = data.parts[partBase++];
            // Flags are stored in a short, and the byte cast keeps only the low eight bits for the
            // comparison.
            int flags = (byte) data.parts[partBase++];
            if (flags != markerFlags) {
                continue;
            }
            count++;
            if (count != index) {
                continue;
            }
            int spriteBase = spriteIdx << 1;
            pointBuffer[2] = data.partPositions[spriteBase + 0];
            pointBuffer[3] = data.partPositions[spriteBase + 1];
            byte flipMode = getFlipMode();
            if (flipMode == 1) {
                px = -px - pointBuffer[2];
            } else if (flipMode == 2) {
                py = -py - pointBuffer[3];
            }
            pointBuffer[0] = px;
            pointBuffer[1] = py;
            return pointBuffer;
        }
        return null;
    }

    /**
     * Call once per tick. frameTicks counts ticks on the current frame, and once it reaches the
     * frame's duration the next call steps to the next frame. That call passes the new frame's
     * offset to setOffset, flipped in x for flip mode 1 and in y for mode 2, and counts as one
     * tick.
     */
    public void advance() {
        int regionW = 0;
        int regionH = 0;
        int regionX = 0;
        if (restartPending) {
            restartPending = false;
            setFrame(frame);
            int seqBase = data.sequences[sequence << 1] + frame;
            int offsetX = data.frames[(seqBase << 2) + 2];
            int offsetY = data.frames[(seqBase << 2) + 3];
            offsetX = getFlipMode() == 1 ? -offsetX : offsetX;
            offsetY = getFlipMode() == 2 ? -offsetY : offsetY;
            setOffset(offsetX, offsetY);
        }
        {
            int seqBase = data.sequences[sequence << 1] + frame;
            if (frameTicks < data.frames[(seqBase << 2) + 1]) {
                frameTicks++;
                return;
            }
        }
        {
            // At the end of the last frame, the subclass is notified, frame rewinds to loopStart,
            // and setFrame plus the offset are deferred to the start of the next call.
            if (frame >= frameCount - 1) {
                onSequenceEnd();
                restartPending = true;
                frame = loopStart;
                return;
            }
        }
        setFrame(frame + 1);
        int seqBase = data.sequences[sequence << 1] + frame;
        int offsetX = data.frames[(seqBase << 2) + 2];
        int offsetY = data.frames[(seqBase << 2) + 3];
        offsetX = getFlipMode() == 1 ? -offsetX : offsetX;
        offsetY = getFlipMode() == 2 ? -offsetY : offsetY;
        setOffset(offsetX, offsetY);
        frameTicks++;
    }

    public void draw(Graphics g) {
        int partBase = data.partIndex[(frameBase << 1) + 0];
        short partEnd = data.partIndex[(frameBase << 1) + 1];
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        while (partBase < partEnd) {
            short spriteIdx = data.parts[partBase++];
            int px = data.parts[partBase++];
            int py = data.parts[partBase++];
            byte flags = (byte) data.parts[partBase++];
            drawSprite(g, px, py, spriteIdx, flags);
            // Each part narrows the clip with clipRect, so the saved clip is restored before the
            // next part.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    protected void drawSprite(Graphics g, int x, int y, int spriteIndex, byte flags) {
        // bit 0 hides the part, bits 1-2 hold the flip mode, bits 3-7 the image index
        if ((flags & 1) != 0) {
            return;
        }
        // Example: flags 26 give image 3 and flip mode 1 with bit 0 clear, so the part is drawn
        // mirrored.
        byte imageIdx = (byte) ((flags & 248) >> 3);
        byte flip = (byte) ((flags & 7) >> 1);
        drawPart(g, x, y, imageIdx, spriteIndex, flip);
    }

    protected void drawPart(Graphics g, int x, int y, byte imageIdx, int spriteIdx, byte flip) {
        int regionBase = spriteIdx << 2;
        int srcX = data.regions[regionBase++];
        int srcY = data.regions[regionBase++];
        int srcW = data.regions[regionBase++];
        int srcH = data.regions[regionBase++];
        Image[] imgs = (Image[]) data.images.elementAt(imageIdx);
        int drawX = x + getX();
        int drawY = y + getY();
        g.clipRect(drawX, drawY, srcW, srcH);
        if (flip == 1) {
            g.drawRegion(imgs[0], srcX, srcY, srcW, srcH, Sprite.TRANS_MIRROR, drawX, drawY, Graphics.LEFT | Graphics.TOP);
        } else if (flip == 2) {
            g.drawRegion(imgs[0], srcX, srcY, srcW, srcH, Sprite.TRANS_MIRROR_ROT180, drawX, drawY, Graphics.LEFT | Graphics.TOP);
        } else {
            // Unflipped parts draw the whole image shifted by the region origin, and the clip set
            // above leaves only the region visible.
            g.drawImage(imgs[0], drawX - srcX, drawY - srcY, Graphics.LEFT | Graphics.TOP);
        }
    }

    protected abstract int getX();

    protected abstract int getY();

    protected abstract void setOffset(int i, int j);

    protected abstract byte getFlipMode();

    protected abstract void onSequenceChanged();

    protected abstract void onSequenceEnd();
}
