package com.ludashi.framework.base;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the framework's base fragment (an AndroidX fragment).
 */
public class BaseFragment extends Fragment {
}
