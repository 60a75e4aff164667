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
 * Loads the server's theme ranking (all its themes, CustomThemeEntity.ThemeListProtocol) for
 * ThemeRankMiYuFragment and holds its list adapter. The server sends the whole list in one page,
 * so a load-more ends the list. Once detached, loads do nothing and answers are dropped.
 */
public class ThemeRankPresenter {

    private ThemeRankMiYuFragment view;
    private final RankAdapter adapter = new RankAdapter();
    private BaseTask task;
    private boolean detached;

    public ThemeRankPresenter(ThemeRankMiYuFragment view) {
        this.view = view;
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
        final List<CustomThemeEntity> result = new ArrayList<>();
        task = new BaseTask() {
            @Override
            public void execute() throws Exception {
                new CustomThemeEntity.ThemeListProtocol(false, null).execute();
                result.addAll(ThemeRepository.getThemesByCategory(null));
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
