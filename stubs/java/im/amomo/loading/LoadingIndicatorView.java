package im.amomo.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the loading indicator library's view, which no registry serves: a plain
 * indeterminate progress bar.
 */
public class LoadingIndicatorView extends ProgressBar {

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
