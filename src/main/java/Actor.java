/**
 * Shared fields for moving game objects. Coordinates and sizes are shorts, so values must stay
 * within ±32767.
 */
public abstract class Actor {

    // Animation set and row
    public int animSet;
    public int animRow;

    // Trạng thái
    public byte state;
    public boolean active;

    // Tọa độ hiện tại
    public short x, y;

    // Kích thước hitbox
    public short width, height;

    // Box edges of the current frame
    public short boxLeft, mirroredBoxLeft;

    // Probe and hit-test x offsets
    public short[] probeOffsets = new short[3];

    // HP
    public short health;

    public boolean facingLeft;

    // Animation
    public byte deathTicks;
    public byte animTimer;

    public byte frameIndex = 0;
    public byte frameValue = 0;

    public byte walkStep;

    // Home position
    public short homeX, homeY;

    public short patrolRange;

    // Kiểu actor
    public byte kind;
}
