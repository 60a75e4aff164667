/*
 * Shows a popup of editing keys and turns each tap into an integer command on the shared
 * CandidateCommands object, or into a backspace or newline call on the input method service. The
 * constructor inflates the layout. bindViews then looks up every key and applies the custom-theme
 * drawables and colors, fonts, text scaling and listeners. refreshButtonStates runs only after
 * that, because it uses the fields bindViews fills. After every tap, and whenever onStateChanged
 * is called, the keys' enabled and selected states are read back from the command object. A held
 * delete key repeats through message 0 on the inherited handler, and both touch release and
 * dismiss remove that message.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.core.CandidateCommands;
import com.ralberen.keyboard.FontManager;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.theme.init.KeyStyleProvider;
import com.ralberen.keyboard.util.DrawableUtils;
import com.cyralin.llibrary.utils.ContextUtils;

public class TextEditPopup extends PopupBase implements View.OnClickListener {
    /**
     * Root of the inflated layout; bindViews searches it for every key and the constructor makes
     * it the popup's content.
     */
    private View popupView;

    /**
     * Holds the keys; applyTheme sets its background's alpha and filter, and bindViews scales the
     * text views inside it.
     */
    private LinearLayout buttonContainer;
    private ImageButton leftButton;
    private ImageButton upButton;
    private ImageButton rightButton;
    private ImageButton downButton;
    private ImageButton leftAllButton;
    private ImageButton rightAllButton;
    private Button copyButton;
    private Button pasteButton;
    private Button selectButton;
    private Button cutButton;
    private Button selectAllButton;
    private ImageButton deleteButton;
    private ImageButton enterButton;

    /**
     * Both the actions and the key states come from this object; dismiss clears the same
     * singleton.
     */
    private CandidateCommands editState = CandidateCommands.getInstance();

    public TextEditPopup(Context context, MiYuIMEService service, int width, int height) {
        super(context, service, width, height);
        // The layout is inflated with a null parent, so no parent layout params are applied to the
        // root here.
        popupView = ThemeManager.createInflater(context)
                .inflate(R.layout.textedit_popup_window, null);

        // Fills the key fields that refreshButtonStates dereferences a few lines below, so it must
        // run first.
        bindViews();

        setContentView(popupView);

        refreshButtonStates();
    }

    private void bindViews() {
        // Each cast assumes the view type the layout gives that id; a mismatch throws
        // ClassCastException while the popup is being built.
        buttonContainer = (LinearLayout) popupView.findViewById(R.id.edittext_button_container);
        leftButton = (ImageButton) popupView.findViewById(R.id.imgbtn_left);
        upButton = (ImageButton) popupView.findViewById(R.id.imgbtn_up);
        rightButton = (ImageButton) popupView.findViewById(R.id.imgbtn_right);
        downButton = (ImageButton) popupView.findViewById(R.id.imgbtn_down);
        leftAllButton = (ImageButton) popupView.findViewById(R.id.imgbtn_left_all);
        rightAllButton = (ImageButton) popupView.findViewById(R.id.imgbtn_right_all);
        copyButton = (Button) popupView.findViewById(R.id.btn_copy);
        pasteButton = (Button) popupView.findViewById(R.id.btn_paste);
        selectButton = (Button) popupView.findViewById(R.id.btn_select);
        cutButton = (Button) popupView.findViewById(R.id.btn_cut);
        selectAllButton = (Button) popupView.findViewById(R.id.btn_select_all);
        deleteButton = (ImageButton) popupView.findViewById(R.id.imgbtn_delete);
        enterButton = (ImageButton) popupView.findViewById(R.id.imgbtn_enter);

        // apply the custom theme's icons, backgrounds and colors
        if (ThemeManager.isCustomThemeActive()) {
            // Icons come from static ThemeManager fields and are set only when a custom theme is
            // active; otherwise the layout's own drawables stay.
            leftButton.setImageDrawable(ThemeManager.leftIcon);
            upButton.setImageDrawable(ThemeManager.upIcon);
            rightButton.setImageDrawable(ThemeManager.rightIcon);
            downButton.setImageDrawable(ThemeManager.downIcon);
            leftAllButton.setImageDrawable(ThemeManager.leftAllIcon);
            rightAllButton.setImageDrawable(ThemeManager.rightAllIcon);
            // Each of the six arrow keys gets a new Drawable built from the theme background's
            // constant state, rather than one object shared by six views.
            leftButton.setBackgroundDrawable(ThemeManager.arrowKeyBackground.getConstantState().newDrawable());
            upButton.setBackgroundDrawable(ThemeManager.arrowKeyBackground.getConstantState().newDrawable());
            rightButton.setBackgroundDrawable(ThemeManager.arrowKeyBackground.getConstantState().newDrawable());
            downButton.setBackgroundDrawable(ThemeManager.arrowKeyBackground.getConstantState().newDrawable());
            leftAllButton.setBackgroundDrawable(ThemeManager.arrowKeyBackground.getConstantState().newDrawable());
            rightAllButton.setBackgroundDrawable(ThemeManager.arrowKeyBackground.getConstantState().newDrawable());
            selectButton.setBackgroundDrawable(ThemeManager.selectKeyBackground);
            // Each call creates a separate background, one for each text key.
            copyButton.setBackgroundDrawable(ThemeManager.createTextKeyBackground());
            pasteButton.setBackgroundDrawable(ThemeManager.createTextKeyBackground());
            selectAllButton.setBackgroundDrawable(ThemeManager.createTextKeyBackground());
            cutButton.setBackgroundDrawable(ThemeManager.createTextKeyBackground());
            deleteButton.setBackgroundDrawable(ThemeManager.createIconKeyBackground());
            enterButton.setBackgroundDrawable(ThemeManager.createIconKeyBackground());
            // The delete icon is tinted with the key text color, while the enter bitmap below uses
            // the function icon color.
            deleteButton.setImageBitmap(DrawableUtils.tintBitmap(ThemeManager.deleteIcon, ThemeManager.keyTextColor));
            Drawable enterDrawable = ContextUtils.getContext().getResources().getDrawable(R.drawable.ic_blossomtxt_pop_enter);
            enterButton.setImageBitmap(DrawableUtils.tintBitmap(enterDrawable, ThemeManager.functionIconColor));
            enterButton.setImageDrawable(KeyStyleProvider.INSTANCE.getEnterIcon(true));
            copyButton.setTextColor(ThemeManager.keyTextColor);
            pasteButton.setTextColor(ThemeManager.keyTextColor);
            selectAllButton.setTextColor(ThemeManager.keyTextColor);
            cutButton.setTextColor(ThemeManager.keyTextColor);
            selectButton.setTextColor(ThemeManager.selectTextColor);
        }

        // Fonts are applied under every theme, not only under a custom one.
        copyButton.setTypeface(FontManager.getInstance().getTypeface(true, false, true));
        pasteButton.setTypeface(FontManager.getInstance().getTypeface(true, false, true));
        selectButton.setTypeface(FontManager.getInstance().getTypeface(true, false, true));
        cutButton.setTypeface(FontManager.getInstance().getTypeface(true, false, true));
        selectAllButton.setTypeface(FontManager.getInstance().getTypeface(true, false, true));

        // The size is read in pixels and written back in pixels after scaling, so the unit stays
        // the same.
        selectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            MiYuIMEService.scaleFloatDimension(selectButton.getTextSize()));

        // Walks the container and any nested groups, scaling each text view in place.
        scaleTextSizes(buttonContainer);

        // Click sounds are turned off on all thirteen keys.
        leftButton.setSoundEffectsEnabled(false);
        upButton.setSoundEffectsEnabled(false);
        rightButton.setSoundEffectsEnabled(false);
        downButton.setSoundEffectsEnabled(false);
        leftAllButton.setSoundEffectsEnabled(false);
        rightAllButton.setSoundEffectsEnabled(false);
        copyButton.setSoundEffectsEnabled(false);
        pasteButton.setSoundEffectsEnabled(false);
        selectButton.setSoundEffectsEnabled(false);
        cutButton.setSoundEffectsEnabled(false);
        selectAllButton.setSoundEffectsEnabled(false);
        deleteButton.setSoundEffectsEnabled(false);
        enterButton.setSoundEffectsEnabled(false);

        // All thirteen keys share this popup's onClick, which dispatches by view id.
        leftButton.setOnClickListener(this);
        upButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        leftAllButton.setOnClickListener(this);
        rightAllButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);

        // long press posts message 0 to the handler, releasing the key removes it
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so releasing the key afterwards does not
                // also fire onClick and delete once more.
                handler.sendEmptyMessage(0);
                return true;
            }
        });

        deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP and ACTION_CANCEL stop the repeat here; dismiss() also removes
                // message 0 for a popup closed while the key is held.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    handler.removeMessages(0);
                }
                // Returning false leaves the event unconsumed, so the view's own handling still
                // detects the click and the long press.
                return false;
            }
        });

        // backgroundAlpha comes from the base class. Drawable.setAlpha takes 0 to 255, so a value
        // of 128, for example, draws the key backgrounds about half transparent.
        setButtonsAlpha(backgroundAlpha);
    }

    /**
     * Applies one alpha to every key's background. The six arrow keys are null-checked, but the
     * select, text and icon keys are dereferenced directly, so their backgrounds must be non-null.
     */
    private void setButtonsAlpha(int alpha) {
        Drawable leftButtonBg = leftButton.getBackground();
        if (leftButtonBg != null) {
            leftButtonBg.setAlpha(alpha);
        }

        Drawable upButtonBg = upButton.getBackground();
        if (upButtonBg != null) {
            upButtonBg.setAlpha(alpha);
        }

        Drawable rightButtonBg = rightButton.getBackground();
        if (rightButtonBg != null) {
            rightButtonBg.setAlpha(alpha);
        }

        Drawable downButtonBg = downButton.getBackground();
        if (downButtonBg != null) {
            downButtonBg.setAlpha(alpha);
        }

        // Under a custom theme this is ThemeManager.selectKeyBackground itself, not a copy, so
        // the alpha is set on that shared instance.
        selectButton.getBackground().setAlpha(alpha);

        copyButton.getBackground().setAlpha(alpha);
        pasteButton.getBackground().setAlpha(alpha);
        selectAllButton.getBackground().setAlpha(alpha);
        cutButton.getBackground().setAlpha(alpha);

        deleteButton.getBackground().setAlpha(alpha);
        enterButton.getBackground().setAlpha(alpha);

        Drawable leftAllButtonBg = leftAllButton.getBackground();
        if (leftAllButtonBg != null) {
            leftAllButtonBg.setAlpha(alpha);
        }

        Drawable rightAllButtonBg = rightAllButton.getBackground();
        if (rightAllButtonBg != null) {
            rightAllButtonBg.setAlpha(alpha);
        }
    }

    /**
     * Reads every ability from the command object on each call and caches nothing, so it can be
     * called any number of times.
     */
    private void refreshButtonStates() {
        editState.canCopy();
        copyButton.setEnabled(editState.canCopy());
        pasteButton.setEnabled(editState.canPaste());
        selectButton.setEnabled(editState.canSelect());
        cutButton.setEnabled(editState.canCut());
        selectAllButton.setEnabled(editState.canSelectAll());

        // While the command object reports selecting, the select key shows the cancel text and it
        // and the six arrow keys are marked selected, so state-based drawables can show selection
        // mode. Otherwise all seven are cleared.
        selectButton.setSelected(editState.isSelecting());
        selectButton.setText(context.getResources().getString(
                editState.isSelecting() ? R.string.cancel_select : R.string.select));

        leftButton.setSelected(editState.isSelecting());
        upButton.setSelected(editState.isSelecting());
        rightButton.setSelected(editState.isSelecting());
        downButton.setSelected(editState.isSelecting());
        leftAllButton.setSelected(editState.isSelecting());
        rightAllButton.setSelected(editState.isSelecting());
    }

    @Override
    public void onStateChanged() {
        refreshButtonStates();
    }

    @Override
    public void onClick(View v) {
        // Runs before dispatch for every key, including delete and enter.
        imeService.refreshState();

        // Each view id maps to a fixed integer passed to applyCommand, so changing a number
        // changes which action CandidateCommands performs for that key. Delete and enter bypass
        // the command object and call the service directly.
        switch (v.getId()) {
            case R.id.imgbtn_left:
                editState.applyCommand(3);
                break;
            case R.id.imgbtn_right:
                editState.applyCommand(5);
                break;
            case R.id.imgbtn_up:
                editState.applyCommand(1);
                break;
            case R.id.imgbtn_down:
                editState.applyCommand(7);
                break;
            case R.id.imgbtn_left_all:
                editState.applyCommand(9);
                break;
            case R.id.imgbtn_right_all:
                editState.applyCommand(10);
                break;
            case R.id.btn_select:
                editState.applyCommand(4);
                break;
            case R.id.btn_select_all:
                editState.applyCommand(8);
                break;
            case R.id.btn_copy:
                editState.applyCommand(0);
                break;
            case R.id.btn_cut:
                editState.applyCommand(6);
                break;
            case R.id.btn_paste:
                editState.applyCommand(2);
                break;
            case R.id.imgbtn_delete:
                imeService.handleBackspace2();
                break;
            case R.id.imgbtn_enter:
                imeService.sendKeyChar('\n');
                break;
            // Any other id does nothing here, but the states are still refreshed below.
            default:
                break;

        }
        // Re-reads the states after the action so the enabled and selected flags match the command
        // object.
        refreshButtonStates();
    }


    @Override
    public void applyTheme() {
        // The popup background is set before the base theme pass, and then the container and every
        // key are filtered.
        super.updateBackground(ThemeManager.popupBackground);
        super.applyTheme();

        // The container must have a background. Its alpha is set before filtering, and the
        // drawable that filterDrawable returns is set back as the new background.
        Drawable background = buttonContainer.getBackground();
        background.setAlpha(backgroundAlpha);
        background = DrawableUtils.filterDrawable(background);
        buttonContainer.setBackgroundDrawable(background);

        // For the key backgrounds and icons the return value is ignored, so only changes
        // filterDrawable makes to the passed Drawable itself take effect.
        DrawableUtils.filterDrawable(leftButton.getBackground());
        DrawableUtils.filterDrawable(upButton.getBackground());
        DrawableUtils.filterDrawable(rightButton.getBackground());
        DrawableUtils.filterDrawable(downButton.getBackground());
        DrawableUtils.filterDrawable(leftAllButton.getBackground());
        DrawableUtils.filterDrawable(rightAllButton.getBackground());
        DrawableUtils.filterDrawable(copyButton.getBackground());
        DrawableUtils.filterDrawable(pasteButton.getBackground());
        DrawableUtils.filterDrawable(selectButton.getBackground());
        DrawableUtils.filterDrawable(cutButton.getBackground());
        DrawableUtils.filterDrawable(selectAllButton.getBackground());
        DrawableUtils.filterDrawable(deleteButton.getBackground());
        DrawableUtils.filterDrawable(enterButton.getBackground());

        DrawableUtils.filterDrawable((leftButton.getDrawable()));
        DrawableUtils.filterDrawable((upButton.getDrawable()));
        DrawableUtils.filterDrawable((rightButton.getDrawable()));
        DrawableUtils.filterDrawable((downButton.getDrawable()));
        DrawableUtils.filterDrawable((leftAllButton.getDrawable()));
        DrawableUtils.filterDrawable((rightAllButton.getDrawable()));

        DrawableUtils.filterDrawable((deleteButton.getDrawable()));
        DrawableUtils.filterDrawable((enterButton.getDrawable()));

        // The five text keys have no icon, so their text Paint is filtered instead.
        DrawableUtils.filterPaint(copyButton.getPaint());
        DrawableUtils.filterPaint(pasteButton.getPaint());
        DrawableUtils.filterPaint(selectButton.getPaint());
        DrawableUtils.filterPaint(cutButton.getPaint());
        DrawableUtils.filterPaint(selectAllButton.getPaint());
    }

    @Override
    public void dismiss() {
        // Runs first, before the shared command state is reset and the base class dismisses the
        // popup.
        handler.removeMessages(0);
        // Resets the singleton so the next popup starts from a cleared state; here it is fetched
        // through getInstance rather than the editState field.
        CandidateCommands.getInstance().clear();
        super.dismiss();
    }

    /**
     * Recursively scales the text size of every TextView/Button inside the container.
     */
    protected void scaleTextSizes(android.view.ViewGroup container) {
        // Sizes are read from each view's current value, so calling this twice on the same tree
        // scales every text twice; views that are neither text nor a group are skipped.
        for (int i = 0; i < container.getChildCount(); i++) {
            android.view.View child = container.getChildAt(i);
            if (child instanceof android.widget.TextView) {
                android.widget.TextView tv = (android.widget.TextView) child;
                float sz = tv.getTextSize();
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MiYuIMEService.scaleFloatDimension(sz));
            } else if (child instanceof android.widget.Button) {
                android.widget.Button btn = (android.widget.Button) child;
                float sz = btn.getTextSize();
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, MiYuIMEService.scaleFloatDimension(sz));
            } else if (child instanceof android.view.ViewGroup) {
                scaleTextSizes((android.view.ViewGroup) child);
            }
        }
    }

}
