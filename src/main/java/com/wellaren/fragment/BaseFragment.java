/*
 * Abstract Fragment subclass that adds nothing to Android's Fragment.
 */
package com.wellaren.fragment;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
