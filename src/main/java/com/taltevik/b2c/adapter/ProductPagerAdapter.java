/*
 * Pages a list of fragments in a view pager, with one title string per page. The constructor fills
 * two placeholder titles with a count of "0". Callers add fragments with addFragment and can swap
 * in new titles later with setTitles, which redraws the pager.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taltevik.b2c.R;

import java.util.ArrayList;
import java.util.List;

public class ProductPagerAdapter extends FragmentPagerAdapter {
  /**
   * Fragments are only appended; there is no removal, and the page count equals this list's size.
   */
  private List<Fragment> fragments = new ArrayList<>();
  private List<String> titles = new ArrayList<>();

  public ProductPagerAdapter(Context context, FragmentManager fm) {
    super(fm);
    // Default titles for the first two pages, each formatted with a count of "0".
    titles.add(context.getString(R.string.product_detail_all, "0"));
    titles.add(context.getString(R.string.product_detail_pic, "0"));
  }

  /**
   * Empties the list in place without redrawing; getPageTitle then fails for any page until titles
   * are set again.
   */
  public void clearTitles() {
    if (titles != null) {
      titles.clear();
    }
  }

  /**
   * Adopts the caller's list without copying; it needs one title per fragment position.
   */
  public void setTitles(List<String> titles) {
    this.titles = titles;
    notifyDataSetChanged();
  }

  public void addFragment(Fragment fragment){
    fragments.add(fragment);
  }

  @Override
  public Fragment getItem(int position) {
    // Returns null only when there are no fragments; otherwise the position must be within the
    // list.
    return (fragments == null || fragments.size() == 0) ? null : fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments == null ? 0 : fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return titles.get(position);
  }
}
