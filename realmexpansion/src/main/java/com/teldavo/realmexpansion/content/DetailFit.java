package com.teldavo.realmexpansion.content;

/**
 * Layout arithmetic for the label and value pairs of the details column.
 */
public final class DetailFit {

    private DetailFit() {
    }

    /** The smallest gap between a label and its value. */
    public static final int GAP = 4;

    /** The widest a label may be and still leave room for its value. */
    public static int labelRoom(int contentLeft, int rightEdge, int valueWidth) {
        return Math.max(0, rightEdge - valueWidth - GAP - contentLeft);
    }

    /** Whether the label is too wide to be laid down whole. */
    public static boolean labelCollides(int contentLeft, int rightEdge, int labelWidth, int valueWidth) {
        return labelWidth > labelRoom(contentLeft, rightEdge, valueWidth);
    }

    /** Where the value begins: its nominal column, pushed right past a wide label. */
    public static int valueStart(int contentLeft, int labelWidth, int nominal) {
        return Math.max(contentLeft + nominal, contentLeft + labelWidth + GAP);
    }

    /** The widest the value may be wrapped to. */
    public static int valueRoom(int contentLeft, int start, int nominal, int width) {
        return Math.max(0, contentLeft + nominal + width - start);
    }
}
