/*
 * Inflates dashboard_pet_image_item into itself and exposes its image child so callers can load a
 * picture into it; every constructor runs init before returning.
 */
package com.cyvilio.petowner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvilio.petowner.R;

public class PetImagePagerItemView extends LinearLayout {
    private ImageView image;

    public PetImagePagerItemView(Context context) {
        super(context);
        init();
    }

    public PetImagePagerItemView(Context context, AttributeSet aSet) {
        super(context, aSet);
        init();
    }

    public PetImagePagerItemView(Context context, AttributeSet aSet, int defStyle) {
        super(context, aSet, defStyle);
        init();
    }

    /**
     * The four-argument LinearLayout constructor exists from API 21 onward, so this constructor is
     * only usable there.
     */
    public PetImagePagerItemView(Context context, AttributeSet aSet, int defStyle, int defStyleRes) {
        super(context, aSet, defStyle, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dashboard_pet_image_item, this);
        image = (ImageView) findViewById(R.id.image);
        // CENTER_CROP scales the picture uniformly until it covers the view and crops whatever
        // overflows, so no empty bands appear.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public ImageView getImage() {
        return image;
    }
}
