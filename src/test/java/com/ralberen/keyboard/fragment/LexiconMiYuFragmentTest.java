package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.biz.bean.ZYAccountInfo;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.activity.InputRelatedMiYuAct;
import com.ralberen.keyboard.adapter.lexicon.LexiconAdapter;
import com.ralberen.keyboard.core.BizClientProvider;
import com.ralberen.keyboard.core.LexiconDao;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.dbentity.LexiconEntity;
import com.ralberen.keyboard.lexicon.bean.LexiconBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import backend.TestBackend;

/** The lexicon page of the input settings lists the server's lexicons; a chosen one is downloaded and stored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LexiconMiYuFragmentTest {

    @Test
    public void aChosenLexiconIsDownloadedAndStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
        TestBackend.start(app);
        ZYAccountInfo account = new ZYAccountInfo();
        account.accid = "u1";
        account.lt = "token";
        LoginHelper.saveAccountInfo(app, account);

        Intent intent = new Intent(app, InputRelatedMiYuAct.class)
                .putExtra(InputRelatedMiYuAct.EXTRA_INDEX, 3)
                .putExtra(InputRelatedMiYuAct.EXTRA_LEXICON_CID, "1")
                .putExtra(InputRelatedMiYuAct.EXTRA_LEXICON_TYPE, "1");
        ActivityController<InputRelatedMiYuAct> controller = Robolectric.buildActivity(InputRelatedMiYuAct.class, intent).setup();
        Fragment page = controller.get().getSupportFragmentManager().getFragments().get(0);
        LexiconAdapter adapter = ReflectionHelpers.getField(page, "adapter");
        for (int i = 0; i < 500 && adapter.getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<LexiconBean> listed = ReflectionHelpers.getField(adapter, "mDatas");
        LexiconBean food = null;
        for (LexiconBean bean : listed) {
            if ("x1".equals(bean.tid)) {
                food = bean;
            }
        }
        assertNotNull(food);

        LexiconAdapter.OnItemClickListener tap = ReflectionHelpers.getField(adapter, "mListener");
        tap.onItemClicked(food);
        LexiconEntity stored = null;
        for (int i = 0; i < 500 && stored == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            stored = LexiconDao.INSTANCE.getLexiconByTid("x1");
        }
        assertNotNull(stored);
        controller.pause().stop().destroy();
    }

    /** The login and the business binding stay with this test. */
    @After
    public void tearDown() {
        LoginHelper.logout();
        ReflectionHelpers.setStaticField(BizClientProvider.class, "client", null);
        ReflectionHelpers.setStaticField(BizClientProvider.class, "binding", false);
    }
}
