/*
 * An ImageButton that shows the delete icon in STATE_NONE and otherwise draws a label: the word
 * string, a slash and the single-word string. setCurDisplayStatus swaps the drawable and triggers
 * a redraw. On each frame drawSwitch reads theme colours, font settings and the engine's
 * single-word mode to decide which label is larger and brighter. The group is centred, then
 * shifted toward the smaller label.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.FontUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.ColorUtils;
import com.ralberen.keyboard.util.DrawableUtils;

public class WordSwitchView extends ImageButton{

    private static final float PADDING = DrawableUtils.dpToPx(1);

    /**
     * STATE_WORD and STATE_SINGLE_WORD are drawn the same way; the highlighted label follows
     * Engine.isSingleWordMode, not the stored state.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_WORD = 1;
    public static final int STATE_SINGLE_WORD = 2;
	private int displayStatus = STATE_NONE;
	private AppContext appContext;
    private boolean swapColors = true;
    private int slashWidth;
    private final String separator = "/";
    private Resources resources;
    private Context context;

    public WordSwitchView(Context context) {
        super(context);
        init(context);
    }

    public WordSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

    public WordSwitchView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

	private void init(Context context) {
		appContext = AppContext.instance;
        resources = context.getResources();
        this.context = context;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (displayStatus != STATE_NONE) {
            drawSwitch(canvas,getWidth(),getHeight());
        }
    }



    public void drawSwitch(Canvas canvas, int width, int height) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);

        Typeface typeface = ThemeManager.isCustomFontEnabled()
                ? FontUtils.getTypeface(true, false, true)
                : FontUtils.getDefaultTypeface(true);

        // Measured once, on the first draw, using the new paint's default text size and typeface
        // plus PADDING on each side.
        if (slashWidth == 0) {
            slashWidth = (int) (DrawableUtils.measureTextWidth(paint, separator) + PADDING * 2);
        }
        int boundTextShowColor = DrawableUtils.getColor(isPressed() ? ThemeManager.panelKeyTextColor : ThemeManager.panelTextColor);
        // Same theme colour with alpha 0x90, about 56% opacity.
        int unboldTextShowColor = ColorUtils.withAlpha(boundTextShowColor, 0x90);

        int wordTextSize = resources.getDimensionPixelSize(R.dimen.key_text_size_medium);
        int singleWordTextSize = resources.getDimensionPixelSize(R.dimen.key_text_size_small);

        if (isPressed()) {
            DrawableUtils.getColor(ThemeManager.panelKeyTextColor);
        }
        boolean isSingle = Engine.isSingleWordMode();
        if (ThemeManager.candidateSkinIndex > 0) {
            wordTextSize = (int) (wordTextSize * Math.min(MiYuIMEService.getCurrentScale(), 1.2f));
        }

        int separatorTextSize = MiYuIMEService.scaleIntDimension(GeekMiYuAct.Companion.isGeekEnabled()
                ? (int) (singleWordTextSize * MiYuIMEService.clampScale(0.8f, 1)) : singleWordTextSize);

        int wordTextColor = boundTextShowColor;
        int singleWordTextColor;
        // Outside single-word mode the word label is the bright one. In single-word mode the
        // colours move to the other label and the sizes are swapped, so the active mode gets the
        // larger label and, while swapColors is true, the brighter colour.
        if (!isSingle) {
            if (!swapColors)  {
                wordTextColor = unboldTextShowColor;
            }
            singleWordTextColor = unboldTextShowColor;
        } else {
            if (!swapColors)  {
                wordTextColor = unboldTextShowColor;
            }
            singleWordTextColor = wordTextColor;
            wordTextColor = unboldTextShowColor;
            int smallSize = singleWordTextSize;
            singleWordTextSize = wordTextSize;
            wordTextSize = smallSize;
        }

        if (GeekMiYuAct.Companion.isGeekEnabled())
        {
            wordTextSize = (int)(wordTextSize * MiYuIMEService.clampScale(0.8f,1));
            singleWordTextSize = (int)(singleWordTextSize* MiYuIMEService.clampScale(0.8f,1));
        }
        wordTextSize = MiYuIMEService.scaleIntDimension(wordTextSize);
        singleWordTextSize = MiYuIMEService.scaleIntDimension(singleWordTextSize);
        // Half the size difference: with word 40 px and single-word 30 px it is 5 and moves the
        // group right; swapped sizes give -5.
        int offset = (wordTextSize - singleWordTextSize)/2;


        paint.setTypeface(typeface);


        paint.setTextSize(separatorTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        int c = width / 2;
        int centerY = height / 2;
        // The baseline sits half a text size below the centre and is raised by half the descent:
        // with height 100, size 30 and descent 8 it is 15 + 50 - 4 = 61.
        int separatorY = (int) (separatorTextSize/2 + centerY - paint.descent() / 2);
        paint.setColor(unboldTextShowColor);
        canvas.drawText(separator, c+offset, separatorY, paint);

        String wordText = context.getResources().getString(R.string.word);
        paint.setTextSize(wordTextSize);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The word label is right-aligned up to the slash gap, and the single-word label is
        // left-aligned after it. With width 200, slashWidth 12 and offset 5, the slash is centred
        // at 105, the word ends at 98 and the single word starts at 112.
        int x = c - slashWidth/2 - 1 + offset;
        int wordY = (int) (wordTextSize/2 + centerY - paint.descent() / 2);
        paint.setColor(wordTextColor);
        canvas.drawText(wordText, x, wordY, paint);

        String singleWordText = context.getResources().getString(R.string.single_word);
        paint.setTextSize(singleWordTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        int singleX = c + slashWidth/2 + 1 + offset;
        int singleWordY = (int) (centerY + singleWordTextSize/2 - paint.descent() / 2);
        paint.setColor(singleWordTextColor);
        canvas.drawText(singleWordText, singleX, singleWordY, paint);
	}

    public void setCurDisplayStatus(int displaystatus) {
        this.displayStatus = displaystatus;
        if (displayStatus == STATE_NONE) {
            // Other states replace the icon with a transparent drawable, so only drawSwitch's text
            // shows.
            setImageDrawable(DrawableUtils.getDrawable(ThemeManager.deleteIcon));
        } else {
            setImageDrawable(new ColorDrawable(0));
            invalidate();
        }
    }

    public int getCurDisplayStatus() {
        return displayStatus;
    }
}
