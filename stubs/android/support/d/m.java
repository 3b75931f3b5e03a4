// Stand-in (no served package has these names): a transition that animates nothing. Playing it
// ends it at once and tells its listeners.
package android.support.d;

import android.view.ViewGroup;

import java.util.ArrayList;

public class m implements Cloneable {
   private ArrayList<n> listeners = new ArrayList<>();

   /** A copy of this transition, with no listeners. */
   public m o() {
      try {
         m copy = (m) super.clone();
         copy.listeners = new ArrayList<>();
         return copy;
      } catch (CloneNotSupportedException e) {
         throw new AssertionError(e);
      }
   }

   /** Captures the start or end values of the views under the root: none here. */
   void a(ViewGroup sceneRoot, boolean start) {
   }

   /** Pauses this transition on the root. */
   void d(ViewGroup sceneRoot) {
   }

   /** Resumes this transition on the root. */
   void e(ViewGroup sceneRoot) {
   }

   /** Clears the captured start or end values. */
   void a(boolean start) {
   }

   public m a(n listener) {
      listeners.add(listener);
      return this;
   }

   /** Plays the transition on the root: it ends at once. */
   void a(ViewGroup sceneRoot) {
      for (n listener : new ArrayList<>(listeners)) {
         listener.a(this);
      }
   }
}
