// Stand-in for the support library's edit text under its shrunk name "h", which no registry
// serves as a jar: a plain EditText.
package android.support.v7.widget;

import android.content.Context;
import android.widget.EditText;

public class h extends EditText {
    public h(Context context) {
        super(context);
    }
}
