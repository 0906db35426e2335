/*
 * Shows images from file paths in a RecyclerView and tracks the selection as a list of path
 * strings, with a check icon on selected cells. Images load through Glide with a loading
 * placeholder and the RESULT disk cache strategy. addSelected, removeSelected and clearSelected
 * change only the list and send no notification, so rows keep their icons until they are rebound.
 * Clicks on the image are reported by position to an ItemClickListener.
 */
package com.alsatec.privatesystem.media.Photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.base.ItemClickListener;

import java.util.ArrayList;

public class PhotoPathAdapter extends RecyclerView.Adapter {
    private com.bumptech.glide.RequestManager requestManager;
    private ArrayList<String> paths;
    /**
     * The selection is stored by path value, not by position. If the same path appears at
     * positions 2 and 7, selecting either makes both show as selected.
     */
    private ArrayList<String> selectedPaths;
    private ItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhotoPathViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PhotoPathAdapter(Context context) {
        requestManager = Glide.with(context);
        // The selection list is created here rather than being set from outside.
        selectedPaths = new ArrayList<>();
    }

    public PhotoPathViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.privacy_photo_list_item, parent, false);
        return new PhotoPathViewHolder(itemView);
    }

    public void bindHolder(PhotoPathViewHolder holder, int position) {
        String path = paths.get(position);
        try {
            // RESULT caches the transformed image rather than the source file. Load errors are
            // caught and logged, and the icon update below still runs.
            requestManager.load(path).placeholder(R.drawable.ic_photo_loading).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateChooseIcon(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null path list counts as empty.
        return paths == null ? 0 : paths.size();
    }

    /**
     * Visibility is set in both branches, so a recycled holder never keeps a stale check icon.
     */
    private void updateChooseIcon(PhotoPathViewHolder holder, int position) {
        if (isSelected(position)) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chooseIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The isSelected guard keeps duplicate paths out of the list. The position must be within
     * paths.
     */
    public void addSelected(int position) {
        if (selectedPaths == null) {
            return;
        }
        if (!isSelected(position)) {
            selectedPaths.add(paths.get(position));
        }
    }

    public void removeSelected(int position) {
        if (selectedPaths == null) {
            return;
        }
        if (isSelected(position)) {
            // remove(Object) drops the first entry equal to the path string.
            selectedPaths.remove(paths.get(position));
        }
    }

    public void clearSelected() {
        if (selectedPaths == null) {
            return;
        }
        selectedPaths.clear();
    }

    public boolean isSelected(int position) {
        // With an empty selection it returns before indexing paths, so no lookup happens.
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            return false;
        }
        return selectedPaths.contains(paths.get(position));
    }

    /**
     * Returns the live list, so callers see later changes and their own changes affect the
     * selection.
     */
    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Stores the list without notifying the adapter.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Stops this adapter's Glide requests and drops the listener, but keeps the selected paths.
     */
    public void release() {
        if (requestManager != null) {
            requestManager.onDestroy();
            requestManager = null;
        }
        clickListener = null;
    }

    public class PhotoPathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        ImageView chooseIcon;

        public PhotoPathViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image_view);
            chooseIcon = (ImageView) itemView.findViewById(R.id.choose_icon);
            // Only the image view takes clicks, not the whole item.
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
