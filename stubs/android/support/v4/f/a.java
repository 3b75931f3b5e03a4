// Stand-in (no served package has this name): the support library's ArrayMap.
package android.support.v4.f;

import android.support.v4.util.ArrayMap;

public class a<K, V> extends ArrayMap<K, V> {
}
