/*
 * Hands a ViewPager a fixed list of fragments and their tab titles, looked up by position in the
 * two collections the caller passes in.
 */
package app.study;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class CoursePagerAdapter extends FragmentPagerAdapter {
    //定义一个List来装要显示的Fragment
    public List<Fragment> fragments;
    public String[] titles;
    //把FragmentManager通过构造函数丢进来，又把要显示的已经添加了Fragment的List也给丢进来
    public CoursePagerAdapter(FragmentManager fm, List<Fragment> f,String[] tl) {
        super(fm);
        this.fragments = f;
        this.titles = tl;

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles is indexed by the same position as fragments, so it needs at least as many
        // entries as the list.
        return titles[position];
    }



    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

}
