/*
 * Wraps whatever adapter is set in a PagingAdapter, and a scroll listener installed at
 * construction decides when to ask for more. When the last cell is reached, the listener sets
 * loading, refreshes the wrapper so it grows by the loading cell, and calls the Pagingable.
 * onFinishLoading clears loading and refreshes again, which drops that cell. The listener
 * dereferences the wrapper, so setAdapter must run before a scroll can start a load.
 */
package com.galvovik.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A grid that asks its Pagingable for more items when its last cell comes into view (an empty grid
 * counts) while more items exist and no load runs. While a page loads, the loading view fills one
 * more cell after the items.
 */
public class PagingGridView extends GridView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private Pagingable pagingableListener;
    /**
     * False until setHasMoreItems(true) or onFinishLoading(true, ...) is called, so a new grid
     * never loads by itself.
     */
    private boolean hasMoreItems;
    /**
     * Blocks a second load and, through getCount, adds the loading cell; it is true from the
     * scroll that starts a load until onFinishLoading.
     */
    private boolean loading;
    private LoadingView loadingView;
    private PagingAdapter pagingAdapter;

    public PagingGridView(Context context) {
        super(context);
        init();
    }

    public PagingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflated against this grid for its layout params but not attached; the wrapper hands out
        // this same view as the loading cell.
        loadingView = (LoadingView) LayoutInflater.from(getContext()).inflate(R.layout.loading_view, this, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Holds when the visible cells include the last one: with 6 first, 4 visible and
                // 10 in all, 6 + 4 >= 10 starts a load; an empty grid gives 0 + 0 >= 0.
                if (hasMoreItems && !loading && pagingableListener != null
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Set before the refresh and the callback, so any scroll callback they cause
                    // sees a load running and starts no second one.
                    loading = true;
                    pagingAdapter.notifyDataSetChanged();
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pagingAdapter = new PagingAdapter(adapter);
        super.setAdapter(pagingAdapter);
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    /**
     * Starts no load by itself: the next scroll callback does.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        // New cells appear when the wrapped adapter reports its own change; this call drops the
        // loading cell and sets whether the next scroll may load again.
        loading = false;
        setHasMoreItems(hasMoreItems);
        pagingAdapter.notifyDataSetChanged();
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    public static class LoadingView extends LinearLayout {

        public LoadingView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setText(String text) {
            ((TextView) findViewById(R.id.video_item_label)).setText(text);
        }
    }

    /**
     * The given adapter's cells, then the loading view while a page loads.
     */
    private class PagingAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        PagingAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the wrapped adapter's changes, so the grid refreshes when the items change
            // and not only when loading flips.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private boolean isLoadingCell(int position) {
            // Only the position equal to the wrapped count lies beyond the items, and only while
            // loading: with 10 items, position 10 is the loading cell.
            return position >= adapter.getCount();
        }

        @Override
        public int getCount() {
            return adapter.getCount() + (loading ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return isLoadingCell(position) ? null : adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return isLoadingCell(position) ? -1 : adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps the grid from recycling the loading view into item
            // cells, so the type count can stay the wrapped adapter's.
            return isLoadingCell(position) ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return !isLoadingCell(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return isLoadingCell(position) ? loadingView : adapter.getView(position, convertView, parent);
        }
    }
}
