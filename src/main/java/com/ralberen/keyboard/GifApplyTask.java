/*
 * A runnable that shows the GIF result held in its inherited gifInfo and active fields as a GIF
 * list in the service's second candidate container. It does nothing when there is no result, when
 * GIFs are suppressed while the assist popup is showing, or when guidance is disabled.
 */
package com.ralberen.keyboard;

import com.ralberen.keyboard.core.AssistPageManager;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.biz.bean.GifItemBean;

import java.util.List;

class GifApplyTask extends MiYuIMEService.GifRunnable {

    final MiYuIMEService imeService;

    GifApplyTask(MiYuIMEService service) {
        // GifRunnable is an inner class of MiYuIMEService, so the enclosing service must be bound
        // through service.super().
        service.super();
        imeService = service;
    }

    @Override
    public void run() {
        if (gifInfo == null) {
            return;
        }

        if (imeService.isGifSuppressed()
                && AssistPageManager.INSTANCE.isAssistPopShow()) {
            return;
        }
        List<GifItemBean> itemsData = gifInfo.getData();
        // The spw is stored before the guidance check, so it is recorded even when no list is
        // shown.
        GifStorage.setCurrentSpw(gifInfo.getSpw());

        if (!GifStorage.isGuidanceEnabled()) {
            return;
        }
        if (!GifStorage.isSwitchOn()) {
            ComposingManager.getInstance().reset();
        }
        if (imeService.candidateContainer2 != null) {
            imeService.candidateContainer2.showGifList(
                    imeService, itemsData, 0, gifInfo.getPopY(),
                    active, gifInfo.isAppendRequest());
        }
    }
}
