package co.com.ixlanex.videoplg.cast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * Full-screen controls of the video playing on the Cast receiver, opened by VideoActivity.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
