/**
 * Shared fields for moving game objects. Coordinates and sizes are shorts, so values must stay
 * within ±32767.
 */
public abstract class Actor {

    // Vị trí bắt đầu
    public int startX;
    public int startY;

    // Trạng thái
    public byte state;
    public boolean active;

    // Tọa độ hiện tại
    public short x, y;

    // Kích thước hitbox
    public short width, height;

    // Vận tốc
    public short velocityX, velocityY;

    // Data phụ cho enemy/actor
    public short[] extras = new short[3];

    // HP
    public short health;

    public boolean facingLeft;

    // Animation
    public byte animFrame;
    public byte animTimer;

    public byte frameIndex = 0;
    public byte hitCooldown = 0;

    public byte direction;

    // Điểm tấn công
    public short attackX, attackY;

    public short attackRange;

    // Kiểu actor
    public byte kind;
}
