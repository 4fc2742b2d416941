// Stand-in for ImageSliderWithSwipes (not served by any registry here): only the members the app calls.
package in.myinnos.imagesliderwithswipeslibrary.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** A slide with its description written over the bottom of the image. */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout root = new FrameLayout(context);
        ImageView image = new ImageView(context);
        root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(context);
        text.setText(description);
        text.setTextColor(Color.WHITE);
        if (descriptionSize > 0) text.setTextSize(descriptionSize);
        root.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        bindImage(image, root);
        return root;
    }
}
