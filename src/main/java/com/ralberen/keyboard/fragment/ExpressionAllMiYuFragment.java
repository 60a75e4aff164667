/*
 * Shows sticker packs in two places: a recommended pager, and a bottom child fragment that lists
 * doutu and meme entries fetched over the network. onCreateView wires the views, adds the child
 * fragment and starts both fetches. For a doutu result, the recommended items are split off into
 * the pager and the rest go to the child. A handler message then switches the screen between
 * loading, retry text and drawer, and a broadcast with the SYNCH_GIF_INFO action repeats that
 * switch. The receiver is registered in onActivityCreated and unregistered in onDestroy, which
 * also resets shared download state.
 */
package com.ralberen.keyboard.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralberen.keyboard.core.DownloadRecorder;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.DoutuRepository;
import com.ralberen.keyboard.emoji.bean.DoutuBean;
import com.ralberen.keyboard.emoji.bean.MemeBean;
import com.ralberen.keyboard.network.protocol.NetworkProtocol;
import com.ralberen.keyboard.view.CommonLoadingView;
import com.ralberen.keyboard.view.card.CardViewPager;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpressionAllMiYuFragment extends BaseMiYuFragment implements View.OnClickListener {

    private static final String KEY_TYPE = "theme.expression.key-type";

    public static final int KEY_TYPE_ALL = 0;
    public static final int KEY_TYPE_MEME = 0;
    private TextView loadResultView;
    private DrawerLayout drawerLayout;
    private TextView myMemeView;
    private FrameLayout bottomContainer;
    private ExpressionBottomMiYuFragment bottomFragment;

    private BroadcastReceiver syncReceiver;
    private List<DoutuBean> doutuList = new ArrayList<>();
    private List<MemeBean.DataBean> memeList = new ArrayList<MemeBean.DataBean>();
    private NetworkProtocol networkProtocol = new NetworkProtocol();
    private List<DoutuBean> recommendList = new ArrayList<>();
    private CardViewPager recommendPager;
    private CommonLoadingView loadingView;
    private boolean pageShown;

    /**
     * Stores KEY_TYPE_ALL in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static ExpressionAllMiYuFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, KEY_TYPE_ALL);
        ExpressionAllMiYuFragment fragment = new ExpressionAllMiYuFragment();
        fragment.setArguments(args);
        return fragment;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expression_all_list,
                container, false);
        initViews(view);
        // Both loads start as soon as the views exist; the doutu load shows the spinner and hides
        // the drawer until the handler reports a result.
        loadData();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SYNCH_GIF_INFO");
        // onActivityCreated can run again for the same instance, so the previous receiver is
        // unregistered first instead of leaving two registered.
        if (syncReceiver != null) {
            DoutuRepository.context.unregisterReceiver(syncReceiver);
        }
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.intent.action.SYNCH_GIF_INFO")) {
                    updateViewState();
                }
            }
        };
        // Registered on DoutuRepository.context rather than the activity, so it stays registered
        // until onDestroy unregisters it.
        DoutuRepository.context.registerReceiver(syncReceiver, filter);
    }

    private void initViews(View view) {
        loadResultView = (TextView) view.findViewById(R.id.expression_load_result);
        loadResultView.setOnClickListener(this);
        loadingView = (CommonLoadingView) view.findViewById(R.id.expression_loading);
        recommendPager = (CardViewPager) view.findViewById(R.id.vp_recommend_express);
        recommendPager.setActivity(getActivity());
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        bottomContainer = (FrameLayout) view.findViewById(R.id.fragment_layout);
        myMemeView = (TextView) view.findViewById(R.id.tv_my_meme);

        View backView = view.findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        myMemeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The bottom child fragment switches between lists: type 0 reloads the doutu list, and any
        // other value reloads the meme list.
        bottomFragment = new ExpressionBottomMiYuFragment();
        bottomFragment.setOnExpressionSelectListener(new ExpressionBottomMiYuFragment.ExpressionSelectListener() {
            @Override
            public void onExpressionSelected(int expressionType) {
                if(expressionType == 0) {
                    loadDoutuList();
                }else {
                    loadMemeList();
                }
            }
        });
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        transaction.replace(bottomContainer.getId(), bottomFragment);
        // Allowing state loss lets the commit go through even after the state has been saved, at
        // the cost that the transaction may not be restored.
        transaction.commitAllowingStateLoss();
    }

    private void loadData() {
        loadDoutuList();
        loadMemeList();
    }

    private void loadDoutuList() {
        loadResultView.setVisibility(View.GONE);
        if (loadingView != null) {
            loadingView.setLoading(true);
        }
        drawerLayout.setVisibility(View.GONE);
        networkProtocol.fetchDoutu(new NetworkProtocol.DoutuCallback() {
            @Override
            public void onSuccess(ArrayList<DoutuBean> result) {
                // doutuList is cleared and refilled in place, so the bottom fragment receives the
                // same list object on every load.
                doutuList.clear();

                //大于2条时才提取推荐表情包；否则保留原样
                if (!StringUtils.isEmpty(result) && result.size() > 2) {
                    // Example: five results, two of them matching the recommended IDs, give a
                    // two-item recommendList and three entries in doutuList. With two or fewer
                    // results, recommendList keeps whatever the last load produced, which is
                    // initially an empty list.
                    recommendList = extractRecommendItems(result);
                    doutuList.addAll(result);
                } else if (!StringUtils.isEmpty(result)) {
                    doutuList.addAll(result);
                }
                recommendPager.setDataBeans(recommendList);
                if (bottomFragment != null) {
                    bottomFragment.setDoutuList(doutuList);
                }
                // Message 0 makes the handler run updateViewState on the thread whose looper it
                // was bound to when the fragment was constructed.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(String errStr) {
                // On failure the list is emptied, so updateViewState shows the retry text.
                doutuList.clear();
                if (bottomFragment != null) {
                    bottomFragment.setDoutuList(doutuList);
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    private void loadMemeList() {
        networkProtocol.fetchMemes(new NetworkProtocol.MemeCallback() {
            @Override
            public void onSuccess(ArrayList<MemeBean.DataBean> dataBeen) {
                // A fresh list replaces memeList, so a list handed to the bottom fragment earlier
                // is left as it was.
                memeList = new ArrayList<MemeBean.DataBean>();
                memeList.addAll(dataBeen);
                if (bottomFragment != null) {
                    bottomFragment.setMemeList(memeList);
                }
            }

            @Override
            public void onFailure(String errStr) {
                if (bottomFragment != null) {
                    // On failure the bottom fragment gets the last successful result, or the
                    // initial empty list.
                    bottomFragment.setMemeList(memeList);
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor, it uses the looper of the thread that constructs
     * the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                updateViewState();
            }
        }
    };

    /**
     * 从结果中提取推荐的表情包，并将其从原列表中移除
     */
    private List<DoutuBean> extractRecommendItems(List<DoutuBean> doutuBeans) {
        // Collects the beans whose ID equals one of three fixed values, in the order they appear
        // in the input.
        List<DoutuBean> recommendList = new ArrayList<>();
        for (DoutuBean bean : doutuBeans) {
            if ("5608dcadf8c4cdf030a29d78".equals(bean.getDoutuId())) {
                recommendList.add(bean);
            } else if ("5608dcadf8c4cdf030a29d6b".equals(bean.getDoutuId())) {
                recommendList.add(bean);
            } else if ("5608dcadf8c4cdf030a29d6f".equals(bean.getDoutuId())) {
                recommendList.add(bean);
            }
        }
        // Mutates the caller's list: removeAll drops every element equal to a collected one, so
        // recommended items are not listed twice.
        doutuBeans.removeAll(recommendList);
        return recommendList;
    }

    /**
     * An empty doutuList shows the clickable retry text and hides the drawer; otherwise the drawer
     * shows and the bottom fragment gets the current list. The loading view stops in both cases.
     */
    private void updateViewState() {
        if (StringUtils.isEmpty(doutuList)) {
            loadResultView.setVisibility(View.VISIBLE);
            if (loadingView != null) {
                loadingView.setLoading(false);
            }
            drawerLayout.setVisibility(View.GONE);
        } else {
            loadResultView.setVisibility(View.GONE);
            if (loadingView != null) {
                loadingView.setLoading(false);
            }
            drawerLayout.setVisibility(View.VISIBLE);
            updateBottomData();
        }
    }

    public void setPageShown(boolean pageShown) {
        this.pageShown = pageShown;
    }

    public boolean isPageShown() {
        return pageShown;
    }

    /**
     * Tracks the page-show event only after setPageShown(true).
     */
    public void reportPageShow() {
        if (isPageShown()) {
            EventTracker.getInstance().track("50000725", "page", "", "", "show");
        }
    }

    @Override
    public void onResume() {
        // Pushes the current list before super.onResume, so the bottom fragment has it before
        // onShow runs.
        updateBottomData();
        super.onResume();
        if(recommendPager != null) {
            recommendPager.resume();
        }
        if(loadingView != null) {
            loadingView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(recommendPager != null) {
            recommendPager.pause();
        }
        if(loadingView != null) {
            loadingView.stop();
        }
    }

    private void updateBottomData() {
        if (bottomFragment != null) {
            bottomFragment.setDoutuList(doutuList);
        }
    }

    @Override
    public void onDestroy() {
        // Besides unregistering the receiver, this clears the shared DownloadRecorder and nulls
        // DoutuRepository.instance, so anything that uses them afterward must expect that reset.
        DoutuRepository.context.unregisterReceiver(syncReceiver);
        DownloadRecorder.getInstance().clear();
        DoutuRepository.instance = null;
        if(loadingView != null) {
            loadingView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Tapping the retry text reruns both loads.
        if(v.getId() == R.id.expression_load_result){
            loadData();
        }
    }
}
