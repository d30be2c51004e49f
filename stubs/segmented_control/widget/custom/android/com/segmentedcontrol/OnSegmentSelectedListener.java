// Plain stand-in for the segmented-control widget library the vitals screen uses.
// Only what the app calls; written from the app's callers.
package segmented_control.widget.custom.android.com.segmentedcontrol;

/** Told when a segment is selected; isReselected when it already was the selected one. */
public interface OnSegmentSelectedListener {
    void onSegmentSelected(SegmentViewHolder segmentViewHolder, boolean isSelected, boolean isReselected);
}
