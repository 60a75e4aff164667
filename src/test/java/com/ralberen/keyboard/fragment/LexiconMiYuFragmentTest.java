/*
 * Runs the whole path from choosing a lexicon to seeing its words on the keyboard. The test wires
 * the app to the test backend and starts it, then binds the business service by hand. It opens the
 * input method on a text field in the 26-key mode, signs in an account, and opens the input
 * settings on the lexicon page. It polls until the page lists the backend's lexicons, taps the one
 * with tid x2, and polls the local store until that lexicon is saved with enabled set to 1.
 * Finally it types a word on the keyboard and checks the first suggestion.
 */
package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.biz.BusinessService;
import com.ralberen.biz.bean.ZYAccountInfo;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.LatinKeyboardView;
import com.ralberen.keyboard.activity.InputRelatedMiYuAct;
import com.ralberen.keyboard.adapter.lexicon.LexiconAdapter;
import com.ralberen.keyboard.core.BizClientProvider;
import com.ralberen.keyboard.core.LexiconDao;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.dbentity.LexiconEntity;
import com.ralberen.keyboard.keyboard.assist.TypingField;
import com.ralberen.keyboard.lexicon.bean.LexiconBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.TestBackend;

/**
 * The lexicon page of the input settings lists the server's lexicons; a chosen one is downloaded,
 * stored and enabled, and the running keyboard offers its words.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LexiconMiYuFragmentTest {

    @Test
    public void aChosenLexiconIsEnabledAndTheKeyboardOffersItsWords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
        TestBackend.start(app);
        // The app starts before the business service that keeps the enabled lexicons is up (its
        // binding at start gets no client): the first lexicon enabled is the first call to reach it.
        new AppContext(app).initialize();
        // Runs the start-up work the app posted to the main looper before any service binding is
        // set up.
        shadowOf(Looper.getMainLooper()).idle();
        // Set up only after start-up, so the app's first binding finds no service. Later binds
        // receive this service's binder through the shadow application.
        BusinessService business = Robolectric.setupService(BusinessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BusinessService.class),
                business.onBind(new Intent(app, BusinessService.class)));
        // The keyboard runs (on the 26-key layout) while the user signs in and chooses the lexicon.
        TypingField typing = TypingField.open("");
        typing.editorInfo.inputType = InputType.TYPE_CLASS_TEXT;
        typing.service.setCandidatesView(typing.service.onCreateCandidatesView());
        typing.service.setInputView(typing.service.onCreateInputView());
        typing.service.onStartInput(typing.editorInfo, false);
        typing.service.onStartInputView(typing.editorInfo, false);
        // Switches to the layout the comment above calls 26-key; the letter keys typed later are
        // looked up on this layout.
        typing.service.switchInputMode(2, true);
        ShadowLooper.idleMainLooper();

        ZYAccountInfo account = new ZYAccountInfo();
        account.accid = "u1";
        account.lt = "token";
        // A signed-in account is stored before the settings page opens; only its id and token are
        // set.
        LoginHelper.saveAccountInfo(app, account);

        // Opens the input settings at index 3 with lexicon cid 1 and type 1; the page is then
        // taken as the activity's first fragment.
        Intent intent = new Intent(app, InputRelatedMiYuAct.class)
                .putExtra(InputRelatedMiYuAct.EXTRA_INDEX, 3)
                .putExtra(InputRelatedMiYuAct.EXTRA_LEXICON_CID, "1")
                .putExtra(InputRelatedMiYuAct.EXTRA_LEXICON_TYPE, "1");
        ActivityController<InputRelatedMiYuAct> controller = Robolectric.buildActivity(InputRelatedMiYuAct.class, intent).setup();
        Fragment page = controller.get().getSupportFragmentManager().getFragments().get(0);
        // Reflection reads private fields: the page's adapter, and the adapter's mDatas and
        // mListener. Renaming any of them breaks this test at run time, not at compile time.
        LexiconAdapter adapter = ReflectionHelpers.getField(page, "adapter");
        // Polls up to 500 times at 10 ms each, about five seconds, running main-looper work on
        // every pass so the backend reply is delivered. If the list never fills, the assertNotNull
        // below fails.
        for (int i = 0; i < 500 && adapter.getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<LexiconBean> listed = ReflectionHelpers.getField(adapter, "mDatas");
        LexiconBean games = null;
        for (LexiconBean bean : listed) {
            // x2 is the tid of the lexicon whose words are checked at the end; if several rows
            // share it, the last one wins.
            if ("x2".equals(bean.tid)) {
                games = bean;
            }
        }
        assertNotNull(games);

        LexiconAdapter.OnItemClickListener tap = ReflectionHelpers.getField(adapter, "mListener");
        // Calls the adapter's click listener directly, as a tap on the row would, which starts the
        // download and enabling.
        tap.onItemClicked(games);
        LexiconEntity stored = null;
        // The stored entity is re-read on each pass because it can exist before its enabled flag
        // turns 1; the cap is the same five seconds as above.
        for (int i = 0; i < 500 && (stored == null || stored.enabled != 1); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            stored = LexiconDao.INSTANCE.getLexiconByTid("x2");
        }
        assertNotNull(stored);
        assertEquals(1, stored.enabled);
        // The settings screen is closed before typing, so only the running keyboard is left.
        controller.pause().stop().destroy();

        // "wusha" is typed on the running keyboard's QWERTY keys: the lexicon's 五杀 comes first.
        LatinKeyboardView keys = typing.service.getLatinKeyboardView();
        for (char c : "wusha".toCharArray()) {
            // Each letter is matched to the key whose primary code equals it. That key's centre
            // gets a down touch and then an up touch 50 ms later, and the looper then runs for 100
            // ms so each press is handled before the next.
            for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
                if (key.codes[0] == c) {
                    long t = SystemClock.uptimeMillis();
                    keys.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2, 0));
                    keys.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, key.x + key.width / 2, key.y + key.height / 2, 0));
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                }
            }
        }
        assertEquals("五杀", typing.service.getCandidateView().getSuggestions().get(0).toString());
        typing.close();
    }

    /** The login and the business binding stay with this test. */
    @After
    public void tearDown() {
        LoginHelper.logout();
        // Both statics go back to their unbound state, client null and binding false, by
        // reflection.
        ReflectionHelpers.setStaticField(BizClientProvider.class, "client", null);
        ReflectionHelpers.setStaticField(BizClientProvider.class, "binding", false);
    }
}
