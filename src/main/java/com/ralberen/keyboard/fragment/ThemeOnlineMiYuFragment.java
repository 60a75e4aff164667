/*
 * Shows online themes as a tab of the theme selection screen, optionally limited to one category.
 * The category travels as a fragment argument set in newInstance and read in onCreate. fetchThemes
 * starts a ProtocolTask, which first makes sure a user is registered and holds a token and then
 * runs the theme list protocol. The list that fetchThemes returns is read from ThemeRepository for
 * the same category.
 */
package com.ralberen.keyboard.fragment;

import android.os.Bundle;

import com.ralberen.keyboard.core.BaseTask;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.LairUser;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.network.protocol.AbstractProtocol;

import java.util.List;

public class ThemeOnlineMiYuFragment extends ThemeSelectionMiYuFragment {
    public static final String ARG_CATEGORY = "arg.category";
    private String category;
    private AbstractProtocol protocol;

    public static ThemeOnlineMiYuFragment newInstance() {
        // A null category is stored in the bundle, so onCreate reads back null.
        return newInstance(null);
    }

    public static ThemeOnlineMiYuFragment newInstance(String category) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY, category);
        ThemeOnlineMiYuFragment fragment = new ThemeOnlineMiYuFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments the category stays null, which matches newInstance() called without a
        // category.
        if (bundle == null) {
            category = null;
        } else {
            category = bundle.getString(ARG_CATEGORY);
        }
    }

    @Override
    public String getTypeName() {
        return AppContext.context.getString(R.string.theme_selection_tab_online);
    }

    @Override
    protected List<CustomThemeEntity> fetchThemes() throws Exception {
        AbstractProtocol themeListProtocol = new CustomThemeEntity.ThemeListProtocol(false, category);
        // The protocol is kept in a field and is also handed to the task.
        protocol = themeListProtocol;
        new ProtocolTask(themeListProtocol).execute();
        return ThemeRepository.getThemesByCategory(category);
    }

    private void ensureRegistered() throws Exception {
        LairUser user = LairUser.getInstance();
        // There are three cases. No user means register. A user without a token means log in. A
        // user with a token passes false for both.
        boolean needReg = (user == null);
        boolean needLogin = user != null && !user.hasToken();
        getBaseActivity().registerAndGetToken(needReg, needLogin);
    }

    private class ProtocolTask extends BaseTask {
        private AbstractProtocol protocol;

        private ProtocolTask(AbstractProtocol protocol) {
            this.protocol = protocol;
        }

        @Override
        public void execute() throws Exception {
            // Registration runs first, so any exception it throws propagates before the protocol
            // executes.
            ensureRegistered();
            if (protocol != null) {
                protocol.execute();
            }
        }
    }
}
