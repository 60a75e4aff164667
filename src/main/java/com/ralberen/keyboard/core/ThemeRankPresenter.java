package com.ralberen.keyboard.core;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.image.ImageLoader;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.fragment.ThemeRankMiYuFragment;
import com.ralberen.keyboard.network.exception.ChocolateIMEException;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the server's themes (CustomThemeEntity.ThemeListProtocol: the ranking of all themes, or
 * those of a category, optionally VIP only) for ThemeRankMiYuFragment and holds its list adapter.
 * The server sends the whole list in one page, so a load-more ends the list; a page size keeps
 * only the first themes, and load-once stops loads after the first success. Once detached, loads
 * do nothing and answers are dropped.
 */
public class ThemeRankPresenter {

    private ThemeRankMiYuFragment view;
    private final RankAdapter adapter = new RankAdapter();
    private BaseTask task;
    private boolean detached;
    private final boolean vipOnly;
    private final String category;
    private int pageSize;
    private boolean loadOnce;
    private boolean loaded;

    public ThemeRankPresenter(ThemeRankMiYuFragment view) {
        this(view, false, null);
    }

    public ThemeRankPresenter(ThemeRankMiYuFragment view, boolean vipOnly, String category) {
        this.view = view;
        this.vipOnly = vipOnly;
        this.category = category;
    }

    /** Keeps only the first themes of the answer (0: all). */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** After one successful load, further loads and refreshes do nothing. */
    public void setLoadOnce(boolean loadOnce) {
        this.loadOnce = loadOnce;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public void attach() {
        detached = false;
    }

    public void detach() {
        detached = true;
        view = null;
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /** The first load: a failure replaces the list with the message. */
    public void load() {
        request(false);
    }

    /** Pull-to-refresh: keeps the list on failure. */
    public void refresh() {
        request(true);
    }

    /** The server has no further page: the footer ends. */
    public void loadMore() {
        if (view != null && !detached) {
            view.showLoadSuccess(false, true, true);
        }
    }

    private void request(final boolean quiet) {
        if (view == null || detached || task != null) {
            return;
        }
        if (loadOnce && loaded) {
            view.showLoadSuccess(quiet, false, true);
            return;
        }
        final List<CustomThemeEntity> result = new ArrayList<>();
        task = new BaseTask() {
            @Override
            public void execute() throws Exception {
                new CustomThemeEntity.ThemeListProtocol(vipOnly, category).execute();
                List<CustomThemeEntity> themes = ThemeRepository.getThemesByCategory(category);
                result.addAll(pageSize > 0 && themes.size() > pageSize ? themes.subList(0, pageSize) : themes);
            }
        };
        TaskRunner.execute(task, new TaskRunner.Callback() {
            @Override
            public void onComplete(int code, ChocolateIMEException e) {
                task = null;
                if (view == null || detached) {
                    return;
                }
                if (code == 0 && !result.isEmpty()) {
                    loaded = true;
                    adapter.setThemes(result);
                    view.showLoadSuccess(quiet, false, true);
                } else {
                    view.showLoadError(quiet, false, code == 0);
                }
            }
        });
    }

    private class RankAdapter extends RecyclerView.Adapter<RankHolder> {
        private final List<CustomThemeEntity> themes = new ArrayList<>();

        void setThemes(List<CustomThemeEntity> data) {
            themes.clear();
            themes.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public RankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_selection_small_item, parent, false);
            return new RankHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RankHolder holder, int position) {
            final CustomThemeEntity theme = themes.get(position);
            ImageLoader.loadThumb(holder.itemView.getContext(), holder.preview, theme.getLocalThumb(),
                    theme.getThumbUrl(), theme.isBuiltInTheme, R.color.color_BBBBBB);
            holder.name.setText(theme.getDisplayName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (view != null) {
                        view.showPreviewDialog(theme);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }
    }

    private static class RankHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView name;

        RankHolder(View itemView) {
            super(itemView);
            preview = (ImageView) itemView.findViewById(R.id.theme_item_preview);
            name = (TextView) itemView.findViewById(R.id.tv_theme_name);
        }
    }
}
