package com.jalnelin.player.admarker;

import app.device.PlayerLog;

import java.util.ArrayList;
import java.util.List;

public class AdMarker {
    /**
     * Static, so every marker compares against this one value and each handler's constructor
     * resets it for all of them.
     */
    private static int currentMediaSequence;
    protected String programDateTime;
    protected boolean adStatus = false;
    protected int adBreakDuration;
    protected List<Long> adSequence = new ArrayList<Long>();
    protected boolean prefetchAd;

    public AdMarker() {
        new ArrayList<Object>();
        new ArrayList<Object>();
        new ArrayList<Object>();
    }

    public static void setCurrentMediaSequence(int sequence) {
        PlayerLog.verboseLog("AdMarker", "Current Media Sequence Number: " + sequence);
        currentMediaSequence = sequence;
    }

    public List<Long> getAdSequence() {
        return adSequence;
    }

    public boolean isAdStatus() {
        return adStatus;
    }

    private String sequenceString() {
        String seqString = "AD SEQ: [";
        // The adSequence field is protected and could be set to null elsewhere, so null prints as
        // an empty list.
        if(adSequence!=null) for (Long seq : adSequence) {
            seqString += seq + " , ";
        }
        seqString += "]";
        return seqString;
    }

    public boolean containsCurrentSequence() {
        List<Long> seq = getAdSequence();
        if(seq!=null) for (Long item : seq) {
            // The Long is unboxed and the int widened, so this compares numbers, not object
            // identity.
            if (item == currentMediaSequence) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return adStatus + " , " + sequenceString();
    }
}
