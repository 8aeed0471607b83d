/*
 * Keeps one link card data object from construction and hands it back from the getter; the field
 * is set only in the constructor.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.object;

import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;

public class VtnNavBarObjectMenuCalloutL2 {

    private VtnLinkCardData mVtnLinkCardData;

    public VtnNavBarObjectMenuCalloutL2(VtnLinkCardData vtnLinkCardData){
        mVtnLinkCardData = vtnLinkCardData;
    }

    public VtnLinkCardData getVtnLinkCardData(){
        return mVtnLinkCardData;
    }
}
