// Plain stand-in for the segmented-control widget library the vitals screen uses.
// Only what the app calls; written from the app's callers.
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of segments of equal width, one of which is selected. The layout gives their texts as a
 * string array in the attribute "segments" of the namespace "urn:segmentedcontrol", e.g.
 * xmlns:sc="urn:segmentedcontrol" ... sc:segments="@array/intervals". Selecting a segment, in code
 * or by a tap, calls the listeners with its position.
 */
public class SegmentedControl extends LinearLayout {
    private final List<OnSegmentSelectedListener> listeners = new ArrayList<>();
    private int selectedPosition = -1;

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int segments = attrs == null ? 0 : attrs.getAttributeResourceValue("urn:segmentedcontrol", "segments", 0);
        if (segments != 0) {
            for (CharSequence text : getResources().getTextArray(segments)) {
                final int position = getChildCount();
                TextView segment = new TextView(context);
                segment.setText(text);
                segment.setGravity(Gravity.CENTER);
                segment.setOnClickListener(v -> setSelectedSegment(position));
                addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener listener) {
        listeners.add(listener);
    }

    /** Selects the segment at position and calls the listeners (isReselected if it already was selected). */
    public void setSelectedSegment(int position) {
        boolean reselected = position == selectedPosition;
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        SegmentViewHolder holder = new SegmentViewHolder(position);
        for (OnSegmentSelectedListener listener : new ArrayList<>(listeners)) {
            listener.onSegmentSelected(holder, true, reselected);
        }
    }
}
