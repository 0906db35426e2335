/*
 * Drives the home page RecyclerView from one list of wrappers, whose integer types also serve as
 * view types. The list starts with fixed entries. At most one msg entry (type 1) is placed at
 * index 1, and plugin entries (type 8) are replaced as a block at the tail. createItemHolder
 * builds each view from the factory handler for its type and wraps it in the matching holder. Item
 * views report changes back through the HomeItemCallback methods. SpaceItemDecoration sets
 * vertical gaps by adapter position.
 */
package com.alsatec.privatesystem.home;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.privatesystem.applock.AppLockLayout;
import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.home.msg.HomeMsgFactory;
import com.alsatec.tools.home.item.HomeItemCallback;
import com.alsatec.tools.home.item.HomeItemLayout;
import com.alsatec.tools.home.item.HomeItemView;
import com.alsatec.tools.home.item.HomeItemWrapper;
import com.alsatec.tools.home.msg.HomeMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeItemAdapter shows the built-in items, the plugins and the home msg.
 */
public class HomeItemAdapter extends RecyclerView.Adapter implements HomeItemCallback {
    /**
     * Backing list for every position. getItemViewType returns each entry's type, so the order
     * here is the display order.
     */
    private List<HomeItemWrapper> items = new ArrayList<>();
    /**
     * Passed only to app lock views (type 2) when their holder is created. It may be null, and
     * then they get none.
     */
    private FragmentManager fragmentManager;

    public HomeItemAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        initItems();
    }

    @Override
    public void onItemChanged(HomeItemWrapper item, int position) {
        // The position is the one reported by the item view, and no list entry changes here.
        notifyItemChanged(position);
    }

    @Override
    public void onItemRemoved(HomeItemWrapper item, int position) {
        // Only a msg entry is removed. A position past the end, or an entry of any other type, is
        // ignored, so built-in items and plugins cannot be dropped this way.
        if (items.size() > position && items.get(position).getType() == 1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public void onMsgClick(Context context, HomeMsg homeMsg) {
        HomeMsgFactory.handleMsgClick(context, homeMsg);
    }

    @Override
    public void onMsgDismiss(Context context, HomeMsg homeMsg) {
        HomeMsgFactory.handleMsgDismiss(context, homeMsg);
    }

    /**
     * init items.
     */
    private void initItems() {
        // Fixed order: blank (0), app lock (2), media (5), notes (6), files (7). Plugins (type 8)
        // are appended after these, so updatePlugins treats the list tail as the plugin range.
        HomeItemWrapper blankWrapper = new HomeItemWrapper<>(0);
        items.add(blankWrapper);

        HomeItemWrapper appLockWrapper = new HomeItemWrapper<>(2);
        items.add(appLockWrapper);

        HomeItemWrapper mediaWrapper = new HomeItemWrapper<>(5);
        items.add(mediaWrapper);

        HomeItemWrapper notesWrapper = new HomeItemWrapper<>(6);
        items.add(notesWrapper);

        HomeItemWrapper filesWrapper = new HomeItemWrapper<>(7);
        items.add(filesWrapper);
    }

    /**
     * add homemsg item
     *
     * @param homeMsg the home msg
     */
    public void addHomeMsg(HomeMsg homeMsg) {
        // homemsg should only visible on the 2nd position, which equals to type:1
        if (items.get(1).getType() == 1) {
            // Reuses the existing msg entry, so its view is rebound instead of a second msg entry
            // being inserted.
            items.get(1).setData(homeMsg);
            notifyItemChanged(1);
            Log.d("HomeItemAdapter", "addHomeMsg notifyItemChanged");
        } else {
            HomeItemWrapper homeMsgWrapper = new HomeItemWrapper<>(1);
            homeMsgWrapper.setType(1);
            homeMsgWrapper.setData(homeMsg);
            // Inserting at 1 shifts app lock and every later entry down by one. For example, the 5
            // fixed entries become 6, with app lock at index 2.
            items.add(1, homeMsgWrapper);
            notifyItemInserted(1);
            Log.d("HomeItemAdapter", "addHomeMsg notifyItemInserted");
        }
    }

    /**
     * Remove the msg.
     */
    public void removeHomeMsg() {
        // Does nothing when index 1 holds app lock, that is, when no msg is shown.
        if (1 == items.get(1).getType()) {
            items.remove(1);
            notifyItemRemoved(1);
        }
    }

    /**
     * refresh plugins
     *
     * @param plugins the new plugin list
     */
    public void updatePlugins(List<PluginItem> plugins) {
        int oldSize = items.size();
        // Walks backwards so that a removal does not shift entries that are still to be checked.
        for (int i = oldSize - 1; i >= 0; i--) {
            HomeItemWrapper wrapper = items.get(i);
            if (wrapper.getType() == 8) {
                items.remove(wrapper);
            }
        }
        for (PluginItem plugin : plugins) {
            HomeItemWrapper<PluginItem> wrapper = new HomeItemWrapper<>(8);
            wrapper.setType(8);
            wrapper.setData(plugin);
            items.add(wrapper);
        }
        int newSize = items.size();
        // The size change picks the notification. For example, 5 fixed entries plus 2 old plugins
        // give oldSize 7, and 3 new plugins give newSize 8, so notifyItemRangeInserted(7, 1) is
        // sent. With 4 old plugins and 1 new one, the sizes are 9 and 6, and
        // notifyItemRangeRemoved(6, 3) is sent. Equal sizes rebind everything.
        if (oldSize > newSize) {
            notifyItemRangeRemoved(newSize, oldSize - newSize);
        } else if (oldSize < newSize) {
            notifyItemRangeInserted(oldSize, newSize - oldSize);
        } else {
            notifyDataSetChanged();
        }

    }

    /**
     * refresh media item
     */
    public void refreshMediaItems() {
        // Only media items (type 5) are rebound. The list itself is not changed.
        for (int i = 0, len = items.size(); i < len; i++) {
            // Matches on type rather than a fixed index, because a msg entry at index 1 shifts the
            // media position.
            if (items.get(i).getType() == 5) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemHolder holder = createItemHolder(parent, viewType);
        return holder;
    }

    public BaseItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (1 == viewType) {
            // The msg view is chosen from the entry at index 1, since addHomeMsg only ever places
            // a type 1 entry there.
            HomeItemWrapper msgWrapper = items.get(1);
            HomeMsg msg = (HomeMsg) msgWrapper.getData();
            itemView = HomeMsgFactory.getMsgHandler(msg.getType())
                    .createView(parent.getContext(), parent);
        } else if (viewType == 0) {
            //used to create a blank item
            HomeItemLayout layout = new HomeItemLayout<>(parent.getContext());
            // A 1×1 pixel layout keeps the blank first entry (type 0) in the list with no visible
            // height.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(1, 1);
            layout.setLayoutParams(lp);
            itemView = layout;
        } else {
            // Every other type, plugins included, gets its view from the factory's item handler
            // for that type.
            itemView = HomeMsgFactory.getItemHandler(viewType).createView(parent.getContext(), parent);
        }
        // Views that implement HomeItemView report changes and removals back through this
        // adapter's callback methods.
        if (itemView != null && itemView instanceof HomeItemView) {
            ((HomeItemView) itemView).setItemCallback(this);
        }
        BaseItemHolder holder = null;
        // The holder class follows the view type. A type with no case here leaves the holder null.
        switch (viewType) {
            case 0:
                holder = new BaseItemHolder(itemView);
                break;
            case 1:
                holder = new HomeMsgHolder(itemView);
                break;
            case 2:
                holder = new AppLockItemHolder(itemView);
                if (null != fragmentManager && itemView instanceof AppLockLayout) {
                    ((AppLockLayout) itemView).setFragManager(fragmentManager);
                }
                break;
            case 8:
                holder = new PluginItemHolder(itemView);
                break;
            case 5:
                holder = new MediaItemHolder(itemView);
                break;
            case 6:
                holder = new NotesItemHolder(itemView);
                break;
            case 7:
                holder = new FilesItemHolder(itemView);
                break;
            case 10:
                holder = new FooterItemHolder(itemView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BaseItemHolder baseItemHolder = (BaseItemHolder) holder;
        bindHolder(baseItemHolder, position);

    }

    public void bindHolder(BaseItemHolder holder, final int position) {
        // Binding always reads the current list entry, so the view shows the data last set by
        // addHomeMsg or updatePlugins.
        holder.bind(items.get(position), position);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class BaseItemHolder extends RecyclerView.ViewHolder {
        public BaseItemHolder(View itemView) {
            super(itemView);
        }

        public void bind(HomeItemWrapper viewWrapper, int position) {
            // The wrapper is bound first and the layout updated afterwards. A view that does not
            // implement HomeItemView is left as created.
            if (itemView instanceof HomeItemView) {
                ((HomeItemView) itemView).bindItem(viewWrapper, position);
                ((HomeItemView) itemView).updateLayoutUI();
            }
        }
    }

    class AppLockItemHolder extends BaseItemHolder {

        public AppLockItemHolder(View itemView) {
            super(itemView);
        }
    }

    class PluginItemHolder extends BaseItemHolder {
        public PluginItemHolder(View itemView) {
            super(itemView);
        }
    }

    class MediaItemHolder extends BaseItemHolder {
        public MediaItemHolder(View itemView) {
            super(itemView);
        }
    }

    class FilesItemHolder extends BaseItemHolder {
        public FilesItemHolder(View itemView) {
            super(itemView);
        }
    }

    class NotesItemHolder extends BaseItemHolder {
        public NotesItemHolder(View itemView) {
            super(itemView);
        }
    }

    class HomeMsgHolder extends BaseItemHolder {

        public HomeMsgHolder(View itemView) {
            super(itemView);
        }

    }

    class FooterItemHolder extends BaseItemHolder {

        public FooterItemHolder(View itemView) {
            super(itemView);
        }

    }

    static public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * This default of 20 is always overwritten, because the only constructor sets spacing.
         */
        int spacing = 20;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            // The last-position check runs first, so in a one-item list position 0 gets spacing
            // above and below. For example, with 8 items and spacing 20, position 7 gets 20 above
            // and below, position 0 gets none, and positions 1 to 6 get 20 above.
            if (pos == parent.getAdapter().getItemCount() - 1) {
                //the last one
                outRect.set(0, spacing, 0, spacing);
            } else if (pos == 0) {
                //the first one has no space
                outRect.set(0, 0, 0, 0);
            } else {
                //middle
                outRect.set(0, spacing, 0, 0);
            }
        }
    }
}
