/**
 * Abstract holder of fields shared by game entities: position, size, speed, facing, health, state
 * and animation bytes, three timers and cooldown counters, with no methods.
 */
public abstract class GameObject {
    public byte type;
    public byte state;
    public byte animIndex;
    public byte kind;
    
    public boolean active;
    public boolean onGround;
    public byte direction;
    public short x,y;
    public short width,height;
    public short speedX,speedY;
    public short[] timers = new short[3];
    public short health;
    public int startX,startY;
    public short targetX,targetY,targetZ;

    public byte hitCooldown = 0;
       public byte frameTimer = 0;
}
