/*
 * Supplies the connect layout as this composite list screen's content view, inflating it against
 * the parent without attaching it.
 */
package com.jalnelin.theme.app.venus.model.connect;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.BaseCompositeListActivityImpl;

public class BaseConnectActivityImpl
  extends BaseCompositeListActivityImpl
{
  @Override
  protected View getVtnContentView(ViewGroup viewGroup)
  {
    return getLayoutInflater().inflate(R.layout.vtn_connect_fragment_content, viewGroup, false);
  }
}
