// Replacement for androidx.viewbinding.ViewBinding (the interface of generated view bindings).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
