// Stand-in (no served package has these names): the listener of a transition, told when it ends.
package android.support.d;

public interface n {
   void a(m transition);
}
