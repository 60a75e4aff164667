/*
 * A popup over the keyboard that listens through the system speech recognizer while it is shown.
 * It shows partial results as its text and commits the first final result to the service's current
 * input connection. setupViews must run before showAt, because showAt and onPartialResults write
 * into the text view that setupViews builds. Each dismiss destroys the recognizer, so the next
 * showing makes a new one.
 */
package com.ralberen.keyboard.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralberen.keyboard.MiYuIMEService;

import java.util.ArrayList;

/**
 * The voice input panel shown while the space key is held: it records through the system speech
 * recognizer from the moment it is shown and commits what was recognised when recording ends,
 * unless the recording was cancelled. It closes itself after the result.
 */
public class SpaceVoicePopupWindow extends PopupWindow implements RecognitionListener {

    private final Context context;
    private final MiYuIMEService service;
    private final int keyboardWidth;
    private final int keyboardHeight;
    private int maxWidth;
    /**
     * Set by the caller before stopRecording, or by onError; showAt clears it, and onResults
     * commits nothing while it is set.
     */
    private boolean cancelled;
    private TextView hintView;
    private SpeechRecognizer recognizer;

    public SpaceVoicePopupWindow(Context context, MiYuIMEService service, int keyboardWidth, int keyboardHeight, int maxWidth) {
        super(context);
        this.context = context;
        this.service = service;
        this.keyboardWidth = keyboardWidth;
        this.keyboardHeight = keyboardHeight;
        this.maxWidth = maxWidth;
    }

    public void setupViews() {
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextSize(16);
        hintView.setMaxWidth(maxWidth);
        hintView.setText("正在聆听…");
        setContentView(hintView);
        setBackgroundDrawable(new ColorDrawable(0xcc000000));
        hintView.setTextColor(0xffffffff);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        if (hintView != null) {
            hintView.setMaxWidth(maxWidth);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Shows the panel at the given place and starts recording.
     */
    public void showAt(View parent, int gravity, int x, int y) {
        // Cleared first so that a cancel left over from the previous showing doesn't drop this
        // showing's result.
        cancelled = false;
        showAtLocation(parent, gravity, x, y);
        if (SpeechRecognizer.isRecognitionAvailable(context)) {
            // Made only when missing, since dismiss destroys it and sets it to null.
            if (recognizer == null) {
                recognizer = SpeechRecognizer.createSpeechRecognizer(context);
                recognizer.setRecognitionListener(this);
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizer.startListening(intent);
        } else {
            // With no recognizer the panel stays open with this message until stopRecording
            // dismisses it.
            hintView.setText("语音识别不可用");
        }
    }

    public void stopRecording() {
        if (recognizer != null) {
            // A cancelled recording is thrown away. Otherwise stopListening lets the recognizer
            // finish and answer through onResults or onError, and both of those close the panel.
            if (cancelled) {
                recognizer.cancel();
            } else {
                recognizer.stopListening();
            }
        }
        // A normal stop leaves the panel open until the recognizer answers, so the result arrives
        // before the recognizer is destroyed.
        if ((cancelled || recognizer == null) && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Destroying the recognizer here frees it on every path that closes the panel, including
        // onResults and onError.
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the first candidate is committed. A missing or empty list commits nothing but still
        // closes the panel.
        if (!cancelled && texts != null && !texts.isEmpty()) {
            service.commitText(service.getCurrentInputConnection(), texts.get(0));
        }
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        ArrayList<String> texts = partialResults == null ? null : partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts != null && !texts.isEmpty()) {
            // The best partial guess replaces the listening hint.
            hintView.setText(texts.get(0));
        }
    }

    @Override
    public void onError(int error) {
        // Any recognizer error ends the recording as cancelled, so no text is committed and the
        // panel closes.
        cancelled = true;
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
