/*
 * Inflates the player control layout into itself and turns its cast, play, pause and fullscreen
 * buttons into icon-font glyphs whose text follows the button size. setupUiIcon collects each
 * button it finds in uiViews. The global layout listener then sets each collected view's text to
 * min(width, height) pixels on every layout pass.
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

public final class VtnVideoUiWrapperView extends FrameLayout {

    /**
     * Only views that exist in the inflated layout and are TextViews end up here.
     */
    List<TextView> uiViews = new ArrayList<TextView>();

    public VtnVideoUiWrapperView(Context context) {
        super(context);
        initUiViews(context);
    }

    public VtnVideoUiWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUiViews(context);
    }

    public VtnVideoUiWrapperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUiViews(context);
    }
    
    private void initUiViews(Context context) {
       android.view.LayoutInflater inflater = (android.view.LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // The inflated children must exist before setupUiIcon looks them up by id through this
       // view.
       inflater.inflate(R.layout.vtn_videoui_view, this, true);
       Typeface font = Typeface.createFromAsset(context.getAssets(), PlayerIcon.getFontPath());
       // vtn_btn_cast is the same id that VideoDirector hides, shows and wires to the cast prompt.
       setupUiIcon(font, R.id.vtn_btn_cast, PlayerIcon.TVCAST, 1.0f);
       setupUiIcon(font, R.id.vtn_btn_play, PlayerIcon.CENTERPLAY, 1.0f);
       setupUiIcon(font, R.id.vtn_btn_pause, PlayerIcon.PAUSE, 1.0f);
     
       setupUiIcon(font, R.id.vtn_btn_go_fullscreen, PlayerIcon.FULLSCREEN, 1.0f);
       setupUiIcon(font, R.id.vtn_btn_exit_fullscreen, PlayerIcon.EXITFULLSCREEN, 1.0f);
       
       
       android.view.ViewTreeObserver vto = getViewTreeObserver();
       vto.addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {

           public void onGlobalLayout() {
               PlayerLog.verboseExtra("JalnelinIcons", "========UI STARTED======");
               for(TextView uiView : uiViews) {
                   int height = uiView.getHeight();
                   int width = uiView.getWidth();
                   // For example, a 64x48 button gets 48 px text, and a view not yet laid out gets
                   // 0.
                   uiView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Math.min(width, height))*1.0f);    
                   PlayerLog.verboseExtra("JalnelinIcons: " + uiView.getTag(), "WxH: " + width + "x" + height);
               }
               PlayerLog.verboseExtra("JalnelinIcons", "========UI ENDED======");
           }
           
        });
        
    }

    /**
     * findViewById returns null for a missing id, and a view that is not a TextView throws
     * ClassCastException. Both leave the icon unstyled and out of uiViews.
     */
    private void setupUiIcon(Typeface font, int viewId, PlayerIcon icon, float selectConfigId) {
        TextView uiIcon = null;
        try {
            uiIcon = (TextView) findViewById(viewId);
        } catch (ClassCastException ex) {
            uiIcon = null;
        }
        if (uiIcon != null) {
            uiIcon.setTypeface(font);
            // The icon's toString supplies the glyph text.
            uiIcon.setText(icon.toString());
            uiIcon.setSingleLine();
            uiViews.add(uiIcon);
        }
    }
}
