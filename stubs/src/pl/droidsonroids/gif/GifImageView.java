/*
 * Stand-in for android-gif-drawable's GifImageView: a plain ImageView with the two constructors
 * the app uses (code and layout inflation). The served library's build holds only Android native
 * code, which the JVM can't load.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * GIF sources won't animate, unlike the library's view.
 */
public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
