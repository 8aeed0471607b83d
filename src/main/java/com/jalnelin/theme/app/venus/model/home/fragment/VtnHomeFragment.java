/*
 * Home fragment that behaves exactly like the composite list fragment.
 */
package com.jalnelin.theme.app.venus.model.home.fragment;

import com.jalnelin.theme.app.venus.model.compositeList.fragment.VtnCompositeListFragment;

public class VtnHomeFragment extends VtnCompositeListFragment {
}
