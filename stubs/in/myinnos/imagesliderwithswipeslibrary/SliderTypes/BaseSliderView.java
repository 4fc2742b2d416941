// Stand-in for ImageSliderWithSwipes (not served by any registry here): only the members the app calls.
package in.myinnos.imagesliderwithswipeslibrary.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/** One slide: an image from a URL with a description. */
public abstract class BaseSliderView {
    public enum ScaleType { CenterCrop, CenterInside, Fit, FitCenterCrop }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context context;
    protected String description;
    protected int descriptionSize;
    protected String url;
    protected ScaleType scaleType = ScaleType.Fit;
    protected OnSliderClickListener listener;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView description(String description) { this.description = description; return this; }

    public BaseSliderView descriptionSize(int size) { this.descriptionSize = size; return this; }

    public BaseSliderView image(String url) { this.url = url; return this; }

    public BaseSliderView setScaleType(ScaleType type) { this.scaleType = type; return this; }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) { this.listener = l; return this; }

    public BaseSliderView bundle(Bundle bundle) { this.bundle = bundle; return this; }

    public Bundle getBundle() { return bundle; }

    public String getUrl() { return url; }

    public String getDescription() { return description; }

    protected void bindImage(ImageView image, View root) {
        image.setScaleType(scaleType == ScaleType.CenterInside ? ImageView.ScaleType.CENTER_INSIDE
                : scaleType == ScaleType.Fit ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
        if (url != null) Picasso.with(context).load(url).into(image);
        root.setOnClickListener(v -> { if (listener != null) listener.onSliderClick(this); });
    }

    public abstract View getView();
}
