/*
 * Parses a VAST XML response into ads and reports the outcome through a LoadListener, either
 * onAdsReady with the accepted ads or a single onError. parse reads the VAST element, collects
 * each Ad child into ads and each top-level Error text into errorTags, then walks the ads one at a
 * time through processCurrentAd, processAd and completeParsing, with adIndex as the shared cursor.
 * Inline ads are checked directly. Wrapper ads start a nested VastLoader whose listener adds its
 * results to the same validAds and resumes the walk, so the final callback can arrive
 * asynchronously.
 */
package com.jalnelin.ad.vast2;

import android.content.Context;
import android.util.Xml;

import app.device.Utils;
import app.device.VastErrorCode;
import app.device.PlayerLog;

import com.jalnelin.ad.loader.LoadListener;
import com.jalnelin.ad.loader.RequestSettings;
import com.jalnelin.ad.loader.VastError;
import com.jalnelin.ad.loader.VastLoader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastResponseParser {

    /**
     * Passed to require as the namespace; require does not check a null namespace, which fits the
     * parser being created with namespace processing off.
     */
    public final static String NO_NAMESPACE = null ;
    private final String logTag = VastResponseParser.class.getSimpleName();

    /**
     * Every kept ad in document order; adIndex points at the one being processed.
     */
    private List<VastAd> ads ;
    /**
     * Ads accepted so far, including ads returned by followed wrappers; this is the list handed to
     * onAdsReady.
     */
    protected List<VastAd> validAds ;
    private int adIndex ;
    private Context context ;
    private RequestSettings requestConfig ;
    private LoadListener callback ;
    private boolean followWrappers ;
    /**
     * Text of the top-level Error elements of the VAST response.
     */
    private List<String> errorTags;

    public VastResponseParser( Context ctx,
                               RequestSettings config,
                               LoadListener listener,
                               boolean followWrappers ) {

        ads = new ArrayList<>();
        validAds = new ArrayList<>();
        adIndex = 0 ;
        errorTags = new ArrayList<>();

        this.context = ctx ;
        this.requestConfig = config ;
        this.callback = listener ;
        this.followWrappers = followWrappers ;
    }

    private void processNextAd() {
        completeParsing(null);
    }

    /**
     * Advances to the next ad and decides whether to keep walking, deliver or fail; vastError
     * comes from the ad just finished and is reported only if no valid ad exists. Example outside
     * sandbox with ads A, B and C, where A is an invalid inline ad and B a valid one: after A this
     * runs with A's error, adIndex becomes 1, validAds is empty, so B is processed and added; the
     * next call sets adIndex to 2, sees a valid ad, checks C and delivers.
     */
    private void completeParsing(VastError vastError) {
        adIndex ++ ;
        VastErrorCode errorCode ;
        // Outside sandbox mode the first valid ad ends the walk: the ads still left are only
        // validated here, so their wrappers are never loaded.
        if( !requestConfig.useSandbox ) {
            if ( validAds.size() > 0 ) {
                // collect the remaining valid ads and deliver them together
                for( int i = adIndex ; i < ads.size() ; i++ ) {
                    VastAd ad = ads.get( i );
                    boolean validAdFound = false ;
                    if( ad.inLine != null ) {
                        if( ad.inLine.validateCreatives() ) {
                            validAdFound = true ;
                        }
                    }
                    else if( ad.wrapper != null ) {
                        if( ad.wrapper.isValid() ) {
                            validAdFound = true ;
                        }
                    }
                    if( validAdFound ) {
                        validAds.add( ad );
                    }
                }
                callback.onAdsReady( validAds );
                return;
            }
            else {
                // No valid ad yet: keep walking while ads remain, otherwise fall through to the
                // error.
                if( adIndex < ads.size() ) {
                    processCurrentAd();
                    return;
                }
                // An error passed in from the last ad takes priority over this generic one.
                errorCode = requestConfig.testMode ? VastErrorCode.EC_300 : VastErrorCode.EC_900 ;
                if( vastError == null ) {
                    vastError = VastError.createFrom( errorCode );
                    vastError.setDetail("No valid vast ad found");
                }
            }
        }
        else {
            // In sandbox mode every ad is processed, including loading each wrapper, before
            // anything is delivered.
            if( adIndex < ads.size() ) {
                processCurrentAd();
                return ;
            }
            if ( validAds.size() > 0 ) {
                callback.onAdsReady(validAds);
                return ;
            }
            errorCode = requestConfig.testMode ? VastErrorCode.EC_300 : VastErrorCode.EC_900 ;
            if( vastError == null ) {
                vastError = VastError.createFrom( errorCode );
                vastError.setDetail("No valid vast ad found");
            }
        }
        // Reached only when no valid ad was found and every ad has been handled.
        fireVastErrors( vastError );
        callback.onError(vastError);
    }

    /**
     * Handles the ad at adIndex and always continues the walk, either directly or from the wrapper
     * loader's listener. A null ad, or one with neither an inline nor a wrapper part, is skipped
     * with no error. AdProcessStart extension URLs are handed to Utils.processList before
     * validation.
     */
    private void processAd( VastAd vastAd ) {
        if( vastAd == null ) {
            processNextAd();
            return ;
        }
        VastError error = null ;
        if( vastAd.inLine != null ) {
            Extensions extensions = vastAd.inLine.getExtensions();
            if (extensions != null) {
                PlayerLog.debug(logTag, "fired AdProcessStart for inLineAd: " + vastAd.inLine.getAdTitle() );
                Utils.processList(extensions.getAdProcessStarts());
            }
            if (vastAd.inLine.validateCreatives()) {
                validAds.add( vastAd );
            }
            else {
                vastAd.trackErrors( vastAd.inLine.getError() );
            }
            // The inline error is passed on whether or not the ad was accepted; completeParsing
            // uses it only if nothing valid is found.
            error = vastAd.inLine.getError();
        }
        else if( vastAd.wrapper != null ) {
            Extensions extensions = vastAd.wrapper.getExtensions();
            if (extensions != null) {
                PlayerLog.debug(logTag, "fired AdProcessStart for wrapperAd: " + vastAd.wrapper.getAdTagUri() );
                Utils.processList(extensions.getAdProcessStarts());
            }
            if( vastAd.wrapper.isValid() ) {
                // A valid wrapper is not followed once the depth is zero or below; it fails with
                // EC_302 and the walk continues.
                if( requestConfig.maxWrapperDepth <=0 ) {
                    VastError depthError = VastError.createFrom(VastErrorCode.EC_302);
                    vastAd.trackErrors( depthError );
                    completeParsing( depthError );
                    return ;
                }
                else if (!requestConfig.allowSkip) {
                    VastError.createFrom(VastErrorCode.EC_300).setDetail("Follow Additional wrappers was false");
                }

                // the wrapped tag is loaded with one less level of wrapper depth
                RequestSettings config = new RequestSettings();
                config.useSandbox = requestConfig.useSandbox;
                config.maxWrapperDepth = requestConfig.maxWrapperDepth - 1;
                config.playerName = requestConfig.playerName;
                // The nested request is set to test mode regardless of the outer setting.
                config.testMode = true;
                config.allowSkip = requestConfig.allowSkip ;
                config.allowFullscreen = requestConfig.allowFullscreen ;
                config.autoPlay = requestConfig.autoPlay ;
                config.allowMute = requestConfig.allowMute ;

                PlayerLog.debug(logTag, "Loading wrapper >>> " + vastAd.wrapper.getAdTagUri());

                // The load runs through the listener, and both listener methods resume this
                // parser's walk, so processAd returns right after starting it and completeParsing
                // runs once for this ad.
                new VastLoader(context, vastAd.wrapper.getAdTagUri(), config, null, new LoadListener() {
                    @Override
                    public void onError(VastError vastError) {
                        vastAd.trackErrors(vastError);
                        PlayerLog.debug(logTag, "<<< Wrapper sent error " + vastError);
                        completeParsing( vastError );
                    }

                    @Override
                    public void onAdsReady(List<VastAd> vastAds) {
                        PlayerLog.debug(logTag, "<<< Wrapper responded with " + vastAds.size() + " ad(s)");
                        // Each returned ad records the wrapper that led to it, and all of them are
                        // accepted here without further checks.
                        for ( VastAd ad : vastAds )
                        {
                            ad.wrappers.add( vastAd.wrapper );
                            validAds.add( ad );
                        }
                        processNextAd();
                    }
                }, isFollowWrappers() );
                return ;
            }
            else {
                vastAd.trackErrors( vastAd.wrapper.getError() );
            }
            error = vastAd.wrapper.getError();
        }
        else {
            processNextAd();
            return ;
        }
        completeParsing( error );
    }

    /**
     * Only checks for and logs the VAST start tag; the parser is not advanced, so parseAds can
     * require the same tag again.
     */
    private void parseVastTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "VAST");

        String vastTagName = parser.getName();
        String vastVersion = parser.getAttributeValue(null, "version") ;
        PlayerLog.verbose( logTag, "VAST TAG FOUND: " + vastTagName + ", version: " + vastVersion );
    }

    private void fireVastErrors( VastError vastError ) {
        PlayerLog.verbose( "FIRE mVastErrorTags: " + errorTags );

    }

    /**
     * With namespace processing off, tag names match as plain strings; nextTag moves to the root
     * element, skipping whitespace before it.
     */
    private void parseXml(String xmlString) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xmlString));
        parser.nextTag();

        parseVastTag( parser ) ;
        parseAds( parser );
    }

    private void parseAds( XmlPullParser parser ) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "VAST");
        // skipElement and readTextElement leave the parser on the child's end tag, so the END_TAG
        // that stops this loop is the one closing VAST.
        while ( parser.next() != XmlPullParser.END_TAG ) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String adTagName = parser.getName();
            String id = parser.getAttributeValue(null, "id") ;
            String sequence = parser.getAttributeValue(null, "sequence") ;
            PlayerLog.verbose( logTag, "AD TAG FOUND: " + adTagName + ", id: " + id +", sequence: " + sequence );

            if( adTagName.equals("Ad") ) {
                Object vastAd = new AdParser( context, requestConfig ).parseAd( parser );
                if( vastAd != null ) {
                    // Only results implementing VastAd2 are wrapped in a VastAd and kept; any
                    // other result is dropped.
                    if( vastAd instanceof VastAd2 ) {
                        VastAd ad = new VastAd();
                        ad.setAd( (VastAd2) vastAd );
                        ads.add( ad );
                    }
                }
            }
            else if( adTagName.equals("Error") ) {
                errorTags.add( VastXmlUtil.readTextElement(parser, "Error", NO_NAMESPACE ) );
            }
            else {
                VastXmlUtil.skipElement(parser);
            }
        }

        // Processing starts at index 0. With no ads the error is EC_303 in test mode and EC_100
        // otherwise.
        if( ads.size() > 0 ) {
            processCurrentAd();
        }
        else {
             VastErrorCode errorCode = requestConfig.testMode ? VastErrorCode.EC_303 : VastErrorCode.EC_100 ;
             VastError vastError = VastError.createFrom( errorCode );
             vastError.setDetail("No Ads found");
             fireVastErrors( vastError );
             callback.onError(vastError);
        }
    }

    private boolean isFollowWrappers() {
        return followWrappers ;
    }

    /**
     * Callers first check that adIndex is below ads.size(), so get does not go out of range.
     */
    private void processCurrentAd() {
        processAd(this.ads.get(adIndex));
    }

    /**
     * Entry point; the outcome arrives only through the listener. XML syntax errors and IO errors
     * both become EC_100, the IO one with a detail text.
     */
    public void parse( String xmlString ) {
        try {
            parseXml( xmlString ) ;
        }
        catch( XmlPullParserException e ) {
            callback.onError( VastError.createFrom(VastErrorCode.EC_100));
        }
        catch( IOException e ) {
            VastError vastError = VastError.createFrom(VastErrorCode.EC_100);
            vastError.setDetail("IO Exception occurs");
            callback.onError( vastError );
        }
    }
}
