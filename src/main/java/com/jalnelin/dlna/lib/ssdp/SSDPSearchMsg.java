package com.jalnelin.dlna.lib.ssdp;

public class SSDPSearchMsg {

    private static final String HOST = "HOST: " + SSDP.ADDRESS + ":" + SSDP.PORT;
    private static final String MAN = "MAN: \"ssdp:discover\"";
    /**
     * MX 3 lets devices wait up to three seconds before they answer.
     */
    private static final String MX = "MX: 3";

    private final String mSearchTarget;

    public SSDPSearchMsg(String searchTarget) {
        mSearchTarget = searchTarget;
    }

    @Override
    public String toString() {
        return SSDP.SL_MSEARCH + SSDP.NEWLINE
                + HOST + SSDP.NEWLINE
                + MAN + SSDP.NEWLINE
                + MX + SSDP.NEWLINE
                + mSearchTarget + SSDP.NEWLINE
                + SSDP.NEWLINE;
    }
}
