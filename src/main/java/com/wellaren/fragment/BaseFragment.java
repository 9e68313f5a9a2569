package com.wellaren.fragment;

import android.support.v4.app.Fragment;

/** The app's fragments. */
public abstract class BaseFragment extends Fragment {
}
