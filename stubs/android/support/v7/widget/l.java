// Stand-in for the support library's image view under its shrunk name "l", which no registry
// serves as a jar: a plain ImageView.
package android.support.v7.widget;

import android.content.Context;
import android.widget.ImageView;

public class l extends ImageView {
    public l(Context context) {
        super(context);
    }
}
