// Stand-in (no served package has these names): a scene, kept as the current one per root.
package android.support.d;

import android.view.ViewGroup;

import java.util.WeakHashMap;

public class l {
   private static final WeakHashMap<ViewGroup, l> current = new WeakHashMap<>();

   static l a(ViewGroup sceneRoot) {
      return current.get(sceneRoot);
   }

   static void a(ViewGroup sceneRoot, l scene) {
      current.put(sceneRoot, scene);
   }

   /** Leaves this scene: a stand-in scene has no exit action to run. */
   public void a() {
   }
}
