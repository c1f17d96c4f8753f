// Stand-in for androidx.viewbinding (not served), which colorpickerview's binding classes use.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Looks a view up among the direct children of a root, as the generated bindings ask. */
public final class ViewBindings {
    private ViewBindings() {
    }

    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            T view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
