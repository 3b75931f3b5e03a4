// Stand-in (no served package has these names): the default transition.
package android.support.d;

public class b extends m {
}
