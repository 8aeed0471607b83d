package com.jalnelin.player.icons;

/**
 * toString gives the single character for code. It is meant to be drawn with the font at
 * getFontPath.
 */
public enum PlayerIcon {
    FACEBOOK(59648),
    INFO(59649),
    SHARE(59650),
    LINK2(59651),
    LINK(59652),
    TWEET(59653),
    LOAD(59654),
    TVCAST(59655),
    TV(59656),
    MOBILE(59657),
    TVQUE(59658),
    PLAYNEXT(59659),
    ADDTOQUE(59660),
    SETTINGS(59661),
    SHARE_01(59662),
    VOLUME(59663),
    CENTERPLAY(59664),
    PLAY(59665),
    EXITFULLSCREEN(59666),
    FULLSCREEN(59667),
    MUTE_01(59668),
    MUTE(59669),
    REPLAY(59670),
    PAUSE(59671);

    private int code;

    PlayerIcon(int icon) {
        this.code = icon;
    }

    public static String getFontPath() {
        return "fonts/jalnelin_mobile.ttf";
    }

    @Override
    public String toString() {
        return Character.toString((char) code);
    }
}
