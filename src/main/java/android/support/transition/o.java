package android.support.transition;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class o {
   private static Transition b = new AutoTransition();
   /**
    * Held per thread and only weakly, so the map can be collected; a() builds a new one when that
    * happens.
    */
   private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> c = new ThreadLocal();
   /**
    * Roots with a pending transition. The method a(ViewGroup, Transition) skips a root already listed, so
    * each root has at most one pending until pre-draw or detach removes it.
    */
   static ArrayList<ViewGroup> a = new ArrayList();

   /**
    * Returns this thread's map, creating and caching a new empty one when none exists or the
    * previous one was collected.
    */
   static ArrayMap<ViewGroup, ArrayList<Transition>> a() {
      WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> reference = c.get();
      if(reference != null) {
         ArrayMap<ViewGroup, ArrayList<Transition>> transitions = reference.get();
         if(transitions != null) {
            return transitions;
         }
      }

      ArrayMap<ViewGroup, ArrayList<Transition>> created = new ArrayMap<>();
      WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> createdReference = new WeakReference<>(created);
      c.set(createdReference);
      return created;
   }

   /**
    * One listener handles both detach and pre-draw. Whichever fires first unregisters both
    * callbacks.
    */
   private static void b(ViewGroup sceneRoot, Transition transition) {
      if(transition != null && sceneRoot != null) {
         a listener = new a(transition, sceneRoot);
         sceneRoot.addOnAttachStateChangeListener(listener);
         sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
      }

   }

   /**
    * Runs before the new transition is registered: each transition already running on the root
    * gets pause(), then the new one gets captureValues(root, true).
    */
   private static void c(ViewGroup sceneRoot, Transition transition) {
      ArrayMap runningTransitions = a();
      ArrayList transitions = (ArrayList)runningTransitions.get(sceneRoot);
      if(transitions != null && transitions.size() > 0) {
         Iterator iterator = transitions.iterator();

         while(iterator.hasNext()) {
            Transition running = (Transition)iterator.next();
            running.pause(sceneRoot);
         }
      }

      if(transition != null) {
         transition.captureValues(sceneRoot, true);
      }

      Scene scene = Scene.getCurrentScene(sceneRoot);
      if(scene != null) {
         scene.exit();
      }

   }

   public static void a(ViewGroup sceneRoot, Transition transition) {
      // A second call for a root that is still pending is ignored, as is a root for which isLaidOut
      // returns false.
      if(!a.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
         a.add(sceneRoot);
         Transition base;
         if(transition == null) {
            base = b;
         } else {
            base = transition;
         }

         // The transition returned by clone() is the one used from here on, including by the listener.
         transition = base.clone();
         c(sceneRoot, transition);
         Scene.setCurrentScene(sceneRoot, null);
         b(sceneRoot, transition);
      }

   }

   private static class a implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
      Transition a;
      ViewGroup b;

      a(Transition transition, ViewGroup sceneRoot) {
         this.a = transition;
         this.b = sceneRoot;
      }

      private void a() {
         this.b.getViewTreeObserver().removeOnPreDrawListener(this);
         this.b.removeOnAttachStateChangeListener(this);
      }

      public void onViewAttachedToWindow(View view) {
      }

      /**
       * On detach, pause() is never reached for this root. The root leaves the pending list, every
       * running transition gets resume(), and this one gets clearValues(true).
       */
      public void onViewDetachedFromWindow(View view) {
         this.a();
         o.a.remove(this.b);
         ArrayList transitions = (ArrayList)o.a().get(this.b);
         if(transitions != null && transitions.size() > 0) {
            for(int i = 0; i < transitions.size(); ++i) {
               ((Transition)transitions.get(i)).resume(this.b);
            }
         }

         this.a.clearValues(true);
      }

      public boolean onPreDraw() {
         this.a();
         // A false result means detach or an earlier pre-draw already handled this root. Returning
         // true lets the frame draw.
         if(!o.a.remove(this.b)) {
            return true;
         } else {
            final ArrayMap runningTransitions = o.a();
            ArrayList transitions = (ArrayList)runningTransitions.get(this.b);
            Object previousTransitions;
            if(transitions == null) {
               transitions = new ArrayList();
               runningTransitions.put(this.b, transitions);
               previousTransitions = null;
            } else if(transitions.size() > 0) {
               // The copy is taken before this.a is added, so the loop below visits only the
               // earlier transitions.
               previousTransitions = new ArrayList(transitions);
            } else {
               previousTransitions = null;
            }

            transitions.add(this.a);
            // runningTransitions is captured here, so this callback keeps the map reachable until
            // it runs.
            this.a.addListener(new TransitionListenerAdapter() {
               public void onTransitionEnd(Transition finished) {
                  ((ArrayList)runningTransitions.get(a.this.b)).remove(finished);
               }
            });
            this.a.captureValues(this.b, false);
            if(previousTransitions != null) {
               Iterator iterator = ((ArrayList)previousTransitions).iterator();

               while(iterator.hasNext()) {
                  Transition previous = (Transition)iterator.next();
                  previous.resume(this.b);
               }
            }

            this.a.playTransition(this.b);
            return true;
         }
      }
   }
}
