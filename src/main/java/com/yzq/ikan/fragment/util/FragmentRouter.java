/*
 * Callback that switches to the screen with an int id and passes it a bundle.
 */
package com.yzq.ikan.fragment.util;

import android.os.Bundle;

public interface FragmentRouter {

    void onFragmentChange(int fragmentId, Bundle bundle);

}
