package com.ralberen.keyboard.core;

import java.util.Map;

/** The bind-accounts screen and what its presenter tells it. */
public interface BindThirdAccountContract {

    interface View {

        /** Asks the user to confirm (e.g. an unbinding) with the message. */
        void makeSureDialog(String msg);

        void dismissMakeSureDialog();

        /** Bind state by login type: 3 QQ, 2 WeChat. */
        void refreshView(Map<Integer, Boolean> bindThirdAccount);
    }
}
