// Stand-in (no served package has this name): hands on to the support library's ViewCompat.
package android.support.v4.view;

import android.view.View;

public class u {
   /** Whether the view has been laid out since it was last attached. */
   public static boolean w(View view) {
      return ViewCompat.isLaidOut(view);
   }
}
