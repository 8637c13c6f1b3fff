// Stand-in for Vitamio's MediaController (Vitamio, a native video decoder, is served by no
// registry). It shows no controls.
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController {

    public MediaController(Context context) {
    }
}
