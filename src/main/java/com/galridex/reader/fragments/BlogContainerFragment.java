/*
 * Plain target: only instantiated by the store view pager adapters; the store itself is not part
 * of this app's code.
 */
package com.galridex.reader.fragments;

import androidx.fragment.app.Fragment;

public class BlogContainerFragment extends Fragment {
}
