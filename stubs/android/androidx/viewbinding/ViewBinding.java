// Stand-in for androidx.viewbinding, which no registry serves: the one-method interface that
// view-binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
