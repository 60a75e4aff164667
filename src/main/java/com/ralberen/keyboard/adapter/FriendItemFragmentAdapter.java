/*
 * Gives a view pager one friend-circle fragment per tag, passing the tag's id and whether it is a
 * VIP tag. setTags replaces the list and refreshes the pager. Because getItemPosition returns
 * POSITION_NONE, every page is rebuilt after each refresh.
 */
package com.ralberen.keyboard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralberen.keyboard.bean.FriendTagListBean;
import com.ralberen.keyboard.fragment.FriendCircleMiYuFragment;

import java.util.List;

public class FriendItemFragmentAdapter extends FragmentStatePagerAdapter {
    private List<FriendTagListBean.Tag> tags;

    public FriendItemFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTags(List<FriendTagListBean.Tag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        FriendTagListBean.Tag tag = tags.get(position);
        // is_vip counts as VIP only when it equals "1"; any other value, including null, gives
        // false. The first argument is always false here.
        return FriendCircleMiYuFragment.Companion.newInstance(false, tag.tag_id,"1".equals(tag.is_vip));
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
