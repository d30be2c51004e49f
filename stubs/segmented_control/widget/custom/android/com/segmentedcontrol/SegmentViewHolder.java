// Plain stand-in for the segmented-control widget library the vitals screen uses.
// Only what the app calls; written from the app's callers.
package segmented_control.widget.custom.android.com.segmentedcontrol;

/** A segment as told to the listeners: its position in the row, from 0. */
public class SegmentViewHolder {
    private final int absolutePosition;

    public SegmentViewHolder(int absolutePosition) {
        this.absolutePosition = absolutePosition;
    }

    public int getAbsolutePosition() {
        return absolutePosition;
    }
}
