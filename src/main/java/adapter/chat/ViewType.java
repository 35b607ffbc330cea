/*
 * Packs a parent type into the top 8 bits of an int and a child type into the low 24 bits.
 */
package adapter.chat;

public class ViewType {
    private static final int MODE_SHIFT = 24;
    private static final int MODE_MASK = 0xFF << MODE_SHIFT;

    private static final int MODE_ONE = 1 << MODE_SHIFT;
    private static final int MODE_TWO = 2 << MODE_SHIFT;

    public static int getChild(int viewType) {
        return viewType & ~MODE_MASK;
    }

    public static int getParent(int viewType) {
        return (viewType & MODE_MASK) >> MODE_SHIFT;
    }

    public static int makeViewType(int parent, int child) {
        // For example, makeViewType(1, 2) gives 0x01000002, which getParent and getChild split
        // back into 1 and 2.
        return (parent << MODE_SHIFT & MODE_MASK) | (child & ~MODE_MASK);
    }
}
