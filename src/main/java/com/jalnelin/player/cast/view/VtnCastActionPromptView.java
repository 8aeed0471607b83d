/*
 * Inflates the cast action layout into this frame and turns three of its views into glyphs drawn
 * with the player icon font. bindIcon styles each found TextView and collects it in iconViews; a
 * global layout listener then sizes each glyph to fit its view after layout.
 */
package com.jalnelin.player.cast.view;

import app.device.PlayerLog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelin.player.R;
import com.jalnelin.player.icons.PlayerIcon;

import java.util.ArrayList;
import java.util.List;

public final class VtnCastActionPromptView extends FrameLayout {
  /**
   * Holds only views bindIcon found as TextViews; read on every layout pass.
   */
  List<TextView> iconViews = new ArrayList<TextView>();
  
  public VtnCastActionPromptView(Context context) {
    super(context);
    initView(context);
  }

  public VtnCastActionPromptView( Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public VtnCastActionPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    //Inflate client view
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.vtn_cast_action, this, true);

    // Loaded once per view from assets and shared by all icons.
    Typeface font = Typeface.createFromAsset( context.getAssets(), PlayerIcon.getFontPath());

    //Bind method
    bindIcon(font, R.id.vtn_cast_prompt_play_icon, PlayerIcon.CENTERPLAY   ,1);
    bindIcon(font, R.id.vtn_cast_prompt_play_next_icon, PlayerIcon.PLAYNEXT   ,1);
    bindIcon(font, R.id.vtn_cast_prompt_queue_icon, PlayerIcon.ADDTOQUE   ,1);
    
    // Runs on every global layout pass, not just the first, so glyph sizes follow view size
    // changes.
    this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        PlayerLog.verboseExtra("JalnelinIcons", "========CAST PROMPT STARTED======");
        
        // Size each icon glyph to the smaller side of its view
        for (TextView ic : iconViews) {
          int ln = ic.getWidth();
          int ht = ic.getHeight();
          // Example: a 48 by 32 px view gets a 32 px glyph, the smaller side, so the glyph fits in
          // both directions.
          float sp = Math.min(ln, ht) * 1.0f;

          ic.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
          PlayerLog.verboseExtra("JalnelinIcons: " + ic.getTag(), "WxH: " + ln + "x" + ht);
        }
        
        PlayerLog.verboseExtra("JalnelinIcons", "========CAST PROMPT ENDED======");
      }
    });
  }

  /**
   * Looks up the view by id; when it is missing or not a TextView the icon is skipped without
   * error.
   */
  private void bindIcon(Typeface typeface, int vtn_cast_prompt_play, PlayerIcon centerplay, float f) {
    TextView ic = null; 
    try {
      ic = (TextView)findViewById(vtn_cast_prompt_play);
    }catch(java.lang.ClassCastException e) {
    }
    if (ic != null) {
      ic.setTypeface(typeface);
      ic.setText(centerplay.toString());
      // Single line stops the glyph from wrapping when its width is tight.
      ic.setSingleLine();
      iconViews.add(ic);
    }
  }
}
