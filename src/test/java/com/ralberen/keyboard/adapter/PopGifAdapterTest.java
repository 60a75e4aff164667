/*
 * Checks PopGifAdapter's bookkeeping with plain beans and no laid-out views. setData replaces the
 * list, appendData adds to it, and a non-empty append reports one scroll position through the
 * listener.
 */
package com.ralberen.keyboard.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralberen.biz.bean.GifItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The assist popup's GIF list: a new result replaces the shown GIFs, "load more" adds after them
 * and the list turns to the first GIF added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopGifAdapterTest {

    private static ArrayList<GifItemBean> gifs(int count) {
        ArrayList<GifItemBean> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            GifItemBean bean = new GifItemBean();
            bean.setImgUrl("http://localhost/" + i + ".gif");
            list.add(bean);
        }
        return list;
    }

    @Test
    public void loadMoreAddsAfterTheShownGifsAndTurnsToThem() {
        PopGifAdapter adapter = new PopGifAdapter(RuntimeEnvironment.getApplication(), 4);
        List<Integer> scrolledTo = new ArrayList<>();
        // Every scroll the adapter asks for is recorded here, in order.
        adapter.setOnScrollToListener(scrolledTo::add);

        adapter.setData(gifs(5));
        // Five items and then three: setData has to replace, or the count below would be 8 plus
        // the appends.
        adapter.setData(gifs(3));
        // Appending 2 after 3 puts the first new GIF at position 3, which is the single scroll
        // target expected.
        adapter.appendData(gifs(2));
        // An empty append must neither change the count nor scroll; a second entry in scrolledTo
        // would fail the list check.
        adapter.appendData(new ArrayList<>());

        // 3 from the last setData, plus 2, plus 0, makes 5.
        assertEquals(5, adapter.getItemCount());
        assertEquals(Arrays.asList(3), scrolledTo);
    }
}
