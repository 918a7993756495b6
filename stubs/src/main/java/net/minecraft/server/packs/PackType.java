/* Stand-in for Minecraft's PackType (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs;

/** Client resources (assets) or server data (data), each in its own folder of a pack. */
public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    /** getDirectory */
    public String m_10305_() { return directory; }
}
