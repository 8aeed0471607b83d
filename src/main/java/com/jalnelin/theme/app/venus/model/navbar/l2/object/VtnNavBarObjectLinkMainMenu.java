/*
 * Stores the link card data given to the constructor and returns it from the getter; nothing
 * checks, changes or replaces the stored value.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.object;

import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;

public class VtnNavBarObjectLinkMainMenu {

    private VtnLinkCardData mVtnLinkCardData;

    public VtnNavBarObjectLinkMainMenu(VtnLinkCardData vtnLinkCardData){
        mVtnLinkCardData = vtnLinkCardData;
    }

    public VtnLinkCardData getVtnLinkCardData(){
        return mVtnLinkCardData;
    }
}
