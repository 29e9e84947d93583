package app.anchor;

import android.graphics.Point;

/**
 * A scale of 1 with both offsets 0 is read as an unscaled capture. With the no-argument
 * constructor, all three points stay null.
 */
public class AnchorResult {
    public Point leftPoint, centerPoint, rightPoint;
    public boolean valid = true;
    public float scale = 1;
    public int leftOffset = 0;
    public int topOffset = 0;

    public AnchorResult() {
    }

    public AnchorResult(Point leftPoint, Point centerPoint, Point rightPoint) {
        this.leftPoint = leftPoint;
        this.centerPoint = centerPoint;
        this.rightPoint = rightPoint;
    }

    @Override
    public String toString() {
        return ("AnchorResult{" +
                "leftPoint=" + leftPoint +
                ", centerPoint=" + centerPoint +
                ", rightPoint=" + rightPoint +
                ", scale=" + scale +
                ", leftOffset=" + leftOffset +
                ", topOffset=" + topOffset +
                '}');
    }
}
