// Stand-in for androidx.viewbinding (not served), which colorpickerview's binding classes use.
package androidx.viewbinding;

import android.view.View;

/** A generated binding: it hands out the root view of the layout it binds. */
public interface ViewBinding {
    View getRoot();
}
