package app.anchor;

public class AnchorPosition {
    public int anchorX;
    public int anchorY;
    public int width;
    public int height;
    /**
     * lastX and lastY start at -1, outside any on-screen coordinate.
     */
    public int lastX = -1;
    public int lastY = -1;
}
