package com.ralberen.keyboard.handwriting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Handwriting: the strokes written on the overlay go to the recognizer in the engine's format, and
 * its answer (here the stand-in's: no candidates, or the init error before activation) reaches the
 * callback that HandwriteOverlay hands on to the candidate bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandwriteManagerTest {

    @After
    public void tearDown() {
        HandwriteManager.getInstance().clearStrokePoints();
        HandwritingEngine.getInstance().destroy();
    }

    @Test
    public void strokesAreRecognizedOnlyByAnActiveEngine() {
        HandwriteManager manager = HandwriteManager.getInstance();
        manager.addStrokePoint(10, 20);
        manager.addStrokePoint(-1, 5); // negative points are dropped
        manager.addStrokePoint(30, 40);
        manager.addStrokeBreak();
        assertEquals("10,20,30,40,-1,0", manager.getStrokePointsString());
        assertArrayEquals(new int[]{10, 20, 30, 40, -1, 0, -1, -1}, manager.getStrokePointsArray());

        final List<Integer> codes = new ArrayList<>();
        final List<List<CharSequence>> results = new ArrayList<>();
        Handwriting.RecognizeCallback callback = new Handwriting.RecognizeCallback() {
            @Override
            public void onResult(int errorCode, List<CharSequence> candidates) {
                codes.add(errorCode);
                results.add(candidates);
            }
        };

        HandwritingEngine.getInstance().setActive(false);
        manager.recognizeStrokes(callback);
        assertEquals(Integer.valueOf(1), codes.get(0)); // the overlay's init-error toast

        HandwritingEngine.getInstance().setActive(true);
        assertTrue(manager.isEngineActive());
        manager.recognizeStrokes(callback);
        assertEquals(Integer.valueOf(0), codes.get(1));
        assertNotNull(results.get(1));
        assertTrue(results.get(1).isEmpty());
    }

    @Test
    public void punctuationCandidatesFollowTheRecognitionMode() {
        HandwriteManager manager = HandwriteManager.getInstance();
        manager.setRecognizerParam(2); // 叠写, as the settings screen sets it
        assertEquals(2, manager.getEngineMode());
        assertEquals("叠写", manager.getModeName());
        manager.setCandidateMode(0);
        assertEquals("？", manager.getCandidates().get(0).toString());
        assertEquals(5, manager.getCandidates().size());

        manager.resetRecognizer();
        assertEquals(0, manager.getEngineMode());
    }
}
