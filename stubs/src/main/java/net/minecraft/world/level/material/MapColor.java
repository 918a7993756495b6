/* Stand-in for Minecraft's MapColor (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.material;

/** A map colour, known by its id; the constants are the ones the mod names. */
public class MapColor {
    public static final MapColor f_283743_ = new MapColor(1);
    public static final MapColor f_283745_ = new MapColor(2);
    public static final MapColor f_283749_ = new MapColor(3);
    public static final MapColor f_283757_ = new MapColor(4);
    public static final MapColor f_283762_ = new MapColor(5);
    public static final MapColor f_283769_ = new MapColor(6);
    public static final MapColor f_283772_ = new MapColor(7);
    public static final MapColor f_283811_ = new MapColor(8);
    public static final MapColor f_283812_ = new MapColor(9);
    public static final MapColor f_283820_ = new MapColor(10);
    public static final MapColor f_283825_ = new MapColor(11);
    public static final MapColor f_283828_ = new MapColor(12);
    public static final MapColor f_283861_ = new MapColor(13);
    public static final MapColor f_283864_ = new MapColor(14);
    public static final MapColor f_283869_ = new MapColor(15);
    public static final MapColor f_283875_ = new MapColor(16);
    public static final MapColor f_283889_ = new MapColor(17);
    public static final MapColor f_283906_ = new MapColor(18);
    public static final MapColor f_283909_ = new MapColor(19);
    public static final MapColor f_283915_ = new MapColor(20);
    public static final MapColor f_283916_ = new MapColor(21);
    public static final MapColor f_283927_ = new MapColor(22);
    public static final MapColor f_283933_ = new MapColor(23);
    public static final MapColor f_283942_ = new MapColor(24);
    public static final MapColor f_283947_ = new MapColor(25);
    // The colour of blocks that show none (air).
    public static final MapColor f_283808_ = new MapColor(0);

    /**
     * Only the id is kept; Minecraft's MapColor also holds the RGB colour drawn on maps.
     */
    public final int f_283805_;

    private MapColor(int id) {
        this.f_283805_ = id;
    }
}
