/*
 * Inflates the video info layout into itself, gives the enter and exit fullscreen buttons the
 * player icon font and glyphs, and keeps their text sized to the buttons. setupInfoIcon adds each
 * button it finds to infoViews. A global layout listener then resizes the text of every collected
 * view to the smaller of its width and height, in pixels.
 */
package com.jalnelin.player.view;

import app.device.PlayerLog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelin.player.R;
import com.jalnelin.player.icons.PlayerIcon;

import java.util.ArrayList;
import java.util.List;

public final class VtnVideoInfoWrapperView extends FrameLayout {

    /**
     * Only views that exist in the inflated layout and are TextViews end up here.
     */
    List<TextView> infoViews = new ArrayList<TextView>();

    public VtnVideoInfoWrapperView(Context context) {
        super(context);
        initInfoViews(context);
    }

    public VtnVideoInfoWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInfoViews(context);
    }

    public VtnVideoInfoWrapperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInfoViews(context);
    }
    
    private void initInfoViews(Context context) {        
       android.view.LayoutInflater inflater = (android.view.LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // Attaching to this view makes the buttons reachable through this view's findViewById, so
       // inflation must happen before setupInfoIcon.
       inflater.inflate(R.layout.vtn_videoinfo_view, this, true);
       Typeface font = Typeface.createFromAsset(context.getAssets(), PlayerIcon.getFontPath());
       setupInfoIcon(font, R.id.vtn_btn_go_fullscreen, PlayerIcon.FULLSCREEN, 1.0f);
       setupInfoIcon(font, R.id.vtn_btn_exit_fullscreen, PlayerIcon.EXITFULLSCREEN, 1.0f);
       
       
       android.view.ViewTreeObserver vto = getViewTreeObserver();
       vto.addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {

           public void onGlobalLayout() {
               PlayerLog.verboseExtra("JalnelinIcons", "========INFO STARTED======");
               // An empty list makes this pass only log its start and end markers.
               for(TextView infoView : infoViews) {
                   int height = infoView.getHeight();
                   int width = infoView.getWidth();
                   // For example, a 40x56 button gets 40 px text, and a view not yet laid out gets
                   // 0.
                   infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Math.min(width, height))*1.0f);  
                   PlayerLog.verboseExtra("JalnelinIcons: " + infoView.getTag(), "WxH: " + width + "x" + height);
               }
               PlayerLog.verboseExtra("JalnelinIcons", "========INFO ENDED======");
           }
           
        });
        
    }

    /**
     * findViewById returns null for a missing id, and a view that is not a TextView throws
     * ClassCastException. Both leave the icon unstyled and out of infoViews.
     */
    private void setupInfoIcon(Typeface font, int viewId, PlayerIcon icon, float selectConfigId) {
        TextView infoIcon = null;
        try {
            infoIcon = (TextView) findViewById(viewId);
        } catch (ClassCastException ex) {
            infoIcon = null;
        }
        if (infoIcon != null) {
            infoIcon.setTypeface(font);
            // The icon's toString supplies the glyph text.
            infoIcon.setText(icon.toString());
            infoIcon.setSingleLine();
            infoViews.add(infoIcon);
        }
    }
}
